/*
 * Reports headset insertion and removal to one listener and remembers the last plug state. reg
 * must be called before any report arrives, and isConnected stays false until the first broadcast.
 */
package com.valbedor.audio.protocol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Follows the system's headset-plug broadcast (extras state and microphone, 1 = yes).
 */
public class HeadsetPlug {

	public interface HeadsetPlugListener {
		void headsetPlug(boolean in, boolean mic);
	}

	private final Context context;
	private HeadsetPlugListener mHeadsetPlugListener;
	private boolean connected = false;
	private boolean registered = false;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			// connected is updated before the listener is told, so isConnected already agrees with
			// the report inside the callback.
			connected = intent.getIntExtra("state", 0) == 1;
			boolean mic = intent.getIntExtra("microphone", 0) == 1;
			if (mHeadsetPlugListener != null) {
				mHeadsetPlugListener.headsetPlug(connected, mic);
			}
		}
	};

	public HeadsetPlug(Context context) {
		this.context = context;
	}

	public void setmHeadsetPlugListener(HeadsetPlugListener listener) {
		this.mHeadsetPlugListener = listener;
	}

	/**
	 * Registers anew, so the current (sticky) plug state is reported again.
	 */
	public void reg() {
		unreg();
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		registered = true;
	}

	public void unreg() {
		// unregisterReceiver throws for a receiver that is not registered, so the flag guards the
		// call. reg calls this first, so the receiver is never registered twice.
		if (registered) {
			context.unregisterReceiver(receiver);
			registered = false;
		}
	}

	public boolean isConnected() {
		return connected;
	}
}
