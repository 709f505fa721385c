/*
 * Adapts the audio-jack ECG controller to the MyDevice interface. The constructor gets the
 * AudioServiceControler from getInstence, registers fromDevice as its data callback, and keeps the
 * controller as toDevice along with its DeviceInfo. As a result, play, stop, close, serial-number
 * reads and setting changes all go through that controller. Incoming ECG samples and battery
 * readings are passed on to whichever DeviceDataInput is set. setDeviceInfo reports the rebuilt
 * sampling parameters to the handler as message 1004. Many other MyDevice methods return fixed
 * false, 0 or null values.
 */
package com.valbedor.device;

import android.os.Handler;

import com.calnenex.sdk.SdkHelper;
import com.valbedor.audio.protocol.AudioServiceControler;
import com.valbedor.audio.protocol.DeviceInfo;
import com.valbedor.audio.protocol.FromDevice;
import com.valbedor.audio.protocol.MSG;
import com.valbedor.audio.protocol.ToDevice;
import com.valbedor.common.Collector;
import com.valbedor.common.DeviceType;
import com.valbedor.common.MyDevice;
import com.valbedor.param.ecg.EcgConstant;

public class EcgAudioDevice extends MyDevice{

	AudioServiceControler mControlCenter;
	ToDevice toDevice;
	DeviceInfo di;
	String ver = "";

	/**
	 * Field initializers, including fromDevice, run before this body, so init registers a non-null
	 * callback with the controller.
	 */
	public EcgAudioDevice(){
		type = CONNECT_TYPE_AUDIO_IO;//音频口设备
		init();
	}

	public boolean isHeadsetPlugin(){
		return mControlCenter.isHeadsetPlugIn();
	}
	@Override
	public boolean isConnected(){
		return mControlCenter.isConnected();
	}

	void init(){
		mControlCenter = AudioServiceControler.getInstence(SdkHelper.getSdk().getAppContext());
		mControlCenter.setmFromDevice(fromDevice);
		toDevice = mControlCenter;
		di = mControlCenter.getInfo();
	}

	@Override
	public void setHandler(Handler handler) {
		super.setHandler(handler);
		mControlCenter.setmHandler(handler);
	}

	public void regHeadsetPlugReceivers(){
		mControlCenter.regHeadsetPlugReceivers();
	}

	public void setDefault(boolean connect,boolean Init,int delay){
		mControlCenter.setConnect(connect,Init,delay);
	}

	/**
	 * 得到设备当前参数
	 */
	public DeviceInfo getDeviceInfo(){
		return di;
	}

	/**
	 * 根据deviceInfo得到数据采集参数
	 */
	Collector getCollector(DeviceInfo di){
		if(di == null)
			return null;
		int sampleRate = di.getSample();
		int gain = di.getGain();
		return new Collector(EcgConstant.ECG_TYPE.ECG_1, sampleRate, gain, EcgConstant.BTA_DATA_TYPE.BAT,
				0,0, DeviceType.DEVICE_TYPE.A04);
	}

	/**
	 * 设置单导联设备信息
	 * @param parameId 信息type
	 * @param value 信息
	 */
	public void setDeviceInfo(int parameId,String value){
		mControlCenter.setDeviceInfo(parameId, value);
		Collector c = getCollector(di);
		if(c!= null && handler !=null){
			handler.obtainMessage(1004,c).sendToTarget();//设备参数
		}
	}

	/**
	 * 设置初始化开关
	 * @param flag true 开启 false 关闭
	 */
	public void setInitOpen(boolean flag){
		mControlCenter.setInitOpen(flag);
	}

	public void setDefaultClear(){
		mControlCenter.setClear();
	}

	/**
	 * Samples and battery readings are passed on only while a DeviceDataInput is attached. The
	 * filter flag and version string are stored on this object instead.
	 */
	FromDevice fromDevice = new FromDevice() {
		@Override
		public void addEcgPackage(short[] sample) {
			if(deviceDataInput!=null){
				deviceDataInput.addEcgData(sample);
			}
		}
		@Override
		public void addBattery(int percent) {
			if(deviceDataInput!=null){
				deviceDataInput.addBattery(percent);
			}
		}
		@Override
		public void add0_5hzFilter(boolean isOpen0_5hzFilter) {
			EcgAudioDevice.this.isOpen0_5hzFilter = isOpen0_5hzFilter;
		}
		@Override
		public void addVersion(String v) {
			ver = v;
		}
	};

	@Override
	public void close() {
		mControlCenter.close();
	}

	@Override
	public boolean play() {
		return toDevice.start();
	}

	@Override
	public boolean stop() {
		return toDevice.stop();
	}

	@Override
	public void setDebug(int type, boolean isOpen) {
	}

	@Override
	public void setFoundDeviceMsg(int MESSAGE_WHAT,int MESSAGE_TYPE_CHECK_IN,int MESSAGE_TYPE_CHECK_OUT) {
		MSG.FOUND_DEVICE_MESSAGE_WHAT = MESSAGE_WHAT;
		MSG.FOUND_DEVICE_MESSAGE_TYPE_CHECK_IN = MESSAGE_TYPE_CHECK_IN;
		MSG.FOUND_DEVICE_MESSAGE_TYPE_CHECK_OUT = MESSAGE_TYPE_CHECK_OUT;
	}
	@Override
	public void setSocketMsg(int MESSAGE_WHAT,int MESSAGE_TYPE_CONNECT_FAILED,
							int MESSAGE_TYPE_CONNECT_LOST,int MESSAGE_TYPE_CONNECTED,int MESSAGE_TYPE_CONNECTING) {
		MSG.SOCKET_MESSAGE_WHAT = MESSAGE_WHAT;
		MSG.SOCKET_MESSAGE_TYPE_CONNECT_FAILED = MESSAGE_TYPE_CONNECT_FAILED;
		MSG.SOCKET_MESSAGE_TYPE_CONNECT_LOST = MESSAGE_TYPE_CONNECT_LOST;
		MSG.SOCKET_MESSAGE_TYPE_CONNECTED = MESSAGE_TYPE_CONNECTED;
		MSG.SOCKET_MESSAGE_TYPE_CONNECTING = MESSAGE_TYPE_CONNECTING;

	}
	@Override
	public void setInitMsg(int INIT_MESSAGE_WHAT,int INIT_MESSAGE_TYPE_FALSE,int INIT_MESSAGE_TYPE_OK) {
		MSG.INIT_MESSAGE_WHAT = INIT_MESSAGE_WHAT;
		MSG.INIT_MESSAGE_TYPE_FALSE = INIT_MESSAGE_TYPE_FALSE;
		MSG.INIT_MESSAGE_TYPE_OK = INIT_MESSAGE_TYPE_OK;
	}
	@Override
	public boolean readFilterState() {
		return false;
	}

	@Override
	public void setFilterOpen(boolean isOpen) {
	}

	@Override
	public String getDeviceProtocolVerion() {
		return null;
	}

	/**
	 * Both getSn and clearSn work on the DeviceInfo cached at construction rather than asking the
	 * controller again.
	 */
	@Override
	public String getSn() {
		return di.getSn();
	}

	@Override
	public void clearSn() {
		di.clear();
	}

	@Override
	public String askSn() {
		return null;
	}
	@Override
	public String getDebugMessage() {
		return null;
	}
	@Override
	public float getDebugMessageEcg(int i) {
		return 0;
	}

	boolean isOpen0_5hzFilter = false;
	@Override
	public boolean getIsOpen0_5Filter() {
		return isOpen0_5hzFilter;
	}

	@Override
	public long getConnectTimeMs() {
		return 0;
	}

	@Override
	public int writeNewSn(String sn) {
		return 0;
	}

}
