/*
 * Stand-in for the Umeng analytics SDK (served by no registry): only the members the app calls.
 * Events and resume/pause are written to the log. Online parameters come from the device's copy
 * (SharedPreferences "umeng_online_config"), else from stubs/umeng_online_config.properties, which
 * stands in for the parameter server, else null.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	static final String PREFERENCES = "umeng_online_config";
	static final String SERVER_FILE = "/umeng_online_config.properties";

	public static void updateOnlineConfig(Context context) {
		Log.i(TAG, "updateOnlineConfig");
	}

	public static String getConfigParams(Context context, String key) {
		String value = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
				.getString(key, null);
		if (value != null) {
			return value;
		}
		Properties server = new Properties();
		try {
			InputStream in = MobclickAgent.class.getResourceAsStream(SERVER_FILE);
			if (in != null) {
				server.load(in);
				in.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "online parameters unreadable", e);
		}
		return server.getProperty(key);
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.i(TAG, "onEvent " + eventId + " " + label);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
