/*
 * Downloads recommended-app APK files over HTTP into the shared "recmdapk" storage folder and
 * reports each download's progress to a single listener. A client binds, gets the service through
 * LocalBinder, sets a listener and then calls startDownloadApk. Each download is written to
 * "<pkg>.apk.temp" and renamed to "<pkg>.apk" once it completes. appFlags holds the packages still
 * downloading and mNumBoundClients counts bindings. When the last download finishes with no client
 * bound and no saved path for that package, the service stops itself.
 */
package com.lanbezo.iloveyoga.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanbezo.iloveyoga.app.AppItem;
import com.lanbezo.iloveyoga.app.utils.OmniStorage;
import com.lanbezo.iloveyoga.app.utils.RecommendAppUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

import org.apache.http.Header;

public class UpdateService extends Service {
	public static final String APK_FOLDER_NAME = "recmdapk";
	/**
	 * One static client is shared by every instance, and each get() sets its timeout to 20 seconds
	 * (20 * 1000 ms) before sending the request.
	 */
	private static AsyncHttpClient mClient = new AsyncHttpClient();
	private RecommendAppUtils.OnDownLoadListener mOnDownLoadListener;
	private SharedPreferences mSharedPreferences;
	private final IBinder mBinder = new LocalBinder();
	/**
	 * onBind increments this and onUnbind decrements it; onFinish reads it to decide whether the
	 * service may stop itself.
	 */
	private int mNumBoundClients = 0;
	/**
	 * Status codes for recommended apps; AppJsonUtils gives each parsed item APP_NOTINSTALL.
	 */
	public static final int APP_DOWNLOADING = 0;
	public static final int APP_NOTINSTALL = 1;
	public static final int APP_INSTALLED = 2;
	public static final int APP_DOWNED = 3;
	/**
	 * Maps each package name to itself and holds downloads that have started but not finished. It
	 * is recreated on every bind, discarding any entries it held.
	 */
	private HashMap<String, String> appFlags;

	/**
	 * Only one listener is held, so a later call replaces the earlier one. While it is null,
	 * onSuccess saves the APK path to preferences instead of calling back.
	 */
	public void setOnDownLoadListener(RecommendAppUtils.OnDownLoadListener listener) {
		this.mOnDownLoadListener = listener;
	}

	@Override
	public IBinder onBind(Intent intent) {
		mNumBoundClients++;
		// startDownloadApk writes into this map, so a client must bind before it starts a
		// download.
		appFlags = new HashMap<String, String>();
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		mNumBoundClients--;
		return super.onUnbind(intent);
	}

	public class LocalBinder extends Binder {
		public UpdateService getService() {
			return UpdateService.this;
		}
	}

	/**
	 * The three overloads differ only in the handler type and the optional query parameters.
	 */
	public static void get(String url, AsyncHttpResponseHandler responseHandler) {
		mClient.setTimeout(20 * 1000);
		mClient.get(url, responseHandler);
	}

	public static void get(String url,
			FileAsyncHttpResponseHandler responseHandler) {
		mClient.setTimeout(20 * 1000);
		mClient.get(url, responseHandler);
	}

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		mClient.setTimeout(20 * 1000);
		mClient.get(url, params, responseHandler);
	}

	/**
	 * Rejects package names that do not form a bare file name, registers the package in appFlags
	 * and downloads from the item's URL.
	 */
	public void startDownloadApk(final AppItem appitem) {
		final String pkgName = appitem.mAppDataItem.getPkg();
		final String pkgUrl = appitem.mAppDataItem.getUrl();
		// For example, the package "a/b" gives "a/b.apk", which contains a separator, so the
		// listener gets apkDownloadFailure and nothing is fetched.
		if (!isPlainFileName(pkgName + ".apk")) {
			if (UpdateService.this.mOnDownLoadListener != null) {
				UpdateService.this.mOnDownLoadListener
						.apkDownloadFailure(appitem);
			}
			return;
		}
		// The package is registered before the request starts so that onFinish can find and remove
		// it.
		appFlags.put(pkgName, pkgName);
		// For example, "com.x.y" is downloaded to "com.x.y.apk.temp" and ends up as "com.x.y.apk".
		final String downloadedFileName = pkgName + ".apk" + ".temp";

		final File downloadFile = OmniStorage.getPublicStorageFile(
				APK_FOLDER_NAME, downloadedFileName, UpdateService.this);
		final String desFileName = pkgName + ".apk";
		final File desFile = OmniStorage.getPublicStorageFile(APK_FOLDER_NAME,
				desFileName, UpdateService.this);
		get(pkgUrl, new FileAsyncHttpResponseHandler(downloadFile) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, File file) {
				// Deletes the partial temp file so that a failed transfer leaves no file behind.
				if (file.exists()) {
					file.delete();
				}
				// The event id is the prefix plus the package name with dots turned into
				// underscores, so "com.x.y" gives "tj_xz_sb_com_x_y".
				MobclickAgent.onEvent(getApplicationContext(), "tj_xz_sb_"
						+ pkgName.replace(".", "_"), pkgName);
				if (UpdateService.this.mOnDownLoadListener != null) {
					UpdateService.this.mOnDownLoadListener
							.apkDownloadFailure(appitem);
				}

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				mSharedPreferences.edit().putBoolean("needInstall", true)
						.apply();
				file.renameTo(desFile);
				MobclickAgent.onEvent(getApplicationContext(), "tj_xz_cg_"
						+ pkgName.replace(".", "_"), pkgName);
				if (UpdateService.this.mOnDownLoadListener != null) {
					UpdateService.this.mOnDownLoadListener.apkDownloadSuccess(
							desFile, appitem);
				} else {
					// With no listener to receive the file, the path is stored under the package
					// name; onFinish reads the same key.
					UpdateService.this.mSharedPreferences
							.edit()
							.putString(pkgName, desFile.getAbsolutePath())
							.apply();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				if (UpdateService.this.mOnDownLoadListener != null) {
					UpdateService.this.mOnDownLoadListener
							.getDownloadProgressInfo(bytesWritten, totalSize,
									appitem);
				}
			}

			@Override
			public void onStart() {
				MobclickAgent.onEvent(getApplicationContext(), "tj_xz_ks_"
						+ pkgName.replace(".", "_"), pkgName);
				if (UpdateService.this.mOnDownLoadListener != null) {
					UpdateService.this.mOnDownLoadListener
							.apkDownloadStart(appitem);
				}

			}

			@Override
			public void onFinish() {
				// The containsKey check skips this block when a later bind has replaced the map.
				if (appFlags.containsKey(pkgName)) {
					appFlags.remove(pkgName);
					// The service stops only if this was the last download in flight, no client is
					// bound and no APK path is stored for this package.
					if (appFlags.size() == 0 && mNumBoundClients == 0) {
						String installFilePath = UpdateService.this.mSharedPreferences
								.getString(pkgName, null);
						if (installFilePath == null) {
							UpdateService.this.stopSelf();
						}
					}
				}
				// The library calls onFinish after both success and failure, so the listener
				// always gets apkDownloadFinish last.
				if (UpdateService.this.mOnDownLoadListener != null) {
					UpdateService.this.mOnDownLoadListener
							.apkDownloadFinish(appitem);
				}
			}

		});
	}

	/**
	 * Accepts a name only if it contains neither '/' nor the platform separator and equals its own
	 * last path component; "x.apk" passes and "../x.apk" fails.
	 */
	private static boolean isPlainFileName(String name) {
		return name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0
				&& name.equals(new File(name).getName());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs before any bind, so the download callbacks always find these preferences
		// set.
		mSharedPreferences = getSharedPreferences("UpdateService",
				Context.MODE_PRIVATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
