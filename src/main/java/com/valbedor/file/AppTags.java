/*
 * Encodes a tag map into XML bytes through XmlTagMaker, and logs the map's tag text, built by Xml,
 * at verbose level.
 */
package com.valbedor.file;

import android.util.Log;

import java.util.HashMap;

public class AppTags {
	public static byte[] getFileExtXml(HashMap<String, String> map){
		return XmlTagMaker.xmlPullEncoder(map);
	}
	public static void print(HashMap<String, String> map){
		Log.v(AppTags.class.getSimpleName(), Xml.getTags(map));
	}
}
