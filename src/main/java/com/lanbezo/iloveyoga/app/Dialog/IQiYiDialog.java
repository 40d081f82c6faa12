/*
 * Offers three videos, taken from the first three entries of PlayerActivity.mIQiYiItems, and
 * either hands the chosen one to an installed external player app or downloads that app for
 * installation. The constructor checks whether the package PKG_NAME is installed and records the
 * answer in appinstall. A click goes through startMoreTv, which broadcasts a play request when the
 * app is present and otherwise starts appSave on a worker thread. The worker reports progress,
 * completion or failure to mHandler, which updates the progress canvas, opens the package
 * installer, or restores the choice layout. mIsThreadRun blocks a second download, and mIsDownload
 * lets the back key stop a running one.
 */
package com.lanbezo.iloveyoga.app.Dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbezo.iloveyoga.R;
import com.lanbezo.iloveyoga.app.Activity.PlayerActivity;
import com.lanbezo.iloveyoga.app.CanvasMoretv;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class IQiYiDialog extends Dialog implements View.OnClickListener {
	public LinearLayout mTextLayout,mProgressLayout;
	public CanvasMoretv mCanvasMoretv;
	public PlayerActivity mActivity;
	Context context;
	public TextView text;
	private ImageView logoTwo,logo;
	private TextView downloading;
	public boolean appinstall;
	/**
	 * Broadcast action sent to the installed player; the chosen item's Api string travels with it
	 * in the playInfo extra.
	 */
	private static final String ACTION_PLAY_VIDEO = "com.qiyi.video.action.ACTION_PLAYVIDEO";
	
	public IQiYiDialog(Context context) {
		super(context);
		this.context = context;

	}

	public IQiYiDialog(PlayerActivity activity,int style) {
		super(activity,style);
		this.mActivity = activity;
		setContentView(R.layout.moretvdialog);
		
		LinearLayout movie1 = (LinearLayout)findViewById(R.id.movie1);
		LinearLayout movie2 = (LinearLayout)findViewById(R.id.movie2);
		LinearLayout movie3 = (LinearLayout)findViewById(R.id.movie3);
		ImageView i1 = (ImageView)findViewById(R.id.i1);
		ImageView i2 = (ImageView)findViewById(R.id.i2);
		ImageView i3 = (ImageView)findViewById(R.id.i3);
		TextView t1 = (TextView)findViewById(R.id.t1);
		TextView t2 = (TextView)findViewById(R.id.t2);
		TextView t3 = (TextView)findViewById(R.id.t3);
		text = (TextView)findViewById(R.id.text);
		logoTwo = (ImageView)findViewById(R.id.logotwo);
		logo = (ImageView)findViewById(R.id.logo);
		downloading = (TextView)findViewById(R.id.downloading);
		mTextLayout = (LinearLayout)findViewById(R.id.textlayout);
		mProgressLayout = (LinearLayout)findViewById(R.id.progresslayout);
		mCanvasMoretv = (CanvasMoretv)findViewById(R.id.progress);
		
		movie1.setOnClickListener(this);
		movie2.setOnClickListener(this);
		movie3.setOnClickListener(this);
		logoTwo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.iqiyilogo));
		logo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.iqiyilogo));
		downloading.setText(getContext().getResources().getString(R.string.iqiyi_downloading_progress));
		
		

		// Memory and disk caching are both off, so the three posters are fetched again each time
		// the dialog is built; one placeholder covers an empty URI, loading and failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.displayer(new FadeInBitmapDisplayer(800))
				.showImageForEmptyUri(R.drawable.loadingholder)
				.showStubImage(R.drawable.loadingholder)
				.showImageOnFail(R.drawable.loadingholder)
				.cacheInMemory(false)
				.cacheOnDisc(false).bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		
		// Requires mIQiYiItems to hold at least three entries; with fewer, get throws
		// IndexOutOfBoundsException while the dialog is being built.
		ImageLoader.getInstance().displayImage(PlayerActivity.mIQiYiItems.get(0).Pic, i1,options);
		ImageLoader.getInstance().displayImage(PlayerActivity.mIQiYiItems.get(1).Pic, i2,options);
		ImageLoader.getInstance().displayImage(PlayerActivity.mIQiYiItems.get(2).Pic, i3,options);
		
		
		
		t1.setText(PlayerActivity.mIQiYiItems.get(0).Name);
		t2.setText(PlayerActivity.mIQiYiItems.get(1).Name);
		t3.setText(PlayerActivity.mIQiYiItems.get(2).Name);
		
		PackageInfo packageInfo=null;
		// getPackageInfo throws NameNotFoundException when the package is absent, which leaves
		// packageInfo null and selects the not-installed branch below.
		try {
			packageInfo = mActivity.getPackageManager().getPackageInfo(PKG_NAME, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(packageInfo==null){
			appinstall=false;
			text.setText(R.string.moretv_download);
		}else{
			appinstall=true;
		}
		
		
		
		movie1.requestFocus();

	}
	@Override
	public void onBackPressed() {
		// Clearing the flag makes the worker loop stop at its next chunk and skips the completion
		// message, so the installer does not open after the user has left; the PlayerActivity is
		// finished too.
		mIsDownload = false;
		mActivity.finish();
		super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	public boolean mIsThreadRun = false;
	/**
	 * volatile because onBackPressed writes it on the UI thread while the download thread reads
	 * it.
	 */
	public volatile boolean mIsDownload = false;
	public Thread mThread;

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId())
		{
		case R.id.movie1:
			startMoreTv(PlayerActivity.mIQiYiItems.get(0).Api);
			MobclickAgent.onEvent(mActivity, "iqiyi_click_one");
			break;
		case R.id.movie2:
			startMoreTv(PlayerActivity.mIQiYiItems.get(1).Api);
			MobclickAgent.onEvent(mActivity, "iqiyi_click_two");
			break;
		case R.id.movie3:
			startMoreTv(PlayerActivity.mIQiYiItems.get(2).Api);
			MobclickAgent.onEvent(mActivity, "iqiyi_click_three");
			break;
		}
		
	}
	private void startMoreTv(String jsonString)
	{
		Log.v("IQiYiDialog","jsonString :"+jsonString);
		MobclickAgent.onEvent(mActivity, "iqiyi_click");
		// Three cases: not installed with no download running starts one; installed sends the play
		// broadcast and closes the dialog; not installed while a download runs only shows a toast.
		// mIsThreadRun is set here and cleared only by mHandler, so repeated clicks cannot start
		// parallel downloads.
		if(!mIsThreadRun && !appinstall)
		{
			mTextLayout.setVisibility(View.GONE);
			mProgressLayout.setVisibility(View.VISIBLE);
			mIsThreadRun = true;
			
			mThread = new Thread(new Runnable() {
				public void run() {
					// Network and file work stays off the UI thread; results come back only
					// through messages to mHandler.
					appSave(APP_URL,FILE_NAME, mActivity);
				}
			});
			mThread.start();
			MobclickAgent.onEvent(mActivity, "iqiyi_start_download");
			
		}
		else if(appinstall){
			try {
				Intent intent = new Intent(ACTION_PLAY_VIDEO);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				final Bundle bundle = new Bundle();
				bundle.putString("playInfo", jsonString);
				intent.putExtras(bundle);
				mActivity.sendBroadcast(intent);
				dismiss();
				
				MobclickAgent.onEvent(mActivity, "iqiyi_open");
			} catch (ActivityNotFoundException e) {
			}
		}else{
			Toast.makeText(mActivity.getApplicationContext(),
					R.string.moretv_downloading,
					Toast.LENGTH_SHORT).show();
			
			MobclickAgent.onEvent(mActivity, "iqiyi_downloading");
		}
	}
	
	/**
	 * Runs on the worker thread. On status 200 the body is copied to FILE_NAME in the external
	 * storage root in 1024-byte chunks, with one MSG_PROGRESS posted after each chunk; a non-200
	 * status or any exception posts MSG_DOWNOUT instead.
	 */
	public void appSave(String url,String filename,Context context){
		HttpClient httpclient = new DefaultHttpClient();
		HttpParams http_params = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(http_params,URL_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(http_params, URL_CONNECTION_READ_TIMEOUT);
		HttpGet httpget = new HttpGet(url);
		try{
			HttpResponse response = httpclient.execute(httpget);
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				HttpEntity entity = response.getEntity();
				// Content-Length of the response, used as the denominator of the progress
				// fraction.
				mFileSize = response.getEntity().getContentLength();
				if(entity != null)
				{
					InputStream instream = entity.getContent();
					File file =new File(Environment.getExternalStorageDirectory(),filename);
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int len =0;
					int fileSizeNow = 0;
					// Set just before the copy loop starts; if onBackPressed clears it, the loop
					// breaks and no completion message is sent.
					mIsDownload = true;
					while((len = instream.read(buffer)) != -1){
						if(!mIsDownload)
							break;
						fileOutputStream.write(buffer,0,len);
						fileSizeNow += len;
						mFileSizeNow = fileSizeNow;
						Message msg = new Message();
						msg.what = MSG_PROGRESS;
						mHandler.sendMessage(msg);
					}
					instream.close();
					fileOutputStream.close();
					if(mIsDownload)
					{
						Message msg2 = new Message();
						msg2.what = MSG_DOWNOVER;
						mHandler.sendMessage(msg2);
					}
					
				}
			} else {
				mHandler.sendEmptyMessage(MSG_DOWNOUT);
			}
		}catch(Exception e){	
			mHandler.sendEmptyMessage(MSG_DOWNOUT);
			}
	}
	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that creates the dialog, which is where the view updates below take place.
	 */
	public Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {

			switch(msg.what){
			case MSG_DOWNOVER:
				mIsThreadRun = false;
				// Same path that appSave wrote to; the system installer is chosen through the
				// package-archive MIME type.
				File file =new File(Environment.getExternalStorageDirectory(),FILE_NAME);

				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				mActivity.startActivity(intent);
				MobclickAgent.onEvent(mActivity, "iqiyi_downloadover");
				break;
			case MSG_DOWNOUT:
				// the download failed: show the choice again so it can be retried
				mIsThreadRun = false;
				mProgressLayout.setVisibility(View.GONE);
				mTextLayout.setVisibility(View.VISIBLE);
				Toast.makeText(mActivity.getApplicationContext(), R.string.downloadfailure, Toast.LENGTH_SHORT).show();
				break;
			case MSG_PROGRESS:
				// Fraction of bytes received so far; for example 512000 of 2048000 bytes gives
				// 0.25, which the canvas draws as progress.
				double p = ((double)mFileSizeNow)/((double)mFileSize);
				mCanvasMoretv.setWatchProgress(p);
				break;
			}

			super.handleMessage(msg);

		}
	};
	public long mFileSize;
	public int mFileSizeNow;
	/**
	 * Message codes that only need to differ from one another for the switch in mHandler.
	 */
	public static final int MSG_DOWNOVER = 2083;
	public static final int MSG_PROGRESS = 2084;
	public static final int MSG_DOWNOUT = 2085;
	/**
	 * Both in milliseconds: 8 s to connect and 30 s between reads.
	 */
	static final int URL_CONNECTION_TIMEOUT = 8000;
	static final int URL_CONNECTION_READ_TIMEOUT = 30000;
	static final String APP_URL = "http://cdn.data.video.iqiyi.com/cdn/wukongyaokongqi/20140813/ecf231156a927f34ed5ad328dc8dd51d.apk";
	
	static final String FILE_NAME = "ecf231156a927f34ed5ad328dc8dd51d.apk";
	static final String PKG_NAME = "com.qiyi.video";

}
