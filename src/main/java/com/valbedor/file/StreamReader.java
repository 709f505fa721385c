/*
 * Gives one DataInput view over either a read-only RandomAccessFile or a DataInputStream wrapped
 * around an InputStream or byte array. Each constructor records the total length once and points
 * di at the chosen reader, so every typed read is passed to it. isFile decides how getPointer and
 * seek work: the file path asks the RandomAccessFile directly, while the stream path works out the
 * position from how many bytes remain. available and read build on getPointer, and close releases
 * whichever reader is held and clears all state.
 */
package com.valbedor.file;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * @功能描述 : 包装数据流
 */
public class StreamReader implements DataInput, Closeable {

	public StreamReader(File file) throws IOException {
		isFile = true;
		mFile = file;
		mFileReader = new RandomAccessFile(mFile, "r");
		di = mFileReader;
		length = mFileReader.length();
		isOpened = true;
	}

	public StreamReader(String filename) throws IOException {
		this(new File(filename));
	}

	public StreamReader(InputStream stream) throws IOException {
		isFile = false;
		mStreamReader = new DataInputStream(stream);
		// length is fixed here from available() at construction, and later stream positions are
		// derived as length minus what is still available, so for a byte array it equals the array
		// size.
		length = mStreamReader.available();
		di = mStreamReader;
		isOpened = true;
	}

	public StreamReader(byte[] buf) throws IOException {
		this(new ByteArrayInputStream(buf));
	}

	/**
	 * 获取指针位置
	 */
	public long getPointer() throws IOException {
		if (isFile) {
			if (mFileReader != null)
				return mFileReader.getFilePointer();
		} else {
			if (mStreamReader != null) {
				// Example: a 100-byte array with 70 bytes still available gives position 30.
				return length - mStreamReader.available();
			}
		}
		return -1L;
	}

	/**
	 * 返回流数据长度
	 *
	 * @return
	 */
	public long getLength() {
		return length;
	}

	/**
	 * 设置读取指针到指定位置
	 *
	 * @param pos
	 *            指针位置
	 */
	public void seek(long pos) throws IOException {
		if (isFile) {
			if (mFileReader != null)
				mFileReader.seek(pos);
		} else {
			if (mStreamReader != null) {
				// reset returns to the wrapped stream's mark, which for a ByteArrayInputStream
				// with no mark set is its start, so pos is taken as an absolute offset skipped
				// forward from there.
				mStreamReader.reset();
				mStreamReader.skip(pos);
			}
		}
	}

	boolean isFile = false;
	File mFile;
	RandomAccessFile mFileReader;
	/**
	 * Target of every DataInput method below; each constructor sets it and close clears it.
	 */
	DataInput di;
	boolean isOpened = false;

	/**
	 * 从当前位置开始读取数据，直到把一个缓冲区buf填满
	 *
	 * @param buf
	 *            数据缓冲区
	 * @return 数据缓冲区的有效字节数
	 */
	public int read(byte[] buf) throws IOException {
		if (buf == null) {
			return 0;
		}
		int buflen = buf.length;
		int available = available();
		// When fewer bytes remain than buf holds, only the remaining ones are read into a
		// temporary array and copied to the front of buf; e.g. 10 left and a 16-byte buf returns
		// 10 and leaves buf[10..15] unchanged, and with nothing left it returns 0.
		if (available >= buflen) {
			readFully(buf);
			return buflen;
		} else {
			byte[] b = new byte[available];
			readFully(b);
			System.arraycopy(b, 0, buf, 0, available);
			return available;
		}

	}

	/**
	 * 获取文件可读取数据长度
	 *
	 * @return 可读取数据长度
	 */
	public int available() throws IOException {
		// Remaining bytes as total length minus current position, narrowed to int.
		return (int) (length - getPointer());
	}

	long length;

	/**
	 * 填满buf缓冲区的数据
	 *
	 * @param buf
	 *            数据缓冲区
	 */
	@Override
	public void readFully(byte[] buf) throws IOException {
		di.readFully(buf);
	}

	/**
	 * 读取长度为len的数据到buf缓冲区的offset偏移位置
	 *
	 * @param buf
	 *            数据缓冲区
	 * @param off
	 *            缓冲区偏移位置
	 * @param len
	 *            数据长度
	 */
	@Override
	public void readFully(byte[] buf, int off, int len) throws IOException {
		di.readFully(buf, off, len);
	}

	/**
	 * 跳跃流长度
	 *
	 * @param n
	 *            要跳跃的长度
	 * @return 实际跳跃的长度
	 */
	@Override
	public int skipBytes(int n) throws IOException {
		return di.skipBytes(n);
	}

	/**
	 * 从数据流中读取布尔值
	 */
	@Override
	public boolean readBoolean() throws IOException {
		return di.readBoolean();
	}

	/**
	 * 从流中读取一个有符号字节
	 */
	@Override
	public byte readByte() throws IOException {
		return di.readByte();
	}

	/**
	 * 从流中读取一个无符号字节
	 */
	@Override
	public int readUnsignedByte() throws IOException {
		return di.readUnsignedByte();
	}

	/**
	 * 从流中读取一个有符号短整型值
	 */
	@Override
	public short readShort() throws IOException {
		return di.readShort();
	}

	/**
	 * 从流中读取一个无符号短整型值
	 */
	@Override
	public int readUnsignedShort() throws IOException {
		return di.readUnsignedShort();
	}

	/**
	 * 从流中读取一个字符
	 */
	@Override
	public char readChar() throws IOException {

		return di.readChar();
	}

	/**
	 * 从流中读取一个有符号整型值
	 */
	@Override
	public int readInt() throws IOException {
		return di.readInt();
	}

	/**
	 * 从流中读取一个Long型值
	 */
	@Override
	public long readLong() throws IOException {
		return di.readLong();

	}

	/**
	 * 从流中读取一个Single型值
	 */
	@Override
	public float readFloat() throws IOException {
		return di.readFloat();
	}

	/**
	 * 从流中读取一个Double型值
	 */
	@Override
	public double readDouble() throws IOException {
		return di.readDouble();
	}

	/**
	 * 从流中读取一行信息
	 */
	@Override
	public String readLine() throws IOException {
		return di.readLine();
	}

	/**
	 * 从流中读取一个UTF编码的字符串
	 */
	@Override
	public String readUTF() throws IOException {
		return di.readUTF();
	}

	/**
	 * 关闭数据流
	 */
	@Override
	public void close() throws IOException {
		closeStream();
	}

	DataInputStream mStreamReader;

	private void closeStream() throws IOException {

		if (mFileReader != null) {
			mFileReader.close();
		}
		if (mStreamReader != null) {
			mStreamReader.close();
		}
		isFile = false;
		isOpened = false;
		mFileReader = null;
		mFile = null;
		di = null;
		// After close, getLength reports 0 and getPointer returns -1, since neither reader is
		// held.
		length = 0L;
		mStreamReader = null;
	}


}
