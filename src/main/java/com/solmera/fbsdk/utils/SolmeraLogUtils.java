/*
 * On a new thread, posts the current token, role id and server id to the configured base URL plus
 * a fixed path, and logs the reply.
 */
package com.solmera.fbsdk.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SolmeraLogUtils {
	public static void sendLogin(){
		new Thread() {
			@Override
			public void run() {
				LoginUtils loginUtils = LoginUtils.getInstance();
				// mConfigBean must be set before the thread runs.
				String url = loginUtils.mConfigBean.url;
				url += "/m/mapp/solmeraLoginLog";
				Map<String, String> args = new HashMap<String, String>();
				args.put("token", loginUtils.currToken);
				args.put("role_id", loginUtils.currRoleid);
				args.put("server_id", loginUtils.currSid);
				String result = HttpUtils.doPost(url, args);
				Log.e("solmera", "login log:" + result);
			}
		}.start();
	}
}
