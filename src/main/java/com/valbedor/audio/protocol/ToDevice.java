package com.valbedor.audio.protocol;

/**
 * Commands to the audio-jack device; each is answered by a type-16 package.
 */
public interface ToDevice {
	byte[] START = ByteEncode.getSentPackage(ByteEncode.CMD_START_STOP, (byte) 1);
	byte[] STOP = ByteEncode.getSentPackage(ByteEncode.CMD_START_STOP, (byte) 0);
	/** answered also by a type-30 package */
	byte[] INFO = ByteEncode.getSentPackage(ByteEncode.CMD_INFO, (byte) 0);
	/** answered also by the SN packages 18..21 */
	byte[] READ_SN = ByteEncode.getAskSnCommand(4);
	/** answered also by a type-22 package */
	byte[] READ_VERSION = ByteEncode.getSentPackage(ByteEncode.CMD_VERSION, (byte) 0);
	/** answered also by a type-23 package */
	byte[] READ_FILTER_STATE = ByteEncode.getSentPackage(ByteEncode.CMD_FILTER, (byte) 2);
	byte[] SET_FILTER_STATE_OPEN = ByteEncode.getSentPackage(ByteEncode.CMD_FILTER, (byte) 0);
	byte[] SET_FILTER_STATE_CLOSE = ByteEncode.getSentPackage(ByteEncode.CMD_FILTER, (byte) 1);

	boolean start();

	boolean stop();
}
