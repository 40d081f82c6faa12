/*
 * Small helpers that overwrite a file with a string and read a UTF-8 text file back as a single
 * string.
 */
package com.lanbezo.iloveyoga.app.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class PunchCardUtils {
	/**
	 * Replaces the whole file content; any write error is ignored.
	 */
	public static void writeToLocal(String path, String content) {
		BufferedWriter bufferedWriter = null;
		try {
			bufferedWriter = new BufferedWriter(new FileWriter(path));
			bufferedWriter.write(content);
			bufferedWriter.flush();
		} catch (Exception e) {
		} finally {
			try {
				if (bufferedWriter != null) {
					bufferedWriter.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Line breaks are dropped, so "a\nb" reads back as "ab". On an IOException it returns what was
	 * read so far, which is empty if the file could not be opened.
	 */
	public static String readLoaclFile(String path) {
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();
		String line = "";
		try {
			FileInputStream fis = new FileInputStream(path);
			br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			System.out.println("Uh oh, got an IOException error!"
					+ e.getMessage());
		} finally {
			try {
				if(br != null){
					br.close();
				}
			} catch (IOException e){
				
			}
		}
		return sb.toString();
	}
}
