/*
 * Drives the download, install and open flow for recommended apps by binding to UpdateService and
 * turning its download callbacks into status and progress changes on AppItem objects. newInstance
 * hands out one shared instance and replaces its stored context on every call, so checks and
 * intents use the latest caller's context. Callers must run startService before taps can start
 * downloads, because installAppOrOpenIt does nothing for an uninstalled app until the connection
 * has delivered the service. unbindService detaches the listener and the binding. A downloaded APK
 * is looked for as the package name plus .apk in the recmdapk public storage folder.
 */
package com.lanbezo.iloveyoga.app.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.lanbezo.iloveyoga.R;
import com.lanbezo.iloveyoga.app.AppItem;
import com.lanbezo.iloveyoga.app.JavaBean.AppDataItem;
import com.lanbezo.iloveyoga.app.service.UpdateService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class RecommendAppUtils {
	private static SharedPreferences mSharedPreferences;
	public static final String APK_FOLDER_NAME = "recmdapk";
	/**
	 * After a download finishes, the status is rechecked once this delay has passed, so an install
	 * completed within that window is picked up.
	 */
	public static final int DELAY_MILLIS = 15 * 1000; // 设置一个时间，延迟刷新下载按钮为已安装
	private UpdateService mService;
	private boolean mBound = false;
	private ArrayList<AppItem> mAppItems;
	private Context mContext;
	private static RecommendAppUtils mRecommendAppUtils;

	private RecommendAppUtils() {

	}

	/**
	 * The first call creates the instance and later calls reuse it; each call also overwrites the
	 * context and the shared preferences.
	 */
	public static RecommendAppUtils newInstance(Context context) {
		if (mRecommendAppUtils == null) {
			mRecommendAppUtils = new RecommendAppUtils();
		}
		mRecommendAppUtils.mContext = context;
		mSharedPreferences = context.getSharedPreferences("UpdateService",
				Context.MODE_PRIVATE);
		return mRecommendAppUtils;
	}

	/**
	 * Starting as well as binding keeps the service running if the binding is later dropped.
	 * Binding is asynchronous, so mService is set only when onServiceConnected runs.
	 */
	public void startService(Context context) {
		Intent intent = new Intent(context, UpdateService.class);
		context.startService(intent);
		context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * The listener is cleared first so the service stops calling back into this object. mBound
	 * prevents unbinding a connection that is not bound, which the platform rejects.
	 */
	public void unbindService(Context context) {
		if (mBound) {
			if (context != null) {
				mService.setOnDownLoadListener(null);
				context.unbindService(mConnection);
				mBound = false;
			}

		}
	}

	/**
	 * True when PackageManager knows the package; a NameNotFoundException is turned into false.
	 */
	public boolean isAppInstalled(AppDataItem appDataItem) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(
					appDataItem.getPkg(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The same test as isAppInstalled, but with an explicit context and the GET_ACTIVITIES flag.
	 * Only whether NameNotFoundException is thrown matters; the returned info is discarded.
	 */
	public boolean appInstalledOrNot(Context context, String uri) {

		PackageManager pm = context.getPackageManager();

		boolean app_installed = false;

		try {

			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);

			app_installed = true;

		}

		catch (PackageManager.NameNotFoundException e) {

			app_installed = false;

		}

		return app_installed;

	}

	/**
	 * True only for an app that is not installed but whose package-name.apk file already exists in
	 * the recmdapk folder. An installed app always gives false.
	 */
	public boolean appDownedOrNot(AppDataItem appDataItem) {
		if (!appInstalledOrNot(mContext, appDataItem.getPkg())) {
			String mDownloadedFileName = appDataItem.getPkg() + ".apk";
			File downloadFile = OmniStorage.getPublicStorageFile(
					APK_FOLDER_NAME, mDownloadedFileName, mContext);
			if (downloadFile.exists()) {
				return true;
			} else {
				return false;
			}

		}
		return false;

	}

	/**
	 * For an uninstalled app, it opens the system installer for an existing APK unless a download
	 * is marked in progress. Otherwise it starts a download when the status is not-installed, or
	 * shows the downloading message and resets the status to not-installed. An installed app is
	 * opened, and the open is reported as an analytics event.
	 */
	public void installAppOrOpenIt(final AppItem appItem) {
		final String pkgName = appItem.mAppDataItem.getPkg();
		final boolean installed = appInstalledOrNot(mContext, pkgName);
		if (!installed) {
			if (mBound) {
				String mDownloadedFileName = pkgName + ".apk";
				File downloadFile = OmniStorage.getPublicStorageFile(
						APK_FOLDER_NAME, mDownloadedFileName, mContext);
				if (downloadFile.exists()
						&& appItem.mAppDataItem.getAppStatus() != UpdateService.APP_DOWNLOADING) {
					// 安装
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(downloadFile),
							"application/vnd.android.package-archive");
					// Required because mContext need not be an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						mContext.startActivity(intent);
					} catch (Exception e) {

					}
				}else if (appItem.mAppDataItem.getAppStatus() == UpdateService.APP_NOTINSTALL) {
					// 启动下载
					mService.startDownloadApk(appItem);
					appItem.mAppDataItem.setAppStatus(UpdateService.APP_DOWNLOADING);
				}  else {
					Toast.makeText(
							mContext,
							mService.getString(R.string.txt_apk_is_downloading),
							Toast.LENGTH_SHORT).show();
					appItem.mAppDataItem.setAppStatus(UpdateService.APP_NOTINSTALL);
				}
			}
		} else {
			appItem.hideDownloadProgress();
			openApp(installed, appItem.mAppDataItem);
			MobclickAgent.onEvent(mContext, "recmd_open_installed_app",pkgName);
		}
	}

	/**
	 * With installed false, this only shows the downloading message. getLaunchIntentForPackage can
	 * return null for a package without a launcher entry, and any failure to start is ignored.
	 */
	public void openApp(boolean installed, AppDataItem appDataItem) {
		if (installed) {
			try {
				PackageManager manager = mContext.getPackageManager();
				Intent open_main = manager
						.getLaunchIntentForPackage(appDataItem.getPkg());
				mContext.startActivity(open_main);
			} catch (Exception e) {

			}
		} else {
			Context mcontext = mContext.getApplicationContext();
			Toast toast = Toast.makeText(mcontext,
					mContext.getResources().getString(R.string.app_downloading),
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * 定义一个Service的监听器
	 * */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast holds only for UpdateService's in-process LocalBinder.
			UpdateService.LocalBinder binder = (UpdateService.LocalBinder) service;
			mService = binder.getService();
			mBound = true;
			mService.setOnDownLoadListener(new OnDownLoadListener() {
				@Override
				public void getDownloadProgressInfo(int bytesWritten, int totalSize,
						AppItem appItem) {
					// Scales progress to the range 0 to 360. The long cast keeps the product from
					// overflowing int: 6,000,000 bytes times 360 is 2,160,000,000, above
					// Integer.MAX_VALUE. For example, 5,000 of 10,000 bytes gives 180.
					appItem.setDownLoadProgress((int) ((long) bytesWritten * 360 / totalSize));
				}

				@Override
				public void apkDownloadFinish(final AppItem appItem) {
					appItem.hideDownloadProgress();
					final String pkgName = appItem.mAppDataItem.getPkg();

					if (mContext != null) {
						Context context = mContext.getApplicationContext();
						if (context != null) {
							// The status is first reset to not-installed. The delayed check then
							// raises it to installed when the package is found or its APK file
							// exists.
							appItem.mAppDataItem
									.setAppStatus(UpdateService.APP_NOTINSTALL);
							// 最后，展开一个延迟,如果这个App被安装了则改状态
							final Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									boolean installed = appInstalledOrNot(
											context, pkgName);
									if (installed) {
										appItem.mAppDataItem
												.setAppStatus(UpdateService.APP_INSTALLED);
									} else {
										// 如果没有安装的话，判断下是否已经下载了apk,如果还没有安装的话就改成安装
										if (appDownedOrNot(appItem.mAppDataItem)) {
											appItem.mAppDataItem
													.setAppStatus(UpdateService.APP_INSTALLED);
										} else {
											appItem.mAppDataItem
													.setAppStatus(UpdateService.APP_NOTINSTALL);
										}

									}
								}
							}, DELAY_MILLIS);
						}
					}
				}

				@Override
				public void apkDownloadStart(AppItem appItem) {
					appItem.showDownloadProgress();
				}

				@Override
				public void apkDownloadSuccess(File file, AppItem appItem) {
					// Marks the item, then hands the finished APK file to the system installer.
					appItem.showFlagLogo();
					// 安装
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						mContext.startActivity(intent);
					} catch (Exception e) {

					}
				}

				@Override
				public void apkDownloadFailure(AppItem appItem) {

					if (mContext != null) {
						Toast.makeText(mContext, mService.getString(R.string.downloadfailure), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// The platform calls this when the connection is lost. mService keeps its old
			// reference, but the false flag stops installAppOrOpenIt from starting downloads.
			mBound = false;
		}
	};

	/**
	 * Download events for one AppItem that the bound service reports through
	 * setOnDownLoadListener. The connection above installs the one implementation that updates the
	 * item's view and status.
	 */
	public interface OnDownLoadListener {
		public void apkDownloadSuccess(File file, AppItem appItem);

		public void apkDownloadStart(AppItem appItem);

		public void apkDownloadFinish(AppItem appItem);

		public void getDownloadProgressInfo(int bytesWritten, int totalSize, AppItem appItem);

		public void apkDownloadFailure(AppItem appItem);

	}
}
