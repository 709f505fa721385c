/*
 * Gives one DataOutput over either a read-write RandomAccessFile or an in-memory byte buffer,
 * chosen by which openStream is called. Each write method forwards to output and does nothing
 * while no openStream call has set it. toByteArray reads back the buffer filled through the
 * no-argument form, and close closes whichever outputs exist.
 */
package com.valbedor.file;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * @功能描述: 容器流写入操作功能
 */
public class StreamWriter implements DataOutput, Closeable {


	/**
	 * Codes for the kind of output that is open; type starts as empty and each openStream
	 * overwrites it.
	 */
	static final int STREAM_TYPE_EMPTY = -1;
	static final int STREAM_TYPE_FILE = 1;
	static final int STREAM_TYPE_STREAM = 2;

	private RandomAccessFile fileOutput;
	private DataOutputStream streamOutput;
	private ByteArrayOutputStream byteOutput;
	private DataOutput output;
	private int type = STREAM_TYPE_EMPTY;


	public void openStream(String path) throws FileNotFoundException {
		File file = new File(path);
		// "rw" mode creates the file if it is absent, and writes start at offset 0 over any
		// existing content.
		fileOutput = new RandomAccessFile(file, "rw");
		output = fileOutput;
		type = STREAM_TYPE_FILE;
	}

	/**
	 * The bytes collect in an in-memory ByteArrayOutputStream, which toByteArray() gives back.
	 */
	public void openStream() {
		byteOutput = new ByteArrayOutputStream();
		streamOutput =
				new DataOutputStream(byteOutput);
		output = streamOutput;
		type = STREAM_TYPE_STREAM;
	}

	/**
	 * The bytes written since openStream().
	 */
	public byte[] toByteArray() {
		// byteOutput exists only after the no-argument openStream; the array holds everything
		// written through streamOutput, which writes straight into it.
		return byteOutput.toByteArray();
	}

	/**
	 * Closes both outputs when present but leaves output and type as they were.
	 */
	@Override
	public void close() throws IOException {
		if (streamOutput != null) {
			streamOutput.close();
		}

		if (fileOutput != null) {
			fileOutput.close();
		}
	}

	@Override
	public void write(int b) throws IOException {
		// Guard shared by every write method: before any openStream, calls are dropped without
		// error.
		if (output != null) {
			output.write(b);
		}

	}

	@Override
	public void write(byte[] buf) throws IOException {
		if (output != null) {
			output.write(buf);
		}
	}

	@Override
	public void write(byte[] buf, int off, int len) throws IOException {
		if (output != null) {
			output.write(buf, off, len);
		}
	}

	@Override
	public void writeBoolean(boolean value) throws IOException {
		if (output != null) {
			output.writeBoolean(value);
		}

	}

	@Override
	public void writeByte(int value) throws IOException {
		if (output != null) {
			output.writeByte(value);
		}

	}

	@Override
	public void writeShort(int value) throws IOException {
		if (output != null) {
			output.writeShort(value);
		}

	}

	@Override
	public void writeChar(int value) throws IOException {
		if (output != null) {
			output.writeChar(value);
		}

	}

	@Override
	public void writeInt(int value) throws IOException {
		if (output != null) {
			output.writeInt(value);
		}

	}

	@Override
	public void writeLong(long value) throws IOException {
		if (output != null) {
			output.writeLong(value);
		}

	}

	@Override
	public void writeFloat(float value) throws IOException {
		if (output != null) {
			output.writeFloat(value);
		}

	}

	@Override
	public void writeDouble(double value) throws IOException {
		if (output != null) {
			output.writeDouble(value);
		}

	}

	@Override
	public void writeBytes(String value) throws IOException {
		if (output != null) {
			output.writeBytes(value);
		}

	}

	@Override
	public void writeChars(String value) throws IOException {
		if (output != null) {
			output.writeChars(value);
		}

	}

	@Override
	public void writeUTF(String value) throws IOException {
		if (output != null) {
			output.writeUTF(value);
		}

	}
}
