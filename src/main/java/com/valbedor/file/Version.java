/*
 * Holds fixed version constants for the file format and the code; the date-named methods have
 * empty bodies and do nothing.
 */
package com.valbedor.file;

/**
 * @功能描述 版本文件
 */
public class Version {

	public final static byte V = 1;
	public final static String version = "1";
	public final static String fileDocCode = "1.0.4";

	public final static String lastEdit = "20180621T0949";

	// 以下空方法按日期标记各个版本

	void ver20140218() {

	}

	void ver20140227() {

	}

	void ver20141230() {

	}

	void ver20150117() {
	}

	void ver20150213() {
	}


	void ver20150311() {
	}

	void ver20130319() {
	}

	void ver20131225() {
	}

	void ver20130917() {
	}

	void ver20130801() {
	}

	void ver20130717() {

	}

	void ver20130716() {

	}

	void ver20130609() {

	}


	void ver20130315() {

	}


}
