/*
 * Writes one recording as a series of package files and reports progress to an optional
 * RecordUpdateListener. The first start call opens a FileRecord and a PackageFileWriter. Each
 * later start call while running closes the current file and opens the next file of the same
 * record. Bytes, one-second ticks and touch events reach the current writer only while started,
 * and each tick advances the per-file and per-record second counts. close finishes the last file,
 * reports RecordFinished and drops the record, so the next start begins a new record.
 */
package com.valbedor.common.buffer;

import android.util.Log;

import com.calnenex.file.PackageFileWriter;
import com.calnenex.sdk.SdkHelper;
import com.valbedor.common.Collector;
import com.valbedor.common.FileParametersTools;
import com.valbedor.file.FileRecord;
import com.valbedor.file.TypeInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;

public class FileWriteControl implements DataListener.PackageByteArrayListener{

	private int countSeconds=0;
	/**
	 * Index of the current file within the record. It is reset by the first start and raised by
	 * oneMoreFile, and it sets the file's start-time offset and the index passed to nameFile.
	 */
	private int countFileNum=0;
	
	private PackageFileWriter ETAwriter=null;
	private FileRecord mRecord;
	private RecordUpdateListener insertRecordCallback;
	/**
	 * True from the first start until close. While true, a further start call opens the next file
	 * instead of a new record.
	 */
	private boolean start=false;
	
	public FileWriteControl(){
	}
	
	public PackageFileWriter getETAwriter() {
		return ETAwriter;
	}
	public void setInsertRecordCallback(RecordUpdateListener insertRecordCallback) {
		this.insertRecordCallback = insertRecordCallback;
	}
	@Override
	public void close() throws IOException {
	    Log.d("FileWriteControl", "close-----");
		PackageFileWriter v=ETAwriter;
		ETAwriter=null;
		closeFile(v);
		if(insertRecordCallback!=null) insertRecordCallback.RecordFinished(mRecord);
		start=false;
		mRecord=null;
	}
	public boolean isStart() {
		return start;
	}
	@Override
	public void start(FileRecord record) throws IllegalArgumentException, IOException{
		if(start){
		    Log.d("FileWriteControl", "start-----oneMoreFile");
			this.oneMoreFile();
			return;
		}
		start=true;
		Log.d("FileWriteControl", "start-----createFile");
		countFileNum=0;
		countSeconds=0;
		final long startTime = System.currentTimeMillis();
		if(record==null){
			mRecord=new FileRecord(startTime, getRootPath());
		}
		else{
			mRecord=record;
		}
		mRecord.duration = 0;
		mRecord.recordStartTime=startTime;
		if(insertRecordCallback!=null) insertRecordCallback.RecordStart(mRecord);
		createFile(new PackageFileWriter());
	}
	public void recordError(Exception e){
		if(insertRecordCallback!=null) insertRecordCallback.RecordError(e);
	}
	/**
	 * Needs mRecord set, so it runs only after start. With countFileNum 2 the file starts at
	 * recordStartTime plus 7,200,000 ms. A missing or empty callback name falls back to the
	 * hour-minute-second time plus a random UUID. Only the types the shared Collector reports are
	 * declared, and raw acceleration only when SdkHelper.WRITE_ACC_RAW_DATA is set.
	 */
	public void createFile(PackageFileWriter w) throws IllegalArgumentException, IOException{
		countSeconds=0;
		// each further file of the record starts one hour later
		long startTime=mRecord.recordStartTime+countFileNum*3600*1000;
		FileParametersTools.timeLong2String(startTime, "%Y-%m-%d");
		String actuallyPath=mRecord.path+"/";
		createFileDir(actuallyPath);
		String fileName=((insertRecordCallback!=null)?insertRecordCallback.nameFile(mRecord.recordId,countFileNum):null);
		if(fileName==null||fileName.equals("")) fileName=FileParametersTools.timeLong2String(startTime, "%H-%M-%S")+"-"+UUID.randomUUID().toString();
		Collector collector=Collector.getShareCollector();
		HashMap<String, TypeInfo> hash = FileParametersTools.getTypeInfo(collector);
		TypeInfo ecgTp = hash.get(FileParametersTools.KEY_TYPE_INFO_ECG);
		TypeInfo ecgAnalysisTp=hash.get(FileParametersTools.KEY_TYPE_INFO_ECG_ANALYSIS);
		TypeInfo temperTp = hash.get(FileParametersTools.KEY_TYPE_INFO_TEMPERATURE);
		TypeInfo accTp=hash.get(FileParametersTools.KEY_TYPE_INFO_ACCELERATE);
		TypeInfo accAnalysisTp=hash.get(FileParametersTools.KEY_TYPE_INFO_ACCELERATE_ANALYSIS);
		LinkedList<TypeInfo> types = new LinkedList<TypeInfo>();
		if(ecgTp!=null) types.add(ecgTp);
		if(ecgAnalysisTp!=null) types.add(ecgAnalysisTp);
		if(temperTp!=null) types.add(temperTp);
		if(accTp!=null && SdkHelper.WRITE_ACC_RAW_DATA) types.add(accTp);
		if(accAnalysisTp!=null) types.add(accAnalysisTp);
		ETAwriter=w;
		Log.d("FileWriteControl", "createRecord-----");
		ETAwriter.createRecord(startTime, actuallyPath, fileName, getUserId(), getSN(), (byte)1, types, getXml());
		Log.d("FileWriteControl", "createRecord=====");
		FileInfo tmpInfo=getFileInfo(w);
		if(insertRecordCallback!=null) insertRecordCallback.FileStart(tmpInfo);
	}
	
	/**
	 * The current file is closed, firing FileFinished, before countFileNum is raised, so the new
	 * file gets the next index and the next hourly start time.
	 */
	void oneMoreFile() throws IOException{
		PackageFileWriter v=ETAwriter;
		ETAwriter=null;
		closeFile(v);
		countFileNum++;
		createFile(new PackageFileWriter());
	}
		
	public String getRootPath(){
		return SdkHelper.getSdk().getFileRoot();
	}
	/**
	 * An empty SDK serial is replaced by the built-in default. Each char's low byte is copied into
	 * a fixed 12-byte array, so a shorter serial leaves trailing zero bytes and the serial must
	 * not exceed 12 characters.
	 */
	byte[] getSN() throws IllegalArgumentException{
		final int length=12;
		String tmp="";
		byte[] temp=new byte[length];
		if(tmp!=null&&tmp.equals("")) tmp=SdkHelper.getSdk().getSn();
		
		if(tmp!=null&&tmp.equals("")) tmp = "A07130601001";
		if(tmp==null||tmp.equals("")) throw new IllegalArgumentException("no factoryid!");
		
		for(int i=0;i<tmp.toCharArray().length;i++){
			temp[i]=(byte)tmp.toCharArray()[i];
		}
		return temp;
	}
	long getUserId(){
		return SdkHelper.getSdk().getUid();
	}
	byte[] getXml(){
		return SdkHelper.getSdk().getXml();
	}
	void closeFile(PackageFileWriter w) throws IOException{
		closeFile(w,false);
		FileInfo tmpInfo=getFileInfo(w);
		if(insertRecordCallback!=null) insertRecordCallback.FileFinished(tmpInfo,mRecord);
	}
	/**
	 * Does nothing without a writer or once recording has stopped. Otherwise it either deletes the
	 * output or adds the file's summary to mRecord and closes it.
	 */
	void closeFile(PackageFileWriter w,boolean deleteFile) throws IOException{
		if(w==null) return;
		if(!start) return;
		if(deleteFile){
			w.delete();
		}
		else{
			createRecord(w);
			w.close();
		}
	}
	/**
	 * Appends this file's FileInfo to mRecord.items and recomputes the record size from all items
	 * as truncated kilobytes. For 5000 bytes the two-decimal step gives 4.88 and the final int
	 * cast gives 4.
	 */
	void createRecord(PackageFileWriter w){
		Collector collector=Collector.getShareCollector();
		w.getRecordTime();
		mRecord.uid=getUserId();
		mRecord.isEcg=(collector.getmEcgType()!=null);
		mRecord.isAcc=collector.ismHasAcc();
		mRecord.isTemp=collector.ismHasTemp();
		mRecord.isAccAnalysis=collector.ismHasAcc();
		FileInfo tmpInfo=getFileInfo(w);
		mRecord.items.add(tmpInfo);
		long tmpSize=0;
		for(FileInfo info:mRecord.items){
			tmpSize+=info.fileLength;
		}
		tmpSize = (int)((int)((float)tmpSize / 1024 * 100) / 100f);
		mRecord.size = (int)tmpSize;
		if(insertRecordCallback!=null) insertRecordCallback.UpdateSeconds(mRecord.recordId, mRecord.duration);
	}
	/**
	 * Returns null when mRecord is null, that is before start or after close. The list holds the
	 * main file name, then the trend file name.
	 */
	public FileInfo getFileInfo(PackageFileWriter w){
		if(w==null||mRecord==null) return null;
		FileInfo fileInfo=new FileInfo();
		fileInfo.fileName=w.getName();
		fileInfo.recordId=mRecord.recordId;
		fileInfo.seconds=countSeconds;
		fileInfo.startTimeMs=w.getRecordTime();
		fileInfo.fileLength= w.fileLength();
		
		ArrayList<String> list=fileInfo.list;
		list.add(w.getMainFileName());
		list.add(w.getTrendFileName());
		return fileInfo;
	}
	@Override
	public void addBytes(int bufferID, byte[] buffer) throws IOException {
		if(!start){
			return;
		}
		// The field is read once, so the null check and the call use the same writer even if it is
		// cleared in between.
		PackageFileWriter v=ETAwriter;
		if(v!=null) v.addBytes(bufferID, buffer);
	}
	@Override
	public void flush() throws IOException {
		if(!start){
			return;
		}
		PackageFileWriter v=ETAwriter;
		if(v!=null) {
			v.oneSecond();
		}
		FileRecord r=mRecord;
		
		if(r!=null){
			if(insertRecordCallback!=null) insertRecordCallback.UpdateSeconds(r.recordId, r.duration);
			countSeconds++;
			r.duration++;
		}
	}
	@Override
	public void touchEvent(){
		if(!start){
			return;
		}
		PackageFileWriter v=ETAwriter;
		if(v!=null) v.touchEvent();
	}
	
	public static void createFileDir(String fileDirectory)
	{	 	
	 	File File = new File(fileDirectory);

	 	if(!File.exists())
	 	{
	 	 	File.mkdirs();
	 	}
	} 
}
