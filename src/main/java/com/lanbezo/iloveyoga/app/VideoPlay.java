/*
 * Fills the window with a VideoView that plays the "url" extra with a media controller, and
 * finishes when the video completes.
 */
package com.lanbezo.iloveyoga.app;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 测试界面用的播放器：全屏播放 "url"，播完关闭。
 */
public class VideoPlay extends Activity {
	public VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVideoView = new VideoView(this);
		setContentView(mVideoView);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		// Requires an extras bundle that holds "url".
		mVideoView.setVideoURI(Uri.parse(getIntent().getExtras().getString("url")));
		// VideoView defers the start until the video is prepared, so calling it straight after
		// setVideoURI works.
		mVideoView.start();
	}
}
