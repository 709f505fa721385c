/*
 * Holds constant version strings. Version joins them in the form fileDocCode(build)-ver, and
 * getVersion returns that string.
 */
package com.valbedor.protocol;

public class Version {

	public static final String fileDocCode="1.7.1";
	public static final String ver = "20171202";
	public static final String build = "0";
	public static final String Version = fileDocCode+"("+build+")"+"-"+ver;

	public String getVersion() {
		return Version;
	}
	void todo(){
	}
}
