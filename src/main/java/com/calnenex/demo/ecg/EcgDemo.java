/*
 * Replays a loaded record in real time on a thread of its own. loadDataFromArray stops any
 * playback, opens the bytes and takes the ECG rate from a collector built on the header; start
 * needs both. The player decodes one second at a time into ECG and acceleration lists, then sends
 * ECG samples as they fall due by wall clock since start, mixing in the second's acceleration in
 * proportion. stop clears running and interrupts the thread, which ends its sleeps.
 */
package com.calnenex.demo.ecg;

import android.util.Log;

import com.valbedor.common.Collector;
import com.valbedor.common.CollectorFactory;
import com.valbedor.file.Header;
import com.valbedor.file.Reader;
import com.valbedor.file.exception.UnknowFileException;
import com.valbedor.file.exception.UnsupportedVersionException;
import com.valbedor.file.packages.AccDataListener;
import com.valbedor.file.packages.DataPackageSplit;
import com.valbedor.file.packages.EcgDataListener;
import com.valbedor.file.packages.PackageDecoder;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays a .MED record as a device would send it: second after second its ECG and acceleration go
 * to the listener at the recorded ECG rate, from the start again after the last second.
 */
public class EcgDemo {

	private Reader mReader;
	private Header mHeader;
	private int ecgSample = 0;
	private volatile boolean running = false;
	private Thread mThread;
	private long countEcg = 0;
	private short second = 0;

	public void loadDataFromArray(String path, byte[] data)
			throws UnknowFileException, UnsupportedVersionException, IOException {
		stop();
		Reader reader = new Reader();
		reader.setTag(path);
		reader.open(data);
		mReader = reader;
		mHeader = reader.getmHeader();
		Collector collector = CollectorFactory.makeCollector(mHeader);
		// 0 when no collector is made for this header, and start then refuses.
		ecgSample = collector == null ? 0 : collector.getmEcgSamplingFrequency();
	}

	public Header getHeader() {
		return mHeader;
	}

	/**
	 * @return false when no record with ECG is loaded
	 */
	public synchronized boolean start(final EcgDemoListener listener) {
		if (running) {
			return true;
		}
		if (mReader == null || ecgSample <= 0) {
			return false;
		}
		running = true;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				play(listener);
			}
		}, "EcgDemo");
		mThread.start();
		return true;
	}

	/**
	 * Returns once the player has stopped, so no data follows.
	 */
	public void stop() {
		Thread thread;
		synchronized (this) {
			running = false;
			thread = mThread;
			mThread = null;
		}
		// Called from the listener on the player thread itself, stop does not join; otherwise it
		// waits at most one second.
		if (thread != null && thread != Thread.currentThread()) {
			thread.interrupt();
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * @return the serial the record was written with
	 */
	public String getSn() {
		if (mHeader == null) {
			return "";
		}
		return new String(mHeader.deviceId).trim();
	}

	public String getDebugMessage() {
		return "demo " + (mReader == null ? "" : mReader.getTag()) + " second:" + second + " ecg:" + countEcg;
	}

	private void play(EcgDemoListener listener) {
		final ArrayList<short[]> ecg = new ArrayList<short[]>();
		final ArrayList<short[]> acc = new ArrayList<short[]>();
		PackageDecoder decoder = new PackageDecoder();
		decoder.setmEcgDataListener(new EcgDataListener() {
			@Override
			public void addEcgData(short[] data) {
				ecg.add(data);
			}
		});
		decoder.setmAccDataListener(new AccDataListener() {
			@Override
			public void addAccData(short x, short y, short z) {
				acc.add(new short[] { x, y, z });
			}
		});
		DataPackageSplit split = new DataPackageSplit(decoder);
		long startTime = System.currentTimeMillis();
		long sent = 0;
		second = 0;
		countEcg = 0;
		try {
			while (running) {
				ecg.clear();
				acc.clear();
				// A record with seconds is read one second at a time by index; one without is read
				// whole on every pass.
				split.inputBytes(mReader.getSize() > 0 ? mReader.readSecond(second) : mReader.readAll());
				second++;
				if (second >= mReader.getSize()) {
					second = 0;
				}
				if (ecg.isEmpty()) {
					// A pass without ECG waits a second so a record with none does not spin.
					Thread.sleep(1000);
				}
				int i = 0;
				int a = 0;
				while (running && i < ecg.size()) {
					// due is the number of samples that should have gone since start; after 2.5 s
					// at 250 Hz it is 625. sent carries over across seconds and loops, so the rate
					// does not drift.
					long due = (System.currentTimeMillis() - startTime) * ecgSample / 1000;
					for (; i < ecg.size() && sent < due; i++, sent++) {
						listener.addEcgData(ecg.get(i));
						countEcg++;
						// the second's acceleration is spread over its ECG
						for (; a < acc.size() && a * ecg.size() <= i * acc.size(); a++) {
							listener.addAccData(acc.get(a)[0], acc.get(a)[1], acc.get(a)[2]);
						}
					}
					if (i < ecg.size()) {
						// Waits for more samples to fall due.
						Thread.sleep(20);
					}
				}
			}
		} catch (InterruptedException e) {
			// stopped
		} catch (IOException e) {
			Log.e("EcgDemo", "play", e);
		}
		running = false;
	}
}
