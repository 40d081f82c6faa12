/*
 * Shows a dialog with three items from PlayerActivity.mPPTVItems and either opens the chosen
 * item's Api URL in the app PKG_NAME, or, when that app is missing, downloads its APK. On click,
 * startMoreTv either launches an ACTION_VIEW intent or starts a worker thread running appSave.
 * appSave streams the file to external storage and reports through mHandler, which runs on the UI
 * thread. The handler redraws the CanvasMoretv progress and, when the download ends, launches the
 * package installer. The worker and the handler share mFileSize, mFileSizeNow and mIsDownload.
 * initView, onClick and the handler all use mActivity, which only the PlayerActivity constructor
 * sets.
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class PPTvDialog extends Dialog implements View.OnClickListener {
  Context context;
  static final String APP_URL = "http://download.pplive.com/atv/pptv_atv_wukong.apk";
  static final String PKG_NAME = "com.pplive.androidxl";
  static final String FILE_NAME = "pptv_atv_wukong.apk";
  /**
   * Set once in initView from whether PackageManager finds PKG_NAME, and not re-read afterwards,
   * so an install made while the dialog is open does not switch it to opening the app.
   */
  public boolean appinstall;

  public LinearLayout mTextLayout;
  public LinearLayout mProgressLayout;

  public ImageView logoTwo;
  public ImageView logo;
  public TextView text;
  public TextView downloading;

  public PlayerActivity mActivity;
  public CanvasMoretv mCanvasMoretv;
  public Thread mThread;
  /**
   * True from the start of a download until the handler receives MSG_DOWNOVER or MSG_DOWNOUT, so
   * repeated clicks cannot start a second worker thread.
   */
  public boolean mIsThreadRun = false;
  /**
   * Volatile because the worker thread reads it on every loop pass while the UI thread clears it
   * in onBackPressed.
   */
  public volatile boolean mIsDownload = false;
  /**
   * Taken from the response's Content-Length, which HttpEntity reports as negative when the server
   * does not send one.
   */
  public long mFileSize;
  public int mFileSizeNow;
  /**
   * 下载完成消息
   */
  public final static int MSG_DOWNOVER = 2083;
  /**
   * 下载进度消息
   */
  public final static int MSG_PROGRESS = 2084;
  /**
   * 下载给出消息
   */
  public final static int MSG_DOWNOUT = 2085;

  /**
   * The no-argument Handler binds to the looper of the thread that builds the dialog, so all view
   * updates requested by the worker run there.
   */
  public Handler mHandler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_DOWNOVER:
          mIsThreadRun = false;
          // Same path appSave wrote to, since startMoreTv passes FILE_NAME as its name.
          File file = new File(Environment.getExternalStorageDirectory(), FILE_NAME);

          Intent intent = new Intent();
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.setAction(Intent.ACTION_VIEW);
          intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
          mActivity.startActivity(intent);
          MobclickAgent.onEvent(mActivity, "pptv_downloadover"); //通知服务器统计下载完成次数
          break;
        case MSG_DOWNOUT:
          // 下载失败：重新显示选择，可以再下载
          mIsThreadRun = false;
          mProgressLayout.setVisibility(View.GONE);
          mTextLayout.setVisibility(View.VISIBLE);
          Toast.makeText(mActivity, R.string.downloadfailure, Toast.LENGTH_SHORT).show();
          break;

        case MSG_PROGRESS:
          // Fraction of bytes received, e.g. 524288 of 2097152 bytes gives 0.25.
          double progress = (double) mFileSizeNow / mFileSize;
          mCanvasMoretv.setWatchProgress(progress);
          break;
        default:
          break;
      }
      super.handleMessage(msg);
    }
  };

  @Override
  public void onBackPressed() {
    // Clearing the flag ends the worker's read loop after its current chunk and suppresses
    // MSG_DOWNOVER, so the installer is not launched once the dialog is gone.
    mIsDownload = false;
    mActivity.finish();
    super.onBackPressed();
  }

  public PPTvDialog(Context context) {
    super(context);
    this.context = context;
    initView();
  }

  public PPTvDialog(PlayerActivity context, int theme) {
    super(context, theme);
    mActivity = context;
    initView();
  }

  private void initView() {
    setContentView(R.layout.moretvdialog);
    LinearLayout movie1 = (LinearLayout) findViewById(R.id.movie1);
    LinearLayout movie2 = (LinearLayout) findViewById(R.id.movie2);
    LinearLayout movie3 = (LinearLayout) findViewById(R.id.movie3);
    ImageView i1 = (ImageView) findViewById(R.id.i1);
    ImageView i2 = (ImageView) findViewById(R.id.i2);
    ImageView i3 = (ImageView) findViewById(R.id.i3);
    TextView t1 = (TextView) findViewById(R.id.t1);
    TextView t2 = (TextView) findViewById(R.id.t2);
    TextView t3 = (TextView) findViewById(R.id.t3);
    logoTwo = (ImageView) findViewById(R.id.logotwo);
    logo = (ImageView) findViewById(R.id.logo);
    downloading = (TextView) findViewById(R.id.downloading);
    text = (TextView) findViewById(R.id.text);
    mTextLayout = (LinearLayout) findViewById(R.id.textlayout);
    mProgressLayout = (LinearLayout) findViewById(R.id.progresslayout);
    mCanvasMoretv = (CanvasMoretv) findViewById(R.id.progress);
    movie1.setOnClickListener(PPTvDialog.this);
    movie2.setOnClickListener(PPTvDialog.this);
    movie3.setOnClickListener(PPTvDialog.this);
    // Both logo views and the progress caption are filled in code rather than from the shared
    // moretvdialog layout.
    logoTwo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.pptvlogo));
    logo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.pptvlogo));
    downloading.setText(getContext().getResources().getString(R.string.pptv_downloading_progress));
    // Fades images in over 800 ms, shows the placeholder while loading, for an empty URI and on
    // failure, and caches nothing in memory or on disk.
    DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new FadeInBitmapDisplayer(800))
        .showImageForEmptyUri(R.drawable.loadingholder).showStubImage(R.drawable.loadingholder)
        .showImageOnFail(R.drawable.loadingholder).cacheInMemory(false).cacheOnDisc(false).bitmapConfig(Bitmap.Config.ARGB_8888)
        .build();
    // Requires mPPTVItems to hold at least three entries, since indices 0 to 2 are read here and
    // in onClick.
    ImageLoader.getInstance().displayImage(PlayerActivity.mPPTVItems.get(0).Pic, i1, options);
    ImageLoader.getInstance().displayImage(PlayerActivity.mPPTVItems.get(1).Pic, i2, options);
    ImageLoader.getInstance().displayImage(PlayerActivity.mPPTVItems.get(2).Pic, i3, options);
    t1.setText(PlayerActivity.mPPTVItems.get(0).Name);
    t2.setText(PlayerActivity.mPPTVItems.get(1).Name);
    t3.setText(PlayerActivity.mPPTVItems.get(2).Name);
    PackageInfo packageInfo = null;
    try {
      // getPackageInfo throws NameNotFoundException when the package is absent, leaving
      // packageInfo null.
      packageInfo = mActivity.getPackageManager().getPackageInfo(PKG_NAME, 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    if (packageInfo == null) {
      appinstall = false;
      // Only the not-installed case replaces the layout's default text, with a download prompt.
      text.setText(R.string.moretv_download);
    } else {
      appinstall = true;
    }

    // Gives the first tile initial focus so a remote's D-pad can move between the tiles.
    movie1.requestFocus();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onClick(View v) {
    // Maps each tile to item index 0, 1 or 2 and logs a tile-specific analytics event in addition
    // to the general one logged in startMoreTv.
    switch (v.getId()) {
      case R.id.movie1:
        startMoreTv(PlayerActivity.mPPTVItems.get(0).Api);
        MobclickAgent.onEvent(mActivity, "pptv_click_one");
        break;
      case R.id.movie2:
        startMoreTv(PlayerActivity.mPPTVItems.get(1).Api);
        MobclickAgent.onEvent(mActivity, "pptv_click_two");
        break;
      case R.id.movie3:
        startMoreTv(PlayerActivity.mPPTVItems.get(2).Api);
        MobclickAgent.onEvent(mActivity, "pptv_click_three");
        break;
      default:
        break;
    }
  }

  private void startMoreTv(String pptv_url) {
    MobclickAgent.onEvent(mActivity, "pptv_click");
    // Three cases: app missing and no download running starts one, app installed opens it, and a
    // download already running only shows a toast.
    if (!mIsThreadRun && !appinstall) {
      mTextLayout.setVisibility(View.GONE);
      mProgressLayout.setVisibility(View.VISIBLE);
      mIsThreadRun = true;
      mThread = new Thread(new Runnable() {
        @Override
        public void run() {
          // The download ignores pptv_url and always fetches APP_URL into FILE_NAME.
          appSave(APP_URL, FILE_NAME, mActivity);
        }
      });
      mThread.start();
      MobclickAgent.onEvent(mActivity, "pptv_start_download"); //通知服务器统计开始下载次数
    } else if (appinstall) {
      try {
        MobclickAgent.onEvent(mActivity, "pptv_open");
        String url = pptv_url;
        Log.v("PPTV_url", url);
        Intent it = new Intent("android.intent.action.VIEW");
        // Restricting the intent to PKG_NAME means only that app can handle the URL, and
        // ActivityNotFoundException is swallowed, leaving the dialog open.
        it.setPackage(PKG_NAME);
        Uri uri = Uri.parse(url);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setData(uri);
        mActivity.startActivity(it);
        // Dismisses only after startActivity returns without throwing.
        dismiss();

      } catch (ActivityNotFoundException e) {
      }
    } else {
      Toast.makeText(mActivity, R.string.moretv_downloading, Toast.LENGTH_SHORT).show();
      MobclickAgent.onEvent(mActivity, "pptv_downloading");
    }
  }

  /**
   * Milliseconds: 30 s socket read timeout and 8 s connect timeout, applied in appSave.
   */
  static final int URL_CONNECTION_READ_TIMEOUT = 30000;
  static final int URL_CONNECTION_TIMEOUT = 8000;

  /**
   * Runs on the worker thread, posts MSG_PROGRESS after each chunk and MSG_DOWNOVER once the
   * stream ends uncancelled, and posts MSG_DOWNOUT for a non-200 status or any exception.
   */
  public void appSave(String url, String name, PlayerActivity activity) {
    HttpClient httpclient = new DefaultHttpClient();
    HttpParams http_params = httpclient.getParams();
    HttpConnectionParams.setConnectionTimeout(http_params, URL_CONNECTION_TIMEOUT);
    HttpConnectionParams.setSoTimeout(http_params, URL_CONNECTION_READ_TIMEOUT);
    HttpGet httpget = new HttpGet(url);

    try {
      HttpResponse response = httpclient.execute(httpget);
      if (response.getStatusLine().getStatusCode() == 200) {
        HttpEntity entity = response.getEntity();
        long fileSize = response.getEntity().getContentLength();
        mFileSize = fileSize;
        if (entity != null) {
          InputStream instream = entity.getContent();
          File file = new File(Environment.getExternalStorageDirectory(), name);
          FileOutputStream fileOutputStream = new FileOutputStream(file);
          byte[] buffer = new byte[1024];
          int len = 0;
          int progress = 0;
          mIsDownload = true;
          // The read happens before mIsDownload is checked, so a chunk read after cancellation is
          // discarded, and each pass writes at most 1024 bytes.
          while ((len = instream.read(buffer)) != -1 && mIsDownload) {
            fileOutputStream.write(buffer, 0, len);
            progress += len;
            mFileSizeNow = progress;

            // One message per chunk, so a 10 MB file yields about 10240 progress messages.
            Message progressMessage = new Message();
            progressMessage.what = MSG_PROGRESS;
            mHandler.sendMessage(progressMessage);
          }
          instream.close();
          fileOutputStream.close();
          // A cancelled download sends no message, so the UI is not touched again from this
          // thread.
          if (mIsDownload) {
            Message message = new Message();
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
