/*
 * Holds the external storage root path with a trailing slash, read once when the class loads.
 */
package com.valbedor.audio;

import android.app.Application;
import android.os.Environment;

public class App extends Application {
	/** 文件目录 **/
	public static final String DIR_SD_CARD = Environment
			.getExternalStorageDirectory().getPath() + "/";
}
