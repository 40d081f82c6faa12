/*
 * One focusable tile for a recommended app. setViewData binds an AppDataItem to the icon and name,
 * the progress and flag methods let download code update the tile, and a click hands the whole
 * tile to RecommendAppUtils.installAppOrOpenIt.
 */
package com.lanbezo.iloveyoga.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbezo.iloveyoga.R;
import com.lanbezo.iloveyoga.app.JavaBean.AppDataItem;
import com.lanbezo.iloveyoga.app.utils.RecommendAppUtils;
import com.lanbezo.iloveyoga.app.widget.CircularProgressImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 推荐页上的一个应用：图标、名称、下载进度环和已下载标志，点击后下载、安装或打开它。
 */
public class AppItem extends RelativeLayout implements View.OnClickListener {
	/**
	 * The item last bound by setViewData; null until then.
	 */
	public AppDataItem mAppDataItem;
	private ImageView mIcon;
	private TextView mName;
	private CircularProgressImageView mProgress;
	private ImageView mFlag;

	public AppItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this layout makes the inflated views children of the tile, so findViewById
		// below finds them.
		LayoutInflater.from(context).inflate(R.layout.app_item, this, true);
		mIcon = (ImageView) findViewById(R.id.app_icon);
		mName = (TextView) findViewById(R.id.app_name);
		mProgress = (CircularProgressImageView) findViewById(R.id.app_progress);
		mFlag = (ImageView) findViewById(R.id.app_flag);
		// Focusable so the tile can be reached with a remote's direction keys and clicked with its
		// centre key.
		setFocusable(true);
		setOnClickListener(this);
	}

	public void setViewData(AppDataItem appDataItem) {
		mAppDataItem = appDataItem;
		// Loads asynchronously through ImageLoader, which YogaApplication initializes.
		ImageLoader.getInstance().displayImage(appDataItem.getPic(), mIcon);
		mName.setText(appDataItem.getAppName());
	}

	public void setDownLoadProgress(int progress) {
		mProgress.setProgress(progress);
	}

	public void showDownloadProgress() {
		mProgress.setVisibility(View.VISIBLE);
	}

	public void hideDownloadProgress() {
		mProgress.setVisibility(View.GONE);
	}

	/**
	 * No method hides the flag again, so once shown it stays for this view.
	 */
	public void showFlagLogo() {
		mFlag.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		RecommendAppUtils.newInstance(getContext()).installAppOrOpenIt(this);
	}
}
