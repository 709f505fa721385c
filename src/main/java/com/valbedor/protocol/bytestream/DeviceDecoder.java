/*
 * Turns one raw device package into short values by switching on its type byte, which sits right
 * after the length byte. ECG types also report electrode lead-off to the callback when one is set.
 * A null result means the package was rejected, so callers must check for it before using the
 * values.
 */
package com.valbedor.protocol.bytestream;

import com.valbedor.protocol.connect.PackageDecode;

/**
 * Decodes one device package by its type with the ByteStreamDecoder helpers, which check the
 * length and the checksum. Types without a fixed layout (version, device info, coefficients,
 * flash ids and the rest) give one value per payload byte.
 */
public class DeviceDecoder implements PackageDecode {

	/**
	 * Optional; while it is unset, ECG packages are still decoded but lead-off goes unreported.
	 */
	private EcgSignalCallback mEcgSignalCallback;

	public void setEcgSignalCallback(EcgSignalCallback callback) {
		this.mEcgSignalCallback = callback;
	}

	@Override
	public short[] decode(byte[] buf, int lenIndex) {
		// As in Command's frames, the length counts the type byte, payload and checksum, so the
		// payload is len - 2 bytes; the mask keeps lengths above 127 positive.
		int len = buf[lenIndex] & 0xFF;
		switch (buf[lenIndex + 1]) {
		case ByteStreamDecoder.ECG_1:
			return ecg(buf, lenIndex, 1);
		case ByteStreamDecoder.ECG_3:
			return ecg(buf, lenIndex, 3);
		case ByteStreamDecoder.ECG_8:
			return ecg(buf, lenIndex, 8);
		case ByteStreamDecoder.ECG_4:
			return ecg(buf, lenIndex, 4);
		// one channel, one or more samples
		case ByteStreamDecoder.ECG_1_LONG:
		case ByteStreamDecoder.ECG_1_8:
			// Each sample takes two payload bytes, so the count comes from the length: a length
			// byte of 10 leaves 8 payload bytes and gives 4 samples.
			return ecg(buf, lenIndex, (len - 2) / 2);
		case ByteStreamDecoder.BAT_TEMP:
			return ByteStreamDecoder.batTemp(buf, lenIndex);
		case ByteStreamDecoder.BAT_ACC:
			return batAcc(buf, lenIndex);
		case ByteStreamDecoder.BAT_TEMP_ACC:
			return ByteStreamDecoder.batTempAcc(buf, lenIndex);
		case ByteStreamDecoder.ACC:
			return ByteStreamDecoder.acc(buf, lenIndex);
		case ByteStreamDecoder.TIMER:
		// The periodic timer package and the answer to the read-time command are decoded alike.
		case Command.ID_READ_DEVICE_TIME:
			return ByteStreamDecoder.getTime(buf, lenIndex);
		case ByteStreamDecoder.DEVICE_TOUCH_MARK_EVENT:
			return ByteStreamDecoder.getMark(buf, lenIndex);
		case ByteStreamDecoder.RECORD_ID:
			return ByteStreamDecoder.getRecordIdData(buf, lenIndex);
		case ByteStreamDecoder.BAT:
		case ByteStreamDecoder.STREAM_MSG:
		case Command.ID_CLEAR_DEVICE_FLASH:
		case Command.ID_0_5HZ_FILTER:
		case 31: // command answer
			return ByteStreamDecoder.getData(buf, lenIndex);
		default:
			if (!ByteStreamDecoder.checkSum(buf, lenIndex)) {
				return null;
			}
			// Fallback for types without a fixed layout: a length of 5 gives 3 values, each one
			// payload byte read unsigned as 0 to 255.
			short[] values = new short[len - 2];
			for (int i = 0; i < values.length; i++) {
				values[i] = (short) (buf[lenIndex + 2 + i] & 0xFF);
			}
			return values;
		}
	}

	/**
	 * channel is handed to the ecg helper as its count: the channel number for the fixed types,
	 * the sample count for the one-channel types.
	 */
	private short[] ecg(byte[] buf, int lenIndex, int channel) {
		short[] data = ByteStreamDecoder.ecg(buf, lenIndex, channel);
		// Lead-off is checked only for packages that decoded, so a rejected package never changes
		// the reported lead-off state.
		if (data != null && mEcgSignalCallback != null) {
			mEcgSignalCallback.leadOff(ByteStreamDecoder.checkLeadOff(buf, lenIndex, channel));
		}
		return data;
	}

	/**
	 * Battery, then x, y, z (length 9).
	 */
	private static short[] batAcc(byte[] buf, int lenIndex) {
		// A length of 9 is the type byte, 7 payload bytes and the checksum.
		if (!ByteStreamDecoder.checkPackageLens(buf, lenIndex, 9)
				|| !ByteStreamDecoder.checkSum(buf, lenIndex)) {
			return null;
		}
		// t is the first payload byte: the battery at t, then x, y and z as byte pairs at t+1, t+3
		// and t+5, each pair rebuilt into one value.
		int t = lenIndex + 2;
		short[] data = new short[4];
		data[0] = buf[t];
		for (int i = 0; i < 3; i++) {
			data[i + 1] = (short) ByteStreamDecoder.rebuildAccelerate(buf[t + 1 + i * 2], buf[t + 2 + i * 2]);
		}
		return data;
	}
}
