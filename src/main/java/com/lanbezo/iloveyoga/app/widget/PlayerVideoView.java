/*
 * A VideoView that also holds the pause marker view and its MediaController, so the player can
 * show both on pause and hide each one separately.
 */
package com.lanbezo.iloveyoga.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 播放器的视频控件：暂停时显示暂停标志和播放控制条，继续时把它们收起。
 */
public class PlayerVideoView extends VideoView {
	private View mPauseButton;
	private MediaController mMediaController;

	public PlayerVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPauseButton(View pauseButton) {
		mPauseButton = pauseButton;
	}

	@Override
	public void setMediaController(MediaController controller) {
		super.setMediaController(controller);
		// Kept here because VideoView does not hand its controller back.
		mMediaController = controller;
	}

	public void showPauseButton() {
		mPauseButton.setVisibility(View.VISIBLE);
		// A timeout of 0 keeps the bar up until hide is called; setPauseButton and
		// setMediaController must have run first.
		mMediaController.show(0);
	}

	public void dissPauseButton() {
		mPauseButton.setVisibility(View.GONE);
	}

	public void dissMediaController() {
		mMediaController.hide();
	}
}
