package com.zalvavex.scale.network;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One OkHttp client for the whole app. Requests run asynchronously; the callbacks run on
 * OkHttp's own threads, so callers post what touches views to the main thread.
 */
public class OkHttpUtil {

	private static final OkHttpClient client = new OkHttpClient();

	static {
		client.setConnectTimeout(15, TimeUnit.SECONDS);
		client.setReadTimeout(30, TimeUnit.SECONDS);
		client.setWriteTimeout(30, TimeUnit.SECONDS);
	}

	/** url + "?k1=v1&k2=v2..." in the map's order, keys and values URL-encoded (null as ""). */
	public static String attachHttpGetParams(String url, LinkedHashMap<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append(sep).append(encode(e.getKey())).append('=').append(encode(e.getValue()));
			sep = '&';
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sends a GET request built by the caller. */
	public static void get(Request request, Callback callback) {
		client.newCall(request).enqueue(callback);
	}

	/** Sends a POST request built by the caller (its body is in the request). */
	public static void post(Request request, Callback callback) {
		client.newCall(request).enqueue(callback);
	}
}
