/*
 * Fetches a URL with an HTTP GET through the Apache client and either streams the body into a file
 * or returns it as UTF-8 text. Both fetch paths set the same connect and read timeouts and accept
 * only a 200 reply with a body. They turn every exception into a false or empty-string result, so
 * callers learn only success or failure. The file variant writes to a private temp file and
 * renames it over the target only after a complete download, so a failed attempt leaves the
 * earlier file in place.
 */
package com.lanbezo.iloveyoga.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SimpleHttpClient {

	/**
	 * Milliseconds to establish the connection, 8 seconds; the read timeout below allows 30
	 * seconds without data between reads.
	 */
	final static int URL_CONNECTION_TIMEOUT = 8000;
	final static int URL_CONNECTION_READ_TIMEOUT = 30000;

	@SuppressWarnings("deprecation")
	public static boolean download(String url, FileOutputStream fos) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpParams http_params = httpclient.getParams();
		/* 设置连接超时时间 */
		HttpConnectionParams
				.setConnectionTimeout(http_params, URL_CONNECTION_TIMEOUT);
		/* 设置读取数据超时时间 */
		HttpConnectionParams.setSoTimeout(http_params, URL_CONNECTION_READ_TIMEOUT);
		HttpGet httpget = new HttpGet(url);

		try {
			HttpResponse response = httpclient.execute(httpget);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				HttpEntity entity = response.getEntity();
				if (entity != null) {

					/* 取出应答数据流 */
					InputStream instream = entity.getContent();

					byte[] buffer = new byte[10240];
					for (int len = 0; (len = instream.read(buffer)) != -1; ) {
						fos.write(buffer, 0, len);
					}

					instream.close();
					return true;
				}
			}
		} catch (Exception e) {
		}

		return false;
	}
	
	/* 下载到私有文件 fileName；失败时保留原有文件 */
	public static boolean download(String url, String fileName, Context context) {
		// The download lands in fileName plus .temp, so the real file changes only through the
		// rename below.
		String tempName = fileName + ".temp";
		boolean done = false;
		try {
			FileOutputStream fos = context.openFileOutput(tempName, Context.MODE_PRIVATE);
			done = download(url, fos);
			fos.close();
		} catch (IOException e) {
			done = false;
		}
		File temp = context.getFileStreamPath(tempName);
		if (done) {
			done = temp.renameTo(context.getFileStreamPath(fileName));
		}
		// After a successful rename the temp name no longer exists, so this removes only a partial
		// or failed download.
		temp.delete();
		return done;
	}

	/* 取回应答文本，失败时返回空文本 */
	public static String get(String url) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpParams http_params = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(http_params, URL_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(http_params, URL_CONNECTION_READ_TIMEOUT);
		try {
			HttpResponse response = httpclient.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
					&& response.getEntity() != null) {
				return convertStreamToString(response.getEntity().getContent());
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Buffers the whole stream in memory, closes it even when a read throws, and decodes the bytes
	 * as UTF-8; read failures propagate as IOException.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[10240];
			for (int len = 0; (len = is.read(buffer)) != -1; ) {
				bos.write(buffer, 0, len);
			}
		} finally {
			is.close();
		}
		return bos.toString("UTF-8");
	}

	@SuppressLint("NewApi")
	private static boolean isWifiOrEthernet(final Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		boolean wireless = false;
		boolean ethernet = false;
			
		NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo != null)
			wireless = wifiNetworkInfo.isConnectedOrConnecting();
		
		if (Build.VERSION.SDK_INT >= 13) {
			NetworkInfo ethernetNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			if (ethernetNetworkInfo != null)
				ethernet = ethernetNetworkInfo.isConnectedOrConnecting();
		}
	
		return	wireless || ethernet;
	}
}
