/*
 * Abstract request model: a subclass supplies the endpoint path and the ordered form fields, while
 * headers and an optional upload file ride along on the instance for the sender to read.
 */
package com.calnenex.osdk.network.server;

import com.calnenex.osdk.util.StringUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Set;

public abstract class Request {
	/**
	 * 
	 * @return 返回属于model对象所表示的对应请求方法路径
	 */
	public abstract String getApi();
	/**
	 * 服务器调用方法的的参数，按序传入
	 * 
	 * @return 返回属于调用接口的参数拼接,字段的键值对
	 */
	public abstract LinkedHashMap<String, String> toRequest();

	private LinkedHashMap<String, String> headers=new LinkedHashMap<String,String>();

	/**
	 * 请求头设置
	 * @param headers 请求header的键值对集合
     */
	public void setHeaders(LinkedHashMap<String, String> headers) {
		this.headers = headers;
	}

	public void putHeader(String key,String value)
	{
		headers.put(key,value);
	}

	public LinkedHashMap<String, String> getHeaders() {
		return headers;
	}

	public boolean isEmpty(String s)
	{
		return StringUtil.isEmptyString(s);
	}

	public File file;

	@Override
	public String toString() {
		LinkedHashMap<String,String> rrl=toRequest();
		Set<String> set=rrl.keySet();
		StringBuilder sb=new StringBuilder();
		for(String str:set)
		{
			sb.append(" "+str+","+rrl.get(str)+";");
		}
		return sb.toString();
	}
}
