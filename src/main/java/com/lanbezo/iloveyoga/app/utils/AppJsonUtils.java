/*
 * Loads the recommended-app list JSON and parses it into AppDataItem objects. It uses a copy in
 * the app's private files if one exists and otherwise falls back to the bundled asset. Callers
 * pass the string from getJsonFromAsset to parseAppJson.
 */
package com.lanbezo.iloveyoga.app.utils;

import android.content.Context;
import android.os.Parcel;

import com.lanbezo.iloveyoga.app.JavaBean.AppDataItem;
import com.lanbezo.iloveyoga.app.service.UpdateService;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppJsonUtils {
	/**
	 * Returns null only when context is null; if both sources fail, the result is an empty string.
	 */
	public static String getJsonFromAsset(String jsonname, Context context) {
		String JsonString = "";
		if (context == null) {
			return null;
		}

		boolean isDownloaded = true;
		try {
			// Any failure here, including a missing file, records an analytics event and switches
			// to the asset.
			FileInputStream ins = context.openFileInput(jsonname);
			JsonString = com.lanbezo.iloveyoga.app.SimpleHttpClient
					.convertStreamToString(ins);
		} catch (Exception e) {
			isDownloaded = false;
			MobclickAgent.onEvent(context, "dirfailure");
		}

		if (!isDownloaded) {
			JsonString = "";
			// 从assets中获取Json
			StringBuilder stringBuilder = new StringBuilder();
			try {
				BufferedReader bf = new BufferedReader(new InputStreamReader(
						context.getAssets().open(jsonname)));
				String line;
				while ((line = bf.readLine()) != null) {
					// readLine strips line breaks, so the lines are joined with no separator
					// between them.
					stringBuilder.append(line);
				}
				bf.close();
				JsonString = stringBuilder.toString();
			} catch (IOException e) {
				e.printStackTrace();
				MobclickAgent.onEvent(context, "assetfailure");
			}
		}

		return JsonString;
	}

	/**
	 * Each element needs the string fields name, pic, pkg and url. A bad element stops parsing,
	 * and the items read before it are returned.
	 */
	public static ArrayList<AppDataItem> parseAppJson(String s) {
		ArrayList<AppDataItem> tempList = new ArrayList<AppDataItem>();
		JSONArray json;
		// One parcel that is never written serves as the source for each new item. It is recycled
		// after the loop, and also after a parse error.
		Parcel tempAppDataItemParcel = Parcel.obtain();
		try {
			json = new JSONArray(s);
			for (int i = 0; i < json.length(); i++) {
				JSONObject j = json.getJSONObject(i);
				String name = j.getString("name");
				String pic = j.getString("pic");
				String pkg = j.getString("pkg");
				String url = j.getString("url");
				AppDataItem tempAppDataItem = AppDataItem.CREATOR
						.createFromParcel(tempAppDataItemParcel);
				tempAppDataItem.setAppName(name);
				tempAppDataItem.setAppStatus(UpdateService.APP_NOTINSTALL);
				tempAppDataItem.setPic(pic);
				tempAppDataItem.setPkg(pkg);
				tempAppDataItem.setUrl(url);
				tempList.add(tempAppDataItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		tempAppDataItemParcel.recycle();
		return tempList;
	}
}
