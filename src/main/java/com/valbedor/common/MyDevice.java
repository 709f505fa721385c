/*
 * Base class for a connectable device: it holds the data sink, the Handler and the service
 * callback that the concrete driver uses. The constructor pushes the default Handler message codes
 * into the subclass through setFoundDeviceMsg, setSocketMsg and setInitMsg. Because those abstract
 * methods run inside the base constructor, subclass field initializers have not yet run when they
 * are called. startService and stopService only forward to the callback set by setServiceCallback.
 */
package com.valbedor.common;

import android.os.Handler;

import com.valbedor.common.buffer.DataListener;

public abstract class MyDevice implements DeviceCommandApi {

	/**
	 * Sink that the subclass feeds with incoming device data; null until setDeviceDataInput is
	 * called.
	 */
	protected DataListener.DeviceDataInput deviceDataInput;
	protected int type;
	private ServiceCallback mCallback;
	
	
	public void setServiceCallback(ServiceCallback callback){
		this.mCallback = callback;
	}
	
	public int getType() {
		return type;
	}
	/**信息,当前设备发现一个新设备*/
	public  final static int FOUND_DEVICE_MESSAGE_WHAT = 1002;
	/**信息类型,检测到设备*/
	public  final static int FOUND_DEVICE_MESSAGE_TYPE_CHECK_IN = 0x01;
	/**信息类型,丢失设备*/
	public  final static int FOUND_DEVICE_MESSAGE_TYPE_CHECK_OUT = 0x02;
	/**信息类型,检测失败*/
	public  final static int FOUND_DEVICE_MESSAGE_TYPE_CHECK_FAILED = 0x03;
	
	/**标记,socket连接相关,用于Handler.Message.what*/
	public  final static int SOCKET_MESSAGE_WHAT = 1001;
	/**标记,正在socket连接,用于Handler.Message.obj*/
	public  final static int SOCKET_MESSAGE_TYPE_CONNECTING = 0x01;
	/**标记,socket连接成功,用于Handler.Message.obj*/
	public  final static int SOCKET_MESSAGE_TYPE_CONNECTED = 0x02;
	/**标记,socket连接丢失,用于Handler.Message.obj*/
	public  final static int SOCKET_MESSAGE_TYPE_CONNECT_LOST=0x03;
	/**标记,socket连接失败,用于Handler.Message.obj*/
	public  final static int SOCKET_MESSAGE_TYPE_CONNECT_FAILED=0x04;
	
	/**标记,设备已经初始化,用于Handler.Message.what*/
	public  final static int INIT_MESSAGE_WHAT = 1003;
	/**标记,设备未初始化,用于Handler.Message.obj*/
	public  final static int INIT_MESSAGE_TYPE_FALSE = 0x0;
	/**标记,设备已初始化,用于Handler.Message.obj*/
	public  final static int INIT_MESSAGE_TYPE_OK = 0x01;
	
	/**标记,获得设备特征值(SN),用于Handler.Message.what*/
	public  final static int SET_COLLECTOR_WHAT = 1004;
	
	/**蓝牙连接*/
	public final static int CONNECT_TYPE_BLUETOOTH_DUAL = 100000;
	/**蓝牙2.0连接*/
	public final static int CONNECT_TYPE_BLUETOOTH_2_0 = 100000;
	/**音频连接*/
	public final static int CONNECT_TYPE_AUDIO_IO = 200000;
	/**USB连接*/
	public final static int CONNECT_TYPE_USB = 400000;
	
	public final static int CONNECT_TYPE_ECG_DEMO = 500000;
	
	/**
	 * Target for the status messages whose what and obj codes are defined above; set through
	 * setHandler.
	 */
	protected Handler handler;
	public void setDeviceDataInput(DataListener.DeviceDataInput input){
		this.deviceDataInput = input;
	}
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	
	public MyDevice(){
		// The check-in and check-out codes are registered here, but
		// FOUND_DEVICE_MESSAGE_TYPE_CHECK_FAILED is not passed.
		setFoundDeviceMsg(FOUND_DEVICE_MESSAGE_WHAT, FOUND_DEVICE_MESSAGE_TYPE_CHECK_IN, FOUND_DEVICE_MESSAGE_TYPE_CHECK_OUT);
		setSocketMsg(SOCKET_MESSAGE_WHAT, SOCKET_MESSAGE_TYPE_CONNECT_FAILED, SOCKET_MESSAGE_TYPE_CONNECT_LOST, SOCKET_MESSAGE_TYPE_CONNECTED, SOCKET_MESSAGE_TYPE_CONNECTING);
		setInitMsg(INIT_MESSAGE_WHAT, INIT_MESSAGE_TYPE_FALSE, INIT_MESSAGE_TYPE_OK);
	}
	
	
	public void startService(){
		// Without a callback set, starting or stopping the service silently does nothing.
		if(mCallback != null){
			mCallback.startService();
		}
	}
	
	public void stopService(){
		if(mCallback != null){
			mCallback.stopService();
		}
	}

	public abstract String askSn();

	public abstract void clearSn();

	public abstract void close();

	public abstract long getConnectTimeMs();

	public abstract String getDebugMessage();

	public abstract float getDebugMessageEcg(int index);

	public abstract String getDeviceProtocolVerion();

	public abstract String getSn();

	public abstract boolean isConnected();

	public abstract boolean play();

	public abstract void setDebug(int type, boolean debug);

	public abstract void setFoundDeviceMsg(int what, int checkIn, int checkOut);

	public abstract void setInitMsg(int what, int initFalse, int initOk);

	/**
	 * Arguments come in the order failed, lost, connected, connecting, the reverse of the constant
	 * declarations.
	 */
	public abstract void setSocketMsg(int what, int connectFailed, int connectLost, int connected, int connecting);

	public abstract boolean stop();

	public abstract int writeNewSn(String sn);

}
