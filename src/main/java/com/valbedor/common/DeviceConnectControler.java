/*
 * Ties the one current MyDevice to a DeviceDataControler. Display, recording, buffer reading and
 * listener calls go to the data controller, while play and stop go to the device. setConnectDevice
 * must come before setConnectMessage, play and stop, which use the device without a null check.
 */
package com.valbedor.common;

import android.os.Handler;
import android.util.Log;

import com.valbedor.common.buffer.BufferReadThread;
import com.valbedor.common.buffer.DisplayReadMainBuffer;
import com.valbedor.common.buffer.RecordUpdateListener;

import java.io.IOException;

public class DeviceConnectControler {
	
	private Handler handler;
	/**
	 * Created once and kept for the controller's life; each device set later is connected to its
	 * input.
	 */
	private DeviceDataControler deviceDataControler = new DeviceDataControler();
	public DeviceDataControler getDeviceDataControler() {
		return deviceDataControler;
	}
	
	public void changeCollector() throws Exception{
		deviceDataControler.changeCollector();
	}
	
	public MyDevice setConnectDevice(MyDevice bufferDevice) {
		return changeDeviceType(bufferDevice);
	}

	private MyDevice device;
	
	/**
	 * Closes any previous device before adopting the new one, then wires it to the data
	 * controller's input and the stored handler. A null argument throws NullPointerException after
	 * the old device has already been closed.
	 */
	private MyDevice changeDeviceType(MyDevice device) {
		if (this.device != null) {
			this.device.close();
			this.device = null;
		}
		this.device = device;
		this.device.setDeviceDataInput(deviceDataControler.getDeviceDataInput());
		if (handler != null) {
			this.device.setHandler(handler);
		}
		return this.device;
	}

	public void setConnectMessage(Handler handler) {
		// Stored so devices set later also receive it, then applied to the current device.
		this.handler = handler;
		this.device.setHandler(handler);
	}

	public Handler getHandler() {
		return handler;
	}
	
	public MyDevice getMyDevice() {
		return device;
	}
	
	public void displayOn() {
		Log.i("DeviceConnectControler", "displayOn----");
		deviceDataControler.displayOn();
	}
	
	public void displayOff() {
		Log.i("DeviceConnectControler", "displayOff----");
		deviceDataControler.displayOff();
	}
	
	/**
	 * 开始录制数据
	 * @param id
	 * @param path
	 * @throws IllegalArgumentException
	 * @throws IOException
	 */
	public void startRecord(long id,String path) throws IllegalArgumentException, IOException {
		Log.i("DeviceConnectControler", "startRecord----");
		deviceDataControler.startRecord(id,path);
	}
	
	public void stopRecord() throws IOException {
		Log.i("DeviceConnectControler", "stopRecord----");
		deviceDataControler.stopRecord();
	}
	
	public void setInsertRecordCallback(RecordUpdateListener mUpdateListener) {
		deviceDataControler.setInsertRecordCallback(mUpdateListener);
	}
	
	public void startBufferReadThread(final BufferReadThread callback) {
		// A null callback is ignored rather than passed on.
		if (callback==null) {
			return;
		}
		deviceDataControler.startBufferReadThread(callback);
	}
	
	public boolean play() {
		Log.i("DeviceConnectControler", "play----");
		return this.device.play();
	}
	

	public boolean stop() {
		Log.i("DeviceConnectControler", "stop----");
		return this.device.stop();
	}
	
	public void setDisplayReadListener(DisplayReadMainBuffer.DisplayReadListener mDisplayCallback){
		deviceDataControler.setDisplayReadListener(mDisplayCallback);
	}
	
	public void startService(){
		
	}
	
	public void startRelay(){
		
	}
	
	public void stopRelay(){
		
	}

	public void stopService(){
		
	}
	
	/**
	 * 完全关闭链接，并停止所有播放以及录制和显示
	 * @throws IOException 
	 */
	public void close() throws IOException {
		// The steps run in this order, so if stopRecord throws IOException the device has still
		// been closed and the display turned off.
		if (getMyDevice() != null) {
			getMyDevice().close();
		}
		displayOff();
		stopRelay();
		stopRecord();
	}
	
}
