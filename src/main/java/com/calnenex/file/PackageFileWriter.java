/*
 * Writes typed data packets into a main file and, optionally, a trend file, both through
 * DataFileWriter. createRecord must come first: it builds matching headers, creates the files and
 * writes the first index entry. After that, addBytes routes each packet to whichever file's header
 * lists its type. oneSecond flushes and appends one index entry per file carrying the pending
 * event flag, and close or delete ends both files.
 */
package com.calnenex.file;

import android.util.Log;

import com.valbedor.file.DataFileWriter;
import com.valbedor.file.Header;
import com.valbedor.file.HeaderMaker;
import com.valbedor.file.TypeInfo;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

public class PackageFileWriter {

	public PackageFileWriter() {
		super();
	}

	/**
	 * false limits the writer to the main file; the no-arg constructor keeps the trend file.
	 */
	public PackageFileWriter(boolean withTrendFile) {
		super();
		setWithTrendFile(withTrendFile);
	}

	private void setWithTrendFile(boolean withTrendFile) {
		this.withTrendFile = withTrendFile;
	}

	public byte[] getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(byte[] deviceId) {
		this.deviceId = deviceId;
	}

	public long getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(long recordTime) {
		this.recordTime = recordTime;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	/**
	 * null until createRecord has run.
	 */
	public String getMainFileName() {
		return allData == null ? null : allData.getFullName();
	}

	public String getTrendFileName() {
		return trendData == null ? null : trendData.getFullName();
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	private String name;
	private String path;
	private byte[] deviceId;
	private long recordTime;
	private long userId;

	private DataFileWriter allData;
	private DataFileWriter trendData;
	private boolean withTrendFile = true;

	private boolean event = false;

	/**
	 * Builds the type list in the order eins, ains, tins, rins and delegates to the list overload.
	 */
	public void createRecord(long createTimeMillis, String path, String name,
			long userId, byte[] OrderDeviceIdentifier, byte wave,
			TypeInfo eins, TypeInfo rins, TypeInfo tins, TypeInfo ains,
			byte[] OrderPrivateData) throws IOException,
			IllegalArgumentException {
		LinkedList<TypeInfo> list = new LinkedList<TypeInfo>();
		list.add(eins);
		list.add(ains);
		list.add(tins);
		list.add(rins);
		createRecord(createTimeMillis, path, name, userId,
				OrderDeviceIdentifier, wave, list, OrderPrivateData);
	}

	/**
	 * Creates the directory and any missing parents; an existing one is left alone.
	 */
	public static void createFileDir(String fileName) {

		File dirFile = new File(fileName);

		if (!dirFile.exists()) {

			dirFile.mkdirs();
		}

	}

	public void createRecord(long createTimeMillis, String path, String name,
			long userId, byte[] OrderDeviceIdentifier, byte wave,
			LinkedList<TypeInfo> infos, byte[] OrderPrivateData)
			throws IOException, IllegalArgumentException {

		this.deviceId = OrderDeviceIdentifier;
		this.recordTime = createTimeMillis;
		this.userId = userId;

		this.name = name;
		this.path = path;

		createFileDir(path);

		// Main and trend headers are built from the same arguments, so they share device, time and
		// user fields.
		Header mainheader = new Header("MED".getBytes(), (byte) 1,
				OrderDeviceIdentifier, createTimeMillis, userId, wave,
				(byte) 10);

		TypeInfo type;
		for (Iterator<TypeInfo> iterator = infos.iterator(); iterator.hasNext();) {
			type = iterator.next();
			HeaderMaker.addTypeInfoToHeader(mainheader, type);
			Log.i("PackageFileWriter", "---createRecord--- type.id:" + (int) type.id
					+ ",type.sample:" + (int) type.sample);
		}

		// A type entry with id 26 and default fields follows the listed types in both headers.
		TypeInfo temp = new TypeInfo();
		temp.id = 26;
		HeaderMaker.addTypeInfoToHeader(mainheader, temp);
		Log.i("PackageFileWriter", "---createRecord--- mainheader:"
				+ mainheader.toString());

		HeaderMaker.addXmlToHeader(mainheader, OrderPrivateData);

		this.allData = new DataFileWriter(mainheader);
		allData.setTag("main");
		// path and name are joined without a separator, so path must end with one for the file to
		// land in the directory created above.
		allData.createFile(path + name + "_" + "main");

		if (withTrendFile) {

			Header trendheader = new Header("MED".getBytes(), (byte) 1,
					OrderDeviceIdentifier, createTimeMillis, userId, wave,
					(byte) 10);
			// 趋势文件只包含id大于20的类型
			for (Iterator<TypeInfo> iterator = infos.iterator(); iterator
					.hasNext();) {
				type = iterator.next();
				if (type.id > 20) {
					HeaderMaker.addTypeInfoToHeader(trendheader, type);
				}
			}
			HeaderMaker.addTypeInfoToHeader(trendheader, temp);
			HeaderMaker.addXmlToHeader(trendheader, OrderPrivateData);
			this.trendData = new DataFileWriter(trendheader);
			trendData.setTag("trend");
			trendData.createFile(path + name + "_" + "trend");
		}

		// Each file starts with an index entry before any data; EcgFileWriter adds one per
		// completed second after that.
		oneSecond();
	}

	/**
	 * This and the other writing methods dereference allData, so they need a successful
	 * createRecord first.
	 */
	public void close() throws IOException {
		flush();
		allData.close();
		if (withTrendFile)
			trendData.close();
	}

	public void delete() throws IOException {
		flush();
		allData.delete();
		if (withTrendFile)
			trendData.delete();
	}

	/**
	 * Combined length of both files; EcgFileWriter stores it in FileInfo and the record size.
	 */
	public long fileLength() {
		if (withTrendFile)
			return allData.fileLength() + trendData.fileLength();
		else
			return allData.fileLength();
	}

	public void oneSecond() throws IOException {
		flush();
		addIndex();
	}

	private void flush() throws IOException {
		allData.flush();
		if (withTrendFile)
			trendData.flush();
	}

	/**
	 * Each entry records whether touchEvent was called since the previous entry; clearing the flag
	 * keeps an event to one second.
	 */
	private void addIndex() throws IOException {
		allData.addindex(event);
		if (withTrendFile)
			trendData.addindex(event);
		event = false;
	}

	/**
	 * A type listed in both headers goes to both files; one listed in neither is dropped.
	 */
	public void addBytes(int type, byte[] data) throws IOException {
		if (allData.typeInFile((byte) type))
			allData.appendbytes(data);
		if (withTrendFile && trendData.typeInFile((byte) type)) {
			trendData.appendbytes(data);
		}
	}

	public void touchEvent() {
		event = true;
	}
}
