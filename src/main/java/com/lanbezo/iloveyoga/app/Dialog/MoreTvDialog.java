/*
 * Offers three items from the player activity's mItems. Clicking one either launches an installed
 * companion app with that item's Api link, or, when the app is missing, downloads its package to
 * external storage on a worker thread and hands it to the system installer. mIsThreadRun blocks a
 * second download, and the volatile mIsDownload lets the back key stop the copy loop. mFileSize
 * and mFileSizeNow carry progress from the worker to mHandler, which updates the views on the
 * thread that created it. An analytics event is logged at each step.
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MoreTvDialog extends Dialog implements View.OnClickListener{

	Context context;
	
	public PlayerActivity mActivity;

	//如果线程已经在运行，不再开一个线程
	public boolean mIsThreadRun = false;
	//下载是否继续
	public volatile boolean mIsDownload = false;
	//文件大小
	public long mFileSize;
	//下载进度
	public int mFileSizeNow;
	
	static final String FILE_NAME = "moretv.apk";
	/**
	 * Timeouts in milliseconds: 8 s to connect and 30 s per socket read.
	 */
	static final int URL_CONNECTION_TIMEOUT = 8000;
	static final int URL_CONNECTION_READ_TIMEOUT = 30000;
	static final String APP_URL = "http://pic.example/download/channel/App_Latest_Channel.apk";
	static final String PKG_NAME = "com.moretv.android";
	
	public LinearLayout mTextLayout;
	public LinearLayout mProgressLayout;
	public TextView text;
	
	/**
	 * Set once in the constructor from a package lookup; startMoreTv uses it to choose between
	 * launching and downloading.
	 */
	public boolean appinstall;
	
	public CanvasMoretv mCanvasMoretv;
    
    public MoreTvDialog(Context context) {
        super(context);
        this.context = context;
    }
	
	public MoreTvDialog(PlayerActivity activity, int theme){
        super(activity, theme);
        mActivity = activity;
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
        
        mTextLayout = (LinearLayout)findViewById(R.id.textlayout);
        mProgressLayout = (LinearLayout)findViewById(R.id.progresslayout);
        
        mCanvasMoretv = (CanvasMoretv)findViewById(R.id.progress);
    	
        movie1.setOnClickListener(this);
        movie2.setOnClickListener(this);
        movie3.setOnClickListener(this);
        
        DisplayImageOptions options  = new DisplayImageOptions.Builder()
		.displayer(new FadeInBitmapDisplayer(800))
		.showImageForEmptyUri(R.drawable.loadingmore)
		.showStubImage(R.drawable.loadingmore)
		.showImageOnFail(R.drawable.loadingmore)
		.cacheInMemory(false)
		.cacheOnDisc(false)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();
        
        // Items 0 to 2 of mActivity.mItems are read here and in onClick, so the activity must hold
        // at least three items before this dialog is built.
        ImageLoader.getInstance().displayImage(mActivity.mItems.get(0).Pic, i1, options);
        ImageLoader.getInstance().displayImage(mActivity.mItems.get(1).Pic, i2, options);
        ImageLoader.getInstance().displayImage(mActivity.mItems.get(2).Pic, i3, options);
        
        t1.setText(mActivity.mItems.get(0).Name);
        t2.setText(mActivity.mItems.get(1).Name);
        t3.setText(mActivity.mItems.get(2).Name);
        
        // getPackageInfo throws NameNotFoundException when PKG_NAME is not installed, leaving
        // packageInfo null, which selects the download prompt text.
        PackageInfo packageInfo = null;
        try {
			packageInfo = activity.getPackageManager().getPackageInfo(PKG_NAME, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(packageInfo == null){
			appinstall = false;
			
			text.setText(R.string.moretv_download);
		}else{
			appinstall = true;
		}
		
		movie1.requestFocus();
	}
	
	@Override
	public void onBackPressed() {
		// Clearing mIsDownload stops the download loop in appSave after its current chunk; the
		// player activity is finished together with the dialog.
		mIsDownload = false;
		mActivity.finish();
		super.onBackPressed();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.movie1:
			startMoreTv(mActivity.mItems.get(0).Api);
			break;
		case R.id.movie2:
			startMoreTv(mActivity.mItems.get(1).Api);
			
			break;
		case R.id.movie3:
			startMoreTv(mActivity.mItems.get(2).Api);
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * There are three cases. If the app is missing and no download is running, a download starts.
	 * If the app is installed, it is launched through a custom action with link in the "Data"
	 * extra. If the app is missing and a download is already running, only a toast is shown. link
	 * is used only for the launch.
	 */
	private void startMoreTv(final String link){
		MobclickAgent.onEvent(mActivity, "moretv_click");
		
		if(!mIsThreadRun && !appinstall){
			mTextLayout.setVisibility(View.GONE);
			mProgressLayout.setVisibility(View.VISIBLE);
			// Set before the thread starts, so a click during the download falls through to the
			// toast branch.
			mIsThreadRun = true;
			
			mThread = new Thread(new Runnable(){
				@Override
				public void run() {
					appSave(APP_URL, FILE_NAME, mActivity);
				}
			});
			
			mThread.start();
			
			MobclickAgent.onEvent(mActivity, "moretv_start_download");
		}else if(appinstall){
			Intent intent = null;
			try {
				intent = new Intent();
				// NEW_TASK is added for the launch. If no activity handles the action, the
				// exception is swallowed and the dialog stays open.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("moretv.action.applaunch");
				intent.putExtra("Data", link);
				intent.putExtra("ReturnMode", 0);
				mActivity.startActivity(intent);
				dismiss();
				
				MobclickAgent.onEvent(mActivity, "moretv_open");
			} catch (ActivityNotFoundException e) {
				
			}
		}else{
			Toast.makeText(mActivity.getApplicationContext(), R.string.moretv_downloading, Toast.LENGTH_SHORT).show();
			
			MobclickAgent.onEvent(mActivity, "moretv_downloading");
		}
	}
	
	public Thread mThread;
	
	/**
	 * Built at field initialisation and so bound to the looper of the thread constructing the
	 * dialog; appSave posts to it from the worker so that all view changes happen there.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch(msg.what) {
				case MSG_DOWNOUT :
					// the download failed: show the choice again so it can be retried
					mIsThreadRun = false;
					mProgressLayout.setVisibility(View.GONE);
					mTextLayout.setVisibility(View.VISIBLE);
					Toast.makeText(mActivity.getApplicationContext(), R.string.downloadfailure, Toast.LENGTH_SHORT).show();
					break;
				case MSG_PROGRESS :
					// A fraction of the total: for example, 524288 of 2097152 bytes gives 0.25.
					double progress = (double)mFileSizeNow / mFileSize;
					mCanvasMoretv.setWatchProgress(progress);
					break;
				case MSG_DOWNOVER :
					mIsThreadRun = false;
					
					// hand the downloaded package to the system installer
					File file = new File(Environment.getExternalStorageDirectory(), FILE_NAME);
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
					mActivity.startActivity(intent);
					
					MobclickAgent.onEvent(mActivity, "moretv_downloadover");
					
					dismiss();
					break;
			}
			super.handleMessage(msg);
		}
	};
	
    /**
     * Message codes sent from appSave to mHandler; they are only compared with each other.
     */
    public static final int MSG_DOWNOUT = 2085;
    
    public static final int MSG_DOWNOVER = 2083;
    
    public static final int MSG_PROGRESS = 2084;

    /**
     * Blocks on the worker thread and overwrites any existing file of that name. Only status 200
     * proceeds; any other status, or any exception during the request or the copy, sends
     * MSG_DOWNOUT.
     */
    public void appSave(String strURL,String filename,Context context){
    	HttpClient httpclient = new DefaultHttpClient();
    	final HttpParams http_params = httpclient.getParams();
    	HttpConnectionParams.setConnectionTimeout(http_params, URL_CONNECTION_TIMEOUT);
    	HttpConnectionParams.setSoTimeout(http_params, URL_CONNECTION_READ_TIMEOUT);
    	HttpGet httpget = new HttpGet(strURL);
    	try {

    		HttpResponse response = httpclient.execute(httpget);
    		if (response.getStatusLine().getStatusCode() == 200) {
    			
    			HttpEntity entity = response.getEntity();
    			
    			int fileSizeNow = 0;
    			
    			long fileSize = response.getEntity().getContentLength();
    			
    			mFileSize = fileSize;
    			
    			if (entity != null) {
    				InputStream instream = entity.getContent();

    				File file = new File(Environment.getExternalStorageDirectory(), filename);

    				FileOutputStream fileOutputStream = new FileOutputStream(file);
    				
    				byte[] buffer = new byte[1024];
        	    	
    				mIsDownload = true;

    				// stops early when the dialog is closed with back
    				for (int len;(len = instream.read(buffer)) != -1 && mIsDownload ;) {
    					fileOutputStream.write(buffer, 0, len);

    					fileSizeNow += len;
    					
    					mFileSizeNow = fileSizeNow;
    					
    					// One progress message is posted per chunk of up to 1024 bytes, so a 2 MB
    					// file posts about 2048 messages.
    					Message progressMessage = new Message();
    					
    					progressMessage.what = MSG_PROGRESS;
    					
    					mHandler.sendMessage(progressMessage);
    				}
    				instream.close();
    				fileOutputStream.close();
    				// A cancelled download sends no message, so neither the installer nor the
    				// failure toast appears.
    				if(mIsDownload){
    					final Message message = new Message();
    					message.what = MSG_DOWNOVER;
    					mHandler.sendMessage(message);
    				}
    			}
    		} else {
    			mHandler.sendEmptyMessage(MSG_DOWNOUT);
    		}
    	} catch (Exception e) {
    		mHandler.sendEmptyMessage(MSG_DOWNOUT);
    	}
    }
}
