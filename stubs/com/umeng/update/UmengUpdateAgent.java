/*
 * Stand-in for the Umeng self-update SDK (served by no registry): it logs each check and never
 * offers an update.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	private static final String TAG = "UmengUpdateAgent";
	private static boolean updateOnlyWifi = true;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void update(Context context) {
		Log.i(TAG, "update check (only wifi: " + updateOnlyWifi + "): no update");
	}
}
