/*
 * Appends buffered text to a file through a FileWriter opened in append mode. appandLine adds
 * CRLF-terminated lines and writes them every BUFFER_LENGTH lines or when forced. appandData adds
 * comma-separated values and writes once the buffer reaches 10240 characters. Buffer changes and
 * writes take the block lock, except the first write in close, which then releases the writer and
 * resets the state.
 */
package com.valbedor.audio.uart;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class WriteByteToFile {

	FileWriter mFr = null;
	File mFile = null;
	String mFileDir;
	String mFileName;
	StringBuffer mSb;
	Object block = new Object();
	long lastLineNum = 0;
	public static final String RETURN = "\r\n";
	long BUFFER_LENGTH = 10;
	static final byte[] MS_POM = { (byte) 0xef, (byte) 0xbb, (byte) 0xbf };

	public String getmFileName() {
		return mFileName;
	}

	public String getmFileDir() {
		return mFileDir;
	}

	public WriteByteToFile(String dir) {

		synchronized (block) {
			mFile = new File(dir);
			try {
				// A newly created file gets the three MS_POM bytes before any text; an existing
				// file is appended to as it is.
				if (!mFile.exists()) {
					mFile.createNewFile();
					FileOutputStream fos = new FileOutputStream(mFile);
					try {
						fos.write(MS_POM);
					} finally {
						fos.close();
					}
				} else {
					Log.v("fileToWrite", "file exists");
				}
				mFr = new FileWriter(mFile, true);
				mFileName = dir;
			} catch (IOException e) {
				Log.e("FileToWrite", "create file failed.file name:" + dir);
				e.printStackTrace();
			}
			return;
		}
	}

	public int getPos() {
		return 0;
	}

	public void setBUFFER_LENGTH(long len) {
		BUFFER_LENGTH = len;
	}

	/**
	 * Creates the folder and any missing parents; returns false only when that creation fails.
	 */
	boolean isFolderExists(String strFolder) {
		File file = new File(strFolder);
		if (!file.exists()) {
			if (file.mkdirs()) {
				return true;
			} else
				return false;
		}

		return true;
	}

	public File getFile() {
		return mFile;
	}

	public long getLineNum() {
		return lastLineNum;
	}

	private void countLine() {
		lastLineNum++;
	}

	public void appandLine(String line) {
		appandLine(line, false);
	}

	public void appandLine(String line, boolean ifCompelToWrite) {
		synchronized (block) {
			if (mSb == null)
				mSb = new StringBuffer();
			mSb.append(line);
			mSb.append(RETURN);
			countLine();
			if (ifCompelToWrite || lastLineNum % BUFFER_LENGTH == 0)
				write();
		}
	}

	int countdata = 0;

	public void appandData(String data) {
		synchronized (block) {
			if (mSb == null)
				mSb = new StringBuffer();
			mSb.append(data);
			mSb.append(",");
			countdata++;
			if (mSb.length() >= 1024*10)
				write();
		}

	}

	public void flush() {
		synchronized (block) {
			write();
		}
	}

	private void write() {

		if (mSb == null)
			return;
		if (mFr == null) {
			mSb = null;
			return;
		}
		// mSb is cleared only after a successful write, so a failed write keeps the text for the
		// next attempt.
		try {
			mFr.write(mSb.toString());
			mFr.flush();
			mSb = null;
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public FileWriter getFileWriter() {
		return mFr;
	}

	public void close() {
		// This first write runs outside the block lock.
		if (mSb != null)
			write();
		synchronized (block) {
			try {
				Log.v("close", "lastLineNum:" + lastLineNum);
				if (mFr != null) {
					try {
						mFr.flush();
					} finally {
						mFr.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// After this, hasClosed returns true, and later appends only buffer text that write
			// discards because mFr is null.
			lastLineNum = 0;
			mFile = null;
			mSb = null;
			mFr = null;
		}
	}

	public boolean hasClosed() {
		if (mFile == null && mSb == null && mFr == null)
			return true;
		else
			return false;
	}

	public static void testWriter() {
	}

}
