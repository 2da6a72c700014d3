/*
 * Carries a response body from the HTTP step to the parsing step; getData returns what setData
 * last stored, or null before any call.
 */
package com.zalberen.emojimaker.server;

public class ResponseHolder {
	private String data;

	public String getData() {
		return data;
	}

	public void setSuccess(boolean success) {

	}

	public void setError(String httpResponseString) {

	}

	public void setData(String httpResponseString) {
		data = httpResponseString;
	}

}
