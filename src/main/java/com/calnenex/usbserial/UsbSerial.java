/*
 * Manages one USB serial link on Android. connect() checks for USB host support, finds attached
 * devices that UsbDriverMaker recognizes, asks for permission when needed and opens the first port
 * at 115200 baud, 8 data bits, 1 stop bit and no parity. A broadcast receiver handles the
 * permission reply, connecting when permission is granted, and handles device detach, which tears
 * the link down. Once the port is open, a ConnectedThread reads in a loop and hands bytes to the
 * UsbByteStreamListener, while write() sends through the same port. Progress goes to an optional
 * Handler, and connectFail both reports a failure and unregisters the receiver.
 */
package com.calnenex.usbserial;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import com.hoho.android.usbserial.driver.FtdiSerialDriver;
import com.hoho.android.usbserial.driver.ProbeTable;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UsbSerial {

    /**
     * Handler message codes; MESSAGE_TOAST_FAILED carries a USB_MSG_CONNECT_FAIL_* code in arg1,
     * while DEVICE_NAME and TOAST_LOST are sent as empty messages.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST_FAILED = 5;
    public static final int MESSAGE_TOAST_LOST = 6;
    public static final int MESSAGE_FIND = 7;
    public final static int USB_MSG_CONNECT_FAIL_FEATURE_USB_HOST = 0;
    public final static int USB_MSG_CONNECT_FAIL_NO_DEVICE_FOUND = 1;
    public final static int USB_MSG_CONNECT_FAIL_NO_PERMISSION = 2;
    public final static int USB_MSG_CONNECT_FAIL_OPEN_EXCEPTION = 3;
    public static final int STATE_NONE = 0; // we're doing nothing
    public static final int STATE_LISTEN = 1; // now listening for incoming connections
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3; // now connected to a remote device
    public static final int DEF_TRY_MAX_TIME = 3;
    public static final int DEF_TRY_PERIOD = 5 * 1000;
    public static final int DEFAULT_BUFFER_LENGTH = 115200;

    private static final String TAG = "UsbSerial";

    /**
     * Built from the package name so the permission broadcast is specific to this app; the
     * receiver matches on exactly this string.
     */
    private final String ACTION_USB_PERMISSION;
    private ProbeTable customTable = null;
    private UsbManager manager;
    private Context appContext;
    private PendingIntent mPermissionIntent;
    private ConnectedThread mConnectedThread = null;

    private UsbPlugListener usbPlugListener;
    private UsbByteStreamListener byteStreamListener;
    private Handler socketHandler;// 连接状态回调

    /**
     * Keeps the application context rather than the caller's. The PendingIntent broadcasts
     * ACTION_USB_PERMISSION, which the receiver from registerReceiver handles.
     */
    public UsbSerial(Context context) {
        customTable = new ProbeTable();
        customTable.addProduct(0x0403, 0x6015, FtdiSerialDriver.class);

        appContext = context.getApplicationContext();

        String packageName = appContext.getPackageName();
        ACTION_USB_PERMISSION = packageName + ".UsbSerial.USB_PERMISSION";
        Log.d(TAG, "action:" + ACTION_USB_PERMISSION);
        manager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
        mPermissionIntent = PendingIntent.getBroadcast(appContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
    }

    // check whether the devices support USB Host
    public boolean hasSystemFeature_USB_HOST() {
        boolean bRet = appContext.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_USB_HOST);
        return bRet;
    }

    private BroadcastReceiver mUsbReceiver;

    /**
     * Returns early while a receiver exists, so the one receiver object is registered just once
     * for both the permission action and device detach. When permission is granted it calls
     * connect(device), which checks permission again and opens the first driver found; a denial is
     * reported as NO_PERMISSION.
     */
    public void registerReceiver() {
        if (mUsbReceiver != null)
            return;
        mUsbReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ACTION_USB_PERMISSION.equals(action)) {
                    synchronized (this) {
                        UsbDevice device = (UsbDevice) intent
                                .getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        if (intent.getBooleanExtra(
                                UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            if (device != null) {
                                connect(device);
                            }
                        } else {
                            Log.d(TAG, "permission denied for device "
                                    + device);
                            connectFail(USB_MSG_CONNECT_FAIL_NO_PERMISSION);
                        }
                    }
                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    UsbDevice device = (UsbDevice) intent
                            .getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    // Any detach that carries a device closes an open link and tells the plug
                    // listener, whichever device was removed.
                    if (device != null) {
                        if (isConnected()) {
                            disconnect();
                        }
                        if (usbPlugListener != null)
                            usbPlugListener.usbPlugOut();
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        appContext.registerReceiver(mUsbReceiver, filter);

        filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        appContext.registerReceiver(mUsbReceiver, filter);
    }

    /**
     * Does nothing when no receiver is registered, so repeated calls from connectFail and
     * disconnect are harmless. Nulling the field lets registerReceiver register again.
     */
    public void unregisterReceiver() {
        if (mUsbReceiver == null)
            return;
        appContext.unregisterReceiver(mUsbReceiver);
        mUsbReceiver = null;
    }

    /**
     * Still false after a read failure, because cancel clears running even though mConnectedThread
     * keeps its reference.
     */
    public boolean isConnected() {
        return mConnectedThread != null && mConnectedThread.isConnected();
    }

    /**
     * Registers the receiver first so the permission reply and detach events can be handled.
     * getList returns null, not an empty list, when nothing matches. The plug-in notice fires
     * before permission or open has succeeded.
     */
    public void connect() {
        registerReceiver();
        if (!hasSystemFeature_USB_HOST()) {
            connectFail(USB_MSG_CONNECT_FAIL_FEATURE_USB_HOST);
            return;
        }

        List<UsbSerialDriver> availableDrivers = getList();
        if (availableDrivers == null) {
            connectFail(USB_MSG_CONNECT_FAIL_NO_DEVICE_FOUND);
            return;
        }
        if (usbPlugListener != null)
            usbPlugListener.usbPlugIn();
        connect(availableDrivers.get(0).getDevice());
    }

    /**
     * Without permission this only sends the request, and the answer arrives later in the
     * receiver, which calls back into this method. With permission it enumerates devices again and
     * opens the first driver found.
     */
    private void connect(UsbDevice device) {
        if (!manager.hasPermission(device)) {
            manager.requestPermission(device, mPermissionIntent);
        } else {
            List<UsbSerialDriver> availableDrivers = getList();
            if (availableDrivers == null) {
                connectFail(USB_MSG_CONNECT_FAIL_NO_DEVICE_FOUND);
                return;
            }
            open(availableDrivers.get(0));

        }
    }

    /**
     * A null connection is reported as a permission failure. If open or setParameters throws, the
     * port and connection are closed and OPEN_EXCEPTION is reported; otherwise MESSAGE_DEVICE_NAME
     * is sent before reading starts.
     */
    private void open(UsbSerialDriver driver) {
        UsbDeviceConnection connection = manager.openDevice(driver.getDevice());
        if (connection == null) {
            connectFail(USB_MSG_CONNECT_FAIL_NO_PERMISSION);
            // You probably need to call UsbManager.requestPermission(driver.getDevice(), ..)
            return;
        }
        List<UsbSerialPort> list = driver.getPorts();
        UsbSerialPort sPort = list.get(0);
        boolean connectSuccess = true;
        try {
            sPort.open(connection);
            sPort.setParameters(115200, 8, 1, 0);
        } catch (IOException e) {
            connectSuccess = false;
            e.printStackTrace();
            try {
                sPort.close();
            } catch (IOException closeException) {
                Log.e(TAG, "close() after failed open failed", closeException);
            }
            connection.close();
        }
        if (connectSuccess) {
            if (socketHandler != null)
                socketHandler.sendEmptyMessage(MESSAGE_DEVICE_NAME);
            startDataService(sPort);
        } else {
            connectFail(USB_MSG_CONNECT_FAIL_OPEN_EXCEPTION);
        }
    }

    /**
     * Cancels any earlier reader before starting a new one, so only the latest thread stays
     * referenced.
     */
    private void startDataService(UsbSerialPort sPort) {
        // Cancel any thread currently running a connection
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        mConnectedThread = new ConnectedThread(sPort);
    }

    /**
     * MESSAGE_TOAST_LOST is sent only when a thread existed; the receiver is unregistered either
     * way, so a later connect() registers it again.
     */
    public void disconnect() {
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
            if (socketHandler != null)
                socketHandler.sendEmptyMessage(MESSAGE_TOAST_LOST);
        }
        unregisterReceiver();
    }


    /**
     * Writes are dropped silently when there is no thread. The thread's write and cancel are
     * synchronized on the thread, so a write cannot run while the port is closing.
     */
    public void write(byte[] out) {

        ConnectedThread r;
        if (mConnectedThread != null) {
            r = mConnectedThread;
            r.write(out);
        }
    }

    private void connectFail(int code) {

        if (socketHandler != null)
            socketHandler.obtainMessage(MESSAGE_TOAST_FAILED, code, 0).sendToTarget();
        unregisterReceiver();
    }

    /**
     * This thread runs during a connection with a remote device. It handles all incoming and outgoing transmissions.
     */
    private class ConnectedThread extends Thread {

        private UsbSerialPort mUsbSerialPort;
        /**
         * volatile so that a cancel from another thread is seen by the read loop.
         */
        private volatile boolean running = false;

        /**
         * The thread starts itself here, so running must be true before start() or the loop would
         * exit at once.
         */
        public ConnectedThread(UsbSerialPort sPort) {
            mUsbSerialPort = sPort;
            running = true;
            start();
        }

        /**
         * Each read waits up to 1000 ms. The same buffer is reused on the next read, so the
         * listener must use or copy the first bytes entries before input returns.
         */
        public void run() {
            Log.d(TAG, "UsbSerial BEGIN mConnectedThread");
            long timeThread = System.currentTimeMillis();
            // Keep listening to the InputStream while connected
            byte[] buffer = new byte[512 * 20];
            int bytes;
            while (running) {
                try {
                    bytes = mUsbSerialPort.read(buffer, 1000);
                    if (byteStreamListener != null)
                        byteStreamListener.input(buffer, bytes);
                } catch (IOException e) {
                    // A read failure while still running closes the port, ends the loop and
                    // reports the lost connection.
                    e.printStackTrace();
                    // A failure caused by cancel() closing the port finds running already false
                    // and is not reported.
                    if (running) {
                        cancel();
                        if (socketHandler != null)
                            socketHandler.sendEmptyMessage(MESSAGE_TOAST_LOST);
                    }
                }
            }
        }

        public boolean isConnected() {
            return running;
        }

        /**
         * Write to the connected OutStream.
         *
         * @param buffer The bytes to write
         */
        public synchronized void write(byte[] buffer) {
            try {
                mUsbSerialPort.write(buffer, 1000);
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
            }
        }

        /**
         * running is cleared before closing, so a read exception caused by the close is not
         * reported as a lost connection.
         */
        public synchronized void cancel() {
            running = false;
            try {
                mUsbSerialPort.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }

    /**
     * Returns null instead of an empty list, and callers test for null.
     */
    public List<UsbSerialDriver> getList() {
        final List<UsbSerialDriver> drivers = findAllDrivers(manager);
        if (drivers.isEmpty()) {
            return null;
        }
        return drivers;
    }

    private List<UsbSerialDriver> findAllDrivers(
            UsbManager manager) {

        List<UsbSerialDriver> result = new ArrayList<>();

        for (final UsbDevice usbDevice : manager.getDeviceList().values()) {
            final UsbSerialDriver driver = probeDevice(usbDevice);
            if (driver != null) {
                result.add(driver);
            }
        }
        return result;
    }

    /**
     * Builds a new UsbDriverMaker for each probed device.
     */
    private UsbSerialDriver probeDevice(UsbDevice usbDevice) {
        return new UsbDriverMaker().createUsbSerialDriver(usbDevice);
    }

    /**
     * The constructor always sets customTable, so the library's default table is returned only if
     * the field is later nulled.
     */
    private ProbeTable getDefaultProbeTable() {
        if (customTable != null)
            return customTable;
        else
            return UsbSerialProber.getDefaultProbeTable();
    }

    private UsbSerialProber getDefaultProber() {
        return new UsbSerialProber(getDefaultProbeTable());
    }

    //设置USB线程回调
    public void setUsbPlugListener(UsbPlugListener usbPlugListener) {
        this.usbPlugListener = usbPlugListener;
    }

    //设置字流回调
    public void setByteStreamListener(UsbByteStreamListener byteStreamListener) {
        this.byteStreamListener = byteStreamListener;
    }

    //设置回到状态回调Handler
    public void setSocketHandler(Handler socketHandler) {
        this.socketHandler = socketHandler;
    }

    //USB插拔回调
    public interface UsbPlugListener {
        void usbPlugIn();

        void usbPlugOut();
    }
}
