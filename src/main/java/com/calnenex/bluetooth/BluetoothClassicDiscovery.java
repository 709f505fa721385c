/*
 * Runs a classic Bluetooth inquiry and reports it through the base class's started, found and
 * finished hooks. startDiscovery registers a receiver for the found, started and finished
 * broadcasts, then starts the inquiry. The receiver passes on each found device with its RSSI and
 * ends the search on the finished broadcast. The registered flag keeps the receiver registered
 * once, and finished reported once per search, whether the end comes from the system, from
 * stopDiscovery or from a start the adapter refused.
 */
package com.calnenex.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Classic inquiry: the adapter's discovery, whose found and finished broadcasts the system sends.
 */
public class BluetoothClassicDiscovery extends BluetoothDiscovery {

	private boolean registered = false;

	/**
	 * Set once this search's own inquiry is known to run, so the finished broadcast of an inquiry
	 * cancelled at start is ignored rather than ending the new search.
	 */
	private boolean inquiring = false;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// The RSSI is Short.MIN_VALUE when the broadcast carries none.
				found(device, intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
				inquiring = true;
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
				if (inquiring) {
					end();
				}
			}
		}
	};

	public BluetoothClassicDiscovery(Context context) {
		super(context);
	}

	@Override
	public void startDiscovery() {
		if (mBluetoothAdapter == null || registered) {
			return;
		}
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// The finished broadcast of an inquiry cancelled here comes before the new one's started.
		inquiring = !mBluetoothAdapter.isDiscovering();
		if (!inquiring) {
			mBluetoothAdapter.cancelDiscovery();
		}
		appContext.registerReceiver(mReceiver, filter);
		registered = true;
		started();
		if (!mBluetoothAdapter.startDiscovery()) {
			end();
		}
	}

	@Override
	public void stopDiscovery() {
		if (registered) {
			mBluetoothAdapter.cancelDiscovery();
			end();
		}
	}

	private void end() {
		if (!registered) {
			return;
		}
		appContext.unregisterReceiver(mReceiver);
		registered = false;
		finished();
	}
}
