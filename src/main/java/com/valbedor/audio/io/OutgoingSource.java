package com.valbedor.audio.io;

/**
 * 	<br>外拨来源接口
 */
public interface OutgoingSource {
	/**
	 * 填补缓存数据,主要是bit位<br>
	 * {@link com.valbedor.audio.io.IOoutput#isHigh}<br>
	 */
	boolean fillBuffer(boolean[] b);
	
	
}
