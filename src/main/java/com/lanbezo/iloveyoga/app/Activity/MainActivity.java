/*
 * Runs the app's home screen: a paged grid of exercise entries, four per page, read from
 * list.json, plus a recommended-apps panel. The panel's visibility depends on remote MobclickAgent
 * config and on the channel value from QudaoUtils.getUmengValue. onCreate parses the bundled JSON,
 * builds the page indicator and fills the ViewSwitcher in that order. It then queues a JsonTask
 * and a runnable that re-download the list and four recommendation files; the task re-parses the
 * list and redraws the pages when done. Taps go through play(), which checks lock days against a
 * stored punch-card day count before launching PlayerActivity. Back and menu keys open feedback,
 * quit or recommendation screens, with counters and flags kept in SharedPreferences.
 */
package com.lanbezo.iloveyoga.app.Activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.lanbezo.iloveyoga.R;
import com.lanbezo.iloveyoga.app.AddPoint;
import com.lanbezo.iloveyoga.app.CanvasView;
import com.lanbezo.iloveyoga.app.Dialog.BuyDialog;
import com.lanbezo.iloveyoga.app.Dialog.FeedBackDialog;
import com.lanbezo.iloveyoga.app.Dialog.HtmlDialog;
import com.lanbezo.iloveyoga.app.Dialog.MengDialog;
import com.lanbezo.iloveyoga.app.Dialog.MoreDialog;
import com.lanbezo.iloveyoga.app.Dialog.RecommendAppDialog;
import com.lanbezo.iloveyoga.app.JavaBean.AppDataItem;
import com.lanbezo.iloveyoga.app.SimpleHttpClient;
import com.lanbezo.iloveyoga.app.SwitcherItem;
import com.lanbezo.iloveyoga.app.utils.AppJsonUtils;
import com.lanbezo.iloveyoga.app.utils.JsonUtils;
import com.lanbezo.iloveyoga.app.utils.OmniStorage;
import com.lanbezo.iloveyoga.app.utils.PunchCardUtils;
import com.lanbezo.iloveyoga.app.utils.QudaoUtils;
import com.lanbezo.iloveyoga.app.utils.RecommendAppUtils;
import com.lanbezo.iloveyoga.app.utils.UnlockAnimation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shares the page position fields (mScreenNo, mCurrentScreenNo, mScreenCount) and mItems between
 * the paging methods, play() and JsonTask. Every one of them runs on the main thread, including
 * JsonTask.onPostExecute.
 */
public class MainActivity extends FragmentActivity {

    static final String TAG = "MAINACTIVITY";
    /**
     * Three minutes in milliseconds; back presses within this time after onCreate count towards
     * the stored feedbackCount, later ones do not.
     */
    static final long APPLICATION_QUIT_TIME = 180000;
    /**
     * Drives both the page count in setPoint and the flat item index in play(), so changing it
     * changes both together.
     */
    public static final int NUMBER_PER_SCREEN = 4;

    /**
     * 布局
     */

    AddPoint mPageIndicator;
    LinearLayout mPointLinearLayout;
    public ImageView mShowImage;

    private TextView mDianjitishi;

    public TextView mAppNotInstalled;

    public ViewSwitcher mSwitcher;
    public TextView mAppText;
    public ImageView mAppImage;
    public ImageView mApppoint;
    private ImageView mRecmdAnimation;
    private ObjectAnimator mObjectAnimator;

    public Button btnTraining;
    public CanvasView mCanvasView;

    /**
     * Zero-based page now shown; nextPage and prevPage keep it between 0 and mScreenCount - 1.
     */
    private int mScreenNo = 0;
    /**
     * Set only by setPoint from the size of mItems; stays 0 until the first parse.
     */
    private int mScreenCount = 0;
    /**
     * Kept equal to mScreenNo by the paging methods and JsonTask, and read by initViewSwitcher to
     * pick the page to redraw.
     */
    private int mCurrentScreenNo = 0;
    /**
     * Its value is used as the preference key under which prompt() records "true".
     */
    public String PREFERENCES_prompt = "false";

    /**
     * Request code for recmdQuit; onActivityResult closes this activity when that screen returns
     * RESULT_OK.
     */
    static final int QUIT = 0;
    /**
     * 记录播放的总时间
     */
    public long mTotalWatchTime;
    /**
     * PlaySharedPreferences store: holds total_watch_time, feedbackCount, fristLoginInTime,
     * isClicked and isNewApp.
     */
    public SharedPreferences mSharedPreferences;
    public SharedPreferences.Editor editor;
    /**
     * config store: holds one "<name>isunlock" flag per exercise unlocked through play().
     */
    private SharedPreferences mSp;
    public TextView mVersionText;
    public DisplayImageOptions mOptions;
    public SharedPreferences mDownloadedSharedPreferences;
    private RecommendAppUtils mRecommendAppUtils;
    public LinearLayout mDownApp;
    private long applicationStartTime = 0;
    /**
     * Boxed flag that alternates the delay of the recommendation animation; assigned in onCreate
     * just before startRecmdAnimation, the only place whose listener reads it.
     */
    private Boolean isSecondTime;
    private boolean isTodayFirstLogin;
    private long mFirstLoginInTime;
    /**
     * When true, the shafa lists replace the plain recommendation lists for the click and quit
     * screens and the download count.
     */
    private Boolean isAnotherJson = false;

    static Boolean TAPJOY_PLAY = false;
    /**
     * Appended to by parseJson, so every re-parse has to clear it first, as JsonTask does.
     */
    private ArrayList<DataItem> mItems = new ArrayList<DataItem>();
    private ArrayList<AppDataItem> mAppItems = new ArrayList<AppDataItem>();
    /**
     * Maps an entry name to its isnew value; only the first value seen for a name is kept,
     * including across re-parses, because the map is never cleared.
     */
    private HashMap<String, String> map = new HashMap<String, String>();
    private ArrayList<AppDataItem> mRecmdQuitAppItems = new ArrayList<AppDataItem>();
    private ArrayList<AppDataItem> mShafaQuitAppItems = new ArrayList<AppDataItem>();
    private ArrayList<AppDataItem> mShafaAppItems = new ArrayList<AppDataItem>();
    private JsonTask mJsonTask;
    private String SURPRISE_SWITCH;
    /**
     * Static, so once set true by a matching channel it stays true for the rest of the process,
     * even for later instances of this activity.
     */
    private static boolean mNotRecmdMark = false;
    /**
     * Channel values are lowercased and trimmed before comparing against these entries.
     */
    private String[] mNotRecmdArray;
    private JsonUtils jsonUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.updateOnlineConfig(this); // 初始化Umeng线上参数
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        btnTraining = (Button) findViewById(R.id.button_training);
        mDownloadedSharedPreferences = getSharedPreferences("downloaded", Context.MODE_PRIVATE);
        mRecommendAppUtils = RecommendAppUtils.newInstance(this);
        mAppNotInstalled = (TextView) findViewById(R.id.appnotinstalled);
        mApppoint = (ImageView) findViewById(R.id.apppoint);
        mRecmdAnimation = (ImageView) findViewById(R.id.recmd_animation);
        mDownApp = (LinearLayout) findViewById(R.id.downapp);
        jsonUtils = new JsonUtils(this);

        // Channels in this list hide the whole recommendation panel and skip installApk and the
        // download count in onResume.
        mNotRecmdArray = new String[] { "huantv", "chuangwei", "chuangweiott",
                "xiaomi", "qdheji" };

        String umeng = QudaoUtils.getUmengValue(this);
        SURPRISE_SWITCH = MobclickAgent.getConfigParams(this,
                "SURPRISE_SWITCH");

        // Treats a missing or empty remote SURPRISE_SWITCH as "off", so no recommendation UI
        // appears until the remote config says "on".
        if (TextUtils.isEmpty(SURPRISE_SWITCH)) {
            SURPRISE_SWITCH = "off";
        }

        boolean mMark = QudaoUtils.getUmengMark(umeng, MainActivity.this);

        // When the channel mark is set, the update check is skipped and the training button is
        // removed.
        if (!mMark) {
            UmengUpdateAgent.setUpdateOnlyWifi(false);
            UmengUpdateAgent.update(this);
        } else {
            btnTraining.setVisibility(View.GONE);
        }

        String hideRcmd = MobclickAgent.getConfigParams(this,
                "HIDE_RCMD");
        String[] rcmdArray = hideRcmd.split(System.getProperty("line.separator"));
        boolean rcmdMark = false;
        
        for (int i = 0; i < rcmdArray.length; i++) {
            if (umeng.equals(rcmdArray[i])) {
                rcmdMark = true;
                break;
            }
        }

        if (!rcmdMark) {
            mDownApp.setVisibility(View.VISIBLE);
        }

        // Sets the static mNotRecmdMark, which later picks the panel visibility, back-key
        // behaviour, onResume work and whether the hint animation starts.
        for (int i = 0; i < mNotRecmdArray.length; i++) {
            if (umeng.toLowerCase().trim().equals(mNotRecmdArray[i])) {
                mNotRecmdMark = true;
                break;
            }
        }

        isAnotherJson = QudaoUtils.getIsAnotherJson(umeng);

        Log.v("MANDY", "mNotRecmdMark" + mNotRecmdMark);

        mSharedPreferences = getSharedPreferences("PlaySharedPreferences", Context.MODE_PRIVATE);
        // Missing value defaults to 0; onResume reads it again and clamps it.
        mTotalWatchTime = mSharedPreferences.getLong("total_watch_time", 0);
        mSp = getSharedPreferences("config", Context.MODE_PRIVATE);

        Log.v(TAG, "MAINACITIVITY:" + mTotalWatchTime);

        mVersionText = (TextView) findViewById(R.id.version);
        String versionname = getVersion(this);
        mVersionText
                .setText(getResources().getString(R.string.version) + versionname);
        mCanvasView = (CanvasView) findViewById(R.id.canvas);
        mShowImage = (ImageView) findViewById(R.id.show);
        mDianjitishi = (TextView) findViewById(R.id.dianjitishi);
        mSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);

        // The ViewSwitcher gets exactly two page views; the paging methods refill the hidden one
        // and swap, so two are enough for any number of pages.
        SwitcherItem item1 = new SwitcherItem(this);
        SwitcherItem item2 = new SwitcherItem(this);
        mSwitcher.addView(item1.mScreenView);
        mSwitcher.addView(item2.mScreenView);

        mPointLinearLayout = (LinearLayout) findViewById(R.id.point);
        mAppText = (TextView) findViewById(R.id.downappname);
        mAppImage = (ImageView) findViewById(R.id.downapppic);

        String jsonStr = AppJsonUtils.getJsonFromAsset("list.json", MainActivity.this);//取ilove需要读取的json(List)
        String recmdclick = AppJsonUtils.getJsonFromAsset("recmdclick.json", MainActivity.this);//取ilove需要读取的json(recmdclick)
        String recmdquit = AppJsonUtils.getJsonFromAsset("recmdquit.json", MainActivity.this);//取ilove需要读取的json(recmdquit)
        String shafaclick = AppJsonUtils.getJsonFromAsset("shafaclick.json", MainActivity.this);//取ilove需要读取的json(shafaclick)
        String shafaquit = AppJsonUtils.getJsonFromAsset("shafaquit.json", MainActivity.this);//取ilove需要读取的json(shafaquit)

        Log.v("mandy", "recmdClick" + recmdclick);
        // Memory and disc caching are both off, so the image is fetched again on each launch;
        // empty or failed loads show the showtext drawable instead.
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.showtext) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.showtext) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(false)// 设置下载的图片是否缓存在内存中
                .cacheOnDisc(false)// 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
        ImageLoader.getInstance().displayImage(
                "http://down.vendor.example/showtext/ilove.png", mShowImage,
                mOptions);

        // The first two branches hide the same set of views. Only when the switch is on and the
        // channel is not excluded is the panel shown, with the new-app dot visible until isNewApp
        // has been set false by downapp(View).
        if (SURPRISE_SWITCH.toLowerCase().trim().equals("off")) {
            mDownApp.setVisibility(View.INVISIBLE);
            mApppoint.setVisibility(View.INVISIBLE);
            mAppNotInstalled.setVisibility(View.INVISIBLE);
            mDianjitishi.setVisibility(View.GONE);
            mRecmdAnimation.setVisibility(View.GONE);
        } else if (mNotRecmdMark) {
            mDownApp.setVisibility(View.INVISIBLE);
            mApppoint.setVisibility(View.INVISIBLE);
            mAppNotInstalled.setVisibility(View.INVISIBLE);
            mDianjitishi.setVisibility(View.GONE);
            mRecmdAnimation.setVisibility(View.GONE);
        } else if (!mNotRecmdMark) {
            mDownApp.setVisibility(View.VISIBLE);
            mDianjitishi.setVisibility(View.VISIBLE);
            if (mSharedPreferences.getBoolean("isNewApp", true)) {
                mApppoint.setVisibility(View.VISIBLE);
            } else {
                mApppoint.setVisibility(View.GONE);
            }
        }

        // Order matters: setPoint derives the page count from mItems, and initViewSwitcher uses
        // the mPageIndicator that setPoint creates.
        parseJson(jsonStr);
        setPoint();
        initViewSwitcher();
        // Bundled copies give the recommendation screens data at once; AppListSyncRunnable
        // refreshes these files, but they are only parsed here, so new content shows on the next
        // onCreate.
        mAppItems = AppJsonUtils.parseAppJson(recmdclick);
        mRecmdQuitAppItems = AppJsonUtils.parseAppJson(recmdquit);
        mShafaAppItems = AppJsonUtils.parseAppJson(shafaclick);
        mShafaQuitAppItems = AppJsonUtils.parseAppJson(shafaquit);

        mAppText.setText(getString(R.string.txt_recommend_info));

        // The download URL comes from the list string resource; the task re-parses list.json when
        // it finishes.
        mJsonTask = new JsonTask();
        mJsonTask.execute(getString(R.string.list));

        // The static AsyncTask.execute uses the same default executor as JsonTask, so with the
        // serial default these downloads queue after the list download.
        AsyncTask.execute(AppListSyncRunnable);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        int height = metric.heightPixels; // 屏幕高度（像素）
        int dpi = metric.densityDpi;
        String valuesType = getString(R.string.valuestype);
        // Joins width, height, density and the valuestype resource with "|", for example
        // "1920|1080|320|" followed by that resource, and sends it as one analytics event.
        String screenParameter = width + "|" + height + "|" + dpi + "|"
                + valuesType;
        MobclickAgent.onEvent(this, "screen_parameter", screenParameter);
        
        applicationStartTime = System.currentTimeMillis();
        mFirstLoginInTime = mSharedPreferences.getLong("fristLoginInTime", 0);
        editor = mSharedPreferences.edit();

        // If the stored first-login time falls on today, this is not the first launch of the day
        // and isClicked is cleared. Otherwise the start time is stored and isClicked is set, which
        // keeps the hint animation looping until the user opens the recommendation page. A stored
        // 0 (no earlier launch) is not today, so a first install counts as a first login.
        if (DateUtils.isToday(mFirstLoginInTime)) {
            isTodayFirstLogin = false;
            mSharedPreferences.edit().putBoolean("isClicked", false)
                    .apply();
        } else {
            isTodayFirstLogin = true;
            mFirstLoginInTime = applicationStartTime;
            editor.putLong("fristLoginInTime", mFirstLoginInTime).apply();
            mSharedPreferences.edit().putBoolean("isClicked", true)
                    .apply();
        }

        // Starts the looping hint only on the first launch of a day, with the switch on and the
        // channel not excluded; isSecondTime = true makes the first repeat wait 1000 ms.
        if (SURPRISE_SWITCH.toLowerCase().trim().equals("on")
                && isTodayFirstLogin && !mNotRecmdMark) {
            isSecondTime = true;
            startRecmdAnimation();
        }
    }

    /**
     * Opens PunchCardActivity and finishes this one, so returning needs a new MainActivity.
     */
    public void punchCard(View view) {
        Log.v("MANDY", "签到");
        Intent intent = new Intent(this, PunchCardActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the stored total on every resume so a value written while this screen was
        // hidden reaches the canvas; a negative stored value is clamped to 0 before change() uses
        // it.
        mSharedPreferences = getSharedPreferences("PlaySharedPreferences",
                Context.MODE_PRIVATE);
        mTotalWatchTime = mSharedPreferences.getLong("total_watch_time", 0);

        if (mTotalWatchTime < 0) {
            mTotalWatchTime = 0;
        }
        change();

        // Skipped for excluded channels, which also keeps the download-count label from appearing
        // for them.
        if (!mNotRecmdMark) {
            installApk();
            refreshNotDownloadApp();
        }
        MobclickAgent.onResume(this);
    }

    /**
     * Counts the entries of the active click list (shafa or plain, by isAnotherJson) for which
     * appDownedOrNot returns true. A count of 0 hides the label; otherwise, with the switch on and
     * the channel not excluded, it shows for example "3" followed by the appnotinstalled text and
     * hides the new-app dot. With the switch off the label is left as it is.
     */
    public void refreshNotDownloadApp() {

        int j = 0;
        ArrayList<AppDataItem> appDataItems = new ArrayList<AppDataItem>();

        if (isAnotherJson) {
            appDataItems = mShafaAppItems;
        } else {
            appDataItems = mAppItems;
        }

        for (int i = 0; i < appDataItems.size(); i++) {
            if (mRecommendAppUtils.appDownedOrNot(appDataItems.get(i))) {
                j++;
            }
        }

        if (j == 0) {
            mAppNotInstalled.setVisibility(View.GONE);
        } else if (SURPRISE_SWITCH.toLowerCase().trim().equals("on")
                && !mNotRecmdMark) {
            mAppNotInstalled.setText(j + getString(R.string.appnotinstalled));
            mAppNotInstalled.setVisibility(View.VISIBLE);
            mApppoint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens the recommendation page but still falls through to the default key
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            downapp();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Within three minutes of launch each back press raises feedbackCount, and the first and
        // third such presses show FeedBackDialog instead of quitting. For example: press 1 shows
        // feedback, press 2 shows the quit choice, press 3 feedback again, press 4 and later the
        // quit choice. After three minutes the count is left alone and the quit choice always
        // follows. The quit choice is MengDialog when the switch is off or the channel is
        // excluded, otherwise the recommendation quit screen.
        int count = mSharedPreferences.getInt("feedbackCount", 0);
        long currentTime = System.currentTimeMillis();
        if (currentTime - applicationStartTime < APPLICATION_QUIT_TIME) {
            count++;
            mSharedPreferences.edit().putInt("feedbackCount", count).apply();
            if (count == 1 || count == 3) {
                FeedBackDialog feedBackDialog = new FeedBackDialog(this, R.style.quit);
                feedBackDialog.show();
            } else {
                if (SURPRISE_SWITCH.toLowerCase().trim().equals("off")) {
                    MengDialog quitDialog = new MengDialog(this, R.style.quit);
                    quitDialog.show();
                } else if (mNotRecmdMark) {
                    MengDialog quitDialog = new MengDialog(this, R.style.quit);
                    quitDialog.show();
                } else {
                    MobclickAgent.onEvent(this, "dialog");
                    recmdQuit();
                }
            }
        } else {
            if (SURPRISE_SWITCH.toLowerCase().trim().equals("off")) {
                MengDialog quitDialog = new MengDialog(this, R.style.quit);
                quitDialog.show();
            } else if (mNotRecmdMark) {
                MengDialog quitDialog = new MengDialog(this, R.style.quit);
                quitDialog.show();
            } else {
                MobclickAgent.onEvent(this, "dialog");
                recmdQuit();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pairs with recmdQuit, which starts the recommendation screen with request code QUIT.
        if (requestCode == QUIT && resultCode == RESULT_OK) {
            finish();
        }
    }

    public void change() {
        mCanvasView.setWatchProgress(mTotalWatchTime);
    }

    public void onContinue() {
        MobclickAgent.onEvent(this, "continue");
    }

    /**
     * Calls the superclass back handling directly, skipping the dialog logic in onBackPressed,
     * then asks the system to kill this package's background processes.
     */
    public void onQuit() {
        MobclickAgent.onEvent(this, "quit");
        super.onBackPressed();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(getPackageName());
    }

    /**
     * 初始化小圆点标识
     */
    public void setPoint() {
        // 当item数为4的倍数时，pointImage的数量为item_size/4
        if (mItems.size() % NUMBER_PER_SCREEN == 0) {
            // Rounds the page count up: 8 items give 2 pages, 10 items give 10 / 4 + 1 = 3 pages,
            // and an empty list gives 0.
            mScreenCount = mItems.size() / NUMBER_PER_SCREEN;
        } else {
            mScreenCount = mItems.size() / NUMBER_PER_SCREEN + 1;
        }
        // A new indicator is built on each call, so JsonTask's refresh rebuilds the dots for the
        // new page count.
        mPageIndicator = new AddPoint(this,
                mPointLinearLayout, mScreenCount);
    }

    /**
     * json解析
     */
    public void parseJson(String jsonText) {
        // Each entry needs name, pic, url, type, note and key; api, isnew and lockday are
        // optional, defaulting to null, "false" and 0. The defaults are reset on every pass so one
        // entry's optional values do not leak into the next.
        String name = null;
        String pic = null;
        String url = null;
        String type = null;
        String note = null;
        String api = null;
        String key = null;
        String isnew = "false";
        int lockday = 0;
        try {
            // A missing required field, a non-numeric lockday or malformed JSON throws to the
            // catch below. That stops the loop, keeps the entries already added, and skips
            // writeToLocal for the whole call.
            JSONArray json = new JSONArray(jsonText);
            for (int i = 0; i < json.length(); i++) {
                JSONObject j = json.getJSONObject(i);
                name = j.getString("name");
                pic = j.getString("pic");
                url = j.getString("url");
                type = j.getString("type");
                note = j.getString("note");
                api = null;
                key = j.getString("key");
                isnew = "false";
                lockday = 0;
                if (j.has("api")) {
                    api = j.getString("api");
                }

                if (j.has("isnew")) {
                    isnew = j.getString("isnew");
                }

                if (j.has("lockday")) {
                    // lockday is read as a string and parsed; 0 or a negative value later means
                    // the entry is never locked.
                    lockday = Integer.valueOf(j.getString("lockday"));
                }

                DataItem item = new DataItem();
                item.name = name;
                item.pic = pic;
                item.url = url;
                item.type = type;
                item.api = api;
                item.note = note;
                item.key = key;
                item.isnew = isnew;
                item.lockday = lockday;
                mItems.add(item);
                // Keeps the first isnew seen for a name, so a duplicate name later in the list, or
                // in a later re-parse, does not overwrite it.
                if (map != null && !map.containsKey(name)) {
                    map.put(name, isnew);
                } else if (map == null) {
                    map.put(name, isnew);
                }
            }
            jsonUtils.writeToLocal(map);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 实例化ViewSwitcher
     */
    public void initViewSwitcher() {
        // Redraws the page at mCurrentScreenNo in the view now shown, without animation; used on
        // first load and after JsonTask refreshes the list.
        mPageIndicator.setCurrentPage(mCurrentScreenNo);
        SwitcherItem switcherItem = (SwitcherItem) mSwitcher
                .getCurrentView().getTag();
        switcherItem.setNext(mCurrentScreenNo, mItems);
        switcherItem.l1.requestFocus();
    }

    /**
     * 向左滑动
     */
    public void nextPage() {
        // Does nothing on the last page. Otherwise it advances the index, fills the hidden view
        // with that page's items and then swaps it in, so the slide animation shows the new
        // content.
        if (mScreenNo < mScreenCount - 1) {
            mSwitcher.setInAnimation(this, R.anim.slide_in_right);
            mSwitcher.setOutAnimation(this, R.anim.slide_out_left);
            mScreenNo++;
            mCurrentScreenNo = mScreenNo;
            SwitcherItem switcherItem = (SwitcherItem) mSwitcher
                    .getNextView().getTag();
            mPageIndicator.setCurrentPage(mScreenNo);
            switcherItem.setNext(mScreenNo, mItems);
            mSwitcher.showNext();
        }
    }

    /**
     * 向右滑动
     */
    public void prevPage() {
        // Mirror of nextPage: does nothing on page 0, otherwise fills the hidden view with the
        // previous page and slides it in from the left.
        if (mScreenNo > 0) {
            mSwitcher.setInAnimation(this, R.anim.slide_in_left);
            mSwitcher.setOutAnimation(this, R.anim.slide_out_right);
            mScreenNo--;
            mCurrentScreenNo = mScreenNo;
            SwitcherItem switcherItem = (SwitcherItem) mSwitcher
                    .getNextView().getTag();
            mPageIndicator.setCurrentPage(mScreenNo);
            switcherItem.setprev(mScreenNo, mItems);
            mSwitcher.showPrevious();
            switcherItem.l4.requestFocus();
        }
    }

    /**
     * 跳转播放
     *
     * @param item
     */
    public void play(final int item) {
        // Turns the tapped slot into an index into mItems: page 2, slot 3 gives 2 * 4 + 3 = 11. On
        // a short last page, a tap on an empty slot (index past the end) does nothing.
        final int index = mScreenNo * NUMBER_PER_SCREEN + item;
        if (index < mItems.size()) {
            final String name = mItems.get(index).name;
            final String url = mItems.get(index).url;
            final String type = mItems.get(index).type;
            final String api = mItems.get(index).api;
            final String note = mItems.get(index).note;
            final String key = mItems.get(index).key;
            final int lockday = mItems.get(index).lockday;
            MobclickAgent.onEvent(this, "drama", name);
            final String variateName = name + "isunlock";
            // Entries with lockday 0 or less open at once. Locked entries open only once
            // compareLockDay passes; the first time, the unlock animation plays first and the
            // entry opens when it ends. Later taps see the stored "<name>isunlock" flag and open
            // directly.
            if (lockday <= 0) {
                enter(name, url, type, note, api, key, index);
            } else {
                if (compareLockDay(lockday)) {
                    if (mSp.getBoolean(variateName, false)) {
                        enter(name, url, type, note, api, key, index);
                    } else {
                        SwitcherItem switcherItem = (SwitcherItem) mSwitcher.getCurrentView().getTag();
                        RelativeLayout ll = null;
                        switch (item) {
                            case 0:
                                ll = switcherItem.l1;
                                break;
                            case 1:
                                ll = switcherItem.l2;
                                break;
                            case 2:
                                ll = switcherItem.l3;
                                break;
                            case 3:
                                ll = switcherItem.l4;
                                break;
                        }
                        // Child 2 of the tapped slot is animated; the AnimationSet starts after a
                        // 2000 ms offset and its end listener launches the player.
                        View view = ll.getChildAt(2);
                        AnimationSet as = (AnimationSet) UnlockAnimation.getAnimation(view);
                        as.setStartOffset(2000);
                        as.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                Toast.makeText(MainActivity.this, getResources().getString(R.string.startexercise), Toast.LENGTH_SHORT).show();
                                enter(name, url, type, note, api, key, index);
                            }
                        });
                        view.setAnimation(as);
                        UnlockAnimation.startLockAnimation((ViewGroup) view);
                        as.start();
                        // The unlock flag is written synchronously with commit() before the
                        // animation ends, so a second tap during the animation enters directly
                        // instead of replaying it.
                        SharedPreferences.Editor edit = mSp.edit();
                        edit.putBoolean(variateName, true);
                        edit.commit();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.unlock), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private boolean compareLockDay(int lockday) {
        // Reads the punch-card day count from dayCount.txt under yogaPunchCard in public storage;
        // an empty read counts as 0 days. The entry unlocks once that count reaches lockday:
        // lockday 7 with "5" stored gives false and the unlock toast, with "7" gives true.
        File dayCountFile = OmniStorage.getPublicStorageFile("yogaPunchCard", "dayCount.txt", this);
        String dayCountPath = dayCountFile.getAbsolutePath();
        String day = PunchCardUtils.readLoaclFile(dayCountPath);
        int dayCount = 0;
        if (!TextUtils.isEmpty(day)) {
            dayCount = Integer.parseInt(day);
        }
        if (dayCount >= lockday) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passes the item's fields to PlayerActivity as extras, with a narration path built from the
     * flat index (index 5 gives "narrate/5.mp3"). Both quit recommendation lists go along as well,
     * for the player's own use.
     */
    void enter(String name, String url, String type, String note, String api, String key, int itemNo) {
        Intent i = new Intent();
        i.setClass(MainActivity.this, PlayerActivity.class);
        i.putExtra("com.wukongtv.player.stream_title", name);
        i.putExtra("com.wukongtv.player.stream_uri", url);
        i.putExtra("com.wukongtv.player.stream_type", type);
        i.putExtra("com.wukongtv.player.stream_note", note);
        i.putExtra("com.wukongtv.player.stream_api", api);
        i.putExtra("com.wukongtv.player.stream_key", key);
        i.putExtra("com.wukongtv.player.narrate", "narrate/" + itemNo + ".mp3");
        i.putExtra("com.wukongtv.player.itemno", itemNo);
        i.putParcelableArrayListExtra("mShafaQuitAppItems", mShafaQuitAppItems);
        i.putParcelableArrayListExtra("mRecmdQuitAppItems", mRecmdQuitAppItems);
        startActivity(i);
    }

    /**
     * Looks up this app's package name and uses it to build the four recommendation file names,
     * once under the iyujia folder and once under its shafa subfolder. Each file is saved under
     * the same local name that onCreate loads.
     */
    private Runnable AppListSyncRunnable = new Runnable() {
        @Override
        public void run() {
            String appPkg = null;
            try {
                PackageInfo info = getPackageManager().getPackageInfo(
                        getPackageName(), 0);
                appPkg = info.packageName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            SimpleHttpClient
                    .download("https://down.vendor.example/tuijianapk/iyujia/" + appPkg
                                    + ".recmdclick.json", "recmdclick.json",
                            MainActivity.this);
            SimpleHttpClient.download("https://down.vendor.example/tuijianapk/iyujia/" + appPkg
                    + ".recmdquit.json", "recmdquit.json", MainActivity.this);

            SimpleHttpClient
                    .download("https://down.vendor.example/tuijianapk/iyujia/shafa/"
                                    + appPkg + ".recmdquit.json", "shafaquit.json",
                            MainActivity.this);

            SimpleHttpClient
                    .download("https://down.vendor.example/tuijianapk/iyujia/shafa/"
                                    + appPkg + ".recmdclick.json", "shafaclick.json",
                            MainActivity.this);
        }

    };

    /**
     * Same as prompt() below, apart from the analytics event name; this one serves a view click
     * and the other a call without a view. Both append the version name as the page's query and
     * record the prompt preference as "true".
     */
    public void prompt(View v) {
        MobclickAgent.onEvent(this, "prompt_button");
        String versionname = getVersion(this);
        String url = "http://static.vendor.example/prompt/index.html?"
                + versionname;
        HtmlDialog htmlDialog = new HtmlDialog(this, R.style.htmldialog, url);
        htmlDialog.show();
        editor = mSharedPreferences.edit();
        editor.putString(PREFERENCES_prompt, "true");
        editor.apply();
    }

    public void prompt() {
        MobclickAgent.onEvent(this, "prompt_menu");
        String versionname = getVersion(this);
        String url = "http://static.vendor.example/prompt/index.html?"
                + versionname;
        HtmlDialog htmlDialog = new HtmlDialog(this, R.style.htmldialog, url);
        htmlDialog.show();
        editor = mSharedPreferences.edit();
        editor.putString(PREFERENCES_prompt, "true");
        editor.apply();
    }

    /**
     * Falls back to the version_unknown string when the package lookup fails, so the caller always
     * gets text to show.
     */
    public String getVersion(Context context) {

        String versionName;

        try {

            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);

            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = context.getString(R.string.version_unknown);
        }

        return versionName;
    }

    public void more(View v) {
        MoreDialog recommendDialog = new MoreDialog(this, (R.style.dialog));
        recommendDialog.show();

    }

    /**
     * Window size is applied after show(): wrap-content width and full height, copied over the
     * dialog's existing attributes.
     */
    public void other(View v) {
        MobclickAgent.onEvent(this, "goumai_dialog");
        String url = "http://static.vendor.example/shop";
        BuyDialog buyDialog = new BuyDialog(this, R.style.htmldialog, url);
        buyDialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = buyDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * Clearing isClicked before ending the animator matters: apply() updates the in-memory value
     * at once, so the end listener reads false and hides the hint instead of restarting it. This
     * variant also stores isNewApp = false, so the new-app dot stays hidden on later launches; the
     * menu-key variant below only hides it for now.
     */
    public void downapp(View v) {
        if (mSharedPreferences.getBoolean("isClicked", false)) {
            mSharedPreferences.edit().putBoolean("isClicked", false)
                    .apply();
            if (mObjectAnimator != null) {
                mObjectAnimator.end();
            }
        }
        recmdClick();
        MobclickAgent.onEvent(this, "recmd_show_recmd_page");
        mApppoint.setVisibility(View.GONE);
        mSharedPreferences.edit().putBoolean("isNewApp", false).apply();
    }

    public void downapp() {
        if (mSharedPreferences.getBoolean("isClicked", false)) {
            mSharedPreferences.edit().putBoolean("isClicked", false)
                    .apply();
            if (mObjectAnimator != null) {
                mObjectAnimator.end();
            }
        }
        recmdClick();
        MobclickAgent.onEvent(this, "recmd_show_recmd_page");
        mApppoint.setVisibility(View.GONE);

    }

    /**
     * Opens the recommendation screen in click mode with the shafa or plain click list, chosen by
     * isAnotherJson.
     */
    private void recmdClick() {
        Intent intent = new Intent(this, RecommendAppDialog.class);
        if (isAnotherJson) {
            intent.putParcelableArrayListExtra("recmdArrayList", mShafaAppItems);
        } else {
            intent.putParcelableArrayListExtra("recmdArrayList", mAppItems);
        }
        intent.putExtra("recmd", "click");
        startActivity(intent);
    }

    /**
     * Started for a result, so onActivityResult can close this activity when the user confirms
     * quitting from that screen.
     */
    public void recmdQuit() {
        Intent intent = new Intent(this, RecommendAppDialog.class);
        if (isAnotherJson) {
            intent.putParcelableArrayListExtra("recmdArrayList",
                    mShafaQuitAppItems);
        } else {
            intent.putParcelableArrayListExtra("recmdArrayList",
                    mRecmdQuitAppItems);
        }
        intent.putExtra("recmd", "quit");
        startActivityForResult(intent, QUIT);
    }

    /**
     * Runs only while the UpdateService store has needInstall set. For each plain click-list
     * package not yet installed that has a stored file path, it opens the system installer when
     * the file exists. The stored path is then cleared whether or not the file existed, and
     * needInstall is reset afterwards, so each pending install is offered at most once.
     */
    public void installApk() {
        SharedPreferences sharedPreferences = getSharedPreferences("UpdateService", Context.MODE_PRIVATE);
        boolean isNeedInstall = sharedPreferences.getBoolean("needInstall", false);
        if (isNeedInstall) {
            for (int j = 0; j < mAppItems.size(); j++) {
                if (!mRecommendAppUtils.appInstalledOrNot(this, mAppItems.get(j).getPkg()) && sharedPreferences.getString(mAppItems.get(j).getPkg(), null) != null) {
                    File file = new File(sharedPreferences.getString(mAppItems.get(j).getPkg(), null));
                    if (file.exists()) {
                        Intent installIntent = new Intent(
                                Intent.ACTION_VIEW);
                        installIntent.setDataAndType(Uri.fromFile(file),
                                "application/vnd.android.package-archive");
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // A missing installer activity or similar start failure is swallowed so
                        // the loop and the flag reset still run.
                        try {
                            startActivity(installIntent);
                        } catch (Exception e) {

                        }
                    }
                    sharedPreferences.edit()
                            .putString(mAppItems.get(j).getPkg(), null)
                            .apply();
                }
            }
            sharedPreferences.edit().putBoolean("needInstall", false).apply();
        }
    }

    /**
     * One entry of list.json as parsed by parseJson; lockday is the punch-card day count needed
     * before the entry opens, 0 meaning open.
     */
    public static class DataItem {
        public String name;
        public String pic;
        public String url;
        public String type;
        public String api;
        public String note;
        public String key;
        public String isnew;
        public int lockday;
    }

    /**
     * Downloads the list in the background into list.json, then, on the main thread, reads it back
     * with the same helper onCreate uses and rebuilds the pages.
     */
    class JsonTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String jsonUrl = params[0];
            SimpleHttpClient
                    .download(jsonUrl, "list.json", MainActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            String jsonStr = AppJsonUtils.getJsonFromAsset("list.json", MainActivity.this);
            // parseJson appends, so the old entries are dropped first to avoid duplicates.
            mItems.clear();
            parseJson(jsonStr);

            setPoint();
            // A shorter list may end before the page shown: go to its last page.
            if (mScreenNo >= mScreenCount) {
                mScreenNo = mCurrentScreenNo = Math.max(mScreenCount - 1, 0);
            }
            initViewSwitcher();
        }
    }

    /**
     * Plays the translatexanimator animation on the hint view and restarts it from its end
     * listener for as long as isClicked is true. Restarts alternate between a 1000 ms and a 3000
     * ms start delay. Once downapp clears isClicked and ends the animator, the listener hides the
     * view instead.
     */
    private void startRecmdAnimation() {
        mRecmdAnimation.setVisibility(View.VISIBLE);
        mObjectAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(
                this, R.anim.translatexanimator);
        mObjectAnimator.setTarget(mRecmdAnimation);
        mObjectAnimator.start();
        mObjectAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mSharedPreferences.getBoolean("isClicked", true)) {
                    if (isSecondTime) {
                        animation.setStartDelay(1000);
                        animation.start();
                        isSecondTime = false;
                    } else {
                        animation.setStartDelay(3000);
                        animation.start();
                        isSecondTime = true;
                    }
                } else {
                    mRecmdAnimation.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
    }

    public interface ImageProgressCallback {
        int getImageProgress(int progress);
    }
}
