/*
 * Turns SDK status messages into session state changes for EcgSdkHelper, as one Handler instance
 * that initSdkHelper installs on the controller. Each message's what selects a handler (1001
 * connection status, 1002 USB discovery, 1003 device info result, 1004 collector change), and arg1
 * selects the case. A successful info read checks the serial number, starts the device, marks the
 * session connected, starts a heartbeat thread that disconnects after 20 seconds without ECG data,
 * and posts deviceSocketConnect to the app's callback. The failure cases shown end in
 * EcgSdkHelper.disconnect with a ConnectErr code.
 */
package com.calnenex.osdk.sdkUtils;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.calnenex.osdk.EcgOpenApi;
import com.calnenex.osdk.EcgOpenApiCallback;
import com.calnenex.osdk.beans.ConnectErr;
import com.calnenex.osdk.util.FileLogUtil;
import com.valbedor.audio.io.AudioSet;
import com.valbedor.common.Collector;

import java.io.IOException;
import java.util.Locale;

public class MyDeviceConnectMessage extends Handler {

    private static final String TAG = MyDeviceConnectMessage.class.getSimpleName();
    private static MyDeviceConnectMessage instance;

    private MyDeviceConnectMessage() {
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds it, so the
     * first getInstance call decides which thread handleMessage runs on. The lock keeps concurrent
     * first calls from building two instances.
     */
    protected static MyDeviceConnectMessage getInstance() {
        if (instance == null) {
            synchronized (MyDeviceConnectMessage.class) {
                if (instance == null) {
                    instance = new MyDeviceConnectMessage();
                }
            }
        }
        return instance;
    }

    private EcgOpenApiCallback.ConnectCallback mConnectCallback;

    protected void setConnectMessage(EcgOpenApiCallback.ConnectCallback mConnectCallback) {
        this.mConnectCallback = mConnectCallback;
    }

    protected EcgOpenApiCallback.ConnectCallback getConnectMessage() {
        return mConnectCallback;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1001:// 连接状态
                SocketMessage(msg, msg.arg1);
                break;
            case 1002:// USB设备发现
                FoundDeviceMessage(msg, msg.arg1, msg.arg2);
                break;
            case 1003:// 设备信息读取结果
                try {
                    UpdateDeviceInfo(msg.arg1);
                } catch (IOException e) {
                    FileLogUtil.error(TAG, e);
                }
                break;
            case 1004:// 采集配置变更
                EcgSdkHelper.changeCollect((Collector) msg.obj);
                break;
            default:
                break;
        }
    }

    /**
     * An arg1 of 1 means a USB device appeared, and it only marks the session connecting. A 2
     * (device removed) or a 3 (discovery failed) tears the session down.
     */
    private void FoundDeviceMessage(Message msg, int what, int config) {
        switch (what) {
            case 1:
                EcgSdkHelper.setConnecting(true);
                FileLogUtil.info(TAG, "检测到USB插入设备");
                break;
            case 2:
                EcgSdkHelper.disconnect(new ConnectErr(80004, "USB设备脱落"));
                break;
            case 3:
                EcgSdkHelper.disconnect(new ConnectErr(80010, "USB发现设备失败"));
                break;
            default:
                break;
        }
    }

    private void SocketMessage(Message msg, int what) {
        switch (what) {
            case 1:// 连接中..
                FileLogUtil.info(TAG, "连接中...");
                break;

            case 2:// 连接已建立
                FileLogUtil.info(TAG, "连接成功");
                // For device type 200000, msg.obj must carry an AudioSet, whose input, output and
                // volume values become the SDK's audio defaults; other types skip this. The
                // connected flag is not set here, but after the device info read.
                int deviceType = EcgSdkHelper.getController().getMyDevice().getType();
                if (deviceType != 100000) {
                    if (deviceType == 200000) {// 获取耳机配置
                        AudioSet set = (AudioSet) msg.obj;
                        EcgSdkHelper.getSdkHelper().setDefaltAudioParam(set.inputhigh, set.outhigh, set.volume);
                    }
                }
                break;

            case 3:// 连接已断开
                // 断开连接--
                EcgSdkHelper.disconnect(new ConnectErr(80010, "连接丢失"));
                break;

            case 4:// 连接失败
                // 断开连接--
                EcgSdkHelper.disconnect(new ConnectErr(80010, "连接失败"));
                break;

            default:
                break;
        }

    }

    private void UpdateDeviceInfo(int arg1) throws IOException {
        // 0x0: 设备信息读取失败，断开连接；0x1: 设备信息读取成功
        switch (arg1) {
            case 0x1:
                // Order matters here. An empty serial number, an unsupported prefix or a failed
                // play command each end in disconnect with its own code before any state flag is
                // set.
                String sn = EcgSdkHelper.getController().getMyDevice().getSn();
                FileLogUtil.info(TAG, "设备连接成功,sn:" + sn);
                if (TextUtils.isEmpty(sn)) {
                    EcgSdkHelper.disconnect(new ConnectErr(80002, "设备sn号为空,请重试"));
                    return;
                }
                if (isSupportedDevice(sn)) {
                    if (EcgSdkHelper.getController().play()) {
                        EcgSdkHelper.getController().displayOn();
                        // Two specific serial numbers are replaced by others before the SDK
                        // receives them; the prefix check above still used the original.
                        if ("U09130200002".equals(sn)) {
                            sn = "D10170100001";
                        } else if ("B10150600001".equals(sn)) {
                            sn = "D10170100002";
                        }
                        EcgSdkHelper.getSdkHelper().setSn(sn);
                        // Flags are set and the heartbeat started before the callback is posted.
                        // When deviceSocketConnect runs, the app already sees isConnected true and
                        // the 20 second window has begun.
                        EcgSdkHelper.setSamplingFrequency(EcgSdkHelper.getCollector().getmEcgSamplingFrequency());
                        EcgSdkHelper.setConnecting(false);
                        EcgSdkHelper.setConnected(true);
                        EcgSdkHelper.setEcgDataRunning(false);
                        startRecordHeartbeat();
                        if (mConnectCallback != null) {
                            EcgOpenApi.publicStaticHandle.post(new Runnable() {
                                @Override
                                public void run() {
                                    mConnectCallback.deviceSocketConnect(EcgSdkHelper.getSamplingFrequency());
                                }
                            });
                        }
                        FileLogUtil.info(TAG, "设备连接初始化完毕");
                    } else {// 启动命令失败
                        EcgSdkHelper.disconnect(new ConnectErr(80010, "sdk 发送启动指令失败,请重试"));
                    }
                } else {
                    EcgSdkHelper.disconnect(new ConnectErr(80003, "非SDK专用设备"));
                }
                break;
            case 0x0:
                EcgSdkHelper.disconnect(new ConnectErr(80010, "获取设备信息失败,请重试"));
                break;
            default:
                break;
        }
    }

    /**
     * Maps device battery levels 0 to 3 to a label; any other value, including a negative one, is
     * labelled unknown.
     */
    private String getBatteryDes(int battery) {
        String batteryDes;
        switch (battery) {
            case 0:
                batteryDes = 0 + "格电（即将关机）";
                break;
            case 1:
                batteryDes = 1 + "格电";
                break;
            case 2:
                batteryDes = 2 + "格电";
                break;
            case 3:
                batteryDes = 3 + "格电（满点）";
                break;
            default:
                batteryDes = battery + "格电（未知）";
                break;
        }
        return batteryDes;
    }

    /**
     * Watchdog for a connected session. It polls once a second, and when the last ECG timestamp
     * from MyDisplayReadListener is more than 20 seconds old, it logs the phone and device battery
     * levels, disconnects and ends its loop.
     */
    class HeartbeatThread extends Thread {

        private boolean threadRun = false;
        private final long outTime = 20 * 1000;// 20秒无数据

        @Override
        public void run() {
            super.run();
            threadRun = true;
            // Resets the timestamp first, so the 20 second window counts from thread start rather
            // than from an earlier session's data.
            MyDisplayReadListener.getInstance().setLastEcgDateTime(System.currentTimeMillis());
            while (threadRun) {
                if (System.currentTimeMillis() - MyDisplayReadListener.getInstance().getLastEcgDateTime() > outTime) {
                    threadRun = false;
                    // A null receiver makes registerReceiver return the sticky battery intent
                    // without registering anything.
                    Intent batteryInfoIntent = EcgSdkHelper.getSdkHelper().getAppContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    int level = batteryInfoIntent.getIntExtra("level", 0);
                    FileLogUtil.info("HeartbeatThread", "超过20秒无心电数据，断开设备连接");
                    FileLogUtil.info("HeartbeatThread", "手机电量：" + level + ",心电设备电量：" + getBatteryDes(MyDisplayReadListener.getInstance().getBattery()));
                    EcgSdkHelper.disconnect(new ConnectErr(80010, "心电数据响应超时"));
                }
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                }
            }
        }

        /**
         * Clearing the flag and interrupting the sleep lets the loop end within one iteration.
         */
        protected void stopThread() {
            threadRun = false;
            interrupt();
        }

        protected void startThread() {
            start();
        }
    }

    private HeartbeatThread heartbeatThread;

    /**
     * At most one heartbeat runs at a time. stopRecordHeartbeat drops the reference so the next
     * connection creates a fresh thread, since a finished Thread cannot be started again.
     */
    private void startRecordHeartbeat() {
        if (heartbeatThread == null) {
            heartbeatThread = new HeartbeatThread();
            heartbeatThread.startThread();
        }
    }

    protected void stopRecordHeartbeat() {
        if (heartbeatThread != null) {
            heartbeatThread.stopThread();
            heartbeatThread = null;
        }
    }

    /**
     * Case-insensitive prefix test on the serial number: for example, "h10abc" becomes "H10ABC"
     * and passes. An empty or null serial returns false.
     */
    public boolean isSupportedDevice(String sn) {
        if (TextUtils.isEmpty(sn))
            return false;
        sn = sn.toUpperCase(Locale.CHINA);
        boolean isSdkDevice = false;
        if (
                sn.startsWith("B09")
                        || sn.startsWith("U09")
                        || sn.startsWith("H07")
                        || sn.startsWith("H10")
                        || sn.startsWith("H20")
                        || sn.startsWith("H17")
        ) {
            isSdkDevice = true;
        }
        return isSdkDevice;
    }
}
