package com.valbedor.audio.protocol;

/**
 * Host-to-device packets: three bytes, command, data and checksum (low byte of their sum, 0xFF
 * sent as 0xFE, as in the device's packets). The speaker writes three bytes per block, so each
 * packet goes out in one block.
 */
public class ByteEncode {

	static final byte CMD_START_STOP = 1;
	static final byte CMD_INFO = 2;
	/** data 0..3 asks for one SN part, 4 for all four */
	static final byte CMD_READ_SN = 3;
	/** 4..7 write SN part 0..3 */
	static final byte CMD_VERSION = 8;
	/** data 0 open, 1 close, 2 read */
	static final byte CMD_FILTER = 9;

	public static byte[] getSentPackage(byte cmd, byte data) {
		byte cs = (byte) (cmd + data);
		if (cs == (byte) 0xff) {
			cs = (byte) 0xfe;
		}
		return new byte[] { cmd, data, cs };
	}

	/**
	 * Inverse of {@link ByteStreamDecoder#getSn(byte[])}: mode and year tens, year units and month,
	 * then num in two 7-bit parts.
	 */
	public static byte[] getSn(int mode, int year, int month, int num) {
		return new byte[] { (byte) ((mode & 0x0f) << 4 | (year / 10) & 0x0f),
				(byte) ((year % 10) << 4 | month & 0x0f), (byte) ((num >> 7) & 0x7f),
				(byte) (num & 0x7f) };
	}

	public static byte[] getAskSnCommand(int n) {
		return getSentPackage(CMD_READ_SN, (byte) n);
	}
}
