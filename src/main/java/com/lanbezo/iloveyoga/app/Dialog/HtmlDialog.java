/*
 * Displays a web page inside a dialog with JavaScript enabled, showing the progress bar while a
 * page loads and hiding it when loading finishes. Left and right d-pad presses are forwarded to
 * the page as calls to its previous() and next() functions, so a remote can step through the
 * content. A run of rapid menu-key presses opens VideoTestActivity.
 */
package com.lanbezo.iloveyoga.app.Dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lanbezo.iloveyoga.R;
import com.lanbezo.iloveyoga.app.Activity.MainActivity;
import com.lanbezo.iloveyoga.app.Activity.VideoTestActivity;

public class HtmlDialog extends Dialog {
	public ProgressBar mProgress;
	public WebView mWebView;
	public MainActivity mActivity;
	Context mContext;
	/**
	 * Length in milliseconds of the menu-key burst window, measured from the first press of a
	 * burst.
	 */
	private static final int BACK_PRESSED_INTERVAL = 1000;
	private long mMenuPressedTime = 0;
	public HtmlDialog(Context context) {
		super(context);
		mContext=context;
	}
	private int mMenuPressNum = 0;
	public ProgressDialog dialog = null;

	public HtmlDialog(MainActivity activity,int themeResId,String url) {
		super(activity, themeResId);
		mActivity=activity;
		setContentView(R.layout.htmldialog);
		mWebView=(WebView) findViewById(R.id.html);
		mProgress=(ProgressBar)findViewById(R.id.progress);
		mWebView.loadUrl(url);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgress.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mProgress.setVisibility(View.VISIBLE);
			}
		});
		mWebView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning true consumes the key so focus stays in the WebView; only the
				// ACTION_DOWN of the two arrow keys is consumed, and every other key event passes
				// on.
				boolean hasFocus = false;
				if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					mWebView.loadUrl("javascript:next()");
					hasFocus = true;
				}
				else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() ==KeyEvent.ACTION_DOWN)
				{
					mWebView.loadUrl("javascript:previous()");
					hasFocus = true;
				}
					
				return hasFocus;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// repeated quick presses of the menu key open the video test screen
		if (keyCode == KeyEvent.KEYCODE_MENU) {
		    long tick = System.currentTimeMillis();
		    // mMenuPressedTime changes only on a reset, so the window runs from the first press of
		    // a burst, not from the previous press. Example: presses at 0, 100, 200, 300, 400 and
		    // 500 ms give counts 0 through 5, and the sixth press opens the screen; each further
		    // press before 1000 ms opens it again.
		    if(tick - mMenuPressedTime > BACK_PRESSED_INTERVAL) {
		        mMenuPressedTime = tick;
		        mMenuPressNum = 0;
		    }
		    else {
		        mMenuPressNum ++;
		    }

		    if (mMenuPressNum > 4) {
		        Intent i = new Intent(mActivity,VideoTestActivity.class);
		        mActivity.startActivity(i);
		    }
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

}
