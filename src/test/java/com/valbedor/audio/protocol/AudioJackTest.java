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

import org.robolectric.RuntimeEnvironment;

import com.valbedor.audio.io.AudioSet;

import device.AudioJackEcgDevice;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * D4: the audio-jack device through AudioServiceControler, with the device stand-in on the
 * speaker (what AudioTrack plays) and the microphone (what AudioRecord reads).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioJackTest.Speaker.class)
public class AudioJackTest {

	/** Robolectric reports only byte writes to its listeners; the app writes shorts. */
	@Implements(AudioTrack.class)
	public static class Speaker extends ShadowAudioTrack {
		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			ByteBuffer bytes = ByteBuffer.allocate(size * 2).order(ByteOrder.LITTLE_ENDIAN);
			bytes.asShortBuffer().put(data, offset, size);
			return native_write_byte(bytes.array(), 0, size * 2, format, blocking) / 2;
		}
	}

	final Context context = RuntimeEnvironment.getApplication();
	final AudioJackEcgDevice device = new AudioJackEcgDevice();
	final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, pcm, format) -> device.hear(pcm);
	final List<Message> messages = new CopyOnWriteArrayList<>();
	final List<short[]> ecg = new CopyOnWriteArrayList<>();
	final List<String> reports = new CopyOnWriteArrayList<>();
	final ExecutorService worker = Executors.newSingleThreadExecutor();
	AudioServiceControler controler;

	@Before
	public void setUp() {
		ShadowAudioTrack.addAudioDataListener(speaker);
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				return device.speak(buffer, offset, size);
			}
		});
		controler = AudioServiceControler.getInstence(context);
		controler.setmHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(Message.obtain(msg));
			}
		});
		controler.setmFromDevice(new FromDevice() {
			public void addEcgPackage(short[] ad16s) {
				ecg.add(ad16s);
			}

			public void addBattery(int state) {
				reports.add("battery " + state);
			}

			public void add0_5hzFilter(boolean open) {
				reports.add("filter " + open);
			}

			public void addVersion(String version) {
				reports.add("version " + version);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		controler.close();
		worker.shutdownNow();
		ShadowAudioTrack.removeAudioDataListener(speaker);
		Field shared = AudioServiceControler.class.getDeclaredField("shareAudioServiceControler");
		shared.setAccessible(true);
		shared.set(null, null);
		Thread.sleep(200);
	}

	void plug(int state, int microphone) {
		context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
				.putExtra("state", state).putExtra("microphone", microphone));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper (the app's handlers and writes) until the condition holds. */
	boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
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
		Future<T> result = worker.submit(command);
		assertTrue(waitFor(result::isDone, 20000));
		return result.get();
	}

	Message message(int what, int arg1) {
		for (Message m : messages) {
			if (m.what == what && m.arg1 == arg1) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void connectsReadsStreamsAndWritesSn() throws Exception {
		plug(1, 1);
		assertTrue(controler.isHeadsetPlugIn());
		assertTrue(waitFor(() -> message(MSG.SOCKET_MESSAGE_WHAT, MSG.SOCKET_MESSAGE_TYPE_CONNECTED) != null, 25000));
		AudioSet polarity = (AudioSet) message(MSG.SOCKET_MESSAGE_WHAT, MSG.SOCKET_MESSAGE_TYPE_CONNECTED).obj;
		assertTrue(polarity.outhigh);
		assertFalse(polarity.inputhigh);
		// connecting reads the device info by itself
		assertTrue(waitFor(() -> message(MSG.INIT_MESSAGE_WHAT, MSG.INIT_MESSAGE_TYPE_OK) != null, 15000));
		assertEquals(1, controler.getDeviceInfoType());
		assertEquals("002240500321", controler.getDeviceInfoSn());

		assertTrue(call(controler::CommandGetVersion));
		assertTrue(call(controler::CommandSet0_5FilterOpen));
		assertTrue(call(controler::CommandGet0_5FilterState));
		assertTrue(reports.contains("version 1.3"));
		assertTrue(reports.contains("filter true"));

		assertTrue(call(controler::start));
		assertTrue(waitFor(() -> ecg.size() >= 200, 5000));
		assertTrue(call(controler::stop));
		assertFalse(device.isStarted());
		waitFor(() -> false, 300);
		int stopped = ecg.size();
		waitFor(() -> false, 500);
		assertEquals(stopped, ecg.size());
		int ramp = 0;
		for (int i = 1; i < ecg.size(); i++) {
			assertEquals(1, ecg.get(i).length);
			int step = ecg.get(i)[0] - ecg.get(i - 1)[0];
			ramp += step == 1 || step == -399 ? 1 : 0;
		}
		assertTrue("samples in order: " + ramp + " of " + ecg.size(), ramp > ecg.size() * 9 / 10);
		assertTrue(reports.contains("battery 2"));

		assertTrue(call(() -> controler.setSn(2, 25, 11, 777)));
		assertArrayEquals(new byte[] { 0x22, 0x5B, 6, 9 }, device.getSn());
		assertTrue(call(controler::getDeviceInfo));
		assertEquals("002251100777", controler.getDeviceInfoSn());
	}

	@Test
	public void headsetWithoutMicrophoneOrOutDoesNotConnect() throws Exception {
		plug(1, 0);
		assertTrue(controler.isHeadsetPlugIn());
		plug(0, 0);
		assertFalse(controler.isHeadsetPlugIn());
		assertEquals(2, messages.stream().filter(m -> m.what == MSG.FOUND_DEVICE_MESSAGE_WHAT
				&& m.arg1 == MSG.FOUND_DEVICE_MESSAGE_TYPE_CHECK_OUT).count());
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
