/*
 * Loads device model codes from set.txt in the app's files directory into a static array, keeping
 * only the last three characters of each line, and hands that array to DeviceInfo. init must run
 * before either getModelList call returns data. Until then, or when the file is missing or has no
 * lines, the array stays null.
 */
package com.valbedor.device;

import android.content.Context;
import android.util.Log;

import com.valbedor.audio.protocol.DeviceInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 设置文件存放在应用的files目录下，名字叫set.txt
 *
 */
public class AudioDeviceSetFile {
	static final String SET_FILE_NAME = "set.txt";
	
	private static String[] DEVICE_MODEL_LIST;

	/**
	 * An IOException is only printed, so the array keeps its previous value and DeviceInfo is not
	 * updated.
	 */
	public static void init(Context context){
		try {
			DEVICE_MODEL_LIST = ReadSetFile(context);
			DeviceInfo.setModelList(DEVICE_MODEL_LIST);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String[] getModelList() {
		return DEVICE_MODEL_LIST;
	}
	
	/**
	 * Only indexes 0 to 15 that also fall inside the array are served; any other index, or a
	 * missing list, yields null.
	 */
	public String getModelList(int index){
		if(DEVICE_MODEL_LIST == null || index < 0 || index > 15 || index >= DEVICE_MODEL_LIST.length)
			return null;
		return DEVICE_MODEL_LIST[index];
	}
	
	public static String[] ReadSetFile(Context appContext) throws IOException{
		File file = new File(appContext.getFilesDir(), SET_FILE_NAME);
		if(!file.exists()){
			return null;
		}
		FileInputStream fin = new FileInputStream(file);
		DataInputStream reader=new DataInputStream(fin);
		
		LinkedList<String> list=new LinkedList<String>();
		try {
			String str = cut3LastChar(reader.readLine());
			Log.v(AudioDeviceSetFile.class.getSimpleName(), "ReadSetFile--" +" getLine=" +str);
			while(str !=null){
				list.add(str);
				str = cut3LastChar(reader.readLine());
				Log.v(AudioDeviceSetFile.class.getSimpleName(), "ReadSetFile--" +" getLine=" +str);
			}
		} finally {
			reader.close();
		}
		if(list.isEmpty())
			return null;
		String[] modelList = new String[list.size()];
		int index = 0;
		Iterator<String> Iterator = list.iterator();
		while(Iterator.hasNext()){
			modelList[index] = Iterator.next();
			index++;
		}
		return modelList;
	}
	
	/**
	 * Keeps at most the final three characters: "AB1234" gives "234", "ab" stays "ab" and null
	 * stays null, which ends the read loop.
	 */
	public static String cut3LastChar(String string){
		if(string == null)
			return null;
		int length = string.length();
		return string.substring(Math.max(0, length-3),length);
	}
}
