/*
 * Writes one record as a data file ending in .MED and, when the header sets indexExist to 1, a
 * side file ending in .index. createFile writes the header, then a two-byte point-count
 * placeholder, then 3600 zero ints when there is an index. Each addindex appends a 4-byte
 * data-file offset to the index, with the top bit set when the point carries an event. close
 * writes the point count right after the header, then appends the whole index to the end of the
 * data file and deletes the side file. repairFile performs the same finishing step on existing
 * files, taking the count from the index file's size.
 */
package com.valbedor.file;

import com.valbedor.file.exception.NoFileException;
import com.valbedor.file.exception.UnknowFileException;
import com.valbedor.file.exception.UnsupportedVersionException;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

/**
 * 数据文件
 *
 */
public class DataFileWriter {
	/**
	 * Top bit of an index entry, ORed into the offset by addindex when the point carries a touch
	 * event.
	 */
	static final int EVENT_SIGN=1<<31;
	/** 数据文件类 */
	private Writer mMainDataFile;
	/** 索引文件类 */
	private Writer mIndexFile;
	/** 数据头类 */
	private Header mHeader;

	/**
	 * Type ids from the header, filled once by the constructor so that typeInFile is a set lookup.
	 */
	private HashSet<Byte> typeid=new HashSet<Byte>();
	
	/** 索引点计数 */
	short countPoint=-1;
	
	/** 创建数据文件创建类
	 * @param mHeader */
	public DataFileWriter(Header mHeader) {
		super();
		this.mHeader = mHeader;
		initTypeList();
	}
	private void initTypeList(){
		byte[] dataTypeArrayIds=mHeader.dataTypeArrayIds;
		for(int i=0;i<dataTypeArrayIds.length;i++){
			typeid.add(dataTypeArrayIds[i]);
		}
	}
	public boolean typeInFile(byte typeiID){
		return typeid.contains(typeiID);
	}
	/**
	 * Prefix for the Writer tags. If it is not set before createFile, the tags begin with "null".
	 */
	private String tag;
	public void setTag(String tag){
		this.tag=tag;
	}
	/** 创建文件
	 * @param absFileName  绝对路径*/
	public synchronized void createFile(String absFileName) throws IOException
	{
		System.out.println("createFile  --name="+absFileName);
		mMainDataFile = new Writer();
		mMainDataFile.setTag(tag+" main ");
		/* 创建文件 由于会覆盖同名文件 这里不会进行再次判断*/
		boolean createok=mMainDataFile.createfile(absFileName + ".MED");
		System.out.println("createFile  --createok="+createok);
		/* 打开文件以供读写 */
		mMainDataFile.open();
		/* 写入文件头*/
		byte[] dataHead=mHeader.makePackageBytes();
		mMainDataFile.appendbytes(dataHead);
		// Remembered so that close can seek back to the count placeholder that directly follows
		// the header.
		headLength=dataHead.length;
		//记录长度先写入00
		mMainDataFile.appendShort((short)0);
		
		if (mHeader.indexExist == 1) {
			// Reserves 3600 zero ints (14400 bytes) after the count. Nothing in this class writes
			// into them later.
			for (int i = 0; i < 3600; i++) {
				mMainDataFile.appendInt(0);
			}
			mIndexFile = new Writer();
			mIndexFile.setTag(tag+" index ");
			mIndexFile.createfile(absFileName + ".index");
			/* 打开文件以供读写 */
			mIndexFile.open();
		}
		mMainDataFile.flush();
	}
	public String getFullName(){
		return mMainDataFile.getFullName();
	}
	/** 添加从文件 创建开始的索引 */
	public synchronized void addindex(boolean touch) throws IOException {
		if (mIndexFile != null) {
			// The offset is mMainDataFile.getPointer() narrowed to int.
			int fileOfset = (int) mMainDataFile.getPointer();
			if(touch){
				fileOfset|=EVENT_SIGN;
			}
			mIndexFile.writeInt(fileOfset);
		}
		// Counted even when there is no index file. Starting from -1, the first call, made at
		// creation by EcgTempAccFileWriter, leaves 0.
		countPoint++;
	}
	
	public synchronized void appendbytes(byte[] data) throws IOException {
		mMainDataFile.appendbytes(data);
	}

	public synchronized void flush() throws IOException {
		mMainDataFile.flush();
	}

	/** 文件头占据的长度 */
	private long headLength ;
	/** 结束写入前的必须操作 */
	public synchronized void close() throws IOException {
		/* 关闭文件 */
		mMainDataFile.close();
		/*写入点总个数*/
		mMainDataFile.open();
		// The file is closed and reopened so the count can overwrite the zero short that
		// createFile wrote at headLength.
		mMainDataFile.seek(headLength);
		mMainDataFile.writeShort(countPoint);
		
		if(this.mIndexFile!=null){
			
			/* 关闭文件 */
			this.mIndexFile.close();
			/* 打开文件以供读写 */
			mIndexFile.open();

			mIndexFile.seek(0);
			
			long seek=0;
			long indexLen=mIndexFile.getLength();
		    // Copies the index in 1 KB chunks onto the end of the data file, and stops early if
		    // read returns -1.
		    while(seek<indexLen){
		    	byte[] buff = new byte[1024];
			    int readlen= mIndexFile.read(buff);
			    if(readlen==-1){
			    	break;
			    }
			    seek+=readlen;
				mMainDataFile.appendbytes(buff,readlen);
				
				mMainDataFile.flush();
			}
			/* 关闭文件 */
			this.mIndexFile.close();
			/* 删除索引文件 */
			this.mIndexFile.delete();
			// Cleared so that a later delete does not try to delete the index file again.
			mIndexFile=null;
			
		}
		mMainDataFile.close();
	}
	/** 获得文件长度 */
	public long fileLength() {
		return mMainDataFile.fileLength();
	}
	
	/** 删除文件 */
	public synchronized void delete() throws IOException
	{
		mMainDataFile.delete();
		
		if (mIndexFile != null) {
			mIndexFile.delete();
		}
	}
	/**重新生成Med文件*/
	public static void repairFile(String path) throws UnknowFileException, UnsupportedVersionException, IOException, NoFileException{
		File src=new File(path);
		if(!src.exists()){
			throw new NoFileException(src);
		}
		// Replaces the last extension with .index. A path with no dot makes lastIndexOf return -1,
		// and subSequence then throws.
		String index_path=path.subSequence(0, path.lastIndexOf('.'))+".index";
		File index=new File(index_path);
		
		if(!index.exists()){
			throw new NoFileException(index);
		}
		
		Reader r=new Reader();
		r.open(path);
		// Only the header length is taken from the reader, because the count short sits right
		// after the header.
		int headLength= r.getHeadLength();
		r.close();
		
		// One 4-byte entry per point, less the one made at creation, e.g. a 400-byte index gives 99.
		// The short cast wraps above 32767.
		short point_length=(short) (index.length()/4-1);
		
		Writer src_w=new Writer();
		src_w.open(src);
		src_w.seek(headLength);
		src_w.writeShort(point_length);
		
		Writer index_w=new Writer();

		index_w.open(index);

		long seek=0;
		long indexLen=index_w.getLength();
	    while(seek<indexLen){
	    	byte[] buff = new byte[1024];
		    int readlen= index_w.read(buff);
		    if(readlen==-1){
		    	break;
		    }
		    seek+=readlen;
			src_w.appendbytes(buff,readlen);
			
			src_w.flush();
		}
	    index_w.close();
	    // The index is deleted once its bytes are appended, so a second call on the same path
	    // throws NoFileException.
	    index_w.delete();
	    src_w.close();
	}
	
}
