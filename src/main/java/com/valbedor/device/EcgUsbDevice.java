/*
 * Drives an ECG recorder over USB serial. It builds a control center and registers listeners on
 * it, then turns protocol callbacks into handler messages and into data passed to deviceDataInput.
 * The query methods askDeviceInfo, askSn, readVersion and readFilterState each send a command,
 * sleep briefly, then read a field that a DeviceInput callback fills in: get, mFactoryCoefficient,
 * ver or isOpen0_5hzFilter. When the connection listener reports connected, deviceInit runs a
 * background thread that stops the stream, reads the version and device info, closes the 0.5 Hz
 * filter and reads the serial number. It then posts the results to the handler.
 */
package com.valbedor.device;

import android.os.Handler;
import android.util.Log;

import com.calnenex.sdk.SdkHelper;
import com.calnenex.usbserial.UsbSerial;
import com.valbedor.common.Collector;
import com.valbedor.common.CollectorFactory;
import com.valbedor.common.MyDevice;
import com.valbedor.protocol.bytestream.FlashManageListener;
import com.valbedor.protocol.connect.DeviceInput;
import com.valbedor.protocol.connect.FactoryCoefficient;
import com.valbedor.protocol.connect.SocketStateListener;

public class EcgUsbDevice extends MyDevice {
	/**
	 * Handler message codes; for MESSAGE_SOCKET the listener below sends arg1 2 on connect, 3 on
	 * lost connection and 4 on connect failure.
	 */
	public static final int	MESSAGE_SOCKET	 = 1001;// 连接状态
	public static final int MESSAGE_INIT = 1003;// 设备返回的信息
	public static final int	MESSAGE_INIT_FALSE	= 0;// 没有获得信息
	public static final int	MESSAGE_INIT_OK	    = 1;// 获得信息成功
	
	public static final String tag = "EcgUsbDevice";
	/**
	 * type is set before init wires the control center and its listeners.
	 */
	public EcgUsbDevice() {
		type = CONNECT_TYPE_USB;
		init();
	}
	EcgUsbSerialControlCenter mControlCenter;


	private long connectStartTime;
	@Override
	public String getDeviceProtocolVerion() {
		return ver;
	}
	@Override
	public boolean getIsOpen0_5Filter() {
		return isOpen0_5hzFilter;
	}
	
	private FactoryCoefficient mFactoryCoefficient = new FactoryCoefficient();
	/** 连接后读取设备信息 */
	private void deviceInit() {
			// The query methods block with sleeps, so the whole sequence runs on its own thread;
			// stop is retried up to three times and ends early once CommandStop returns true.
			new Thread(new Runnable() {
				@Override
				public void run() {
					connectStartTime = System.currentTimeMillis();
					boolean stop = false;
					for (int i = 0; i < 3; i++) {
						if(stop) break;
						stop = mControlCenter.CommandStop();
					}
					readVersion();
					Log.i(tag, "get DeviceInfo--  stop=" + stop);
					Log.i(tag, "get DeviceInfo");
					Collector get = askDeviceInfo();
					// Without device info, MESSAGE_INIT is posted with MESSAGE_INIT_FALSE and the
					// filter and SN steps are skipped.
					if (get == null) {
						if (handler != null)
							handler.obtainMessage(MESSAGE_INIT, MESSAGE_INIT_FALSE, 0)
									.sendToTarget();
						Log.e(tag, "has no DeviceInfo");
						return;
					} else {
						// The filter-close result is only logged; initialisation goes on either
						// way.
						if (mControlCenter.CommandSet0_5FilterClose()) {
							Log.d(EcgBluetoothDevice.class.getSimpleName(),
									"setFilterClose");
						}
						String sn = askSn();
						if (sn != null) {
							mSN = sn;
						}else{
							Log.w(EcgBluetoothDevice.class.getSimpleName(),
									"getDeviceInfo no sn");
						}
						long connectTime = System.currentTimeMillis()-connectStartTime;
						Log.d(tag, "获得设备参数时间："+connectTime+"(ms)");
						
						if (handler != null){
							// Message 1004 carries the Collector; MESSAGE_INIT with
							// MESSAGE_INIT_OK then carries sn, which is null when askSn found
							// none.
							handler.obtainMessage(1004, get)
							.sendToTarget();
							handler.obtainMessage(MESSAGE_INIT, MESSAGE_INIT_OK, 0, sn)
									.sendToTarget();
						}
					}
				}
			}, tag + " getDeviceInfo").start();
	}
	
	 @Override
	 public String askSn(){
		 mFactoryCoefficient.clear();
			for (int i = 0; i < 3; i++) {
				if(mControlCenter.isConnected()){
					if (mControlCenter.CommandReadAdjustCoefficient()) {
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						String sn = mFactoryCoefficient.getSN();
						if (sn != null && !sn.equals("")) {
							return sn;
						}
					}
				}else{
					return null;
				}
				
			}
			return null;
		
	 }
	 
	 @Override
	 public int writeNewSn(String sn){
			if (sn == null || sn.length() != 12)
				return -2;
			
			String tmpSn = askSn();
			if(tmpSn == null){
				if(writeSn(sn)){
					return 1;
				}
				return -1;
			}else{
				return 0;
			}
	}
	    
	
	/**
	 * Up to three tries, each sending the payload, pausing 50 ms and confirming by reading the SN
	 * back with askSn.
	 */
	private boolean writeSn(String sn){
			byte[] send = getBytes(sn);
			for (int i = 0; i < 3; i++) {
				if (mControlCenter.CommandSetAdjustCoefficient(send)) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (sn.equals(askSn())) {
							return true;
						}
				}
			}
			return false;	    	
	    }

		/**
		 * get is reset so that only a fresh deviceInfo callback counts, because deviceInfo only
		 * assigns get while it is null.
		 */
		public Collector askDeviceInfo(){
			get = null;
			for(int i=0;i<3;i++){
				if(mControlCenter.isConnected()){
					if(mControlCenter.CommandGetDeviceInfo()){
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if(get!=null){
							return get;
						}
					}
				}else{
					return null;
				}
			}
			return null;
		}

		  /**
		   * Builds a 35-byte payload: byte 0 is 0x01, bytes 1 to 22 are zero, and bytes 23 to 34
		   * are the first 12 bytes of sn.getBytes() (1 + 22 + 12 = 35). It needs at least 12
		   * bytes.
		   */
		  private byte[] getBytes(String sn) {
		        byte[] send = new byte[35];
		        send[0] = 0x01;
		        for(int i = 0; i < 22; i++){
		            send[i+1] = 0x00;
		        }
		        byte[] snByte = sn.getBytes();
		        for(int i = 0; i < 12; i++){
		            send[i+23] = snByte[i];
		        }
		        return send;
		    }

	/**
	 * Written by the addVersion callback and read by the querying thread.
	 */
	private volatile String ver = "";

	/**
	 * Clears ver, sends the request and waits 20 ms once if no answer has arrived yet. Returns the
	 * version, or "" if none came.
	 */
	public String readVersion() {
		ver = "";
		if (mControlCenter.CommandGetVersion()) {
			if(ver.equals("")){
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.i(tag, "get version:" + ver);
		} else {
			Log.i(tag, "get no version");
		}
		return ver;
	}
	/**
	 * 设置滤波器<br/>
	 * 有可能有延迟
	 */
	@Override
	public void setFilterOpen(boolean isOpen) {
		if (isOpen) {
			if (mControlCenter.CommandSet0_5FilterOpen()) {
				Log.i(tag, "setFilterOpen");
			}
		} else {
			if (mControlCenter.CommandSet0_5FilterClose()) {
				Log.i(tag, "setFilterClose");
			}
		}
	}
	/**
	 * Written by the add0_5hzFilter callback; readFilterState resets it to false before asking.
	 */
	private volatile boolean isOpen0_5hzFilter = false;
	@Override
	public boolean readFilterState() {
		isOpen0_5hzFilter = false;
		if (mControlCenter.CommandGet0_5FilterState()) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.d(tag, "readFilterState:"+isOpen0_5hzFilter);
			return true;
		} else {
			Log.d(tag, "readFilterState no answer");
			return false;
		}
	}
	
	/**
	 * Makes the device filter match the SDK setting. Example: open0_5hzFilter is true and the
	 * device reports closed, so setFilterOpen(true) is sent. Nothing happens when the ignore flag
	 * is set or the request cannot be sent.
	 */
	public void checkFilter() {
		if (SdkHelper.getSdk().ignore0_5hzFilter)
			return;// 强制忽略滤波器设置，直接返回
		if (!readFilterState()) {
			return;
		}
		if (SdkHelper.getSdk().open0_5hzFilter) {
			if (!isOpen0_5hzFilter) {
				setFilterOpen(true);//打开
			}
		} else {
			if (isOpen0_5hzFilter) {
				setFilterOpen(false);
			}
		}
	}
	public  void registerReceiver() {
		mControlCenter.registerReceiver(); 
	}
	/**
	 * The control center answers an attach by calling UsbSerial.connect().
	 */
	public  void notifyUSBDeviceAttach() {
		mControlCenter.notifyUSBDeviceAttach();
	}
	boolean foundMyDevice = false;
	/**
	 * Flash-management callbacks are accepted and ignored.
	 */
	FlashManageListener mFlashManageListener = new FlashManageListener() {
		@Override
		public void timeOver() {
			
		}
		
		@Override
		public void dataByteNum(int num) {
			
		}
		
		@Override
		public void dataEnd() {
			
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
		
		@Override
		public void deviceFlashInUsedSize(int packageNum) {
			
		}
		
		@Override
		public void deviceFlashDataIds(int idStartNumber, int idEndNumber) {
			
		}
	};
	
	SocketStateListener mBluetoothStateListener = new SocketStateListener() {
		

		@Override
		public void stateChanged(int newState) {

		}

		@Override
		public void lostConnect() {
			stopService();
			if (handler != null) {
				handler.obtainMessage(MESSAGE_SOCKET, 3, 0)
						.sendToTarget();
			}
		}

		@Override
		public void write() {

		}

		@Override
		public void read() {

		}

		@Override
		public void connectFailed() {
			stopService();
			if (handler != null) {
				handler.obtainMessage(MESSAGE_SOCKET, 4, 0)
						.sendToTarget();
			}
		}

		@Override
		public void connected() {
			// The connected message is posted before deviceInit starts, so the handler sees it
			// ahead of MESSAGE_INIT.
			startService();
			if (handler != null) {
				handler.obtainMessage(MESSAGE_SOCKET, 2, 0)
						.sendToTarget();
			}
			deviceInit();
		}

		
	};
	/**
	 * Set by the deviceInfo callback on the protocol side and polled by askDeviceInfo.
	 */
	volatile Collector get = null;// 设备初始化参数
	
	DeviceInput mDeviceInput = new DeviceInput() {
		@Override
		public void setRejust(short[] array) {
			Log.v(tag, "setRejust-----------------------");
			mFactoryCoefficient.init(array);
		}

		@Override
		public void deviceTouchMarkEvent() {
			if (deviceDataInput != null)
				deviceDataInput.touchEvent();
		}

		@Override
		public void finished() {
			
		}
		
		@Override
		public void deviceTime(short[] datas) {
		}


		@Override
		public void deviceInfo(short[] datas) {
			// The first info packet wins; later ones are ignored until askDeviceInfo clears get.
			if(datas!=null && get==null){
				
				get = CollectorFactory.makeCollector(datas);
				Log.w(EcgUsbDevice.class.getSimpleName(),"deviceInfo --- Collector="+get.toString());
			}
		}

		

		@Override
		public void bluetoothInterrupt() {
		
		}

		@Override
		public void deviceClearMsg(int state_code) {
			
		}

		@Override
		public void deviceFlashInUsedSize(int packageNum) {
			Collector.getShareCollector().getUsedPercent(packageNum);
			
		}

		@Override
		public void deviceFlashDataIds(int idStartNumber, int idEndNumber) {
		}

		@Override
		public void addEcgPackage(short[] datas) {
			// Samples are corrected with the factory coefficients loaded through setRejust before
			// they are forwarded.
			datas = mFactoryCoefficient.rejustEcg(datas);
			if (deviceDataInput != null)
				deviceDataInput.addEcgData(datas);
		}

		@Override
		public void addTimePackage(long realTime) {
			
		}

		@Override
		public void addMarkBlockStart(int dataLength) {
			
		}
		



		@Override
		public void addMarkBlockEnd() {
			
		}

		@Override
		public void addExtPackage(int packageType, short[] datas) {
			// Layouts: 0x03 is battery; 0x04 is battery and temperature; 0x05 is battery then x,
			// y, z acceleration; 0x06 is battery, temperature, then x, y, z; 0x0E is x, y, z only.
			// Other types are dropped, and datas must be long enough for its type.
			switch (packageType) {
			case 0x03:
				addBattery(datas[0]);
				break;
			case 0x04:
				addBattery(datas[0]);
				addTemperature(datas[1]);
				break;
			case 0x05:
				addBattery(datas[0]);
				addAcc(datas[1], datas[2], datas[3]);
				break;
			case 0x06:
				addBattery(datas[0]);
				addTemperature(datas[1]);
				addAcc(datas[2], datas[3], datas[4]);
				break;
			case 0x0E:
				addAcc(datas[0], datas[1], datas[2]);
				break;
			default:
			}
		}

		@Override
		public void dataEnd() {
		}

		@Override
		public void dataCancel() {
			
		}

		@Override
		public void addDataByteNum(int length) {
			
		}

		@Override
		public long getRunTime() {
			return 0;
		}

		@Override
		public void add0_5hzFilter(boolean isOpen0_5hzFilter) {
			// Qualified because the parameter shadows the outer field.
			EcgUsbDevice.this.isOpen0_5hzFilter = isOpen0_5hzFilter;
		}

		@Override
		public void commandAnswer(int command, int answer) {
			
		}

		@Override
		public void commandAnswerOk(int command) {
			
		}

		@Override
		public void addVersion(String version) {
			ver = version;
		}

		@Override
		public void leadOff(boolean isOff) {
			if (deviceDataInput != null)
				deviceDataInput.leadOff(isOff);
			
		}
	};

	
	@Override
	public String getSn() {
		return mSN;
	}
	
	private String mSN;

	/**
	 * Creates the control center with the SDK app context and registers the input, connection,
	 * flash and USB plug listeners on it.
	 */
	void init() {
		
		mControlCenter = new EcgUsbSerialControlCenter(SdkHelper.getSdk().getAppContext());
		mControlCenter.setmDeviceInput(mDeviceInput);
		mControlCenter.setmBluetoothStateListener(mBluetoothStateListener);
		mControlCenter.setmFlashManageListener(mFlashManageListener);
		mControlCenter.setUsbPlugListener(usbPlugListener);
		foundMyDevice = false;
	}
	
	@Override
	public boolean isConnected() {
		return mControlCenter.isConnected();
	}
	

	public boolean isSupportUsbDeviceListEmpty() {
		return mControlCenter.isSupportUsbDeviceListEmpty();
	}

	void addBattery(int batteryVoltage) {
		if (deviceDataInput != null)
			deviceDataInput.addBattery(batteryVoltage);
	}

	void addAcc(short x, short y, short z) {
		if (deviceDataInput != null)
			deviceDataInput.addAccelerate(x,y,z);
	}
	
	void addTemperature(short temperature) {
		// The corrected value is narrowed back to short before it is forwarded.
		temperature = (short) mFactoryCoefficient.rejustTemp(temperature);
		if (deviceDataInput != null)
			deviceDataInput.addTemperature(temperature);
	}

	@Override
	public void setHandler(Handler h) {
		super.setHandler(h);
	}
	
	@Override
	public void setFoundDeviceMsg(int whatMsg, int arg1, int arg2) {
		
	}
	
	@Override
	public void setSocketMsg(int whatMsg, int arg1, int arg2, int arg3, int arg4) {
		
	}
	
	@Override
	public void setInitMsg(int whatMsg, int arg1, int arg2) {
	}
	
	
	@Override
	public boolean play() {
		Log.i(tag, "play");
		return mControlCenter.CommandStart();
	}

	@Override
	public boolean stop() {
		return mControlCenter.CommandStop();
	}

	boolean isCloseing = false;
	@Override
	public void close() {
		isCloseing = true;
		foundMyDevice = false;
		Log.i(tag, "close");
		boolean stop = false;
		for (int i = 0; i < 3; i++) {
			if(stop) break;
			stop = mControlCenter.CommandStop();
		}
		Log.i(tag, "close  stop=" + stop);
		mControlCenter.connectBreak();
	}

	@Override
	public void clearSn() {
		mFactoryCoefficient.clear();
	}
	@Override
	public void setDebug(int time,boolean isFrom0) {
		mControlCenter.setDebug(time,isFrom0);	
	}
	@Override
	public float getDebugMessageEcg(int measurementTime) {
		return mControlCenter.getDebugMessageEcg(measurementTime);	
	}
	@Override
	public String getDebugMessage() {
		return mControlCenter.getDebugMessage();	
		
	}
	@Override
	public long getConnectTimeMs() {
		return mControlCenter.getConnectTime();
	}
	/**
	 * Posts message 1002 with arg1 1 on plug-in and 2 on plug-out.
	 */
	private   UsbSerial.UsbPlugListener usbPlugListener = new UsbSerial.UsbPlugListener() {
		@Override
		public void usbPlugOut() {
			if (handler != null)
				handler.obtainMessage(1002, 2, 0)
						.sendToTarget();			
		}
		
		@Override
		public void usbPlugIn() {
			if (handler != null)
				handler.obtainMessage(1002, 1, 0).sendToTarget();
		}
	};

}
