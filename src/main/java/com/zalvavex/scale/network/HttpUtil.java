/*
 * Sends GET requests through one AsyncHttpClient, created when the class loads. The params go into
 * the query, and the handler receives the reply asynchronously.
 */
package com.zalvavex.scale.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * The older screens' requests, through android-async-http.
 */
public class HttpUtil {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(url, params, handler);
	}
}
