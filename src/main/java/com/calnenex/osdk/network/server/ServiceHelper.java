/*
 * Sends a Request through the injected ServerMessager and hands the reply to a Result for parsing,
 * or logs it when no Result is given.
 */
package com.calnenex.osdk.network.server;

import android.util.Log;

public class ServiceHelper{
	ServerMessager mServerMessager;

	public ServiceHelper(ServerMessager mServerMessager) {
		super();
		this.mServerMessager = mServerMessager;
	}

	/**
	 * Post上传服务器基础请求
	 * @param api 请求URL路径
	 * @param request 请求post的数据源
	 * @param result 请求的model对象
	 * @throws Exception
     */
	public void postMessage(String api, Request request, Result result)
			throws Exception {
		// The api argument is the target here; request.getApi is not consulted.
		Response res=mServerMessager
			    .postMessageWithFile(api,
			    		request.toRequest(),
			    		request.file,
			    		request.getHeaders());
		if (res != null) {
			if (result != null) {
				result.setResponse(res);
			} else {
				Log.d("ServiceHelper", res.toString());
			}
		}
	}

}
