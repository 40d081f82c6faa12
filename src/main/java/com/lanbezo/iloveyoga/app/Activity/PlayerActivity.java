/*
 * Plays a lesson video full screen with an optional narration track from the app's assets, and
 * adds the time actually played, in milliseconds, to "total_watch_time". onCreate picks a path
 * from the stream_type extra. A partner type parses the stream_api JSON into an item list and
 * opens that partner's dialog, or finishes when fewer than three items parse; any other type sets
 * up the video view. After that the lifecycle drives playback: onResume calls startMusic, while
 * onPause, completion and the OK and play-pause keys call pauseMusic, and mPlayStart tells whether
 * a stretch of play is open.
 */
package com.lanbezo.iloveyoga.app.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.MediaController;

import com.lanbezo.iloveyoga.R;
import com.lanbezo.iloveyoga.app.Dialog.IQiYiDialog;
import com.lanbezo.iloveyoga.app.Dialog.MoreTvDialog;
import com.lanbezo.iloveyoga.app.Dialog.PPTvDialog;
import com.lanbezo.iloveyoga.app.Dialog.PauseDialog;
import com.lanbezo.iloveyoga.app.widget.PlayerVideoView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全屏播放视频和配套的讲解音频，记录实际播放的时间；合作方的视频交给对应的对话框。
 */
public class PlayerActivity extends Activity {

	public static class Item {
		public String Name;
		public String Pic;
		public String Api;
	}

	public PlayerVideoView mVideoView;
	public ArrayList<Item> mItems = new ArrayList<Item>();
	/**
	 * Static, so these lists outlive this instance and are shared by every PlayerActivity;
	 * readItemsOrClose clears them before each parse.
	 */
	public static ArrayList<Item> mIQiYiItems = new ArrayList<Item>();
	public static ArrayList<Item> mPPTVItems = new ArrayList<Item>();

	private MediaPlayer mNarration;
	private long mPlayStart = 0; // 0 表示没在播放
	/**
	 * Set in onCreate only on the direct video path, so partner screens, which never create
	 * mVideoView, never reach startMusic from onResume.
	 */
	private boolean mPlayOnResume = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String uri = getIntent().getStringExtra("com.wukongtv.player.stream_uri");
		String type = getIntent().getStringExtra("com.wukongtv.player.stream_type");
		String api = getIntent().getStringExtra("com.wukongtv.player.stream_api");

		if ("moretv".equals(type)) {
			if (readItemsOrClose(api, mItems)) {
				new MoreTvDialog(this, R.style.dialog).show();
			}
		} else if ("iqiyi".equals(type)) {
			if (readItemsOrClose(api, mIQiYiItems)) {
				new IQiYiDialog(this, R.style.dialog).show();
			}
		} else if ("pptv".equals(type)) {
			if (readItemsOrClose(api, mPPTVItems)) {
				new PPTvDialog(this, R.style.dialog).show();
			}
		} else {
			setContentView(R.layout.activity_player);
			mVideoView = (PlayerVideoView) findViewById(R.id.videoview);
			mVideoView.setPauseButton(findViewById(R.id.pausebutton));
			mVideoView.setMediaController(new MediaController(this));
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Closes the open stretch of play so its time is saved before the activity
					// finishes.
					pauseMusic();
					finish();
				}
			});
			mVideoView.setVideoURI(Uri.parse(uri));
			mNarration = openNarration(getIntent().getStringExtra("com.wukongtv.player.narrate"));
			// The first onResume after creation starts playback.
			mPlayOnResume = true;
		}
	}

	/** 读出合作方的三个视频；读不出时关闭播放器 */
	private boolean readItemsOrClose(String api, ArrayList<Item> items) {
		items.clear();
		try {
			// A null extra becomes "", which JSONArray rejects, so it ends in the same
			// clear-and-finish path as malformed JSON.
			JSONArray json = new JSONArray(api == null ? "" : api);
			for (int i = 0; i < json.length(); i++) {
				JSONObject j = json.getJSONObject(i);
				Item item = new Item();
				item.Name = j.getString("name");
				item.Pic = j.getString("pic");
				item.Api = j.getString("api");
				items.add(item);
			}
		} catch (JSONException e) {
			// One bad entry, such as an object without "api", discards all entries parsed so far.
			items.clear();
		}
		// Example: four valid entries are all kept and the call returns true; two entries finish
		// the activity and return false.
		if (items.size() < 3) {
			finish();
			return false;
		}
		return true;
	}

	private MediaPlayer openNarration(String narrate) {
		if (narrate == null) {
			return null;
		}
		try {
			AssetFileDescriptor afd = getAssets().openFd(narrate);
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// Closing right after setDataSource is allowed; the player needs the descriptor only
			// during that call.
			afd.close();
			// Synchronous prepare, so startMusic can call start without waiting for a callback; a
			// missing asset or a failure here gives null, and the video plays without narration.
			player.prepare();
			return player;
		} catch (IOException e) {
			return null;
		}
	}

	/** 继续播放视频和讲解 */
	public void startMusic() {
		mVideoView.start();
		if (mNarration != null) {
			mNarration.start();
		}
		mPlayStart = SystemClock.elapsedRealtime();
	}

	/** 暂停视频和讲解，并把这段播放时间加到总时间里 */
	private void pauseMusic() {
		if (mPlayStart == 0) {
			return;
		}
		mVideoView.pause();
		if (mNarration != null) {
			mNarration.pause();
		}
		SharedPreferences sp = getSharedPreferences("PlaySharedPreferences", Context.MODE_PRIVATE);
		// Example: a stored 60000 and a stretch from 1000000 to 1090000 ms store 150000.
		long total = sp.getLong("total_watch_time", 0) + SystemClock.elapsedRealtime() - mPlayStart;
		sp.edit().putLong("total_watch_time", total).apply();
		// Reset so that a second pause, such as a key press followed by onPause, adds nothing
		// more.
		mPlayStart = 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mVideoView != null && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
			pauseMusic();
			mVideoView.showPauseButton();
			new PauseDialog(this, R.style.dialog).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mPlayOnResume) {
			startMusic();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Must read mPlayStart before pauseMusic zeroes it: if playing now, play resumes later,
		// while a video paused by a key stays paused after returning.
		mPlayOnResume = mPlayStart != 0;
		pauseMusic();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mNarration != null) {
			mNarration.release();
		}
	}
}
