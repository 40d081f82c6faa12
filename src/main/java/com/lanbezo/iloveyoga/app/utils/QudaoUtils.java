/*
 * Reads the app's distribution channel from the manifest meta-data and checks it against a
 * remotely configured list and a fixed list.
 */
package com.lanbezo.iloveyoga.app.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.umeng.analytics.MobclickAgent;

public class QudaoUtils {
	/* 获取包默认渠道 */
	public static String getUmengValue(Context context) {
		// Returns null when the package is not found or the application has no meta-data bundle,
		// because both exceptions are caught.
		String value = null;
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			value = info.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return value;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return value;
		}
		return value;

	}

	/* 获取hideChannel值判断是否为需管理的渠道 -----for 隐藏渠道 */
	public static boolean getUmengMark(String umeng, Context context) {
		// Returns true only when the channel is absent from the configured list. The list is split
		// on the platform line separator, and the channel is lower-cased and trimmed but the list
		// entries are not. For example, the config "a\nb" with channel " A " matches "a" and
		// returns false.
		boolean umengMark = false;
		boolean isExit = false;
		String hideChannel = MobclickAgent.getConfigParams(context,
				"UPDATE_CHANNEL");
		String[] umengArray = hideChannel.split(System
				.getProperty("line.separator"));
		for (int i = 0; i < umengArray.length; i++) {
			if (umeng.toLowerCase().trim().equals(umengArray[i])) {
				isExit = true;
			}
		}
		if (!isExit) {
			umengMark = true;
		}
		return umengMark;

	}

	/* 判断是否为需使用另一套Json文件的渠道 */
	public static boolean getIsAnotherJson(String umeng) {
		// Compares after lower-casing and trimming, so "Haier " matches and returns true.
		boolean isAnotherJson = false;
		String[] anotherJsonArray = { "anzhuoshangdian", "shafa", "haier" };
		for (int i = 0; i < anotherJsonArray.length; i++) {
			if (umeng.toLowerCase().trim().equals(anotherJsonArray[i])) {
				isAnotherJson = true;
				break;
			}
		}

		return isAnotherJson;
	}
}
