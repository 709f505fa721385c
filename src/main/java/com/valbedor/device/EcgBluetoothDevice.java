/*
 * Drives an ECG recorder over Bluetooth. connectBluetooth hands the address to a reconnect helper,
 * whose callback opens the link through the control center and posts connection-stage messages to
 * the client handler. After a successful link, discoveryHandler starts deviceInit on a worker
 * thread. deviceInit reads the version, device info and SN by sending commands and sleeping
 * briefly while DeviceInput callbacks fill the shared fields ver, copyCollector and
 * mFactoryCoefficient. Incoming ECG, battery, temperature and motion packets are corrected with
 * the factory coefficients and forwarded to deviceDataInput. Link loss and failures flow back
 * through the socket listener into the reconnect helper.
 */
package com.valbedor.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calnenex.accelerate.AccDirection;
import com.calnenex.bluetooth.BluetoothReconnect;
import com.calnenex.bluetooth.BluetoothType;
import com.calnenex.sdk.SdkHelper;
import com.calnenex.sdk.bluetooth.BluetoothDeviceControl;
import com.valbedor.common.Collector;
import com.valbedor.common.CollectorFactory;
import com.valbedor.protocol.ControlCenter;
import com.valbedor.protocol.bytestream.DeviceModelInfo;
import com.valbedor.protocol.bytestream.FlashManageListener;
import com.valbedor.protocol.connect.DeviceInput;
import com.valbedor.protocol.connect.FactoryCoefficient;
import com.valbedor.protocol.connect.SocketStateListener;

import java.util.HashSet;

/**
 * 心电蓝牙设备.
 */
@SuppressLint("HandlerLeak")
public class EcgBluetoothDevice extends BluetoothDeviceControl {

    /**
     * Exact SN length writeNewSn accepts; getBytes copies this many bytes into the write frame.
     */
    private static final int ID_LEN = 12;
    static final int State = 100002;
    static final int StateConnected = 100001;

    /**
     * Set at each connection attempt in doConnect; deviceInit logs the time elapsed since then
     * once device info has arrived.
     */
    private long connectStartTime;
    private EcgBluetoothControlCenter mControlCenter;
    private BluetoothReconnect mBtReconnect = null;
    /**
     * SN cached by deviceInit and returned by getSn; null until an initialisation gets a device
     * info answer, and also null when the SN read gets no reply.
     */
    private String mSN;
    /**
     * Filled by the setRejust callback; supplies the SN that askSn reads back and the corrections
     * applied to ECG and temperature samples.
     */
    private FactoryCoefficient mFactoryCoefficient = new FactoryCoefficient();
    /**
     * why: 自动重连重试最大次数
     */
    private int tryCountMax = 10;
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs this object, and that thread needs a Looper. It only reacts to MESSAGE_INIT,
     * posted by connectFinished, and moves the blocking initialisation onto a new thread.
     */
    private final Handler discoveryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_INIT:
                    deviceInit();
                    break;
            }
        }
    };
    public static final int MESSAGE_INIT_OK = 0x1;
    public static final int MESSAGE_INIT_FALSE = 0x0;
    /**
     * Sent to the client handler with arg1 as the connection stage: 1 attempt started (arg2 holds
     * the remaining tries), 2 connected, 3 finished without success, 4 connect failed.
     */
    public static final int MESSAGE_SOCKET = 1001;
    /**
     * 找到蓝牙并连接
     */
    public static final int	MESSAGE_INIT	 =0x3EB;
    /**
     * Written by the deviceInfo callback and polled by askDeviceInfo on the init thread; volatile
     * so the polling thread sees the write.
     */
    private volatile Collector copyCollector=null;

    /**
     * Wires the control center and creates the reconnect helper, so setTryMax and connectBluetooth
     * can use mBtReconnect right after construction.
     */
    public EcgBluetoothDevice() {
        super();
        type = CONNECT_TYPE_BLUETOOTH_DUAL;
        init();
    }

    /**
     * why: 设置自动重连重试最大次数
     * @param max 最大次数
     */
    public void setTryMax(int max){
        tryCountMax = max;
        if (mBtReconnect != null){
            mBtReconnect.setTryMax(tryCountMax);
        }
    }

    /**
     * 设备初始化。
     * 读设备固定参数、询问设备信息。
     */
    private void deviceInit(){
        // Runs on its own thread because each query below sends a command and then sleeps while
        // waiting for its callback. The order is version, then device info (whose callback also
        // sets needCheckVer), then SN.
        new Thread(new Runnable() {
            @Override
            public void run() {
                readVersion();

                Collector collector = askDeviceInfo();
                // Cleared before asking, so after a failed initialisation getSn returns null
                // rather than an earlier SN.
                mSN = null;
                String sn = askSn();
                if (collector != null){
                    mSN = sn;

                    // With device info present, the device's 0.5 Hz filter is switched off here
                    // regardless of SDK settings; checkFilter is the separate path that follows
                    // them.
                    if (mControlCenter.CommandSet0_5FilterClose()){
                        Log.d(EcgBluetoothDevice.class.getSimpleName(), "setFilterClose");
                    }
                    long time = System.currentTimeMillis() - connectStartTime;
                    Log.d("EcgBluetoothDevice", "获得设备参数时间："+(time)+"(ms)");

                    if (handler != null){
                        Log.d(EcgBluetoothDevice.class.getSimpleName(), "deviceInfo --- Collector=" + collector.toString());
                        // Message 1004 carries the Collector; MESSAGE_INIT with MESSAGE_INIT_OK
                        // carries the SN, which is null when the SN read got no answer.
                        handler.obtainMessage(1004, collector).sendToTarget();
                        handler.obtainMessage(MESSAGE_INIT, MESSAGE_INIT_OK, 0, sn).sendToTarget();
                    }
                }else{
                    if (handler != null){
                        // Without device info, initialisation is reported as failed and any open
                        // link is closed.
                        handler.obtainMessage(MESSAGE_INIT, MESSAGE_INIT_FALSE, 0).sendToTarget();
                    }
                    if (isConnected()){
                        close();
                    }
                }
            }
        },"EcgBluetoothDevice  getDeviceInfo").start();
    }


    @Override
    public String getSn() {
        return mSN;
    }

    @Override
    public String askSn() {
        mFactoryCoefficient.clear();
        // Up to three rounds, each sending the coefficient read command and waiting 50 ms for
        // setRejust to fill mFactoryCoefficient, so a silent device costs about 150 ms. Returns
        // null at once on disconnect or interrupt; an empty SN counts as no answer.
        for (int i = 0; i < 3; i++) {
            if (mControlCenter.isConnected()){
                mControlCenter.CommandReadAdjustCoefficient();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return null;
                }
                if (mFactoryCoefficient.isInit){
                    String sn = mFactoryCoefficient.getSN();
                    if (sn != null && !sn.equals("")){
                        return sn;
                    }
                }
            }else{
                return null;
            }
        }
        return null;
    }

    /**
     * 发蓝牙指令读取设备基本信息
     * why: 从设备获取设备信息
     * @return 设备信息
     */
    public Collector askDeviceInfo() {
        // Reset so that only an answer to this call can end the wait.
        copyCollector = null;
        // Up to three rounds of GetDeviceInfo plus a 50 ms wait, ending as soon as the deviceInfo
        // callback stores a non-null Collector. Returns null on disconnect, on interrupt, or after
        // three unanswered rounds.
        for (int i = 0; i < 3; i++) {
            if (mControlCenter.isConnected()){
                mControlCenter.CommandGetDeviceInfo();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return null;
                }
                if (copyCollector != null){
                    return copyCollector;
                }
            }else{
                return null;
            }
        }
        return null;
    }



    @Override
    public int writeNewSn(String sn) {
        // Return codes: -2 wrong length, 0 the device already holds an SN and it is left
        // unchanged, 1 written and read back, -1 every write attempt failed. The null check is on
        // the read-back, so an SN that cannot be read is treated as absent and a write is
        // attempted.
        if (sn.length() != ID_LEN)
            return -2;
        String oldSn = askSn();
        if (oldSn != null) {
            return 0;
        } else {
            if (writeSn(sn)) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * 写sn号.
     * why: 写入设备SN号,并检测写入是否成功，不成功重试。
     * @param sn
     * @return “true， 写入成功; false, 不成功的"
     */
    private boolean writeSn(String sn){
        byte[] Sn = getBytes(sn);
        // Up to three write attempts. An attempt counts only when the command is accepted and a
        // fresh askSn, itself up to three reads, returns exactly the same string. An interrupted
        // sleep is logged and the read-back still runs.
        for (int i = 0; i < 3; i++) {
            if (mControlCenter.CommandSetAdjustCoefficient(Sn)) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String sn_get = askSn();
                if (sn.equals(sn_get)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * why: 将ASCII码字符串转为十进制数字数组，并分类设置。
     * @param sn 字符码
     * @return	字符对应的ASCII码
     */
    private byte[] getBytes(String sn){
        // Builds a 35-byte frame: byte 0 is 1, bytes 1 to 22 are zero, and bytes 23 to 34 hold the
        // first 12 bytes of the SN in the platform default charset. For the SN "AB1234567890",
        // byte 23 is 'A' and byte 34 is '0'. The input must encode to at least 12 bytes.
        final byte check = 1;
        byte[] Sn = new byte[35];
        Sn[0] = check;
        for(int i=1;i<=22;i++)
            Sn[i] = 0;
        byte[] sn_bytes = sn.getBytes();
        for(int i=0;i<12;i++)
            Sn[i+23] = sn_bytes[i];
        return Sn;
    }

    /**
     * 连接蓝牙
     * why:连接蓝牙设备, 同时设置重连次数为tryCountMax
     * @param mac 蓝牙MAC
     * @param bluetoothType 蓝牙类型
     */

    public void connectBluetooth(String mac, int bluetoothType){
        //蓝牙MAC地址不能为空
        if (mac == null || mac.equals(""))
            return;
        // The target is kept in the mac field because the reconnect callback reads it on every
        // attempt; the retry limit is reapplied before starting.
        BluetoothType bluetooth = new BluetoothType();
        bluetooth.macAddress = mac;
        bluetooth.bluetoothType = bluetoothType;
        this.mac = bluetooth;
        mBtReconnect.setTryMax(tryCountMax);
        mBtReconnect.startConnect();
    }

    /**
     * why:添加对设备的控制操作
     */
    private void init(){
        // The three listeners are registered before any connection, since they are how answers and
        // link events reach this object.
        mControlCenter = new EcgBluetoothControlCenter(SdkHelper.getSdk().getAppContext());
        mControlCenter.setmDeviceInput(mDeviceInput);
        mControlCenter.setmBluetoothStateListener(mBluetoothStateListener);
        mControlCenter.setmFlashManageListener(mFlashManageListener);
        mControlCenter.setDebug(30, false);

        foundMyDevice = false;
        mBtReconnect = new BluetoothReconnect(mReconnectCallback);
    }

    @Override
    public boolean isConnected() {
        return mControlCenter.isConnected();
    }


    // 是否连接指定SN设备 标志
    boolean foundMyDevice = false;


    /**
     * Set by connectBluetooth and dereferenced in doConnect, so connections are started through
     * connectBluetooth.
     */
    private BluetoothType mac = null;
    /**
     * why: 连接蓝牙回调
     */
    BluetoothReconnect.ReconnectCallback mReconnectCallback = new BluetoothReconnect.ReconnectCallback(){

        /**
         * why: 重新连接蓝牙，同时更新对应界面
         * @param count	当前重试次数
         * @param max   最大重试次数
         */
        @Override
        public void doConnect(int count, int max) {
            Log.d("EcgBluetoothDevice", "---doConnect---"
                    + " count:" + count
                    + ",max:" + max
                    + ",mac:" + mac.macAddress);
            connectStartTime = System.currentTimeMillis();
            mControlCenter.connectBluetoothDevice(mac.macAddress, mac.bluetoothType);
            if (handler != null){
                // arg2 is the number of tries left: count 3 of max 10 gives 7.
                handler.obtainMessage(MESSAGE_SOCKET, 1, max - count).sendToTarget();
            }
        }


        @Override
        public void connectFinished(boolean success) {
            if (success){
                if (handler != null){
                    handler.obtainMessage(MESSAGE_SOCKET, 2, 0).sendToTarget();
                }
                // Initialisation is posted to discoveryHandler instead of running here; deviceInit
                // then moves to a worker thread.
                discoveryHandler.sendEmptyMessage(MESSAGE_INIT);
            } else {
                if (handler != null){
                    handler.obtainMessage(MESSAGE_SOCKET, 3, 0).sendToTarget();
                    close();
                }
            }
        }

        @Override
        public void connectFailed() {
            if (handler != null){
                handler.obtainMessage(MESSAGE_SOCKET, 4, 0).sendToTarget();
            }
            close();
        }

    };

    private FlashManageListener mFlashManageListener = new FlashManageListener() {


        @Override
        public void timeOver() {

        }

        @Override
        public void deviceFlashInUsedSize(int num) {

        }

        @Override
        public void deviceFlashDataIds(int dataId1, int dataId2) {

        }

        @Override
        public void dataEnd() {

        }

        @Override
        public void dataByteNum(int num) {

        }

        @Override
        public void dataCancel() {

        }

        @Override
        public void deviceClearMsgOk() {

        }

        @Override
        public void deviceClearMsgFailed() {

        }
    };

    //这是对设备的各种状态监听的一个控制
    private SocketStateListener mBluetoothStateListener = new SocketStateListener() {

        @Override
        public void write() {
        }

        @Override
        public void stateChanged(int arg0) {
        }

        @Override
        public void read() {
        }

        @Override
        public void lostConnect() {
            // Link events are passed to the reconnect helper, which reports back through
            // mReconnectCallback; the service runs only between connected and a loss or failure.
            stopService();
            mBtReconnect.lostConnect();
        }

        @Override
        public void connected() {
            startService();
            mBtReconnect.connected(null);
        }

        @Override
        public void connectFailed() {
            stopService();
            mBtReconnect.connectFailed(null);
        }
    };

    //这是把所有的数据接口都实例化
    private HashSet<Integer> set = new HashSet<Integer>();
    /**
     * Callbacks from the control center's packet parser. Most are empty; the rest fill shared
     * fields or forward data to deviceDataInput, which is null-checked on each packet.
     */
    private DeviceInput mDeviceInput = new DeviceInput() {
        @Override
        public void setRejust(short[] arg0) {
            Log.d(EcgBluetoothDevice.class.getSimpleName(), "setRejust-----------------------");
            // Fills the coefficients that askSn waits on and that correct ECG and temperature
            // samples.
            mFactoryCoefficient.init(arg0);
        }

        @Override
        public void leadOff(boolean isOff) {
            if (deviceDataInput != null){
                deviceDataInput.leadOff(isOff);
            }
        }

        @Override
        public void addVersion(String ver) {

            // Fills ver, which readVersion waits on after sending its command.
            EcgBluetoothDevice.this.ver = ver;
        }

        @Override
        public void addTimePackage(long arg0) {
        }

        @Override
        public void addMarkBlockStart(int arg0) {
        }

        @Override
        public void addMarkBlockEnd() {
        }

        @Override
        public void addExtPackage(int arg0, short[] arg1) {

            // arg0 selects the layout of arg1: 3 battery; 4 battery, temperature; 5 battery, x, y,
            // z; 6 battery, temperature, x, y, z. For type 6 with {b, t, x, y, z}, all three sinks
            // get a value. Unknown types are dropped, and arg1 must be long enough for its type.
            switch (arg0){
                case 3:
                    addBattery(arg1[0]);
                    break;
                case 4:
                    addBattery(arg1[0]);
                    addTemperature(arg1[1]);
                    break;
                case 5:
                    addBattery(arg1[0]);
                    addAcc(arg1[1], arg1[2], arg1[3]);
                    break;
                case 6:
                    addBattery(arg1[0]);
                    addTemperature(arg1[1]);
                    addAcc(arg1[2], arg1[3], arg1[4]);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void addEcgPackage(short[] arg0) {
            arg0 = mFactoryCoefficient.rejustEcg(arg0);
            if (deviceDataInput != null){
                deviceDataInput.addEcgData(arg0);
            }
        }

        @Override
        public void addDataByteNum(int arg0) {
        }

        @Override
        public void add0_5hzFilter(boolean g) {
            // Updates the flag that readFilterState clears and then waits on.
            isOpen0_5hzFilter = g;
        }


        @Override
        public void bluetoothInterrupt() {
        }

        @Override
        public void commandAnswer(int command, int answer) {
        }

        @Override
        public void commandAnswerOk(int arg0) {

        }

        @Override
        public long getRunTime() {
            return 0;
        }

        @Override
        public void dataCancel() {

        }

        @Override
        public void dataEnd() {

        }

        @Override
        public void deviceClearMsg(int arg0) {

        }

        @Override
        public void deviceFlashDataIds(int arg0, int arg1) {

        }

        @Override
        public void deviceInfo(short[] arg0) {

            if (arg0!=null){

                // Reset on each answer, and set again only when the model info parses and reports
                // device type 0; that makes setBluetoothName apply the version check.
                needCheckVer = false;

                Collector c = CollectorFactory.makeCollector(arg0);
                DeviceModelInfo deviceModelInfo = new DeviceModelInfo();
                if (deviceModelInfo.init(arg0)){
                    if (deviceModelInfo.deviceType==0){
                        needCheckVer = true;
                    }
                }
                if (c != null){
                    // The collector's orientation goes into the shared AccDirection before
                    // copyCollector is published, which ends askDeviceInfo's wait.
                    AccDirection.getShareAccDirection().setAccDirection(c.getmDirection());
                    copyCollector = c;
                }
            }

        }

        @Override
        public void deviceTime(short[] arg0) {

        }

        @Override
        public void deviceTouchMarkEvent() {
            if (deviceDataInput != null){
                deviceDataInput.touchEvent();
            }
        }


        @Override
        public void finished() {

        }

        @Override
        public void deviceFlashInUsedSize(int arg0) {
            Collector c = Collector.getShareCollector();
            c.getUsedPercent(arg0);
        }

    };

    /**
     * why: 添加电量包PackageTypeDefinition.Batt，PackageTypeDefinition.BattTemp，
     * PackageTypeDefinition.BattActivity，PackageTypeDefinition.BattActivityTemp
     * @param batt
     */
    private void addBattery(int batt){
        if (deviceDataInput != null)
            deviceDataInput.addBattery(batt);
    }

    /**
     * why: 添加活动包
     * @param x X轴
     * @param y Y轴
     * @param z Z轴
     */
    private void addAcc(short x, short y, short z){
        if (deviceDataInput != null)
            deviceDataInput.addAccelerate(x, y, z);

    }


    /**
     * why: 添加温度包,修正温度
     * @param temp
     */
    private void addTemperature(short temp){
        // Temperature is corrected before forwarding, and the result is narrowed back to short.
        temp = (short) mFactoryCoefficient.rejustTemp(temp);
        if (deviceDataInput != null)
            deviceDataInput.addTemperature(temp);
    }


    @Override
    public void setHandler(Handler handler){
        super.setHandler(handler);
    }


    @Override
    public boolean play() {
        Log.d(EcgBluetoothDevice.class.getSimpleName(), "play");
        return mControlCenter.CommandStart();
    }

    @Override
    public boolean stop() {

        return mControlCenter.CommandStop();
    }

    private boolean needCheckVer = false;

    /**
     * why:设置蓝牙名称
     * @param name	蓝牙名
     * @return	true,设置成功; false,设置失败
     */
    public boolean setBluetoothName(String name) {

        // Rejects names that ControlCenter does not accept. The version gate applies only to
        // models flagged by deviceInfo, and only when a version was read. For example, "V1.4" cuts
        // to "1.4", parses to 1.4 and passes the 1.3 minimum, while "V1.2" fails.
        if (!ControlCenter.checkNewBluetoothName(name)){
            return false;
        }
        if (needCheckVer && ver != null && !ver.equals("")){
            //检查版本号， 确认 是否可以设置设备名称
            if (!checkSetBluetoothNameVer(cutVer(ver))){
                return false;
            }
        }
        return mControlCenter.CommandSetBluetoothNameByte(name.getBytes());
    }

    private boolean isCloseing = false;

    @Override
    public void close() {

        // Clears the found flag, breaks the link and closes the reconnect helper.
        isCloseing = true;
        foundMyDevice = false;

        mControlCenter.connectBreak();
        mBtReconnect.close();
    }

    @Override
    public void clearSn() {
        mFactoryCoefficient.clear();
    }



    private volatile String ver = "";
    @Override
    public String getDeviceProtocolVerion(){
        return ver;
    }


    private volatile boolean isOpen0_5hzFilter = false;
    /**
     * why: 设备的0.5Hz滤波是否打开
     * @return true:已打开，false:未打开
     */
    @Override
    public boolean getIsOpen0_5Filter(){
        return isOpen0_5hzFilter;
    }

    /**
     * why: 获取设备协议版本号
     */
    public void readVersion(){
        // Clears ver, sends the version command and, if addVersion has not answered yet, waits
        // once for 20 ms. ver may still be empty afterwards, which skips setBluetoothName's
        // version check.
        ver = "";
        if (mControlCenter.CommandGetVersion()){
            if (ver.equals("")){
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.d(EcgBluetoothDevice.class.getSimpleName(), "get version:"+ver);
        }else{
            Log.d(EcgBluetoothDevice.class.getSimpleName(), "get no version");
        }
    }

    @Override
    public boolean readFilterState(){
        // Clears the flag, sends the query and waits 20 ms for add0_5hzFilter to set it. The
        // result reports only that the command was accepted; an answer arriving later leaves the
        // flag false.
        boolean result = false;
        isOpen0_5hzFilter = false;
        if (mControlCenter.CommandGet0_5FilterState()){

            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            result = true;

            Log.d(EcgBluetoothDevice.class.getSimpleName(), "readFilterState:"+isOpen0_5hzFilter);
        }else{
            Log.d(EcgBluetoothDevice.class.getSimpleName(), "readFilterState no answer");
        }

        return result;
    }

    @Override
    public void setFilterOpen(boolean isOpen){
        if (isOpen){
            if (mControlCenter.CommandSet0_5FilterOpen()){
                Log.d(EcgBluetoothDevice.class.getSimpleName(), "setFilterOpen");
            }
        }else{
            if (mControlCenter.CommandSet0_5FilterClose()){
                Log.d(EcgBluetoothDevice.class.getSimpleName(), "setFilterClose");
            }
        }
    }

    /**
     * why: 按SDK配置检查并设置设备的0.5Hz滤波
     */
    public void checkFilter(){
        //如果忽略设置，返回
        if (SdkHelper.getSdk().ignore0_5hzFilter){
            return;
        }
        //如果读取滤波状态无应答，返回
        if (!readFilterState()){
            return;
        }

        //如果需要打开0.5hz滤波，同时设备是关闭的，打开设备的0.5hz滤波
        if (SdkHelper.getSdk().open0_5hzFilter){
            // The first read only confirms that the device answers. The state is read again, and
            // the filter is toggled only when it differs from the SDK setting; with
            // open0_5hzFilter set and the device already open, nothing is sent.
            readFilterState();
            if (!isOpen0_5hzFilter){
                setFilterOpen(true);
            }
        }else{						//如果需要关闭0.5hz滤波，同时设备是打开的，关闭设备的0.5hz滤波
            readFilterState();
            if (isOpen0_5hzFilter){
                setFilterOpen(false);
            }
        }
    }

    /**
     * why: 设置Debug模式
     * @param mode
     * @param open
     */
    @Override
    public void setDebug(int mode, boolean open) {
        mControlCenter.setDebug(mode, open);
    }

    @Override
    public float getDebugMessageEcg(int mode) {
        return mControlCenter.getDebugMessageEcg(mode);
    }

    @Override
    public String getDebugMessage() {
        return mControlCenter.getDebugMessage();
    }

    @Override
    public long getConnectTimeMs() {
        return mControlCenter.getConnectTime();
    }

    @Override
    public void connectBluetooth(String mac) {
        // The single-argument form uses Bluetooth type 1.
        connectBluetooth(mac, 1);
    }
    /**
     * 比较版本, 检测是否 可以设置蓝牙名称
     * @param ver	版本字符串
     * @return	true, 可设置	false, 不可以设置
     */
    public static boolean checkSetBluetoothNameVer(String ver){
        // Compares as floats, so "1.3" and "1.30" are equal and both pass.
        float limit = verToFloat(setBluetoothNameNeedVer);
        float fVer = verToFloat(ver);
        return fVer >= limit;
    }

    public final static String setBluetoothNameNeedVer = "1.3";

    /**
     * 将版本号字符串转为float数字
     * @param ver	版本号字符串
     * @return	float版本号
     */
    public static float verToFloat(String ver){
        ver = ver.trim();
        Log.i("EcgBluetoothDeviceSet","---verToFloat-- get:" + ver);
        return Float.parseFloat(ver);
    }

    /**
     * Returns the text after the last 'V', e.g. "ECG V1.4" gives "1.4"; returns null when there is
     * no 'V'.
     */
    public static String cutVer(String value){
        value = value.trim();
        int i = value.lastIndexOf("V");
        if (i == -1){
            return null;
        }
        return value.substring(i+1);
    }

    public BluetoothDevice getConnectedBluetoothDevice(){
        return mControlCenter.getBluetoothDevice();
    }

    @Override
    public void setSocketMsg(int message, int what, int tryCount, int tryMax, int tryCountAll) {

    }

    @Override
    public void setInitMsg(int message, int what, int sn) {

    }

    @Override
    public void setFoundDeviceMsg(int message, int what, int foundCount) {

    }
}
