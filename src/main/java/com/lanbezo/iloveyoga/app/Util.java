/*
 * Two static helpers: a network check, and a lookup of a video's first stream address through a
 * JSON service.
 */
package com.lanbezo.iloveyoga.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONException;

public class Util {
	static final String ADAPTER_URL = "http://config.example/adapter2.php";

	/* 是否有已连接的网络 */
	public static boolean checkConnectivity(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when no network is active or the active network is not yet connected.
		return info != null && info.isConnected();
	}

	/* 通过解析接口取视频的第一个播放地址，取不到返回 null */
	public static String getTxUrl(String vid) {
		String json = SimpleHttpClient.get(ADAPTER_URL + "?vid=" + vid + "&type=tx");
		try {
			JSONArray streams = new JSONArray(json);
			// Example: a response holding two addresses returns the first; "[]" or text that is
			// not a JSON array returns null.
			return streams.length() > 0 ? streams.getString(0) : null;
		} catch (JSONException e) {
			return null;
		}
	}
}
