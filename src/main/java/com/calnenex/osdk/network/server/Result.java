/*
 * Base for parsed response models: setResponse stores a server response and triggers the
 * subclass's parse, and key lookups are delegated to the ResultParser given at construction.
 */
package com.calnenex.osdk.network.server;

/**
 * Result model对象使用
 */
public abstract class  Result {
	private Response mResponse; // 服务器网络响应

	private ResultParser mResultParser;

	public boolean isResponseOk() {
		if (mResponse == null)
			return false;
		return mResponse.responseCode == 200;
	}

	public Result(ResultParser mResultParser) {
		super();
		this.mResultParser = mResultParser;
	}

	/**
	 * A null response is ignored and any earlier one is kept; parse runs after the field is set,
	 * so it can read getResponse.
	 */
	public void setResponse(Response mResponse) throws Exception {
		if (mResponse != null ) {
			this.mResponse = mResponse;
			parse();
		}
	}

	public abstract void parse();

	/**
	 * 是否返回正常
	 * 
	 * @return
	 */
	public abstract boolean isOk();

	public String getValueByKey(String key, String defValue) {
		return mResultParser.getValueByKey(key, defValue);
	}

	/**
	 * 
	 * @return 返回网络响应
	 */
	public Response getResponse() {
		return mResponse;
	}

	/**
	 * 
	 * @return 服务器响应状态码
	 */
	public int httpCode() {
		return mResponse == null ? 0 : mResponse.responseCode;
	}

	/**
	 * 
	 * @return Response.toString
	 */
	public String getResponseString() {
		if (mResponse == null) {
			return "[Result null]";
		}
		return mResponse.toString();
	}

	/**
	 * Treats null, blank text and the literal empty JSON array or object strings as empty.
	 */
	public boolean isEmpty(String str) {
		if (str == null)
			return true;
		if (str.equals("") || str.equals("[]") || str.equals("{}")) {
			return true;
		}
		return false;
	}
}
