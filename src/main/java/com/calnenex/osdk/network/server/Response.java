/*
 * Plain holder for an HTTP status code, the response body and the requested URL.
 */
package com.calnenex.osdk.network.server;

public class Response {
	public int responseCode;
	public String responseString;
	public String RequestURL;

	@Override
	public String toString() {
		return "[Response responseCode:" + responseCode
				+ ",responseString:" + responseString + "]";
	}

}
