/*
 * Plays a recorded ECG file as if it were a connected device. initDemoByBytes loads the data and
 * replays the handler messages a real connection sends, each preceded by a 100 ms sleep, and play
 * streams the recording into deviceDataInput through EcgDemo's listener. Message codes match
 * EcgBluetoothDevice: 1001 with arg1 2 or 3 for the socket stages, and 1003 with arg1 1 plus the
 * SN for initialisation, alongside 1002 and 1004 (the Collector). Hardware-only operations return
 * fixed values or do nothing.
 */
package com.valbedor.device;

import android.os.Handler;
import android.util.Log;

import com.calnenex.demo.ecg.EcgDemo;
import com.calnenex.demo.ecg.EcgDemoListener;
import com.valbedor.common.Collector;
import com.valbedor.common.CollectorFactory;
import com.valbedor.common.MyDevice;
import com.valbedor.common.buffer.DataListener;
import com.valbedor.file.exception.UnknowFileException;
import com.valbedor.file.exception.UnsupportedVersionException;

import java.io.IOException;

/**
 * 演示设备：从字节数组加载演示数据并播放
 */
public class EcgDemoDevice extends MyDevice {

    private EcgDemo mEcgDemo = new EcgDemo();

    /**
     * 初始化数据
     * @param filePath 文件名
     * @param bytes 文件数据
     * @throws UnknowFileException  文件错误 抛出异常
     * @throws UnsupportedVersionException 版本错误
     * @throws IOException  IO异常
     */
    public void initDemoByBytes(String filePath , byte[] bytes) throws UnknowFileException , UnsupportedVersionException, IOException {
        //傳入数据初始化demo数据
        mEcgDemo.loadDataFromArray(filePath, bytes);



        // Runs only after a successful load; a load error propagates as an exception and no
        // messages are sent. With a handler set, the sleeps block the caller for about 500 ms,
        // including getSn's own delay.
        devicePlugIn();
    }

    // 设备连接 时 时间节点
    private long startTime = 0;


    /**
     * 设置handler 消息为 消息 包含 设备信息等
     */
    private void devicePlugIn(){
        // Start of the interval that getConnectTimeMs reports.
        startTime = System.currentTimeMillis();
        Handler handler = this.handler;
        Log.i(getClass().getSimpleName(), "---devicePlugIn---  handler != null :" + (handler != null));
        if (handler != null){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //Status
            handler.obtainMessage(1002, 1, 0).sendToTarget();
        }

        // The handler field is read again before each message, so a handler set or cleared during
        // a sleep takes effect for the next message.
        handler = this.handler;
        if (handler != null){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //Socket
            handler.obtainMessage(1001, 2, 0).sendToTarget();
        }
        changeCollector();
    }


    private void changeCollector(){

        Collector collector = CollectorFactory.makeCollector(mEcgDemo.getHeader());

        Handler handler = this.handler;
        if (handler != null){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.obtainMessage(1004, collector).sendToTarget();
        }

        //init
        handler = this.handler;
        if (handler != null){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Mirrors a successful MESSAGE_INIT; getSn sleeps a further 100 ms before returning
            // the demo SN.
            handler.obtainMessage(1003, 1, 0, getSn()).sendToTarget();
        }
    }

    /**
     * Counterpart of devicePlugIn, sent from close.
     */
    private void devicePlugOut(){
        Handler handler = this.handler;
        if (handler != null){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //Status
            handler.obtainMessage(1002, 2, 0).sendToTarget();
        }

        handler = this.handler;
        if (handler != null){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //Socket
            handler.obtainMessage(1001, 3, 0).sendToTarget();
        }
    }

    private boolean playDemo(EcgDemoListener listenerDemo){
        return mEcgDemo.start(listenerDemo);
    }

    private void stopDemo(){
        mEcgDemo.stop();
    }




    /**
     *
     * 循环调用  deviceDataInput.addEcgData  和 addAccelerate 添加数据
     *
     * @return 时候开启播放数据成功
     */
    @Override
    public boolean play() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return playDemo(new EcgDemoListener() {

            @Override
            public void addEcgData(short[] ecgs){
                if (ecgs != null){
                    // Each sample is shifted down by 2048 into a new array, e.g. 2148 becomes 100
                    // and 2000 becomes -48; a null batch is skipped.
                    short[] outEcg = new short[ecgs.length];
                    for (int i = 0; i < ecgs.length; i++){
                        outEcg[i] = (short) (ecgs[i]-2048);
                    }
                    // deviceDataInput is copied to a local once, so a concurrent change cannot
                    // null it between the check and the call.
                    DataListener.DeviceDataInput input = deviceDataInput;
                    if (input != null){
                        input.addEcgData(outEcg);
                    }
                }
            }

            @Override
            public void addAccData(short x, short y, short z) {
                DataListener.DeviceDataInput input = deviceDataInput;
                if (input != null){
                    input.addAccelerate(x, y, z);
                }
            };


        });
    }

    @Override
    public boolean stop() {
        stopDemo();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Always true once the demo is stopped.
        return true;
    }

    @Override
    public String getSn(){
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return mEcgDemo.getSn();
    }

    @Override
    public void close() {
        stopDemo();
        devicePlugOut();
    }

    /**
     * 对写入 SN 做出响应， DEMO 设备              不做出任何响应
     * @param sn Sn
     * @return 0，DEMO设备默认可以
     */
    @Override
    public int writeNewSn(String sn) {
        // 0 is the same code EcgBluetoothDevice returns when the device already holds an SN.
        return 0;
    }

    @Override
    public boolean isConnected() {
        // True only while playback runs, so it is false after initDemoByBytes until play is
        // called.
        return mEcgDemo.isRunning();
    }

    @Override
    public String getDebugMessage() {
        return mEcgDemo.getDebugMessage();
    }

    @Override
    public long getConnectTimeMs() {
        // Counts from the last devicePlugIn; before any plug-in, startTime is 0 and the result is
        // the current epoch time in milliseconds.
        return System.currentTimeMillis() - startTime;
    }

    @Override
    public String askSn() {
        // Same SN as getSn, but without the 100 ms delay.
        return mEcgDemo.getSn();
    }

    @Override
    public void clearSn() {
        //DEMO设备不存在与 硬件 进行交互代码。
    }

    @Override
    public float getDebugMessageEcg(int mode) {
        return 0;
    }


    @Override
    public String getDeviceProtocolVerion(){

        return "1.0";
    }


    @Override
    public boolean getIsOpen0_5Filter(){

        return false;
    }


    @Override
    public boolean readFilterState(){

        return false;
    }


    @Override
    public void setDebug(int mode, boolean isOpen) {

    }


    @Override
    public void setFilterOpen(boolean isOpen){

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
