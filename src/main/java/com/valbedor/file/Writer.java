/*
 * Writes a file through a RandomAccessFile with an in-memory staging buffer. open needs mFile set
 * first, by createfile or open(File). appendbytes, appendbyte, appendInt and appendShort only add
 * to the buffer, and flush hands the buffered bytes to the optional listener and then writes them
 * to the file at its current pointer. writeInt and writeShort bypass the buffer and write to the
 * file at once, so the caller must order seek, flush and direct writes. close flushes before
 * releasing everything.
 */
package com.valbedor.file;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * @功能描述: 文件操作
 */
public class Writer {

	String tag = "Writer";

	public void setTag(String tag) {
		this.tag = tag;
	}

	File mFile;

	public String getFullName() {
		return mFile.getAbsolutePath();
	}

	boolean createfile(String file) throws IOException {
		mFile = new File(file);

		// Returns false when the file already exists; mFile is set either way, so open() can
		// follow.
		if (mFile.createNewFile()) {
			return true;
		}

		return false;
	}

	synchronized void open(File file) throws FileNotFoundException {
		mFile = file;
		open();
	}

	ByteArrayOutputStream buffer;

	RandomAccessFile mFileWriter;
	DataOutputStream dos;

	synchronized void open() throws FileNotFoundException {

		// Repeated calls do nothing more: a new file handle and buffer are made only when not
		// already open.
		if (!isOpen()) {
			mFileWriter = new RandomAccessFile(mFile, "rw");
			// This is only the starting capacity; the buffer grows past 8192 if more is appended
			// before a flush.
			int len = 8192;
			buffer = new ByteArrayOutputStream(len);
			dos = new DataOutputStream(buffer);
		}
	}

	synchronized boolean isOpen() {
		if (mFileWriter != null && buffer != null) {
			return true;
		}
		return false;
	}

	synchronized void close() throws IOException {
		if (!isOpen()) {
			return;
		}

		flush();
		mFileWriter.close();
		mFileWriter = null;
		dos.close();
		dos = null;
		buffer.close();
		buffer = null;
	}

	public void appendbytes(byte[] flag) throws IOException {
		if (flag == null) {
			return;
		}
		this.appendbytes(flag, flag.length);
	}

	public void appendbytes(byte[] flag, int length) throws IOException {
		if (isOpen()) {
			synchronized (buffer) {
				dos.write(flag, 0, length);
			}
		}
	}

	public void appendInt(int v) throws IOException {
		// Needs the writer to be open, since dos is null before open and after close.
		dos.writeInt(v);
	}

	public void appendShort(int v) throws IOException {
		dos.writeShort(v);
	}

	public void appendbyte(byte type) throws IOException {
		if (isOpen()) {
			synchronized (buffer) {
				dos.write(type);
			}
		}
	}

	public void seek(long offset) throws IOException {
		if (isOpen()) {
			synchronized (mFileWriter) {
				mFileWriter.seek(offset);
			}
		}
	}

	public void flush() throws IOException {
		if (isOpen()) {
			byte[] date = null;
			synchronized (buffer) {
				date = this.buffer.toByteArray();
				// The buffer is emptied inside the lock, so appends made during the file write
				// land in the next flush.
				buffer.reset();
			}
			if (date != null) {
				if (mFlushListener != null) {
					mFlushListener.write(date);
				}
				synchronized (mFileWriter) {
					mFileWriter.write(date);
				}
			}
		}

	}

	public long getPointer() throws IOException {
		if (isOpen()) {
			synchronized (mFileWriter) {
				return mFileWriter.getFilePointer();
			}
		}

		return -1L;

	}

	public boolean delete() throws IOException {
		if (isOpen()) {
			close();
		}
		return mFile.delete();
	}

	public long fileLength() {
		return mFile.length();
	}

	public final static int FRAME_MAX_LENGTH = 8192;


	public void writeInt(int v) throws IOException {
		if (isOpen()) {
			synchronized (mFileWriter) {
				mFileWriter.writeInt(v);
			}
		}
	}

	public void writeShort(short t) throws IOException {
		if (isOpen()) {
			synchronized (mFileWriter) {
				mFileWriter.writeShort(t);
			}
		}
	}

	FlushListener mFlushListener;

	public void setmFlushListener(FlushListener listener) {
		mFlushListener = listener;
	}

	public long getLength() throws IOException {
		if (isOpen()) {
			synchronized (mFileWriter) {
				return mFileWriter.length();
			}
		}
		return -1L;
	}

	public int read(byte[] bb) throws IOException {
		if (isOpen()) {
			synchronized (mFileWriter) {
				return mFileWriter.read(bb);
			}
		}
		return -1;
	}
}
