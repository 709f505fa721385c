package com.calnenex.osdk.network.server;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * Lets ServiceHelper post requests through any transport that implements this.
 */
public interface ServerMessager {
	/**
	 * Post上传服务器请求
	 * @param api 请求URL路径
	 * @param params 上传参数
	 * @param file 上传文件
	 * @param headers 请求头设置
     * @return  Response 服务器响应对象
     * @throws Exception
     */
	Response postMessageWithFile(String api,
								LinkedHashMap<String, String> params,
								File file,
								LinkedHashMap<String,String> headers) throws Exception;
}
