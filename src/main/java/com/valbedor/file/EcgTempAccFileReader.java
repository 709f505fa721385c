/*
 * Abstract base that reads a record file and hands the decoded samples back to the subclass
 * through the listener methods it implements. open gets a Reader from MedFileReader and opens it,
 * then wires a PackageDecoder with this object as every listener, with a DataPackageSplit feeding
 * that decoder. read, readAll and readSecond fetch raw bytes from the Reader and pass them into
 * the splitter, which drives the callbacks. open must come before any read, and close clears the
 * splitter, so reading after close fails with a NullPointerException.
 */
package com.valbedor.file;

import com.valbedor.file.exception.UnknowFileException;
import com.valbedor.file.exception.UnsupportedVersionException;
import com.valbedor.file.packages.AccAnalysisResultListener;
import com.valbedor.file.packages.AccDataListener;
import com.valbedor.file.packages.DataPackageSplit;
import com.valbedor.file.packages.EcgAnalysisResultListener;
import com.valbedor.file.packages.EcgDataListener;
import com.valbedor.file.packages.EventListener;
import com.valbedor.file.packages.PackageDecoder;
import com.valbedor.file.packages.TempDataListener;

import java.io.IOException;

/**
 * 数据文件读取解析支持类。
 * 此类使用打包拆包类DataPackageSplit和数据包解析类PackageDecoder实现了
 * 压缩数据读取类Writer和Med文件读取类Reader 对于内部实现了数据拆包和解包。
 * 子类只需要调用read或readAll或readSecond便能读取所有类型数据
 */
public abstract class EcgTempAccFileReader implements EcgDataListener,TempDataListener,AccDataListener,EcgAnalysisResultListener,AccAnalysisResultListener,EventListener{
	/**
	 * open replaces this with the reader that MedFileReader chooses, so getmReader called before
	 * open returns a default instance that was never opened.
	 */
	Reader mReader=new Reader();
	/**数据解析支持类*/
	PackageDecoder mPackageDecoder;
	/**数据拆副本*/
	DataPackageSplit mDataPackageSplit;
	
	public Reader getmReader() {
		return mReader;
	}

	/**打开文件
	 * @param path 
	 * 		  文件路径
	 *  @exception  
	 *  		FileNotFoundException 输出流打开失败 比如参数路径非法
	 *  		
	 *  */
	public void open(String path) throws IOException, UnknowFileException, UnsupportedVersionException
	{
		mReader=MedFileReader.getReader(path, path);
		mReader.open(path);
		mPackageDecoder=new PackageDecoder();
		// The splitter forwards to the decoder, and the decoder calls back into this object, so
		// the listeners set below decide where the data goes.
		mDataPackageSplit=new DataPackageSplit(mPackageDecoder);
		mPackageDecoder.setmAccDataListener(this);
		mPackageDecoder.setmEcgAnalysisResultListener(this);
		mPackageDecoder.setmEcgDataListener(this);
		mPackageDecoder.setmTempDataListener(this);
		mPackageDecoder.setmAccAnalysisResultListener(this);
		mPackageDecoder.setmEventListener(this);
	}
	/**
	 * 关闭文件
	 * @throws IOException 
	 */
	public void close() throws IOException{
		mReader.close();
		mPackageDecoder=null;
		mDataPackageSplit=null;
	}
	/**
	 * 读取数据并回调注册监听
	 * @param start
	 * @param count 读取长度(秒数)
	 * @return 读取的字节数 -1为到文件末尾
	 * @throws IOException
	 */
	public int read(short start,short count) throws IOException{
		byte[] arrs=mReader.read(start, count);
		mDataPackageSplit.inputBytes(arrs);
		return arrs==null?-1:arrs.length;
	}
	/**
	 * 读取全部数据并回调注册监听
	 * @return 读取的字节数 -1为读取完毕
	 * @throws IOException
	 */
	public int readAll() throws IOException{
		byte[] arrs=mReader.readAll();
		// Unlike read, this returns -1 before touching the splitter when there is no data.
		if(arrs==null){
			return -1;
		}
		mDataPackageSplit.inputBytes(arrs);
		return arrs==null?-1:arrs.length;
	}
	/**
	 * 读取一秒并回调注册监听
	 * @param second
	 * @return
	 * @throws IOException
	 */
	public int readSecond(short second) throws IOException{
		// Reads the one second starting at second, with the same return rules as read.
		return read(second,(short) 1);
	}

	@Override
	public abstract void addAccAnalysisResult(int start, int duration, int swing, int step, int status);

	@Override
	public abstract void addAccData(short x, short y, short z);

	@Override
	public abstract void addEcgData(short[] sh);

	@Override
	public abstract void addTempData(short d);
}
