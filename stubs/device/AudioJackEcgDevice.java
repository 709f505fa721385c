package device;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the ECG device on the headset jack, which is not rebuilt. It hears what the phone
 * plays ({@link #hear}: 44.1 kHz stereo PCM16, little-endian) and answers through the microphone
 * ({@link #speak}: 44.1 kHz mono samples), both paced in real time like the sound hardware.
 *
 * It is powered by the tone on the right channel. On the left channel a level lasts 17 samples
 * and a positive sample is high; a bit is a two-level cell (1 = low, high; 0 = high, low), a byte
 * is a start 0, eight data bits from the lowest, a stop 1. Each speaker block brings one command:
 * command, data, checksum (low byte of their sum, 0xFF sent as 0xFE).
 *
 * It answers in packets 0xFF, b1, b2, checksum, each after 11 idle 1-cells, a level lasting two
 * samples and a high level being negative: every command gets a type-16 answer (b1 0x80), then
 * INFO (2) the device type (type 30), READ_SN (3, data 0..3 one part, 4 all) the SN parts (types
 * 18..21), version (8) its version (type 22), filter (9: 0 open, 1 close, 2 read) its state (type
 * 23); 4..7 write SN part 0..3; start/stop (1: data 1/0) switches the ECG stream, one sample per
 * packet at 200 Hz, with a battery report (type 17) every second.
 */
public class AudioJackEcgDevice {
	static final int RATE = 44100;
	static final int LEVEL_IN = 17;
	static final short LINE = 12000;

	/** mode 2, year 24, month 5, number 321: SN text 002240500321 */
	private final byte[] sn = { 0x22, 0x45, 0x02, 0x41 };
	private final int type = 1;
	/** reads "1.3": tens digit, then units digit */
	private final int version = 13;
	private volatile boolean filterOpen = false;
	private volatile boolean started = false;
	private volatile long poweredUntil = 0;

	private final ConcurrentLinkedQueue<byte[]> packets = new ConcurrentLinkedQueue<byte[]>();
	private short[] line = new short[0];
	private int linePos = 0;
	private long ecgCount = 0;
	private long ecgFrom = -1;
	private long spoken = 0;

	private final Clock heardClock = new Clock();
	private final Clock spokenClock = new Clock();

	public byte[] getSn() {
		return sn.clone();
	}

	public boolean isStarted() {
		return started;
	}

	/** Takes a speaker block. */
	public void hear(byte[] pcm) {
		int frames = pcm.length / 4;
		short min = Short.MAX_VALUE, max = Short.MIN_VALUE;
		boolean[] levels = new boolean[frames / LEVEL_IN];
		for (int f = 0; f < frames; f++) {
			short right = (short) (pcm[f * 4 + 2] & 0xff | pcm[f * 4 + 3] << 8);
			min = (short) Math.min(min, right);
			max = (short) Math.max(max, right);
			if (f % LEVEL_IN == LEVEL_IN / 2 && f / LEVEL_IN < levels.length) {
				levels[f / LEVEL_IN] = (short) (pcm[f * 4] & 0xff | pcm[f * 4 + 1] << 8) > 0;
			}
		}
		if (min < -10000 && max > 10000) {
			poweredUntil = System.currentTimeMillis() + 300;
			command(readBytes(levels));
		}
		heardClock.pace(frames);
	}

	/** Fills the microphone buffer; returns the number of samples given. */
	public int speak(short[] buffer, int offset, int size) {
		size = Math.min(size, 1024);
		boolean powered = System.currentTimeMillis() < poweredUntil;
		for (int i = 0; i < size; i++) {
			if (linePos >= line.length) {
				nextLine();
			}
			buffer[offset + i] = powered ? line[linePos++] : 0;
			spoken++;
		}
		spokenClock.pace(size);
		return size;
	}

	private void nextLine() {
		if (!started) {
			ecgFrom = -1;
		} else if (ecgFrom < 0) {
			ecgFrom = spoken;
			ecgCount = 0;
		}
		if (packets.isEmpty() && started && ecgCount * RATE < (spoken - ecgFrom) * 200) {
			int v = (int) (ecgCount % 400) - 200 + 2048;
			packets.add(packet(v >> 7 & 0x1f, v & 0x7f));
			if (ecgCount % 200 == 0) {
				packets.add(packet(0x88, 2));
			}
			ecgCount++;
		}
		byte[] p = packets.poll();
		int cells = p == null ? 1 : 11 + p.length * 10;
		line = new short[cells * 4];
		linePos = 0;
		int c = 0;
		while (c < (p == null ? 1 : 11)) {
			cell(c++, true);
		}
		for (int i = 0; p != null && i < p.length; i++) {
			cell(c++, false);
			for (int b = 0; b < 8; b++) {
				cell(c++, (p[i] >> b & 1) == 1);
			}
			cell(c++, true);
		}
	}

	/** A cell of two levels, two samples each; a high level is negative. */
	private void cell(int c, boolean one) {
		short first = one ? LINE : (short) -LINE;
		line[c * 4] = line[c * 4 + 1] = first;
		line[c * 4 + 2] = line[c * 4 + 3] = (short) -first;
	}

	/** The bytes of a block: after at least ten 1-cells, frames up to the next non-start cell. */
	static int[] readBytes(boolean[] lv) {
		int[] out = new int[3];
		int n = 0, ones = 0, i = 0;
		while (i + 1 < lv.length && n < out.length) {
			boolean one = !lv[i] && lv[i + 1];
			if (ones < 10 || (one && n == 0)) {
				ones = one ? ones + 1 : 0;
				i += one ? 2 : 1;
				continue;
			}
			if (one || !lv[i] || lv[i + 1] || i + 20 > lv.length || lv[i + 18] || !lv[i + 19]) {
				break;
			}
			int b = 0;
			for (int k = 0; k < 8; k++) {
				int at = i + 2 + 2 * k;
				if (lv[at] == lv[at + 1]) {
					return new int[0];
				}
				b |= (lv[at] ? 0 : 1) << k;
			}
			out[n++] = b;
			i += 20;
		}
		return n == out.length ? out : new int[0];
	}

	private void command(int[] b) {
		int cs = b.length == 3 ? b[0] + b[1] & 0xff : -1;
		if (cs < 0 || b[2] != (cs == 0xff ? 0xfe : cs)) {
			return;
		}
		int cmd = b[0], data = b[1];
		packets.add(packet(0x80 | cmd >> 7 & 3, cmd & 0x7f));
		switch (cmd) {
		case 1:
			started = data == 1;
			break;
		case 2:
			packets.add(packet(0xf0 | type >> 7 & 3, type & 0x7f));
			break;
		case 3:
			for (int part = 0; part < 4; part++) {
				if (data == part || data == 4) {
					packets.add(packet(0x90 + part * 8, sn[part] & (part < 2 ? 0xff : 0x7f)));
				}
			}
			break;
		case 4:
		case 5:
		case 6:
		case 7:
			sn[cmd - 4] = (byte) data;
			break;
		case 8:
			packets.add(packet(0xb0, version));
			break;
		case 9:
			if (data < 2) {
				filterOpen = data == 0;
			} else {
				packets.add(packet(0xb8, filterOpen ? 0 : 1));
			}
			break;
		default:
			break;
		}
	}

	private static byte[] packet(int b1, int b2) {
		int cs = (b1 + b2) & 0xff;
		return new byte[] { (byte) 0xff, (byte) b1, (byte) b2, (byte) (cs == 0xff ? 0xfe : cs) };
	}

	/** Sleeps so that the samples passed never run ahead of the wall clock. */
	static class Clock {
		long start = 0;
		long samples = 0;

		void pace(int n) {
			long now = System.currentTimeMillis();
			if (start == 0 || now - (start + samples * 1000 / RATE) > 200) {
				start = now;
				samples = 0;
			}
			samples += n;
			long wait = start + samples * 1000 / RATE - now;
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}
}
