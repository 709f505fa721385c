package com.calnenex.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.callalio.ucarerg.process.EcgAndActivitySignalProcessor;
import com.valbedor.common.DeviceConnectControler;
import com.valbedor.common.MyDevice;
import com.valbedor.device.EcgAudioDevice;
import com.valbedor.device.EcgBluetoothDevice;
import com.valbedor.device.EcgDemoDevice;
import com.valbedor.device.EcgUsbDevice;
import com.valbedor.file.AppTags;
import com.valbedor.file.Tags;
import com.valbedor.file.exception.UnknowFileException;
import com.valbedor.file.exception.UnsupportedVersionException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import test.com.TestCallEcgActivity;

/**
 * The device SDK's centre: the app context, the one DeviceConnectControler, the device chosen by
 * its type code, and the settings the live pipeline and the record files read.
 */
public class SdkHelper {

	/** Raw acceleration goes into the record files beside its analysis. */
	public static final boolean WRITE_ACC_RAW_DATA = true;

	private static SdkHelper sdk;

	public static synchronized SdkHelper getSdk() {
		if (sdk == null) {
			sdk = new SdkHelper();
		}
		return sdk;
	}

	/** Read by the Bluetooth and USB devices when they set the device's 0.5 Hz filter. */
	public boolean ignore0_5hzFilter = false;
	public boolean open0_5hzFilter = false;

	private Context appContext;
	private DeviceConnectControler deviceConnectControler;
	private String sn = "";
	private boolean openBaseLineRebuild = false;

	public void setAppContext(Context context) {
		this.appContext = context.getApplicationContext();
	}

	public Context getAppContext() {
		return appContext;
	}

	/**
	 * Made on first use: its DataWriter reads the settings here through getSdk().
	 */
	public synchronized DeviceConnectControler getDeviceConnectControler() {
		if (deviceConnectControler == null) {
			deviceConnectControler = new DeviceConnectControler();
		}
		return deviceConnectControler;
	}

	/**
	 * Makes the device of the type (MyDevice.CONNECT_TYPE_*) the controller's device; the
	 * controller closes the one before. The Bluetooth device waits for connectBluetooth; the USB
	 * device looks for its converter at once and connects to it (the app calls this when one is
	 * attached).
	 */
	public void setDevice(int type) {
		MyDevice device = null;
		switch (type) {
		case MyDevice.CONNECT_TYPE_BLUETOOTH_DUAL:
			device = new EcgBluetoothDevice();
			break;
		case MyDevice.CONNECT_TYPE_USB:
			device = new EcgUsbDevice();
			break;
		case MyDevice.CONNECT_TYPE_ECG_DEMO:
			device = new EcgDemoDevice();
			break;
		case MyDevice.CONNECT_TYPE_AUDIO_IO:
			device = new EcgAudioDevice();
			break;
		}
		if (device != null) {
			getDeviceConnectControler().setConnectDevice(device);
		}
		if (device instanceof EcgUsbDevice) {
			((EcgUsbDevice) device).registerReceiver();
			((EcgUsbDevice) device).notifyUSBDeviceAttach();
		}
	}

	/**
	 * Connects the Bluetooth device chosen by setDevice(100000) to the device at mac, of the
	 * Bluetooth type BluetoothDevice.getType() gives (1 classic, 2 LE, 3 dual).
	 */
	public void connectBluetooth(String mac, int type) {
		MyDevice device = getDeviceConnectControler().getMyDevice();
		if (device instanceof EcgBluetoothDevice) {
			((EcgBluetoothDevice) device).connectBluetooth(mac, type);
		}
	}

	public void changeCollector() throws Exception {
		getDeviceConnectControler().changeCollector();
	}

	public long getConnectTimeMs() {
		MyDevice device = getDeviceConnectControler().getMyDevice();
		return device == null ? 0 : device.getConnectTimeMs();
	}

	/**
	 * Plays the .MED record of the app's assets as the device: the demo device is chosen if it is
	 * not the device already, and it posts its plug-in, connect and info messages.
	 */
	public void setDemoSourseInAssets(String assetName)
			throws UnknowFileException, UnsupportedVersionException, IOException {
		InputStream in = appContext.getAssets().open(assetName);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		if (!(getDeviceConnectControler().getMyDevice() instanceof EcgDemoDevice)) {
			setDevice(MyDevice.CONNECT_TYPE_ECG_DEMO);
		}
		((EcgDemoDevice) getDeviceConnectControler().getMyDevice()).initDemoByBytes(assetName, out.toByteArray());
	}

	/**
	 * The audio levels and volume the audio-jack device connected with, kept as its default for the
	 * next connect.
	 */
	public void setDefaltAudioParam(boolean inputhigh, boolean outhigh, int volume) {
		MyDevice device = getDeviceConnectControler().getMyDevice();
		if (device instanceof EcgAudioDevice) {
			((EcgAudioDevice) device).setDefault(inputhigh, outhigh, volume);
		}
	}

	/** The device's serial, written into the record files. */
	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getSn() {
		return sn;
	}

	/** Where records go when none names its folder. */
	public String getFileRoot() {
		return appContext.getFilesDir().getPath();
	}

	/**
	 * The device SDK has no user of its own (the open SDK keeps its user in its records): 0.
	 */
	public long getUid() {
		return 0;
	}

	/**
	 * The record header's extension: the phone, the app and the ECG library, as Tags names them.
	 */
	public byte[] getXml() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(Tags.MANUFACTURER, Build.MANUFACTURER);
		map.put(Tags.MODEL, Build.MODEL);
		map.put(Tags.OS_NAME, "Android");
		map.put(Tags.OS_VER, Build.VERSION.RELEASE);
		map.put(Tags.APP_NAME, appContext.getPackageName());
		String version = "";
		try {
			version = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		map.put(Tags.APP_VER, version == null ? "" : version);
		map.put(Tags.ECG_LIB, EcgAndActivitySignalProcessor.Version());
		return AppTags.getFileExtXml(map);
	}

	public void setOpenBaseLineRebuild(boolean open) {
		this.openBaseLineRebuild = open;
	}

	public boolean isOpenBaseLineRebuild() {
		return openBaseLineRebuild;
	}

	/*
	 * Wave reversal, the low-pass and the power-line filters: nothing in the SDK turns them on.
	 */
	public boolean isOpenReverse() {
		return false;
	}

	public boolean isF_25hz() {
		return false;
	}

	public boolean isF_35hz() {
		return false;
	}

	public boolean isF_40hz() {
		return false;
	}

	public TestCallEcgActivity.POWER_LINE_FILTER getPlf() {
		return TestCallEcgActivity.POWER_LINE_FILTER.NO;
	}
}
