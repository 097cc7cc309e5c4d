/*
 * Holds a network check and a blocking form POST. doPost encodes the params as UTF-8 form fields
 * and sends them. It returns the body of a 200 reply, or null on any other status or on any
 * exception. getOrderNoByPost adds a sign field and then calls doPost. Each call blocks its thread
 * for as long as the connection and reads take.
 */
package com.solmera.fbsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpUtils {
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * POST 表單 (UTF-8), 回傳內容; 失敗時為 null
	 */
	public static String doPost(String url, Map<String, String> params) {
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> kv : params.entrySet()) {
					// The separator goes only between pairs, so {a=1, b=x y} gives a=1&b=x+y, in
					// the map's iteration order.
					if (body.length() > 0) {
						body.append('&');
					}
					// A null value is sent as an empty field ("key="). A null key makes encode
					// throw, which the catch turns into null.
					body.append(URLEncoder.encode(kv.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(kv.getValue() == null ? "" : kv.getValue(), "UTF-8"));
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Each timeout is 10 s, so an unreachable server costs up to about 10 s to connect,
			// and each stalled read up to 10 s more, before null comes back.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status but 200, even another 2xx, returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			Log.e("solmera", "post " + url, e);
			return null;
		}
	}

	public static String getOrderNoByPost(String url, Map<String, String> params, String sign) {
		// Copying leaves the caller's map without sign, and a sign already in params is
		// overwritten. This copy sits outside doPost's try, so null params throw instead of
		// returning null.
		Map<String, String> args = new HashMap<String, String>(params);
		args.put("sign", sign);
		return doPost(url, args);
	}
}
