/*
 * Dialog shown while the player is paused that resumes playback when a confirm or play/pause key
 * is pressed. That path dismisses it, hides the video view's pause button and media controller,
 * and calls startMusic. The back key only hides the button and controller. Both paths use
 * playeractivity, which only the two-argument constructor sets.
 */
package com.lanbezo.iloveyoga.app.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lanbezo.iloveyoga.R;
import com.lanbezo.iloveyoga.app.Activity.PlayerActivity;
import com.umeng.analytics.MobclickAgent;

public class PauseDialog extends Dialog {
  Context context;
  public PlayerActivity playeractivity;

  public PauseDialog(Context context) {
    super(context);
    this.context = context;
  }

  @Override
  public void onBackPressed() {
    playeractivity.mVideoView.dissPauseButton();
    playeractivity.mVideoView.dissMediaController();
    super.onBackPressed();
  }

  public PauseDialog(final PlayerActivity context, int theme) {
    super(context, theme);
    playeractivity = context;
    setContentView(R.layout.pausedialog);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // After handling, the key is still passed to Dialog's own onKeyDown, so default key handling
    // continues.
    if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
        || keyCode == KeyEvent.KEYCODE_ENTER) {
      MobclickAgent.onEvent(playeractivity, "pause_keycode_center");
      dismiss();
      playeractivity.mVideoView.dissPauseButton();
      playeractivity.mVideoView.dissMediaController();
      playeractivity.startMusic();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

}
