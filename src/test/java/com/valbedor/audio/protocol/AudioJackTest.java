/*
 * Runs the SDK's audio-jack ECG device path under Robolectric against an AudioJackEcgDevice that
 * hears what AudioTrack plays and answers through what AudioRecord reads. setUp chooses the device
 * through SdkHelper, records every handler message and every display call, and takes the shared
 * AudioServiceControler. Tests plug a headset with a sticky broadcast, wait for messages, run
 * blocking commands on a worker thread, stream samples to the display and check the device's
 * state. tearDown closes the pipeline and clears the controller singleton by reflection so the
 * next test builds a new one.
 */
package com.valbedor.audio.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calnenex.sdk.SdkHelper;
import com.valbedor.audio.io.AudioSet;
import com.valbedor.common.DeviceConnectControler;
import com.valbedor.common.buffer.DisplayReadMainBuffer;
import com.valbedor.device.CheckDeviceSn;
import com.valbedor.device.EcgAudioDevice;

import device.AudioJackEcgDevice;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The audio-jack device as the SDK runs it (EcgAudioDevice chosen by SdkHelper, its
 * AudioServiceControler, the live pipeline), with the device stand-in on the speaker (what
 * AudioTrack plays) and the microphone (what AudioRecord reads).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioJackTest.Speaker.class)
public class AudioJackTest {

	/** Robolectric reports only byte writes to its listeners; the app writes shorts. */
	@Implements(AudioTrack.class)
	public static class Speaker extends ShadowAudioTrack {
		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			// The shorts are copied as little-endian bytes and passed to the byte write, and the
			// returned byte count is halved back to shorts, e.g. 100 shorts become 200 bytes and a
			// return of 200 gives 100.
			ByteBuffer bytes = ByteBuffer.allocate(size * 2).order(ByteOrder.LITTLE_ENDIAN);
			bytes.asShortBuffer().put(data, offset, size);
			return native_write_byte(bytes.array(), 0, size * 2, format, blocking) / 2;
		}
	}

	final Context context = RuntimeEnvironment.getApplication();
	final AudioJackEcgDevice device = new AudioJackEcgDevice();
	/**
	 * Passes every PCM buffer the app plays to the device object; tearDown removes it because the
	 * listener list is static.
	 */
	final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, pcm, format) -> device.hear(pcm);
	/**
	 * Copy-on-write lists are used because the handler, the display listener and the test read and
	 * write them from different threads.
	 */
	final List<Message> messages = new CopyOnWriteArrayList<>();
	/** what the display is given, as "name first-value" */
	final List<String> shown = new CopyOnWriteArrayList<>();
	/**
	 * A single thread runs blocking commands one at a time, away from the main looper that waitFor
	 * keeps running.
	 */
	final ExecutorService worker = Executors.newSingleThreadExecutor();
	DeviceConnectControler pipeline;
	EcgAudioDevice audio;
	AudioServiceControler controler;

	/** The audio device chosen through SdkHelper, with the app's handler and display, as the SDK does. */
	@Before
	public void setUp() {
		ShadowAudioTrack.addAudioDataListener(speaker);
		// The device object fills every AudioRecord read, and that is how its answers reach the
		// app.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				return device.speak(buffer, offset, size);
			}
		});
		SdkHelper sdk = SdkHelper.getSdk();
		sdk.setAppContext(context);
		pipeline = sdk.getDeviceConnectControler();
		sdk.setDevice(200000);
		// After setDevice(200000) the pipeline's device must be an EcgAudioDevice, or this cast
		// fails the set-up.
		audio = (EcgAudioDevice) pipeline.getMyDevice();
		pipeline.setConnectMessage(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain copies the message, because the handler's own message is recycled
				// once handleMessage returns.
				messages.add(Message.obtain(msg));
			}
		});
		// A dynamic proxy records every listener call without naming its methods: each value of a
		// short[] argument becomes its own entry, other calls record their first argument, and
		// calls with no arguments are not recorded.
		pipeline.setDisplayReadListener((DisplayReadMainBuffer.DisplayReadListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { DisplayReadMainBuffer.DisplayReadListener.class },
				(proxy, method, args) -> {
					if (args != null && args[0] instanceof short[]) {
						for (short v : (short[]) args[0]) {
							shown.add(method.getName() + " " + v);
						}
					} else if (args != null) {
						shown.add(method.getName() + " " + args[0]);
					}
					return null;
				}));
		// the device's control centre, shared by the app
		controler = AudioServiceControler.getInstence(context);
	}

	@After
	public void tearDown() throws Exception {
		pipeline.close();
		worker.shutdownNow();
		ShadowAudioTrack.removeAudioDataListener(speaker);
		// The controller is a static singleton; setting it to null makes the next test's
		// getInstence create a new one.
		Field shared = AudioServiceControler.class.getDeclaredField("shareAudioServiceControler");
		shared.setAccessible(true);
		shared.set(null, null);
		Thread.sleep(200);
	}

	void plug(int state, int microphone) {
		// A sticky broadcast stays around for receivers registered later, and idling delivers it
		// to those already registered.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
				.putExtra("state", state).putExtra("microphone", microphone));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper (the app's handlers and writes) until the condition holds. */
	boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
		// The looper is idled before each check so posted handler work runs; running out of time
		// returns false rather than failing, so callers can also use it as a pause with a
		// condition that never holds.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	/** A blocking command, off the main thread as the app must run it. */
	<T> T call(Callable<T> command) throws Exception {
		// The main thread keeps idling in waitFor while the command blocks, so answers posted to
		// the main looper still arrive; result.get() rethrows any exception from the command.
		Future<T> result = worker.submit(command);
		assertTrue(waitFor(result::isDone, 20000));
		return result.get();
	}

	Message message(int what, int arg1) {
		// Returns the first message matching both what and arg1, or null.
		for (Message m : messages) {
			if (m.what == what && m.arg1 == arg1) {
				return m;
			}
		}
		return null;
	}

	/** The stand-in's ECG is a ramp -200..199: samples arrive whole and in order. */
	static void assertRamp(List<Short> samples) {
		int inOrder = 0;
		for (int i = 1; i < samples.size(); i++) {
			int step = samples.get(i) - samples.get(i - 1);
			// A step of -399 is the wrap from 199 back to -200. More than 90% of steps must be 1
			// or the wrap, e.g. 200 samples give 199 steps and need more than 180.
			inOrder += step == 1 || step == -399 ? 1 : 0;
		}
		assertTrue("in order: " + inOrder + " of " + samples.size(), inOrder > samples.size() * 9 / 10);
	}

	@Test
	public void connectsReadsStreamsAndWritesSn() throws Exception {
		plug(1, 1);
		assertTrue(audio.isHeadsetPlugin());
		assertTrue(waitFor(() -> message(MSG.SOCKET_MESSAGE_WHAT, MSG.SOCKET_MESSAGE_TYPE_CONNECTED) != null, 25000));
		// The connected message carries the AudioSet found for the line, with outhigh set and
		// inputhigh clear.
		AudioSet polarity = (AudioSet) message(MSG.SOCKET_MESSAGE_WHAT, MSG.SOCKET_MESSAGE_TYPE_CONNECTED).obj;
		assertTrue(polarity.outhigh);
		assertFalse(polarity.inputhigh);
		// connecting reads the device info by itself
		assertTrue(waitFor(() -> message(MSG.INIT_MESSAGE_WHAT, MSG.INIT_MESSAGE_TYPE_OK) != null, 15000));
		assertEquals(1, audio.getDeviceInfo().getType());
		assertEquals("002240500321", audio.getSn());

		// Each command blocks until the device answers, so it goes through call(); the version
		// read is kept in the getVersion field.
		assertTrue(call(controler::CommandGetVersion));
		assertEquals("1.3", controler.getVersion);
		assertTrue(call(controler::CommandSet0_5FilterOpen));
		assertTrue(call(controler::CommandGet0_5FilterState));
		assertTrue(audio.getIsOpen0_5Filter());

		// Samples reach the recorded display calls only after displayOn, and 200 are awaited
		// before the stop.
		assertTrue(call(pipeline::play));
		pipeline.displayOn();
		assertTrue(waitFor(() -> samples().size() >= 200, 5000));
		assertTrue(call(pipeline::stop));
		// Stopping the pipeline also stops the device object's output.
		assertFalse(device.isStarted());
		// the display drains what was sent before the stop, then gets no more
		int before, after = samples().size();
		long end = System.currentTimeMillis() + 6000;
		do {
			before = after;
			waitFor(() -> false, 500);
			after = samples().size();
		} while (after != before && System.currentTimeMillis() < end);
		assertEquals(before, after);
		assertRamp(samples());
		// The battery level also reaches the display, here as 2.
		assertTrue(shown.contains("addBattery 2"));

		// The SN written is read back by getDeviceInfo, which changes it from 002240500321 to
		// 002251100777.
		assertTrue(call(() -> controler.setSn(2, 25, 11, 777)));
		assertArrayEquals(new byte[] { 0x22, 0x5B, 6, 9 }, device.getSn());
		assertTrue(call(controler::getDeviceInfo));
		assertEquals("002251100777", audio.getSn());
	}

	List<Short> samples() {
		List<Short> samples = new ArrayList<>();
		for (String s : shown) {
			if (s.startsWith("addEcgData ")) {
				// Entries look like "addEcgData -5", and the value follows the 11-character
				// prefix.
				samples.add(Short.valueOf(s.substring(11)));
			}
		}
		return samples;
	}

	/** The SN check with the audio device gives the stand-in's SN. */
	@Test
	public void snCheckGivesTheDevicesSn() throws Exception {
		// The pipeline from setUp is closed before the check starts; tearDown closes it again.
		pipeline.close();
		List<String> results = new CopyOnWriteArrayList<>();
		CheckDeviceSn check = new CheckDeviceSn();
		plug(1, 1);
		// check returns true once the check is under way, and its callbacks then report start and
		// the SN.
		assertTrue(check.check(200000, new CheckDeviceSn.CheckSnCallBack() {
			@Override
			public void checkStart() {
				results.add("start");
			}

			@Override
			public void checkFinished(String sn) {
				results.add(sn);
			}
		}));
		assertTrue(waitFor(() -> results.size() == 2, 25000));
		assertEquals("start", results.get(0));
		assertEquals("002240500321", results.get(1));
		check.close();
	}

	@Test
	public void headsetWithoutMicrophoneOrOutDoesNotConnect() throws Exception {
		// A headset without a microphone still counts as plugged in, but the audio service does
		// not start.
		plug(1, 0);
		assertTrue(audio.isHeadsetPlugin());
		assertFalse(controler.audioServiceIsRunning());
		plug(0, 0);
		assertFalse(audio.isHeadsetPlugin());
		// Plugging in and unplugging each post one check-out message, two in all.
		assertEquals(2, messages.stream().filter(m -> m.what == MSG.FOUND_DEVICE_MESSAGE_WHAT
				&& m.arg1 == MSG.FOUND_DEVICE_MESSAGE_TYPE_CHECK_OUT).count());
		// The half-second pause lets a late start show up before the test checks that the service
		// is still off.
		waitFor(() -> false, 500);
		assertFalse(controler.audioServiceIsRunning());
		assertTrue(message(MSG.SOCKET_MESSAGE_WHAT, MSG.SOCKET_MESSAGE_TYPE_CONNECTED) == null);
	}

	@Test
	public void silentDeviceFailsAfterAllPolarities() throws Exception {
		// a powered line that only idles: it syncs but never answers a command
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				// Each read returns 880 samples in pairs of -12000 and 12000 after a 20 ms pause,
				// so the line syncs but never answers a command.
				for (int i = 0; i < 880; i++) {
					buffer[offset + i] = (short) (i % 4 < 2 ? -12000 : 12000);
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return 880;
			}
		});
		long start = System.currentTimeMillis();
		plug(1, 1);
		assertTrue(waitFor(() -> message(MSG.SOCKET_MESSAGE_WHAT, MSG.SOCKET_MESSAGE_TYPE_CONNECT_FAILED) != null, 30000));
		// the link syncs (3 s), then five windows of 3 s: four polarity pairs and a last wait
		assertTrue(System.currentTimeMillis() - start >= 17000);
		assertTrue(message(MSG.SOCKET_MESSAGE_WHAT, MSG.SOCKET_MESSAGE_TYPE_CONNECTED) == null);
		assertFalse(controler.audioServiceIsRunning());
	}
}
