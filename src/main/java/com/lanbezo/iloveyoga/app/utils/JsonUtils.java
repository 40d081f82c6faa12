/*
 * Saves a map from names to "isnew" strings as a JSON array in "video.json" in the recmdapk
 * folder, and reads it back. Both methods get the file location from OmniStorage, so parseJson
 * reads what writeToLocal last wrote.
 */
package com.lanbezo.iloveyoga.app.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
	public final static String APK_FOLDER_NAME = "recmdapk";
	private Context context;

	public JsonUtils(Context context) {
		this.context = context;
	}

	/**
	 * Writes one object per line; for example, {"a":"1"} becomes "[", then
	 * {"name":"a","isnew":"1"}, then "]". Any error is ignored, which can leave a partial file.
	 */
	public void writeToLocal(HashMap<String, String> content) {
		BufferedWriter fileWriter = null;

		try {
			// A single JSONObject is reused, and both keys are overwritten on each pass, so each
			// line holds only the current entry.
			JSONObject j = new JSONObject();
			File path = OmniStorage.getPublicStorageFile(APK_FOLDER_NAME,
					"video.json", context);
			fileWriter = new BufferedWriter(new FileWriter(path));
			Iterator<Map.Entry<String, String>> it = content.entrySet().iterator();
			fileWriter.write("[");
			fileWriter.newLine();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				j.put("name", entry.getKey());
				j.put("isnew", entry.getValue());
				fileWriter.write(j.toString());
				// no comma after the last entry, so parseJson reads the list back
				if (it.hasNext()) {
					fileWriter.write(",");
				}
				fileWriter.newLine();
			}
			fileWriter.write("]");
			fileWriter.flush();
		} catch (Exception e) {
		} finally {
			try {
				fileWriter.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns null on any failure, such as a missing file, bad JSON or a missing key. An empty
	 * array gives an empty map, and a repeated name keeps its last value.
	 */
	public HashMap<String, String> parseJson() {
		StringBuilder stringBuilder = new StringBuilder();
		HashMap<String, String> appNameAndUrl = new HashMap<String, String>();
		try {
			File path = OmniStorage.getPublicStorageFile(APK_FOLDER_NAME,
					"video.json", context);
			BufferedReader bf = new BufferedReader(new FileReader(path));
			String line;
			while ((line = bf.readLine()) != null) {
				stringBuilder.append(line);
			}
			bf.close();
			String json = stringBuilder.toString();
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject j = jsonArray.getJSONObject(i);
				System.out.println(j.toString());
				String name = j.getString("name");
				String isnew = j.getString("isnew");
				appNameAndUrl.put(name, isnew);
			}
		} catch (Exception e) {
			e.getStackTrace();
			return null;
		}

		return appNameAndUrl;
	}

}
