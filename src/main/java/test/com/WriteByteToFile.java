/*
 * Buffers text in memory and appends it to one file through a FileWriter opened in append mode,
 * creating the file first if it is absent. Lines end with CRLF, each raises lastLineNum, and the
 * buffer is written after every BUFFER_LENGTH-th line or on request. Data items are
 * comma-separated and written once the buffer holds 10*1024 characters. The block monitor guards
 * the buffer and writer, and close() writes leftover text, closes the writer and clears state.
 */
package test.com;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class WriteByteToFile {
	 public static  final String RETURN = "\r\n";
	 static final byte[] MS_POM = new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
	
	File mFile = null;
	FileWriter mFr = null;
	StringBuffer mSb;
	String mFileDir;
	String mFileName;
	Object block = new Object();
	long lastLineNum = 0;
	/**
	 * Must not be zero, because appandLine takes lastLineNum modulo this value.
	 */
	long BUFFER_LENGTH = 10;
	int countdata = 0;
		
	
	public WriteByteToFile(String fileToWrite) {
		
		synchronized (block) {
			mFile = new File(fileToWrite);
			try {
				if (!mFile.exists()) {
					mFile.createNewFile();
					new FileOutputStream(mFile).close();
				} else {
					Log.v("fileToWrite", "file exists");
				}
				// Passing true keeps any existing content, so new text goes after it.
				mFr = new FileWriter(mFile,true);
				mFileName = fileToWrite;
			} catch (IOException e) {
				Log.e("FileToWrite", "create file failed.file name:" + fileToWrite);
				e.printStackTrace();
			}
			
		}
		
	}
	
	
	public String getmFileName() {
		return mFileName;
	}


	public String getmFileDir() {
		return mFileDir;
	}


	public void setBUFFER_LENGTH(long buffer_length) {
		 BUFFER_LENGTH = buffer_length;
	}

	/**
	 * 判断文件夹是否存在，不存在则创建
	 * @param checkPath 目录
	 * @return true：存在或创建成功
	 */
	boolean isFolderExists(String checkPath) {
		File file = new File(checkPath);
		if (!file.exists()) {
			// 传入指定的路径，然后判断路径是否存在，如果不存在则创建文件夹
			if (file.mkdirs()) {
				return true;
			} else
				return false;
		}
		return true;
	}
	
	public File getFile(){
		return mFile;
	}
	
	public long getLineNum() {
		return lastLineNum;
	}
	
	private void countLine() {
		this.lastLineNum++;
	}
	
	public void appandLine(String line) {
		appandLine(line, false);
	}
	
	public void appandLine(String sb, boolean flush) {
		
		synchronized (block) {
			if (mSb == null) {
				mSb = new StringBuffer();
			}
			mSb.append(sb).append(RETURN);
			countLine();
			if (flush || lastLineNum%BUFFER_LENGTH == 0) {
				write();
			}
		}
	}
	
	public void appandData(String sb) {
		
		synchronized (block) {
			if (mSb == null) {
				mSb = new StringBuffer();
			}
			mSb.append(sb).append(",");
			countdata++;
			// The threshold counts characters, including the commas, not the items tallied in
			// countdata.
			if (mSb.length() >= 10*1024) {
				write();
			}
		}
	}
	
	public void flush() {
		synchronized (block) {
				write();
		}
	}
	
	private void write() {
		StringBuffer wb = null;
		synchronized (block) {
			wb = mSb;
		}
		if (wb == null) {
			return;
		}
		try {if (mFr != null){
			mFr.write(wb.toString());
			mFr.flush();}
			
			// Reached only after a successful write, so a failed write keeps the text buffered for
			// the next attempt.
			mSb = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public FileWriter getFileWriter(){
		return mFr;
	}
	
	
	public void close() {
		if (mSb != null) {
			write();
		}
		synchronized (block) {
			try {
				// mFr is null when the constructor could not open the file, and after a close.
				if (mFr != null) {
					Log.v("close", "lastLineNum:"+lastLineNum+",Encoding"+mFr.getEncoding());
					mFr.flush();
					mFr.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Resetting these lets hasClosed report true.
			lastLineNum = 0;
			mFile = null;
			mSb = null;
			mFr = null;
		}
	}
	
	public boolean hasClosed() {
		return mFile == null && mSb == null && mFr == null;
	}

	public static void testWriter(){
    
	}
	public int getPos(){
		return 0;
	}
	
}
