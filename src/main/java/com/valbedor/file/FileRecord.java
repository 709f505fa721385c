/*
 * Holds one recording's metadata and its list of FileInfo parts, with a helper that returns the
 * last part and a comma-joined summary string.
 */
package com.valbedor.file;

import com.valbedor.common.buffer.FileInfo;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FileRecord {
	public long recordId;
	public long uid;
	
	public ArrayList<FileInfo> items=new ArrayList<FileInfo>();
	public boolean isEcg;
	public boolean isTemp;
	public boolean isAcc;
	public boolean isAccAnalysis;
	public long recordStartTime;
	
	public int duration;//时长秒数
	public int size;//文件实际大小kb
	public String path;
	public FileRecord(long recordId,String path) {
		super();
		this.recordId = recordId;
		this.path=path;
	}
	/**
	 * Returns null when no parts have been added.
	 */
	public FileInfo getLastFile(){
		int size = items.size();
		if(size>0){
			return items.get(size-1);
		}else{
			return null;
		}
		
	}
	@Override
	public String toString() {
		String result="";
		// Shows the date only, in the default locale's style. The string ends with a trailing
		// comma after the item count.
		DateFormat instance = DateFormat.getDateInstance();
		result+=instance.format(new Date(recordStartTime))+",";
		result+=recordId+",";
		result+=uid+",";
		result+=duration+" s,";
		result+=size+" kb,";
		result+=items.size()+",";
		return result;
	}
	
	
}
