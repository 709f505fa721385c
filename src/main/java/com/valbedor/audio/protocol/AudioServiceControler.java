/*
 * Drives a device reached over the headset audio path. A lazily created shared instance wires a
 * headset-plug monitor and an AudioService byte stream together, and turns their events into MSG
 * messages for the UI Handler. Plugging in a headset with a microphone triggers connect(). A
 * successful connection posts to seviceHandler, which reads the device type and serial number on a
 * background thread unless they are already known. Every command goes through tryCommand, which
 * holds a lock, installs a CheckAnswer on the service and spins until it finishes or times out.
 * Decoded replies arrive through mDecodeListener, which fills sndata, getVersion, getFilterState
 * and the device type that the polling loops then read.
 */
package com.valbedor.audio.protocol;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valbedor.audio.Version;
import com.valbedor.audio.io.AudioSet;
import com.valbedor.audio.io.DeviceFactory;

import java.io.Closeable;
import java.io.IOException;

/**
 * 音频设备控制类
 */
public class AudioServiceControler implements ToDevice, Closeable {

	
	/**
	 * 为各种产品设备对象提供单例对象生成
	 */
	private static AudioServiceControler shareAudioServiceControler;
	/**
	 * Creates the instance on the first call only, so the context given on any later call is
	 * ignored and the first one stays in use.
	 */
	public static AudioServiceControler getInstence(Context context){
		Log.i(AudioServiceControler.class.getSimpleName(), "getInstence  Version:" + Version.getVersion() + ",lastEdit:" + Version.getLastEdit());
		if (shareAudioServiceControler == null) {
			shareAudioServiceControler = new AudioServiceControler(context);
		}
		
		return shareAudioServiceControler;
	}
	
	/**
	 * 设备自身信息，单例对象
	 */
	private DeviceInfo mDeviceInfo = new DeviceInfo();

	/**
	 * 音频socket流服务，单例对象
	 */
	private AudioService mByteStreamService;
	
	/**
	 * 外部信息反馈接口
	 */
	private FromDevice mFromDevice;
	/**
	 * 跟界面交互message
	 */
	private Handler mHandler;

	/**
	 * 耳机状态变化监视器
	 */
	private HeadsetPlug mHeadsetPlug;

	
	/**
	 * 初始化是否打开
	 */
	private boolean isInitOpen = true;

	/**
	 * 音频设置参数
	 */
	private AudioSet def = null;

	/**
	 * Lock held by tryCommand for the whole exchange, so only one CheckAnswer is installed on the
	 * service at a time and other callers wait up to the timeout.
	 */
	private Object command = new Object();

	// 耳机状态监听器
	private final HeadsetPlug.HeadsetPlugListener mHeadsetPlugListener = new HeadsetPlug.HeadsetPlugListener() {
		@Override
		public void headsetPlug(boolean in, boolean mic) {
			// Only a headset with a microphone counts as the device. Any other state, including
			// unplugging, stops the service before check-out is reported.
			if (in && mic) {
				if(mHandler != null){
					mHandler.obtainMessage(MSG.FOUND_DEVICE_MESSAGE_WHAT, MSG.FOUND_DEVICE_MESSAGE_TYPE_CHECK_IN, 0).sendToTarget();
				}
				connect();
			} else {
				stopAudioService();
				if(mHandler != null){
					mHandler.obtainMessage(MSG.FOUND_DEVICE_MESSAGE_WHAT, MSG.FOUND_DEVICE_MESSAGE_TYPE_CHECK_OUT, 0).sendToTarget();
				}
			}
		}
	};

	
	/**
	 * Set by connect() and used only to log how long connection and device-info reading took.
	 */
	long connectStartTime = 0;

	
	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that builds the
	 * controller, and that thread must have one. The work moves to a new thread because
	 * getDeviceInfo busy-waits through several command timeouts.
	 */
	private Handler seviceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// With isInitOpen false, a connection still reports CONNECTED, but no device info is
			// read.
			if (!isInitOpen) {
				return;
			}
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					if(mDeviceInfo.isOk()){
						Log.i("AudioServiceControl", "mDeviceInfo.isOk()");
						if(mHandler != null){
							mHandler.obtainMessage(MSG.INIT_MESSAGE_WHAT, MSG.INIT_MESSAGE_TYPE_OK, 0).sendToTarget();
						}
					}else{
						Log.i("AudioServiceControl", "has no DeviceInfo");
						
						// Worst case is three INFO rounds of 1200 ms plus 200 ms each, followed by
						// the serial-number attempts, before INIT_MESSAGE reports OK or FALSE.
						if(getDeviceInfo()){
							Log.i(AudioServiceControler.class.getSimpleName(), "获得设备参数时间：" + (System.currentTimeMillis() - connectStartTime)+ "(ms)");
							
							if(mHandler != null){
								mHandler.obtainMessage(MSG.INIT_MESSAGE_WHAT, MSG.INIT_MESSAGE_TYPE_OK , 0).sendToTarget();
							}
						}else{
							if(mHandler != null){
								mHandler.obtainMessage(MSG.INIT_MESSAGE_WHAT, MSG.INIT_MESSAGE_TYPE_FALSE, 0).sendToTarget();
							}
						}
					}
				}
			}, "getDeviceInfo").start();
			
		}
	};

	// socket状态监听器（主监听器，不面向外部）
	private final SocketStateListener mSocketStateListener = new SocketStateListener() {
		@Override
		public void lostConnect() {
			Log.i("AudioServiceControl", "lostConnect");
			if(mHandler != null){
				mHandler.obtainMessage(MSG.SOCKET_MESSAGE_WHAT, MSG.SOCKET_MESSAGE_TYPE_CONNECT_LOST, 0).sendToTarget();
			}
		}

		@Override
		public void synOk() {
		}

		@Override
		public void connected(AudioSet def) {
			Log.i("AudioServiceControl", "connected");
			
			if(mHandler != null){
				Log.i(AudioServiceControler.class.getSimpleName(), "连接检测时间：" + (System.currentTimeMillis() - connectStartTime)+ "(ms)");
				// The AudioSet used for the connection travels to the UI as msg.obj.
				mHandler.obtainMessage(MSG.SOCKET_MESSAGE_WHAT, MSG.SOCKET_MESSAGE_TYPE_CONNECTED , 0,def).sendToTarget();
			}
			
			// Posted even when no UI Handler is set, so device info is still read after every
			// connection.
			seviceHandler.obtainMessage().sendToTarget();
		}

		@Override
		public void connectFailed() {
			Log.i("AudioServiceControl", "connectFailed");
			if(mHandler != null){
				mHandler.obtainMessage(MSG.SOCKET_MESSAGE_WHAT, MSG.SOCKET_MESSAGE_TYPE_CONNECT_FAILED, 0).sendToTarget();
			}
		}

		@Override
		public void read() {

		}

		@Override
		public void write() {

		}

		@Override
		public void stateChanged(int newStateList) {
		}

	};

	/**
	 * 默认超时时间(ms:毫秒)
	 */
	private int defaultTimeOut = 1200;

	/**
	 * 测序某序号最大尝试次数
	 */
	int trySetSnMax = 3;

	/**
	 * sn采样值
	 */
	byte[] sndata = { -1, -1, -1, -1 };

	/**
	 * Guards sndata between the decoder callbacks and snAt. A slot holding -1 means that part of
	 * the serial number has not arrived yet.
	 */
	Object readSnBlock = new Object();

	/**
	 * 普通状态
	 */
	int infostate = 0;

	/**
	 * Window in milliseconds that each polling loop waits, after an acknowledged command, for the
	 * decoded reply to show up.
	 */
	final long readsn = 200L;

	Context context;

	/**
	 * addSn1 to addSn4 fill slots 0 to 3 of sndata. The other callbacks set the flags polled by
	 * the command methods, or forward data to mFromDevice when one is set.
	 */
	DecodeListener mDecodeListener = new DecodeListener() {
		
		@Override
		public void addSn4(byte value) {
			synchronized (readSnBlock) { sndata[3] = value; }
			Log.i("AudioServiceControler","" + "addSn4--value=" + value+",bin=" + Integer.toBinaryString(value & 0xFF));
		}
		
		@Override
		public void addSn3(byte value) {
			synchronized (readSnBlock) { sndata[2] = value; }
			Log.i("AudioServiceControler","" + "addSn3--value=" + value+ ",bin=" + Integer.toBinaryString(value & 0xFF));
		}
		
		@Override
		public void addSn2(byte value) {
			synchronized (readSnBlock) { sndata[1] = value; }
			Log.i("AudioServiceControler","" + "addSn2--value=" + value+ ",bin=" + Integer.toBinaryString(value & 0xFF));
		}
		
		@Override
		public void addSn1(byte value) {
			synchronized (readSnBlock) { sndata[0] = value; }
			Log.i("AudioServiceControler","" + "addSn1--value=" + value+ ",bin=" + Integer.toBinaryString(value & 0xFF));
		}
		
		@Override
		public void addInfo(int type) {
			// Keeps only the low 8 bits. For example, type 0x105 is stored as 5. getDeviceInfo
			// polls this field until it is no longer -1.
			mDeviceInfo.type = (byte)(type & 0xFF);
			Log.i("AudioServiceControler","" + "addInfo--type=" + type);
		}
		
		@Override
		public void addEcgPackage(short[] ad16s) {
			if(mFromDevice != null)
			mFromDevice.addEcgPackage(ad16s);
		}
		
		@Override
		public void addBattery(int state) {
			if(mFromDevice != null)
			mFromDevice.addBattery(state);
		}

		@Override
		public void addVersion(String version) {
			// Any non-empty string ends the wait in CommandGetVersion.
			getVersion = version;
			if(mFromDevice != null)
			mFromDevice.addVersion(version);
		}

		@Override
		public void add0_5hzFilter(boolean Open) {
			// Set to true whatever Open is. It only signals that a reply arrived, and the actual
			// state goes to mFromDevice.
			getFilterState = true;
			if(mFromDevice != null)
			mFromDevice.add0_5hzFilter(Open);
		}
	};

	/**
	 * All listeners are attached to the plug monitor and the service before the headset receiver
	 * is registered, so plug events after registration find them in place.
	 */
	AudioServiceControler(Context context) {
		Log.i("AudioServiceControler", "AudioServiceControler    ----    AudioSet.getDefault");
		this.context = context;
		DeviceFactory.init();
		mHeadsetPlug = new HeadsetPlug(context);
		mHeadsetPlug.setmHeadsetPlugListener(mHeadsetPlugListener);
		mByteStreamService = new AudioService();
		mByteStreamService.setmSocketStateListener(mSocketStateListener);
		mByteStreamService.setmFromDevice(mDecodeListener);
		regHeadsetPlugReceivers();
	}

	// 从这一行以下为外部接口
	public Handler getmHandler() {
		return mHandler;
	}

	/**
	 * Checked by seviceHandler on each connection, so changing it affects only later connections.
	 */
	public void setInitOpen(boolean isInitOpen) {
		this.isInitOpen = isInitOpen;
	}

	// 是否开始初始化
	public boolean isInitOpen() {
		return isInitOpen;
	}

	/**
	 * 连接需要用到的参数
	 * @param inputhigh
	 * @param outhigh
	 * @param volume
	 */
	public void setConnect(boolean inputhigh, boolean outhigh, int volume) {
		// 声音参数设置
		def = AudioSet.getDefault();
		// Takes a fresh default AudioSet and overrides three fields. Until this is called, def is
		// null, connect() passes null, and updateVolume adds no offset.
		Log.i("AudioServiceControler", "setConnect    ----    AudioSet.getDefault  def:"+(def == null));
		def.inputhigh = inputhigh;
		def.outhigh = outhigh;
		def.volume = volume;
	}
	
	/**
	 * 在未知设备时必须设置，设置设备的信息，否则无法直接连接
	 * @param type 设备类型
	 * @param sn 0000-0000
	 */
	public void setDeviceInfo(int type , String sn){
		mDeviceInfo.setSn(sn);
		mDeviceInfo.setType(type);
		Log.i(getClass().getSimpleName(), "setFastStart  sn :" + sn + ",type=" + type);
		// Fast start is enabled only when the given type and sn make the device info complete.
		mByteStreamService.setFastStart(mDeviceInfo.isOk());
	}
	

	/**
	 * 是否有sn信息设置
	 * @return
	 */
	public boolean hasDeviceInfo(){
		return mDeviceInfo.isOk();
	}
	
	/**
	 * 获取信息的sn
	 * @return
	 */
	public String getDeviceInfoSn(){
		return mDeviceInfo.sn;
	}
	
	/**
	 * 获取设备的类型
	 * @return
	 */
	public int getDeviceInfoType(){
		return mDeviceInfo.type;
	}
	
	/**
	 * 重置连接参数
	 */
	public void setClear() {
		// After this, connect() passes null to the service and the volume offset in updateVolume
		// becomes 0.
		def = null;
	}
	
	/**
	 * 设置收到信息后的处理
	 * @param mHandler
	 */
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	/**
	 * 耳机是否插入
	 * 
	 * @return
	 */
	public boolean isHeadsetPlugIn() {
		return mHeadsetPlug.isConnected();
	}
	
	/**
	 * 是否连接
	 * @return
	 */
	public boolean isConnected(){
		return mByteStreamService.isConnected();
	}
	

	/**
	 * 设置连接数据流时间间距
	 * @param readSleepTimeMax 毫秒(ms)
	 */
	public void setReadSleepTimeMax(long readSleepTimeMax){
		mByteStreamService.setReadSleepTimeMax(readSleepTimeMax);
	}
	
	/**
	 * 尝试连接设备
	 */
	public void connect() {
		// Order: timestamp, start the service, set the volume, choose fast start from whether type
		// and sn are known, then connect with def. The outcome arrives later through
		// mSocketStateListener.
		this.connectStartTime = System.currentTimeMillis();
		startAudioService();

		updateVolume();

		// 设置快速连接
		mByteStreamService.setFastStart(mDeviceInfo.isOk());

		mByteStreamService.connectAudioDevice(def);
	}

	/**
	 * 关闭，服务停止，注册取消
	 */
	@Override
	public void close() {
		// The shared instance is not cleared, so getInstence keeps returning this object after
		// close.
		stopAudioService();
		unregHeadsetPlugReceivers();
	}

	/**
	 * 来源播放流
	 * 
	 * @param mFromDevice
	 */
	public void setmFromDevice(FromDevice mFromDevice) {
		this.mFromDevice = mFromDevice;
	}

	/**
	 * 注册
	 */
	public void regHeadsetPlugReceivers() {
		mHeadsetPlug.reg();
	}

	/**
	 * 反注册
	 */
	private void unregHeadsetPlugReceivers() {
		mHeadsetPlug.unreg();
	}

	/**
	 * 更新音量
	 */
	public void updateVolume() {
		// 音量
		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int i = am.getMode();
		int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		boolean bspeaker = am.isMusicActive();
		boolean micmute = am.isMicrophoneMute();

		
		int streamMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Target is one step below the maximum plus def.volume. For example, a maximum of 15 gives
		// 14 when def is null or def.volume is 0, and 15 when def.volume is 1. Flags 0 means no
		// volume UI is shown.
		int ivolume = streamMaxVolume - 1 + (def == null ? 0 : def.volume);
		Log.i("AudioServiceControler", "updateVolume -- streamMaxVolume=" + streamMaxVolume + ",setVolume="+ivolume+",volume=" +volume);

		am.setStreamVolume(AudioManager.STREAM_MUSIC, ivolume, 0);

	}

	private AudioManager am;

	// 如果没启动则启动服务
	private void startAudioService() {
		mByteStreamService.start();
	}

	/**
	 * service是否运行
	 * @return
	 */
	public boolean audioServiceIsRunning() {
		return mByteStreamService.isRunning();
	}

	// 停止Servie
	private void stopAudioService() {
		mByteStreamService.stop();
	}
	
	
	/**
	 * 清理socket输出缓存
	 */
	public void clearInputBuffer(){
		mByteStreamService.clearInputBuffer();
	}

	
	//*******************************************************
	// command 发送命令行为
	
	@Override
	public boolean start() {
		// Single attempt with the 1200 ms default and no retry. The result is the CheckAnswer
		// verdict, or false on timeout.
		return tryCommand(START,defaultTimeOut);
	}

	@Override
	public boolean stop() {
		return tryCommand(STOP,defaultTimeOut);
	}
	

	//****************************************
	//设备部分参数
	public DeviceInfo getInfo() {
		return mDeviceInfo;
	}

	/**
	 * 尝试执行命令:order 特有，同步， 等待指定的超时时间，这之间完成了命令才返回其结果
	 * 
	 * @param acommand
	 * @param timeOut
	 * @return
	 */
	private boolean tryCommand(final byte[] acommand, long timeOut) {
		// The CheckAnswer gets a Runnable that writes the bytes, a 0 and the timeout. The loop
		// spins without sleeping, checking isFinished. Both exits remove the hook from the service
		// and destroy the answer, so a late reply cannot reach a later command. For example, an
		// unanswered command with timeOut 1200 returns false after just over 1200 ms. An
		// IOException from the write is only printed.
		synchronized (command) {
			long st = System.currentTimeMillis();
			CheckAnswer commandAnswer = new CheckAnswer(new Runnable() {
				public void run() {
					Log.d(getClass().getSimpleName(),"tryCommand  -----------CheckAnswer write");
					try {
						mByteStreamService.write(acommand);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}, 0, timeOut);
			// The hook is installed on the service so that incoming replies can complete this
			// answer.
			mByteStreamService.setmCommandAnswer(commandAnswer);
			
			boolean withinTimeout = true;
			do{
				if (commandAnswer.isFinished()) {
					long cost = (System.currentTimeMillis() - st);
					Log.d(getClass().getSimpleName(),"tryCommand cost:" + cost + ",timeOut=" + timeOut);
					mByteStreamService.setmCommandAnswer(null);
					commandAnswer.destroy();
					return commandAnswer.checkOk();
				}
				// 比较时间
				withinTimeout = (System.currentTimeMillis() - st) <= timeOut;
			}while(withinTimeout);
			
			mByteStreamService.setmCommandAnswer(null);
			commandAnswer.destroy();

			return false;
		}
	}

	/**
	 * 设置sn信息
	 * @param sn1
	 * @param sn2
	 * @param sn3
	 * @param sn4
	 */
	public boolean setSn(int sn1, int sn2, int sn3, int sn4) {
		//先尝试设置sn，不成功顺序走,
		byte[] snData = ByteEncode.getSn(sn1, sn2, sn3, sn4);
		// Codes 4 to 7 each carry one byte of the encoded serial number. The && chain stops at the
		// first part that fails all three attempts, so the worst case is 4 × 3 × 1200 ms.
		final byte[] commands1 = ByteEncode.getSentPackage((byte) 4, snData[0]);
		final byte[] commands2 = ByteEncode.getSentPackage((byte) 5, snData[1]);
		final byte[] commands3 = ByteEncode.getSentPackage((byte) 6, snData[2]);
		final byte[] commands4 = ByteEncode.getSentPackage((byte) 7, snData[3]);

		return tryCommand(0, trySetSnMax, commands1, defaultTimeOut)
				&& tryCommand(1, trySetSnMax, commands2, defaultTimeOut)
				&& tryCommand(2, trySetSnMax, commands3, defaultTimeOut)
				&& tryCommand(3, trySetSnMax, commands4, defaultTimeOut);
	}

	/**
	 * 尽量尝试执行命令
	 * @param serial
	 * @param max
	 * @param commands
	 * @param timeOut
	 * @return
	 */
	public boolean tryCommand(int serial, int max, byte[] commands, long timeOut) {
		// Stops at the first success. With max 0, nothing is sent and false is returned.
		boolean tryOk = false;
		for (int i = 0; i < max; i++) {
			tryOk = tryCommand(commands, timeOut);
			Log.i(getClass().getSimpleName(), "setSn:" + serial + ",isok:" + tryOk);
			if (tryOk) {
				break;
			}
		}
		return tryOk;
	}

	/**
	 * 获得设备信息
	 * @param m 是否多方式处理尝试, true（尝试多于一种的方式来收集sn信息）， false(只有一种获取sn的方式，不一定有sn信息)
	 * @return
	 */
	public boolean getDeviceInfo(boolean m) {
		// Clears the info first. Type -1 means the device has not reported it yet. Each of the
		// three rounds sends INFO only while the type is still unknown, then polls up to 200 ms
		// for addInfo.
		boolean isOk = false;
		mDeviceInfo.clear();
		int maxCount = 3;
		for (int i = 0; i < maxCount; i++) {
			// 连接后的基本信息
			if (mDeviceInfo.type == -1) {
				Log.w("AudioServiceControler", "getDeviceInfo mDeviceInfo.type ----------------------");
				if (tryCommand(INFO, defaultTimeOut)){
					Log.w("AudioServiceControler", "getDeviceInfo mDeviceInfo.type ----------------------tryCommand back");
					long start = System.currentTimeMillis();
					long tryTime = readsn;
					do {
						if(mDeviceInfo.type != -1){
							tryTime = 0 ;
						}
					} while (System.currentTimeMillis() - start < tryTime);	
				}
			}
		}

		if (mDeviceInfo.type == -1) {
			Log.w("AudioServiceControler", "getDeviceInfo mDeviceInfo.type==-1");
			return isOk;
		}

		// 重置用于刷新获取新值
		for (int i = 0; i < sndata.length; i++) {
			sndata[i] = -1;
		}

			// 是否多方式处理尝试
			if (readSnByOneCommand()) {
				isOk = mDeviceInfo.isOk();
			} else {
				if (m) {
					isOk = readSnSingleLost();
				} else {
					isOk = mDeviceInfo.isOk();
				}
			}

		return isOk;
	}

	/**
	 * 默认读取sn方式采用OneCommand方式
	 * @return
	 */
	public boolean getDeviceInfo(){
		return getDeviceInfo(true);
	}
	
	/**
	 * 读取sn
	 *
	 * @param m
	 *            是否多方式处理尝试 TRUE (发送所有的采集命令), FALSE (只有一种获取sn的方式)
	 * @return
	 */
	public boolean readSn(boolean m){
		boolean isOk = false;
		long startTime = System.currentTimeMillis();

		mDeviceInfo.clear();
		// Type is forced to 0 instead of being read from the device. Note that m here picks the
		// one-command read when true and the per-part read when false.
		mDeviceInfo.setType(0);
		// 重置用于刷新获取新值
		for (int i = 0; i < sndata.length; i++) {
			sndata[i] = -1;
		}

		if (m) {
			isOk = readSnByOneCommand();
		} else {
			isOk = readSnSingleLost();
		}
		
		Log.w("AudioServiceControler", "startTime ----------------------cost:" + (System.currentTimeMillis() - startTime));
		
		return isOk;
	}
	
	/**
	 * 设备第一连接时读取sn方式,有很大可能读取不到sn
	 * 
	 * @return
	 */
	public boolean readSnByOneCommand() {
		// Each round first checks whether all four parts have already arrived, possibly
		// unrequested. Otherwise it sends READ_SN and polls up to 200 ms. A complete set is
		// decoded with ByteStreamDecoder.getSn and stored.
		int num = 3;
		for (int j = 0; j < num; j++) {
			Log.w("AudioServiceControler", "readSnByOneCommand ----------------------");
			if (checkDeviceInfo()) {
				int[] sn = ByteStreamDecoder.getSn(sndata);
				mDeviceInfo.setSn(sn);
				return mDeviceInfo.isOk();
			}
			if (tryCommand(READ_SN, defaultTimeOut)) {
				Log.w("AudioServiceControler", "readSnByOneCommand =============================  tryCommand back");

				long start = System.currentTimeMillis();
				long tryTime = readsn;
				boolean ok = true;
				do {
					ok = checkDeviceInfo();
					if (ok)
						tryTime = 0;
				} while (System.currentTimeMillis() - start < tryTime);

				Log.w("AudioServiceControler", "readSnByOneCommand =============================  ok:" + ok);
				if (ok) {
					int[] sn = ByteStreamDecoder.getSn(sndata);
					mDeviceInfo.setSn(sn);
					return mDeviceInfo.isOk();
				}
				Log.w("AudioServiceControler", "readSnByOneCommand  failed");
			}
		}

		return mDeviceInfo.isOk();
	}
	
	/**
	 * 读取sn的每部分数据(进行验证)
	 * @return
	 */
	public boolean readSnSingleLost(){
		// Parts are fetched in the order 2, 1, 0, 3, stopping at the first one that cannot be
		// obtained. The sn is stored only if all four slots end up filled. The return value is
		// mDeviceInfo.isOk(), not ok.
		boolean ok = true;
		
		DeviceInfo deviceInfo = mDeviceInfo;
		if (ok) {
			ok &= checkSn(2);
		}
		if (ok) {
			ok &= checkSn(1);
		}
		if (ok) {
			ok &= checkSn(0);
		}
		if (ok) {
			ok &= checkSn(3);
		}
		if (ok) {
			// 有一个不完整，也要检查其他情况
			ok = checkDeviceInfo();
		}
		if (ok) {
			deviceInfo.setSn(ByteStreamDecoder.getSn(sndata));
		}
		
		return deviceInfo.isOk();
	}
	

	/**
	 * 确定某位置sn是否正常收到，无则要求发送，直到回复或着三次回复无值
	 * @param n
	 * @return
	 */
	private boolean checkSn(int n) {
		// When slot n is already filled but others are missing, the rounds send nothing and the
		// method ends by returning true. A complete set found in any round is stored immediately.
		DeviceInfo deviceInfo = mDeviceInfo;
		int num = 3;
		for (int i = 0; i < num; i++) {
			Log.w("AudioServiceControler", "checkSn ---------------------- n:" + n + ",i=" + i);
			if (checkDeviceInfo()) {
				deviceInfo.setSn(ByteStreamDecoder.getSn(sndata));
				return deviceInfo.isOk();
			}
			if (snAt(n) == -1) {
				// Asks only for part n and then polls up to 200 ms for that single slot.
				if (tryCommand(ByteEncode.getAskSnCommand(n), defaultTimeOut)) {
					Log.w("AudioServiceControler","checkSn ---------------------- tryCommand answer n:" + n+ ",i=" + i);
					long start = System.currentTimeMillis();
					boolean ok = true;
					long tryTime = readsn;
					do {
						ok = snAt(n) != -1;
						if (ok)
							tryTime = 0;
					} while (System.currentTimeMillis() - start < tryTime);
					// 有一个回复了
					if (ok) {
						return true;
					}
				}
			}
		}

		return snAt(n) != -1;
	}

	/**
	 * 检查是否设备信息到位：完整
	 * @return
	 */
	boolean checkDeviceInfo() {
		// Complete means no slot still holds -1. For example, {3, -1, 7, 9} fails until addSn2
		// fills slot 1.
		boolean ok = true;
		for (int j = 0; j < sndata.length; j++) {
			if (snAt(j) == -1) {
				ok = false;
			}
		}
		return ok;
	}
	
	/**
	 * Reads under the same lock the decoder callbacks use when writing.
	 */
	private byte snAt(int n) {
		synchronized (readSnBlock) {
			return sndata[n];
		}
	}

	volatile String getVersion = "";
	public boolean CommandGetVersion(){
		
		// Reset so that a version left over from an earlier reply cannot end the wait. Up to three
		// READ_VERSION attempts are made, each followed by a 200 ms poll.
		getVersion = "";
		int num = 3;
		for (int j = 0; j < num; j++) {
			Log.w("AudioServiceControler", "CommandGetVersion ----------------------");
			if (tryCommand(READ_VERSION, defaultTimeOut)) {
				long start = System.currentTimeMillis();

				long tryTime = readsn;
				boolean ok = true;
				do {
					ok = !getVersion.equals("");
					if (ok)
						tryTime = 0;
				} while (System.currentTimeMillis() - start < tryTime);

				if (ok) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	
	volatile boolean getFilterState = false;
	/**
	 * 获取0.5Hz 滤波器状态
	 * @return
	 */
	public boolean CommandGet0_5FilterState(){
		
		// Same pattern as CommandGetVersion. True means a filter-state reply arrived, not that the
		// filter is open.
		getFilterState = false;
		int num = 3;
		for (int j = 0; j < num; j++) {
			Log.w("AudioServiceControler", "CommandGetVersion ----------------------");
			if (tryCommand(READ_FILTER_STATE, defaultTimeOut)) {
				long start = System.currentTimeMillis();

				long tryTime = readsn;
				boolean ok = true;
				do {
					ok = getFilterState;
					if (ok)
						tryTime = 0;
				} while (System.currentTimeMillis() - start < tryTime);

				if (ok) {
					return true;
				}
			}
		}
		
		return false;
	}
	/**
	 * 打开设备0.5Hz滤波器
	 * @return
	 */
	public boolean CommandSet0_5FilterOpen(){
		// One attempt and no polling. Only the command acknowledgement decides the result.
		return tryCommand(SET_FILTER_STATE_OPEN, defaultTimeOut);
	}
	/**
	 * 关闭设备0.5Hz滤波器
	 * @return
	 */
	public boolean CommandSet0_5FilterClose(){
		return tryCommand(SET_FILTER_STATE_CLOSE, defaultTimeOut);
	}
	
}
