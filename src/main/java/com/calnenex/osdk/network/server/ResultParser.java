package com.calnenex.osdk.network.server;

/**
 * Reads field values by key from a parsed response, with a fallback default.
 */
public interface ResultParser {
	/**
	 * 
	 * @param key
	 * @param defVal
	 * @return 根据参数键值key获取参数值，不存在key则返回defVal默认值
	 */
	public String getValueByKey(String key, String defVal);
}
