/*
 * Initializes the shared ImageLoader with default settings before any activity runs, so image
 * loading works from whichever screen opens first.
 */
package com.lanbezo.iloveyoga.app;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用启动时初始化一次 ImageLoader，任何界面都可能是第一个界面。
 */
public class YogaApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
