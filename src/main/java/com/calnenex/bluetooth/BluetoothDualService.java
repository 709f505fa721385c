/*
 * Keeps one serial link at a time, over an RFCOMM socket on a thread of its own or over GATT
 * callbacks. Each link gets the current linkId, and close increments it, so every thread and
 * callback checks isCurrent or setState's id before reporting; anything from an older link falls
 * silent. State lives under the object's lock and changes only through setState and close, each
 * change going once to the listener. connectBluetoothDevice starts a link, write sends on the
 * caller's thread (socket stream, or 20-byte GATT chunks each waiting for an acknowledgement), and
 * failed and lost close before reporting.
 */
package com.calnenex.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A serial link to one Bluetooth device: an RFCOMM socket on the serial-port profile for classic
 * and dual devices, or, for an LE-only device (type 2), a GATT connection to its first service
 * that has both a notifying and a writable characteristic. What the link does goes to the
 * BluetoothSocketStateListener. After close() nothing more is reported.
 */
public class BluetoothDualService {

	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Writing ENABLE_NOTIFICATION_VALUE to this descriptor of the notifying characteristic asks
	 * the device to send its notifications.
	 */
	static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	public static final int TYPE_LE = BluetoothDevice.DEVICE_TYPE_LE;

	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	/** An LE write carries at most 20 bytes; each waits for the device's acknowledgement. */
	static final int LE_WRITE_SIZE = 20;
	static final long LE_WRITE_TIMEOUT_MS = 500;

	private final Context appContext;
	private final BluetoothSocketStateListener mListener;
	private int mState = STATE_NONE;
	/** Counts the links made; a thread or callback of an older one reports nothing. */
	private int linkId = 0;

	private BluetoothSocket mSocket;
	private OutputStream mOutput;
	private BluetoothGatt mGatt;
	private BluetoothGattCharacteristic mWriteCharacteristic;
	/**
	 * Released by onCharacteristicWrite and onDescriptorWrite; write waits on it for each LE
	 * chunk, at most LE_WRITE_TIMEOUT_MS.
	 */
	private final Semaphore leWriteDone = new Semaphore(0);

	public BluetoothDualService(Context context, BluetoothSocketStateListener listener) {
		appContext = context.getApplicationContext();
		mListener = listener;
	}

	public synchronized boolean isCONNECTED() {
		return mState == STATE_CONNECTED;
	}

	/**
	 * A change from an older link, or to the state already held, is dropped, so the listener hears
	 * each real change once.
	 */
	private synchronized void setState(int id, int state) {
		if (id == linkId && mState != state) {
			mState = state;
			mListener.changeState(state);
		}
	}

	/** Closes any earlier link, then connects on a thread of its own (classic) or through GATT (LE). */
	public void connectBluetoothDevice(String mac, int bluetoothType) {
		// close increments linkId before the id is read, so callbacks of the earlier link stop
		// reporting and the id taken here belongs only to this new link.
		close();
		final int id;
		synchronized (this) {
			id = linkId;
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			mListener.connectFailed(BluetoothSocketStateListener.BT_CONNECT_FAILED_ERROR.BLUETOOTH_OFF);
			return;
		}
		if (mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
			mListener.connectFailed(BluetoothSocketStateListener.BT_CONNECT_FAILED_ERROR.BAD_ADDRESS);
			return;
		}
		adapter.cancelDiscovery();
		final BluetoothDevice device = adapter.getRemoteDevice(mac);
		setState(id, STATE_CONNECTING);
		if (bluetoothType == TYPE_LE) {
			// autoConnect false asks for a direct connection; all further progress arrives through
			// the callback bound to this id.
			BluetoothGatt gatt = device.connectGatt(appContext, false, gattCallback(id, device));
			synchronized (this) {
				mGatt = gatt;
			}
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				runSocket(id, device);
			}
		}, "BluetoothDualService " + mac).start();
	}

	private void runSocket(int id, BluetoothDevice device) {
		BluetoothSocket socket = null;
		InputStream in;
		try {
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			synchronized (this) {
				// If close ran while the socket was made, this link is already old and the thread
				// stops here.
				if (id != linkId) {
					return;
				}
				// Stored before connect so that close from another thread can close it, which
				// makes the blocking connect throw and ends this thread silently.
				mSocket = socket;
			}
			socket.connect();
			in = socket.getInputStream();
			synchronized (this) {
				mOutput = socket.getOutputStream();
			}
		} catch (IOException e) {
			closeQuietly(socket);
			if (isCurrent(id)) {
				setState(id, STATE_NONE);
				mListener.connectFailed(BluetoothSocketStateListener.BT_CONNECT_FAILED_ERROR.CONNECT_FAILED);
			}
			return;
		}
		// close may have run between the connect and here; then connected is not reported.
		if (!isCurrent(id)) {
			return;
		}
		setState(id, STATE_CONNECTED);
		mListener.connected(device);
		byte[] buffer = new byte[1024];
		try {
			int n;
			// read returns -1 at end of stream or throws once the socket closes; both fall through
			// to lost, which reports only while this link is current, so the app's own close stays
			// silent.
			while ((n = in.read(buffer)) >= 0) {
				if (!isCurrent(id)) {
					return;
				}
				mListener.input(buffer, n);
			}
		} catch (IOException e) {
			// the link is gone
		}
		lost(id);
	}

	private BluetoothGattCallback gattCallback(final int id, final BluetoothDevice device) {
		return new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
				if (!isCurrent(id)) {
					return;
				}
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					// The link counts as connected only after a usable service is found and
					// notifications are set up.
					gatt.discoverServices();
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					// A disconnect after connected is a lost link; one before it is a failed
					// connection.
					if (isCONNECTED()) {
						lost(id);
					} else {
						failed(id, BluetoothSocketStateListener.BT_CONNECT_FAILED_ERROR.CONNECT_FAILED);
					}
				}
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				if (!isCurrent(id)) {
					return;
				}
				// The first service listed with both kinds of characteristic is used, and within
				// it the first notifying and the first writable characteristic.
				for (BluetoothGattService service : gatt.getServices()) {
					BluetoothGattCharacteristic notify = null;
					BluetoothGattCharacteristic write = null;
					for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
						int p = c.getProperties();
						if (notify == null && (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
							notify = c;
						}
						if (write == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
								| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
							write = c;
						}
					}
					if (notify != null && write != null) {
						gatt.setCharacteristicNotification(notify, true);
						synchronized (BluetoothDualService.this) {
							mWriteCharacteristic = write;
						}
						BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CONFIG);
						boolean configPending = false;
						if (config != null) {
							config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							configPending = gatt.writeDescriptor(config);
						}
						// If the descriptor write was queued, connected is reported in
						// onDescriptorWrite; with no descriptor, or a refused write, it is
						// reported here.
						if (!configPending) {
							setState(id, STATE_CONNECTED);
							mListener.connected(device);
						}
						return;
					}
				}
				failed(id, BluetoothSocketStateListener.BT_CONNECT_FAILED_ERROR.NO_SERIAL_SERVICE);
			}

			@Override
			public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
				byte[] value = characteristic.getValue();
				if (isCurrent(id) && value != null) {
					mListener.input(value, value.length);
				}
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
				leWriteDone.release();
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
				// Write drains permits before each chunk, so this release from the setup's
				// descriptor write is not taken as a chunk's acknowledgement.
				leWriteDone.release();
				boolean ready;
				synchronized (BluetoothDualService.this) {
					// mState != STATE_CONNECTED keeps connected from being reported twice for one
					// link.
					ready = id == linkId && mState != STATE_CONNECTED && mWriteCharacteristic != null;
				}
				if (ready) {
					setState(id, STATE_CONNECTED);
					mListener.connected(device);
				}
			}
		};
	}

	private synchronized boolean isCurrent(int id) {
		return id == linkId;
	}

	private void failed(int id, BluetoothSocketStateListener.BT_CONNECT_FAILED_ERROR error) {
		if (isCurrent(id)) {
			close();
			mListener.connectFailed(error);
		}
	}

	private void lost(int id) {
		if (isCurrent(id)) {
			close();
			mListener.lostConnect();
		}
	}

	/** Writes on the caller's thread; dropped when not connected. */
	public void write(byte[] buffer) {
		BluetoothGatt gatt;
		BluetoothGattCharacteristic characteristic;
		OutputStream out;
		synchronized (this) {
			// The link's fields are read under the lock and the write happens outside it, so a
			// slow LE write does not block close or the callbacks.
			if (mState != STATE_CONNECTED) {
				return;
			}
			gatt = mGatt;
			characteristic = mWriteCharacteristic;
			out = mOutput;
		}
		try {
			if (out != null) {
				out.write(buffer);
			} else {
				// Locking leWriteDone lets only one LE write run at a time, so each
				// acknowledgement matches its own chunk; 45 bytes go out as chunks of 20, 20 and
				// 5.
				synchronized (leWriteDone) {
					for (int i = 0; i < buffer.length; i += LE_WRITE_SIZE) {
						leWriteDone.drainPermits();
						characteristic.setValue(Arrays.copyOfRange(buffer, i, Math.min(buffer.length, i + LE_WRITE_SIZE)));
						if (!gatt.writeCharacteristic(characteristic)
								|| !leWriteDone.tryAcquire(LE_WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
							// A chunk the stack refuses, or one not acknowledged in time, ends the
							// write without an output report; chunks before it are already sent.
							return;
						}
					}
				}
			}
			// output is reported only after every byte has gone out.
			mListener.output(buffer, buffer.length);
		} catch (IOException e) {
			// the reading thread reports the loss
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Ends the link without a report. */
	public void close() {
		BluetoothSocket socket;
		BluetoothGatt gatt;
		synchronized (this) {
			// Incremented even with no link open, so a connect still in progress is cut off too.
			linkId++;
			socket = mSocket;
			gatt = mGatt;
			mSocket = null;
			mOutput = null;
			mGatt = null;
			mWriteCharacteristic = null;
			if (mState != STATE_NONE) {
				mState = STATE_NONE;
				mListener.changeState(STATE_NONE);
			}
		}
		// The socket and GATT are closed outside the lock, after the fields are cleared.
		closeQuietly(socket);
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
		}
	}

	private static void closeQuietly(BluetoothSocket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}
	}
}
