/*
 * Holds the process-wide state of one ECG device session in static fields and drives it through
 * the SDK's controller. initSdkHelper must run first, because every other method dereferences the
 * sdkHelper and controller it stores. A session moves from scanning (startDiscovery) to connecting
 * (connectBluetooth) to connected, which MyDeviceConnectMessage sets once the device reports its
 * info, and can then move to collecting (startRecord/stopRecord). disconnect is the teardown used
 * by the app, by connection-status messages and by the heartbeat timeout: it clears the flags and
 * notifies the app's ConnectCallback on EcgOpenApi.publicStaticHandle. The sampling frequency and
 * the real-time browser are shared with MyDisplayReadListener, so the chart rate follows the
 * connected device.
 */
package com.calnenex.osdk.sdkUtils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.calnenex.bluetooth.BluetoothClassicDiscovery;
import com.calnenex.bluetooth.BluetoothDiscovery;
import com.calnenex.bluetooth.BluetoothLeDiscovery;
import com.calnenex.osdk.EcgOpenApi;
import com.calnenex.osdk.EcgOpenApiCallback;
import com.calnenex.osdk.beans.ConnectErr;
import com.calnenex.osdk.beans.Record;
import com.calnenex.osdk.ecgbrowser.RealTimeEcgBrowser;
import com.calnenex.osdk.util.FileLogUtil;
import com.calnenex.osdk.util.NumUtil;
import com.calnenex.sdk.SdkHelper;
import com.valbedor.common.Collector;
import com.valbedor.common.DeviceConnectControler;
import com.valbedor.common.MyDevice;

import java.io.IOException;
import java.util.HashMap;

public class EcgSdkHelper {

    private static final String TAG = EcgSdkHelper.class.getSimpleName();
    private static SdkHelper sdkHelper;
    private static Collector collector;
    private static DeviceConnectControler controller;
    protected static boolean ecgDataRunning;
    private static boolean collection; // 设备是否正在采集
    private static boolean realCollection; // 真实采集
    private static boolean connected; // 设备连接成功后属性改为true
    private static boolean sanning; // 是否正在扫描蓝牙
    private static boolean connecting;
    /**
     * Scale taken from the collector's bit range in changeCollect; it stays 1 until a collector
     * change arrives.
     */
    public static float bitUV = 1;
    /**
     * The default of 500 is used until a successful device info read copies the collector's ECG
     * rate in through setSamplingFrequency.
     */
    private static int samplingFrequency = 500;//采样率

    /**
     * Created lazily by the create methods and kept afterwards; when both exist, startDiscovery,
     * isSupportBluetooth and enableBluetooth prefer the classic one.
     */
    private static BluetoothDiscovery mBluetoothDiscovery;
    private static BluetoothDiscovery mBleBluetoothDiscovery;

    /**
     * Must run before any other method here. Defaults to dual Bluetooth mode and installs the
     * three singleton listeners on the controller, so connection status, display data and record
     * updates reach this package.
     */
    public static void initSdkHelper(Context context) {
        sdkHelper = SdkHelper.getSdk();
        sdkHelper.setAppContext(context);
        collector = Collector.getShareCollector();
        controller = sdkHelper.getDeviceConnectControler();
        sdkHelper.setOpenBaseLineRebuild(true);
        sdkHelper.setDevice(MyDevice.CONNECT_TYPE_BLUETOOTH_DUAL);
        controller.setConnectMessage(MyDeviceConnectMessage.getInstance());
        controller.setDisplayReadListener(MyDisplayReadListener.getInstance());
        controller.setInsertRecordCallback(MyRecordUpdateListener.getInstance());
    }

    public static void setDevice(int device) {
        sdkHelper.setDevice(device);
    }

    /**
     * Reached from message 1004 in MyDeviceConnectMessage. Replaces both the local and the shared
     * collector before telling the SDK to switch, so the SDK sees the new one. A failure in
     * changeCollector is only printed, and the new collector stays in place. samplingFrequency is
     * not updated here.
     */
    public static void changeCollect(Collector collector) {
        FileLogUtil.info(TAG, "ecg采样率:" + collector.getmEcgSamplingFrequency() + ",acc采样率:" + collector.getmExtSamplingFrequency());
        EcgSdkHelper.collector = collector;
        Collector.setShareCollector(collector);
        bitUV = collector.getmBitRange();
        try {
            sdkHelper.changeCollector();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //开始采集
    public static synchronized boolean startRecord() {
        try {
            // The record is created first, and its id is converted with NumUtil.parseLong. Its
            // createRecordTime becomes the folder under the root directory, as root + "/" +
            // createRecordTime. Any exception on the way leaves collection false and returns
            // false. The connection state is not checked here.
            Record record = EcgCollectHelper.onStartRecord();
            long recordId = NumUtil.parseLong(record.id);
            controller.startRecord(recordId, EcgOpenApi.getRootDir() + "/" + record.createRecordTime);
            collection = true;
            FileLogUtil.info(TAG, "手动 开始记录");
            return true;
        } catch (Exception e) {
            FileLogUtil.error(TAG, e);
            collection = false;
            return false;
        }
    }


    /**
     * Returns true when there is nothing to stop, meaning not connected or not collecting. Both
     * collection flags are cleared before stopRecord is called. After an IOException the flags
     * still read stopped, and the method returns false.
     */
    public static synchronized boolean stopRecord() {
        if (!connected)
            return true;
        if (collection) {
            collection = false;
            realCollection = false;
            try {
                controller.stopRecord();
                FileLogUtil.info(TAG, "主动 结束记录");
                return true;
            } catch (IOException e) {
                FileLogUtil.error(TAG, e);
            }
            return false;
        }
        return true;
    }


    /**
     * Ignored unless a connection is in progress or established. Otherwise it stops scanning and
     * the heartbeat, then clears the state flags before closing the controller, and only logs
     * close errors. The callback is read before teardown and run on publicStaticHandle, so the app
     * gets deviceSocketDisconnect on that handler even when this runs on the heartbeat thread.
     * connectErr must not be null, since its message is logged.
     */
    public static synchronized void disconnect(final ConnectErr connectErr) {
        if (!connecting && !connected) {
            Log.e("disconnect", "断开连接失败：设备没有连接");
            return;
        }
        FileLogUtil.info(TAG, "断开连接--" + connectErr.getMsg());
        stopDiscovery();
        MyDeviceConnectMessage.getInstance().stopRecordHeartbeat();
        setSanning(false);
        setConnecting(false);
        setConnected(false);
        setCollection(false);
        setEcgDataRunning(false);

        final EcgOpenApiCallback.ConnectCallback mConnectCallback = MyDeviceConnectMessage.getInstance().getConnectMessage();
        try {
            controller.stop();
            controller.close();
        } catch (Exception e) {
            FileLogUtil.error(TAG, e);
        }
        if (mConnectCallback != null) {
            EcgOpenApi.publicStaticHandle.post(new Runnable() {
                @Override
                public void run() {
                    mConnectCallback.deviceSocketDisconnect(connectErr);
                }
            });
        }

    }

    /**
     * 0.5hz 滤波开关
     */
    public static void set05hzFilter(boolean isOpen) {
        // Does nothing unless a device is connected. Streaming is paused around the setting with a
        // 200 ms wait on each side, so the caller blocks for about 400 ms; an interrupt only
        // shortens a wait.
        MyDevice mydevice = controller.getMyDevice();
        if (mydevice != null && mydevice.isConnected()) {
            mydevice.stop();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            mydevice.setFilterOpen(isOpen);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            mydevice.play();
        }
    }

    /**
     * 0.5hz 滤波状态
     */
    public static boolean get05hzFilterIsOpen() {
        // Pauses and resumes streaming the same way. Returns false when no device is connected or
        // when readFilterState fails. The caller blocks for 400 to 600 ms, depending on that read.
        MyDevice mydevice = controller.getMyDevice();
        if (mydevice != null && mydevice.isConnected()) {
            mydevice.stop();
            boolean open = false;
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (mydevice.readFilterState()) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                open = mydevice.getIsOpen0_5Filter();
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mydevice.play();
            return open;
        }
        return false;
    }

    public static synchronized BluetoothDiscovery createBluetoothDiscovery(EcgOpenApiCallback.BluetoothCallback bluetoothCallback) {
        if (mBluetoothDiscovery == null) {
            // Created once with the app context stored by initSdkHelper. Later calls reuse it and
            // only swap the callback, so scan events go to the BluetoothCallback of the most
            // recent caller.
            mBluetoothDiscovery = new BluetoothClassicDiscovery(sdkHelper.getAppContext());
        }
        mBluetoothDiscovery.setCallBack(new MyBluetoothDiscoveryCallback(bluetoothCallback));
        return mBluetoothDiscovery;

    }

    public static synchronized BluetoothDiscovery createBleBluetoothDiscovery(EcgOpenApiCallback.BluetoothCallback bluetoothCallback) {
        if (mBleBluetoothDiscovery == null) {
            // Same reuse rule as the classic discovery: one instance, with the callback replaced
            // on each call.
            mBleBluetoothDiscovery = new BluetoothLeDiscovery(sdkHelper.getAppContext());
        }
        mBleBluetoothDiscovery.setCallBack(new MyBluetoothDiscoveryCallback(bluetoothCallback));
        return mBleBluetoothDiscovery;
    }

    /**
     * Reports true when no discovery object exists yet, so the answer only reflects the adapter
     * after one of the create methods has run.
     */
    public static boolean isSupportBluetooth() {
        if (mBluetoothDiscovery != null) {
            return mBluetoothDiscovery.hasBluetoothAdapter();
        }
        if (mBleBluetoothDiscovery != null) {
            return mBleBluetoothDiscovery.hasBluetoothAdapter();
        }
        return true;
    }


    @SuppressLint("MissingPermission")
    public static void enableBluetooth() {
        // Enables the adapter through one discovery object only, preferring the classic one; if
        // neither has been created, nothing happens.
        if (mBluetoothDiscovery != null && mBluetoothDiscovery.getBluetoothAdapter() != null) {
            mBluetoothDiscovery.getBluetoothAdapter().enable();
        } else if (mBleBluetoothDiscovery != null && mBleBluetoothDiscovery.getBluetoothAdapter() != null) {
            mBleBluetoothDiscovery.getBluetoothAdapter().enable();
        }
    }


    /**
     * Forwards scan events to the app callback, which may be null, and keeps the sanning flag in
     * step with scan start and finish.
     */
    private static class MyBluetoothDiscoveryCallback implements BluetoothDiscovery.BluetoothDiscoveryCallback {

        EcgOpenApiCallback.BluetoothCallback mBluetoothCallback;

        public MyBluetoothDiscoveryCallback(EcgOpenApiCallback.BluetoothCallback bluetoothCallback) {
            this.mBluetoothCallback = bluetoothCallback;
        }

        @Override
        public void start() {
            if (mBluetoothCallback != null) {
                mBluetoothCallback.start();
            }
            setSanning(true);
        }

        @Override
        public void foundNewDevice(BluetoothDevice bluetoothDevice, int RSSI) {
            if (mBluetoothCallback != null) {
                mBluetoothCallback.foundNewDevice(bluetoothDevice, RSSI);
            }
        }

        @Override
        public void finished() {
            if (mBluetoothCallback != null) {
                mBluetoothCallback.finished();
            }
            setSanning(false);
        }

    }


    public static synchronized void startDiscovery() {
        // Starting a scan abandons a connection attempt that has not finished; an established
        // connection is left alone.
        if (connecting) {
            disconnect(new ConnectErr(80010, "开始搜索蓝牙，取消正在连接中的设备（还未连接上）"));
        }
        // Only one discovery runs: the classic one if it was created, otherwise BLE. sanning is
        // set even when neither exists.
        if (mBluetoothDiscovery != null) {
            mBluetoothDiscovery.startDiscovery();
        } else if (mBleBluetoothDiscovery != null) {
            mBleBluetoothDiscovery.startDiscovery();
        }
        setSanning(true);
    }

    /**
     * Stops both discovery objects, since either may have been started.
     */
    public static synchronized void stopDiscovery() {
        if (mBluetoothDiscovery != null) {
            mBluetoothDiscovery.stopDiscovery();
        }
        if (mBleBluetoothDiscovery != null) {
            mBleBluetoothDiscovery.stopDiscovery();
        }
        setSanning(false);
    }

    public static void connectBluetooth(String mac, int type) {
        // Scanning is stopped before the busy check, so a rejected call still ends any scan. The
        // call is rejected while connecting, connected or collecting. A failed attempt reported as
        // status 4 goes through disconnect, which clears connecting again.
        stopDiscovery();
        if (connecting || connected || collection) {
            Log.e(TAG, "连接蓝牙 - " + mac + " 失败,当前状态异常，取消连接!");
            return;
        }
        FileLogUtil.info(TAG, "连接蓝牙 - " + mac + ", 类型：" + type);
        setDevice(MyDevice.CONNECT_TYPE_BLUETOOTH_DUAL);
        getSdkHelper().connectBluetooth(mac, type);
        // connecting is set after the SDK call returns; connected follows only when
        // UpdateDeviceInfo accepts the device.
        setConnecting(true);
    }


    // 心电数据回调
    public static void setRecordCallback(EcgOpenApiCallback.RecordCallback mRecordCallback) {
        // The same RecordCallback receives both live display data and record updates.
        MyDisplayReadListener.getInstance().setDisplayReadListener(mRecordCallback);
        MyRecordUpdateListener.getInstance().setRecordUpdateMessage(mRecordCallback);
    }

    // 连接后的回调
    public static void setConnectMessage(EcgOpenApiCallback.ConnectCallback mConnectCallback) {
        MyDeviceConnectMessage.getInstance().setConnectMessage(mConnectCallback);
    }

    public static boolean isConnected() {
        return connected;
    }

    protected static void setConnected(boolean connected) {
        EcgSdkHelper.connected = connected;
    }

    public static boolean isCollection() {
        return collection;
    }

    protected static void setCollection(boolean collection) {
        EcgSdkHelper.collection = collection;
    }

    protected static boolean isRealCollection() {
        return realCollection;
    }

    protected static void setRealCollection(boolean realCollection) {
        EcgSdkHelper.realCollection = realCollection;
    }

    public static boolean isEcgDataRunning() {
        return ecgDataRunning;
    }

    protected static void setEcgDataRunning(boolean ecgDataRunning) {
        EcgSdkHelper.ecgDataRunning = ecgDataRunning;
    }

    public static boolean isSanning() {
        return sanning;
    }

    protected static void setSanning(boolean sanning) {
        EcgSdkHelper.sanning = sanning;
    }

    public static boolean isConnecting() {
        return connecting;
    }

    protected static void setConnecting(boolean connecting) {
        EcgSdkHelper.connecting = connecting;
    }

    public static int getSamplingFrequency() {
        return samplingFrequency;
    }

    protected static void setSamplingFrequency(int samplingFrequency) {
        EcgSdkHelper.samplingFrequency = samplingFrequency;
        // Reapplies the new rate to the browser already attached, if any, so a chart set before
        // connecting picks up the device rate.
        setEcgBrowser(MyDisplayReadListener.getInstance().mEcgBrowser);
    }

    public static Collector getCollector() {
        return collector;
    }

    public static DeviceConnectControler getController() {
        return controller;
    }

    public static SdkHelper getSdkHelper() {
        return sdkHelper;
    }

    public static void setEcgBrowser(RealTimeEcgBrowser mEcgBrowser) {
        // Null detaches the browser; a non-null browser gets the current sampling frequency at
        // once.
        MyDisplayReadListener.getInstance().mEcgBrowser = mEcgBrowser;
        if (mEcgBrowser != null) mEcgBrowser.setSample(samplingFrequency);
    }

    public static long getConnectTimeMs() {
        return sdkHelper.getConnectTimeMs();
    }

    public static long getCollectTimeMs() {
        // A start time of 0 means no collection is running, so 0 is returned. Otherwise the
        // elapsed milliseconds are returned; for example, a start of 10000 and a current time of
        // 13500 give 3500.
        if (MyRecordUpdateListener.getCollectTimeMs() == 0) {
            return 0;
        }
        return System.currentTimeMillis() - MyRecordUpdateListener.getCollectTimeMs();
    }

    public static boolean hasUsbDeviceInput(Context context) {
        UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        // True as soon as any attached USB device matches the one vendor and product id pair
        // below; an empty device list gives false.
        for (UsbDevice usbDevice : deviceList.values()) {
            int deviceVid = usbDevice.getVendorId();
            int devicePid = usbDevice.getProductId();
            if (deviceVid == (int) 0x0403 && devicePid == (int) 0x6015) {
                return true;
            }
        }
        return false;
    }
}
