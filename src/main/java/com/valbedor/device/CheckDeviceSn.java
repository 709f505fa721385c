/*
 * Runs one serial-number check against a device of a chosen connection type and reports its start
 * and result through a CheckSnCallBack. check builds the device and attaches connectHandler, which
 * turns the device's status messages into msgStart or msgFinish. Those calls move state from IDLE
 * to START to FINISHED. msgFinish fires the callback at most once per check, and close detaches
 * and releases the device.
 */
package com.valbedor.device;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valbedor.common.Collector;
import com.valbedor.common.MyDevice;
import com.valbedor.common.buffer.DataListener;

/**
 * 检测设备连接状态并获取设备Sn
 *
 */
public class CheckDeviceSn{
	
	static final boolean debug = true;
	MyDevice mMyDevice;
	CheckSnCallBack callback;

	public MyDevice getMyDevice() {
		return mMyDevice;
	}
	/**
	 * state guards the callbacks: msgStart ignores a repeated start, and msgFinish ignores
	 * anything that arrives after FINISHED.
	 */
	static final int STATE_IDLE = 0;//初始状态
	static final int STATE_START = 1;//检测中
	static final int STATE_FINISHED = 2;//检测完成
	int state = STATE_IDLE;

	public CheckDeviceSn(){
		state = STATE_IDLE;
	}

	private void finished(){
		state = STATE_FINISHED;
	}

	/**
	 * Marking FINISHED first turns any message still queued for connectHandler into a no-op before
	 * the device is detached and closed.
	 */
	public void close(){
		finished();
		if(mMyDevice != null){
			mMyDevice.setDeviceDataInput(null);
			mMyDevice.setHandler(null);
			mMyDevice.close();
			mMyDevice = null;
		}
	}

	public boolean check(int type, CheckSnCallBack callback){
		Log.w(CheckDeviceSn.class.getSimpleName(),"check---  type:" + type);
		// A device left over from an earlier check is closed and dropped, and this call returns
		// false without starting, so a second call is needed to run the check.
		if(mMyDevice != null){
			mMyDevice.close();
			mMyDevice.setDeviceDataInput(null);
			mMyDevice.setHandler(null);
			mMyDevice = null;
			return false;
		}
 
		state = STATE_IDLE;
		this.callback = callback;
		// An unknown type creates no device, so the method returns false.
		switch(type){
		case MyDevice.CONNECT_TYPE_BLUETOOTH_DUAL://蓝牙 
			setDevice(new EcgBluetoothDevice());
			break;
		case MyDevice.CONNECT_TYPE_AUDIO_IO://音频口 
			EcgAudioDevice audioDevice = new EcgAudioDevice();
			setDevice(audioDevice);
			audioDevice.regHeadsetPlugReceivers();
			break;
		case MyDevice.CONNECT_TYPE_USB://USB
			EcgUsbDevice usbDevice = new EcgUsbDevice();
			setDevice(usbDevice);			
			usbDevice.registerReceiver();
			usbDevice.notifyUSBDeviceAttach();
			break;
		}
		return mMyDevice != null;
	}

	private void setDevice(MyDevice device){
		mMyDevice = device;
		mMyDevice.setDeviceDataInput(mDeviceDataInput);
		mMyDevice.setHandler(connectHandler);
	}

	/**
	 * The callback gets the device's serial number on success and null on failure. State becomes
	 * FINISHED before the callback runs, so a message the callback triggers cannot report a second
	 * time.
	 */
	private void msgFinish(boolean isOk){
        if(state == STATE_FINISHED)
            return;

        Log.i(CheckDeviceSn.class.getSimpleName(),
                "log:  msgFinish  isOk:"+isOk+",callback:"+callback);
        state = STATE_FINISHED;
        if(callback != null){
            String sn = isOk ? 
            		mMyDevice.getSn() : null;
			callback.checkFinished(sn);
		}

		if (isOk && mMyDevice != null
				&& mMyDevice.getType() == MyDevice.CONNECT_TYPE_AUDIO_IO) {
			Log.i(CheckDeviceSn.class.getSimpleName(), "为音频口设备，设置默认sn");
			((EcgAudioDevice) mMyDevice).getDeviceInfo();
		}
        finished();
    }
    private void msgStart(){
		if(state == STATE_START)
			return;
		state = STATE_START;
		// Clearing the stored serial number on each start means a later msgFinish(true) reads the
		// value from this attempt rather than an earlier one.
		claerSn();
		if(callback != null)
			callback.checkStart();
	}

	private void claerSn(){
		if(mMyDevice ==null)
			return;
		mMyDevice.clearSn();
	}

	public interface CheckSnCallBack{
		public void checkStart();
		public void checkFinished(String sn);
	}
    
    /**
     * Discards every data callback, so only status messages through connectHandler affect this
     * class.
     */
    DataListener.DeviceDataInput mDeviceDataInput = new DataListener.DeviceDataInput(){
		@Override
		public void leadOff(boolean isLeadOff) {}
		@Override
		public void addTemperature(short value) {}
		@Override
		public void addAccelerate(short x, short y,
				short z) {}
		@Override
		public void addBattery(int percent) {}
		@Override
		public void addEcgData(short[] sample) {}
		@Override
		public void range(int percent) {}
		@Override
		public void noise(int percent) {}
		@Override
		public void touchEvent() {}
    };
    
	/**
	 * A no-argument Handler binds to the looper of the constructing thread, so this object must be
	 * created on a thread that has a looper, such as the main thread.
	 */
	protected Handler connectHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			log(msg.what, msg.arg1);
			// Disconnect, connection failure, initialization failure, unplug and unbound Bluetooth
			// all end the check with no serial number. Only initialization success (1003 with arg1
			// 1) reports success, and device insertion (1002 with arg1 1) starts the check.
			switch(msg.what){
			case 1001://连接状态
				switch(msg.arg1){
				case 3://连接中断					
					msgFinish(false);
					break;
				case 4://连接失败 				
					msgFinish(false);
					break;
				}
				break;
			case 1003://初始化
				switch(msg.arg1){
				case 0://初始化失败
					msgFinish(false);
					break;
				case 1://初始化成功 				
					msgFinish(true);
					break;
				}
				break;

			case 1002://发现设备
				switch(msg.arg1){
				case 1://插入设备
					msgStart();
					break;
				case 2://拔出设备
					msgFinish(false);
					break;
				case 3://蓝牙设备未绑定
					msgFinish(false);
					break;
				}
				break;

		    case 1004://设备参数
				Collector collector = (Collector)msg.obj;
				break;
			}
		}
	};

	/**
	 * Only writes a readable label for each what/arg1 pair to the log; unknown pairs log an empty
	 * label.
	 */
	static void log(int what,int type){
		String msg = "";
		switch(what){
		case 1001://连接状态
			switch(type){
			case 1://连接中
				msg = "连接中……";
				break;
			case 2://连接成功
				msg = "连接成功";
				break;
			case 3://连接中断
				msg = "连接中断";
				break;
			case 4://连接失败
				msg = "连接失败";
				break;
			}
			break;
		case 1002://发现设备
			switch(type){
			case 1:
				msg = "插入设备";
				break;
			case 2:
				msg = "拔出设备";
				break;
			case 3:
				msg = "蓝牙设备未绑定，连接失败";
				break;
			}
			break;
		case 1003://初始化
			switch(type){
			case 0:
				msg = "初始化失败";
				break;
			case 1:
				msg = "初始化成功";
				break;
			}
			break;			
		case 1004://设备参数
			msg = "设备参数";
			break;
		}
		Log.i(CheckDeviceSn.class.getSimpleName(),"log:  what:"+ what +",type:"+type+",msg:"+msg);
	}
}
