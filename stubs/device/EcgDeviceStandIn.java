package device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for the ECG device that the Bluetooth and USB-serial links reach (the device is not
 * rebuilt). It reads the host's command frames from one stream and writes its packages to another,
 * both framed as com.valbedor.protocol.bytestream.Command frames them: 0xFF, length L, id, L - 2
 * payload bytes of 7 bits, and the low byte of the sum of L, id and payload (0xFF sent as 0xFE).
 * <p>
 * Each command gets an answer package (type 31: 0 accepted, 1 refused), after the package that a
 * reading command asks for. It keeps the name, SN, clock, 0.5 Hz filter and flash that commands
 * set. While started it streams a generated one-lead ECG (200 Hz, 75 beats a minute, R wave
 * 1 mV at gain 200) with battery and a still accelerometer (50 Hz), and keeps each run in its
 * flash as one record.
 */
public class EcgDeviceStandIn implements Runnable {

	public static final String VERSION = "V1.3";
	static final int RATE = 200;
	static final int ACC_EVERY = RATE / 50;
	static final int BEAT = RATE * 60 / 75;
	/** one lead, 200 Hz, gain 200, 8 MB flash with acc at 50 Hz, single board, acc direction 0 */
	static final byte[] INFO = {0, 2, 0, 0, 0, 0};
	static final int FLASH_BYTES = 8 << 20;
	static final int ANSWER = 31;
	static final int STREAM_MSG = 10;

	private volatile String name;
	private volatile String sn;
	private long clockOffsetMs = 0;
	private volatile boolean filterOpen = true;
	private final List<ByteArrayOutputStream> flash = new ArrayList<ByteArrayOutputStream>();
	private int flashUsed = 0;
	private int firstRecordId = 1;
	private ByteArrayOutputStream record;
	private volatile boolean started = false;
	private long startMs;
	private int sample;

	private InputStream in;
	private OutputStream out;
	private Thread thread;
	private volatile boolean running;
	private final byte[] frames = new byte[1024];
	private int framesLen = 0;

	/** @param sn 12 characters, or null for a device that has none yet */
	public EcgDeviceStandIn(String name, String sn) {
		this.name = name;
		this.sn = sn;
	}

	public String getName() {
		return name;
	}

	public String getSn() {
		return sn;
	}

	public boolean isStarted() {
		return started;
	}

	/** Switches the device on at the end of a link: commands come from fromHost, packages go to toHost. */
	public synchronized void attach(InputStream fromHost, OutputStream toHost) {
		detach();
		in = fromHost;
		out = toHost;
		framesLen = 0;
		running = true;
		thread = new Thread(this, "EcgDeviceStandIn");
		thread.start();
	}

	/** Switches the device off: it stops, and the link's stream to the host ends. */
	public synchronized void detach() {
		if (thread == null) {
			return;
		}
		running = false;
		try {
			thread.join();
			out.close();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			// already closed
		}
		thread = null;
		started = false;
	}

	@Override
	public void run() {
		byte[] buf = new byte[256];
		try {
			while (running) {
				int n = in.available();
				if (n > 0) {
					receive(buf, in.read(buf, 0, Math.min(n, buf.length)));
				}
				if (started) {
					stream();
				}
				out.flush();
				Thread.sleep(2);
			}
		} catch (IOException e) {
			running = false;
		} catch (InterruptedException e) {
			running = false;
		}
	}

	private void receive(byte[] buf, int n) throws IOException {
		for (int i = 0; i < n; i++) {
			if (framesLen == frames.length) {
				framesLen = 0;
			}
			frames[framesLen++] = buf[i];
		}
		int start = 0;
		while (true) {
			while (start < framesLen && frames[start] != (byte) 0xFF) {
				start++;
			}
			if (framesLen - start < 2) {
				break;
			}
			int len = frames[start + 1] & 0xFF;
			if (len < 2 || len == 0xFF) {
				start++;
				continue;
			}
			if (framesLen - start < len + 2) {
				break;
			}
			int sum = 0;
			for (int i = start + 1; i <= start + len; i++) {
				sum += frames[i] & 0xFF;
			}
			sum &= 0xFF;
			if ((sum == 0xFF ? 0xFE : sum) != (frames[start + len + 1] & 0xFF)) {
				start++;
				continue;
			}
			byte[] payload = new byte[len - 2];
			System.arraycopy(frames, start + 3, payload, 0, payload.length);
			command(frames[start + 2], payload);
			start += len + 2;
		}
		System.arraycopy(frames, start, frames, 0, framesLen - start);
		framesLen -= start;
	}

	private void command(int id, byte[] p) throws IOException {
		boolean ok = true;
		switch (id) {
		case 16: // start (1) / stop (0)
			ok = p.length == 1 && (p[0] == 0 || p[0] == 1);
			if (ok && (p[0] == 1) != started) {
				if (p[0] == 1) {
					record = new ByteArrayOutputStream();
					flash.add(record);
					startMs = System.currentTimeMillis();
					sample = 0;
				}
				started = p[0] == 1;
			}
			break;
		case 17: // name: 1 to 16 letters and digits
			ok = p.length >= 1 && p.length <= 16;
			for (byte b : p) {
				ok &= (b >= '0' && b <= '9') || (b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z');
			}
			if (ok) {
				name = new String(p, "US-ASCII");
			}
			break;
		case 18: // version, one character a byte
			send(18, VERSION.getBytes("US-ASCII"));
			break;
		case 19:
			send(19, INFO);
			break;
		case 20: // all the flash's records
			sendFlash(firstRecordId, firstRecordId + flash.size() - 1);
			break;
		case 21: // used flash in KB, one byte
			send(21, (byte) Math.min(127, (flashUsed + 1023) / 1024));
			break;
		case 22:
			ok = p.length == 6;
			if (ok) {
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(2000 + p[0], p[1] - 1, p[2], p[3], p[4], p[5]);
				clockOffsetMs = c.getTimeInMillis() - System.currentTimeMillis();
			}
			break;
		case 23: {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis() + clockOffsetMs);
			send(23, (byte) (c.get(Calendar.YEAR) % 100), (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
					(byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND));
			break;
		}
		case 24:
			if (!started) {
				firstRecordId += flash.size();
				flash.clear();
				flashUsed = 0;
			}
			send(24, (byte) (started ? 1 : 0));
			break;
		case 25: // flag, 22 bytes, then the 12 SN characters
			ok = p.length == 35;
			if (ok) {
				sn = new String(p, 23, 12, "US-ASCII");
			}
			break;
		case 26: { // 20 temperature coefficients, then the SN if there is one
			byte[] c = new byte[sn == null ? 20 : 32];
			if (sn != null) {
				System.arraycopy(sn.getBytes("US-ASCII"), 0, c, 20, 12);
			}
			send(25, c);
			break;
		}
		case 27:
			if (flash.isEmpty()) {
				send(STREAM_MSG, (byte) 5);
			} else {
				send(27, ids(firstRecordId, firstRecordId + flash.size() - 1));
			}
			break;
		case 28:
			ok = p.length == 6;
			if (ok) {
				sendFlash(id(p, 0), id(p, 3));
			}
			break;
		case 29: // 0.5 Hz filter: 0 open, 1 close, 2 get (0 = open)
			ok = p.length == 1 && p[0] >= 0 && p[0] <= 2;
			if (ok && p[0] == 2) {
				send(29, (byte) (filterOpen ? 0 : 1));
			} else if (ok) {
				filterOpen = p[0] == 0;
			}
			break;
		default:
			ok = false;
		}
		send(ANSWER, (byte) (ok ? 0 : 1));
	}

	private static int id(byte[] p, int at) {
		return (p[at] & 0x7F) << 14 | (p[at + 1] & 0x7F) << 7 | (p[at + 2] & 0x7F);
	}

	private static byte[] ids(int a, int b) {
		return new byte[] {(byte) (a >> 14 & 0x7F), (byte) (a >> 7 & 0x7F), (byte) (a & 0x7F),
				(byte) (b >> 14 & 0x7F), (byte) (b >> 7 & 0x7F), (byte) (b & 0x7F)};
	}

	/** The records a to b as they were streamed, then "flash end"; "no flash data" when there are none. */
	private void sendFlash(int a, int b) throws IOException {
		boolean any = false;
		for (int i = Math.max(a, firstRecordId); i <= b && i - firstRecordId < flash.size(); i++) {
			out.write(flash.get(i - firstRecordId).toByteArray());
			any = true;
		}
		send(STREAM_MSG, (byte) (any ? 0 : 5));
	}

	/** The samples due since start: ECG frames, and battery with acceleration every ACC_EVERY samples. */
	private void stream() throws IOException {
		long due = (System.currentTimeMillis() - startMs) * RATE / 1000;
		for (; sample < due; sample++) {
			int code = ecg(sample) + 2048;
			keep(send(0, (byte) (code >> 7 & 0x1F), (byte) (code & 0x7F)));
			if (sample % ACC_EVERY == 0) {
				int z = 256; // 1 g at 0.0039 g a unit
				keep(send(5, (byte) 3, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) (z >> 7 & 7), (byte) (z & 0x7F)));
			}
		}
	}

	private void keep(byte[] frame) {
		if (flashUsed + frame.length <= FLASH_BYTES) {
			record.write(frame, 0, frame.length);
			flashUsed += frame.length;
		}
	}

	/** A beat: the R wave (1 mV, 40 ms) at its start, the T wave (0.3 mV) 200 to 400 ms after. */
	static int ecg(int i) {
		int t = i % BEAT;
		if (t < 8) {
			return 200 - 50 * Math.abs(t - 4);
		}
		if (t >= 40 && t < 80) {
			return (int) (60 * Math.sin(Math.PI * (t - 40) / 40));
		}
		return 0;
	}

	private byte[] send(int type, byte... payload) throws IOException {
		byte[] f = new byte[payload.length + 4];
		f[0] = (byte) 0xFF;
		f[1] = (byte) (payload.length + 2);
		f[2] = (byte) type;
		System.arraycopy(payload, 0, f, 3, payload.length);
		int sum = 0;
		for (int i = 1; i < f.length - 1; i++) {
			sum += f[i] & 0xFF;
		}
		sum &= 0xFF;
		f[f.length - 1] = (byte) (sum == 0xFF ? 0xFE : sum);
		out.write(f);
		return f;
	}
}
