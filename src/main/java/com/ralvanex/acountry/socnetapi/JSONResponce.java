/*
 * Holds the parsed JSON, fixed at construction, and an error code that setErrorCode can still
 * change; HttpRequestTask fills in the JSON only when the code is 0.
 */
package com.ralvanex.acountry.socnetapi;

import org.json.JSONObject;

/**
 * The game's server's answer to an HttpRequestTask: its JSON, and 0 or the error code.
 */
public class JSONResponce {
	private final JSONObject mJSON;
	private int mErrorCode;

	public JSONResponce(JSONObject json, int errorCode) {
		mJSON = json;
		mErrorCode = errorCode;
	}

	public JSONObject getJSONObject() {
		return mJSON;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public void setErrorCode(int errorCode) {
		mErrorCode = errorCode;
	}
}
