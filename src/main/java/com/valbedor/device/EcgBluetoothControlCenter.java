/*
 * Connects the inherited ControlCenter protocol logic to a BluetoothDualService link. Bytes
 * received on the link go to the inherited input method. Link events are posted to mHandler as
 * empty messages 4, 5 and 6. Commands are written to the link only while it is connected.
 */
package com.valbedor.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.calnenex.bluetooth.BluetoothDualService;
import com.calnenex.bluetooth.BluetoothSocketStateListener;
import com.valbedor.protocol.ControlCenter;

public class EcgBluetoothControlCenter extends ControlCenter{
	private BluetoothDualService mBluetoothService;

	private Context appContext;
	/**
	 * 与蓝牙芯片交互用到的接口（主要用于通信管道的改变）
	 */
	private BluetoothSocketStateListener mBluetoothByteStreamListener = new BluetoothSocketStateListener(){

		@Override
		public void input(byte[] buffer, int size) {
			EcgBluetoothControlCenter.this.input(buffer, size);
		}

		@Override
		public void lostConnect() {
			mHandler.sendEmptyMessage(6);//连接中断
		}

		@Override
		public void connected(BluetoothDevice device) {
			mBluetoothDevice = device;
			mHandler.sendEmptyMessage(4);//连接成功
		}

		@Override
		public void connectFailed(BT_CONNECT_FAILED_ERROR error) {
			mHandler.sendEmptyMessage(5);//连接失败
		}
		@Override
		public void changeState(int state) {}
		@Override
		public void output(byte[] buffer, int size) {}
	};

	public EcgBluetoothControlCenter(Context appContext) {
		super(appContext);
		this.appContext = appContext.getApplicationContext();
		mBluetoothService = new BluetoothDualService(this.appContext, mBluetoothByteStreamListener);
	}
	/**
	 * Clears the remembered device, then posts the connect request to the main looper.
	 * getBluetoothDevice returns null until the connected callback stores the new device.
	 */
	public void connectBluetoothDevice(final String macAddress,final int bluetoothType){
		mBluetoothDevice = null;
		//在主线程发起连接
		Handler main = new Handler(appContext.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				mBluetoothService.connectBluetoothDevice(macAddress, bluetoothType);
			}
		});

	}
	private BluetoothDevice mBluetoothDevice;
	public BluetoothDevice getBluetoothDevice(){
		return mBluetoothDevice;
	}
	@Override
	public void disconnectFunction() {
		mBluetoothService.close();
	}
	@Override
	public boolean isConnected() {
		return mBluetoothService.isCONNECTED();
	}
	@Override
	public boolean isDataStreamOn() {
		// Requires both the inherited state value and a live link.
		return getStateGet() == 16 && mBluetoothService.isCONNECTED();
	}
	@Override
	public void sentCommand(byte[] cmd) {
		// Commands issued while the link is disconnected are dropped without any error.
		if(isConnected())
			mBluetoothService.write(cmd);
	}
}
