/*
 * Tracks daily check-ins in text files under a shared "yogaPunchCard" storage folder. The files
 * hold the time of today's first open, a comma-separated list of day numbers for each month, the
 * list as it was before today's punch, and a running day count. onCreate decides whether this is
 * the first open today and, if so, appends today's day number. It then derives the last punched
 * day, and getLoginedDays chooses the message and updates the streak. On a first open, onResume
 * waits one second and then animates a star onto today's cell in the calendar view.
 */
package com.lanbezo.iloveyoga.app.Activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbezo.iloveyoga.R;
import com.lanbezo.iloveyoga.app.WuKongCalendarView;
import com.lanbezo.iloveyoga.app.utils.OmniStorage;
import com.lanbezo.iloveyoga.app.utils.PunchCardUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;

public class PunchCardActivity extends Activity {

	private static final String TAG = "PunchCardActivity";

	/**
	 * Builds the updated day list for the current month.
	 */
	private StringBuilder mSb;
	private String dayCountPath;
	private WuKongCalendarView mCalendarView;
	private int mCurrentDayNumber;
	private String path;
	private String lastLoginedDayPath;
	private String loginedDay;
	private String mCurrentMonth;
	private ImageView mStar;
	private TextView mPunchCardText;
	private String text_in_five_days;
	private String text_out_five_days;
	private String text_login;
	/**
	 * Current month's comma-separated day numbers, e.g. "3,4,6".
	 */
	private String mLoginedDay = null;
	/**
	 * The day list as it was before today's number was appended; its last entry is the previous
	 * punch.
	 */
	private String mLastLoginedDay;
	/**
	 * Last day number in mLastLoginedDay, or 0 when there is none.
	 */
	private int mLastDayNumber;
	private String firstLoginInTime;
	private long mFirstLoginInTime;
	private TextView mMonth;
	/**
	 * Streak length in days, stored in dayCountPath.
	 */
	private int mDayCount = 1;
	/**
	 * Static, so other classes can read it; each onCreate resets it.
	 */
	public static boolean isTodayFirstLogin = false;
	private Handler mHandler = new Handler();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_punch_card);

		long currentTime = System.currentTimeMillis();
		path = OmniStorage
				.getPublicStorageFile("yogaPunchCard", "fristLoginInTime.txt", this)
				.getAbsolutePath();
		lastLoginedDayPath = OmniStorage
				.getPublicStorageFile("yogaPunchCard", "lastLoginedDay.txt", this)
				.getAbsolutePath();
		dayCountPath = OmniStorage
				.getPublicStorageFile("yogaPunchCard", "dayCount.txt", this)
				.getAbsolutePath();
		firstLoginInTime = PunchCardUtils.readLoaclFile(path);
		// A missing or empty file gives 0, an epoch time that isToday rejects, so the first run
		// counts as the first open today.
		mFirstLoginInTime = TextUtils.isEmpty(firstLoginInTime) ? 0 : Long
				.parseLong(firstLoginInTime);
		if (DateUtils.isToday(mFirstLoginInTime)) {
			isTodayFirstLogin = false;
		} else {
			// Only the first open of a day rewrites the stored time, so later opens that day see
			// it as today.
			isTodayFirstLogin = true;
			mFirstLoginInTime = currentTime;
			PunchCardUtils.writeToLocal(path, String.valueOf(mFirstLoginInTime));
		}
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		calendar.setTime(date);
		mCurrentDayNumber = calendar.get(Calendar.DAY_OF_MONTH);

		// 获取当前日期的int类型数据
		mCurrentMonth = String
				.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
		// The file name holds only the month number, e.g. "5.txt" for May.
		loginedDay = OmniStorage.getPublicStorageFile("yogaPunchCard",
				mCurrentMonth + ".txt", this).getAbsolutePath();
		mLastLoginedDay = PunchCardUtils.readLoaclFile(lastLoginedDayPath);
		mLoginedDay = PunchCardUtils.readLoaclFile(loginedDay);
		mSb = new StringBuilder();

		if (isTodayFirstLogin) {
			// On the first punch of a month, the previous day list is taken from the month before;
			// for January that is December's "12.txt".
			if (TextUtils.isEmpty(mLoginedDay)) {
				// For May, (5 + 10) % 12 + 1 = 4, which gives "4.txt".
				String file = OmniStorage.getPublicStorageFile("yogaPunchCard",
						(Integer.valueOf(mCurrentMonth) + 10) % 12 + 1 + ".txt", this)
						.getAbsolutePath();
				mLastLoginedDay = PunchCardUtils.readLoaclFile(file);
				mSb.append(mCurrentDayNumber);
			} else {
				// The month's list before today is saved as the previous list, e.g. "3,4" becomes
				// "3,4,6" while the previous list stays "3,4".
				mLastLoginedDay = mLoginedDay;
				mSb.append(mLoginedDay + "," + mCurrentDayNumber);
			}
			mLoginedDay = mSb.toString();
			PunchCardUtils.writeToLocal(lastLoginedDayPath, mLastLoginedDay);
			PunchCardUtils.writeToLocal(loginedDay, mLoginedDay);
		}
		// Must run after the block above, which may have replaced mLastLoginedDay.
		mLastDayNumber = getLastLoginedDay();
		// The layout is set again before the views are looked up; the lookups below find views in
		// this copy.
		setContentView(R.layout.activity_punch_card);

		// Remote config values; each may be null, and the code checks for that before using them.
		text_login = MobclickAgent
				.getConfigParams(PunchCardActivity.this, "TEXT_LOGIN");
		text_in_five_days = MobclickAgent.getConfigParams(PunchCardActivity.this, "TEXT_IN_FIVE_DAYS");
		text_out_five_days = MobclickAgent.getConfigParams(PunchCardActivity.this, "TEXT_OUT_FIVE_DAYS");
		mCalendarView = (WuKongCalendarView) this.findViewById(R.id.calendar);
		mPunchCardText = (TextView) this.findViewById(R.id.tv_punchCardText);
		mStar = (ImageView) findViewById(R.id.star);
		mMonth = (TextView) this.findViewById(R.id.tv_month);
		mMonth.setText(mCurrentMonth + "月");

		// Depends on mLastDayNumber and the text view found above.
		getLoginedDays();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isTodayFirstLogin) {
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// The target is the centre of today's cell in window coordinates: the
					// calendar's window offset plus the cell origin plus half the cell size.
					int[] location = new int[2];  
					mCalendarView.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
					float x = location[0];  
					float y = location[1];  
					float mTodayX = mCalendarView.getTodayXByIndex(mCalendarView.getTodayIndex())+mCalendarView.getCellWidth()/2.0f;
					float mTodayY = mCalendarView.getTodayYByIndex(mCalendarView.getTodayIndex())+mCalendarView.getCellHeight()/2.0f;
					startScaleAnim(mStar,x+mTodayX,y+mTodayY);
					
				}
			}, 1000);
		} else {
			// On a repeat visit the same day the star is hidden and not animated.
			mStar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume posts the star again when the screen comes back.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Returns the last number in the previous list, e.g. "3,4,5" gives 5, and 0 when the list is
	 * empty. A non-numeric last part throws NumberFormatException.
	 */
	private int getLastLoginedDay() {
		int lastLoginedDay = 0;
		if (!TextUtils.isEmpty(mLastLoginedDay)) {
			String loginedDays[] =mLastLoginedDay.split(",");
			if (loginedDays.length >= 1) {
				lastLoginedDay = Integer.valueOf(loginedDays[loginedDays.length-1]);
			}
			return lastLoginedDay;
		} else {
			return 0;
		}
	}

	/**
	 * Compares yesterday's day of the month with the last punched day. With no previous day, it
	 * shows the built-in text and leaves the stored count as is. If yesterday matches, the streak
	 * goes on. A gap of 5 or more shows the long-absence text, a shorter gap shows the
	 * short-absence text, and both reset the count to 1.
	 */
	private void getLoginedDays() {
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		// A last punch in the month before has a larger day number: that month's days are added.
		int gap = calendar.get(Calendar.DAY_OF_MONTH) - mLastDayNumber;
		// Example: today is 4 April, so yesterday is 3, and the last punch was 30 March. 3 - 30 =
		// -27, plus March's 31 days, gives 4, which picks the short-absence text.
		if (gap < 0) {
			Calendar lastMonth = Calendar.getInstance();
			lastMonth.add(Calendar.MONTH, -1);
			gap += lastMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		String storedCount = PunchCardUtils.readLoaclFile(dayCountPath);
		// With no stored count the streak starts at 1.
		mDayCount = TextUtils.isEmpty(storedCount) ? 1 : Integer.parseInt(storedCount);
		if (mLastDayNumber == 0) {
			String str1 = getString(R.string.text_login_one);
			String str2 = getString(R.string.text_login_two);
			String str3 = str1 + "<font color ='#34d85a'><big>" + mDayCount
					+ "</big></font>" + "天了！" + "<br/>" + str2;
			CharSequence text = Html.fromHtml(str3);
			mPunchCardText.setText(text);
		} else if (calendar.get(Calendar.DAY_OF_MONTH) == mLastDayNumber) {
			if (isTodayFirstLogin) {
				mDayCount++;
			}
			if (text_login != null && text_login.contains("%%")) {
				String str3 = null;
				// The remote text must contain "%%" splitting it into the parts before and after
				// the count; without it the built-in text below is shown.
				String strArray[] = text_login.split("%%");
				// E.g. "A%%B" becomes "A", the count in large green text, "天了！", a line break and
				// "B".
				str3 = strArray[0] + "<font color ='#34d85a'><big>" + mDayCount
						+ "</big></font>" + "天了！" + "<br/>" + strArray[1];
				
				CharSequence text = Html.fromHtml(str3);
				mPunchCardText.setText(text);
			} else {
				String str1 = getString(R.string.text_login_one);
				String str2 = getString(R.string.text_login_two);
				String str3 = str1 + "<font color ='#34d85a'><big>" + mDayCount
						+ "</big></font>" + "天了！" + "<br/>" + str2;
				CharSequence text = Html.fromHtml(str3);
				mPunchCardText.setText(text);
			}
		} else if (gap >= 5) {
			if (text_out_five_days != null) {
				mPunchCardText.setText(text_out_five_days);
			} else {
				mPunchCardText.setText(getString(R.string.text_out_five_days));
			}
			mDayCount = 1;
		} else {
			if (text_in_five_days != null) {
				mPunchCardText.setText(text_in_five_days);
			} else {
				mPunchCardText.setText(getString(R.string.text_in_five_days));
			}
			mDayCount = 1;
		}
		// The count is saved to the file read on the next visit, and to the "config" preferences
		// under "dayCount".
		PunchCardUtils.writeToLocal(dayCountPath, String.valueOf(mDayCount));
		getSharedPreferences("config", MODE_PRIVATE).edit().putInt("dayCount", mDayCount).apply();
	}

	/**
	 * Any key, including back, opens MainActivity and closes this screen; returning true consumes
	 * the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
		return true;
	}

	

	/**
	 * Plays seven stages one after another after a 200 ms delay, about 11.5 s in total: drop and
	 * spin, grow with fading, grow further, fly to (x, y) while shrinking, a slight grow, a pulse,
	 * and a final settle. x and y are window coordinates for the star's centre.
	 */
	public void startScaleAnim(View v,float x,float y) {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int height = metric.heightPixels; // 屏幕高度（像素）

		// Drops to one fifth of the screen height, using integer division, e.g. 1920 / 5 = 384 px.
		ObjectAnimator animDown = ObjectAnimator.ofFloat(v, "y",
				height / 5 * 1);
		animDown.setInterpolator(new AnticipateInterpolator());

		ObjectAnimator animRotate = ObjectAnimator.ofFloat(v, "rotation", 0,
				360);


		ValueAnimator halfnarrowAnim = ObjectAnimator.ofFloat(v, "alpha", 1,
				0.3f);

		ValueAnimator halfmagnifyAnim = ObjectAnimator
				.ofFloat(v, "alpha", 0.3f, 1f);

		ValueAnimator narrowAnimX = ObjectAnimator.ofFloat(v, "scaleX", 1,
				0.6f);
		ValueAnimator narrowAnimY = ObjectAnimator.ofFloat(v, "scaleY", 1,
				0.6f);

		ValueAnimator halfnarrowAnimX = ObjectAnimator.ofFloat(v, "scaleX",
				0.6f, 1.2f);
		ValueAnimator halfnarrowAnimY = ObjectAnimator.ofFloat(v, "scaleY",
				0.6f, 1.2f);

		ValueAnimator magnifyAnimX = ObjectAnimator.ofFloat(v, "scaleX",
				1.2f, 1.6f);
		ValueAnimator magnifyAnimY = ObjectAnimator.ofFloat(v, "scaleY",
				1.2f, 1.6f);


		ValueAnimator scaleAnimX = ObjectAnimator.ofFloat(v, "scaleX", 1.6f, 0.2f);
		ValueAnimator scaleAnimY = ObjectAnimator.ofFloat(v, "scaleY", 1.6f, 0.2f);
	
		float starHeight = mStar.getHeight();
		float starWidth = mStar.getWidth();
		// Half the star's size is subtracted so its centre, not its corner, lands on the target.
		ObjectAnimator animLocationX = ObjectAnimator.ofFloat(v, "x", x-starWidth/2);
		ObjectAnimator animLocationY = ObjectAnimator.ofFloat(v, "y", y-starHeight/2);

		ValueAnimator animX = ObjectAnimator.ofFloat(v, "scaleX", 0.2f, 0.3f);
		ValueAnimator animY = ObjectAnimator.ofFloat(v, "scaleY", 0.2f, 0.3f);


		ValueAnimator narrowAnimLastX = ObjectAnimator.ofFloat(v, "scaleX", 0.3f, 0.2f);
		ValueAnimator narrowAnimLastY = ObjectAnimator.ofFloat(v, "scaleY", 0.3f, 0.2f);

		// Animators given a single value start from the current scale and end at 0.3.
		ValueAnimator lastAnimX = ObjectAnimator.ofFloat(v, "scaleX", 0.3f);
		ValueAnimator lastAnimY = ObjectAnimator.ofFloat(v, "scaleY", 0.3f);
		// 1.弹出
		AnimatorSet animatorSetBegin = new AnimatorSet();
		animatorSetBegin.playTogether(animDown, animRotate, narrowAnimX,
				narrowAnimY);
		animatorSetBegin.setDuration(2500);

		// 2.地球变换为星星
		AnimatorSet animatorSetBegin1 = new AnimatorSet();
		animatorSetBegin1.playTogether(halfnarrowAnimX, halfnarrowAnimY,
				halfnarrowAnim);
		animatorSetBegin1.setDuration(1000);
		
		// 3.地球变换为星星
				AnimatorSet animatorSetBegin2 = new AnimatorSet();
				animatorSetBegin2.playTogether(magnifyAnimX, magnifyAnimY,
						halfmagnifyAnim);
				animatorSetBegin2.setDuration(1000);
				
		// 5.动画飞到日历
		AnimatorSet animatorSetAnim = new AnimatorSet();
		animatorSetAnim.playTogether(scaleAnimX, scaleAnimY,
				animLocationX, animLocationY, animRotate);
		animatorSetAnim.setDuration(1000);
				
		// 6.，动画到日历大小动画
		AnimatorSet animatorSetScaleAnim = new AnimatorSet();
		animatorSetScaleAnim.playTogether(animX,animY);
		animatorSetScaleAnim.setDuration(500);
		
		AnimatorSet animatorSetlastScaleAnim = new AnimatorSet();
		animatorSetlastScaleAnim.playTogether(narrowAnimLastX,narrowAnimLastY);
		// CycleInterpolator(3) makes the scale swing three times between 0.2 and 0.4 over 5 s,
		// ending back at 0.3.
		animatorSetlastScaleAnim.setInterpolator(new CycleInterpolator(3.0f));
		animatorSetlastScaleAnim.setDuration(5000);
		
		AnimatorSet animatorSetlastX = new AnimatorSet();
		animatorSetlastX.playTogether(lastAnimX,lastAnimY);
		animatorSetlastX.setDuration(500);
		
		AnimatorSet animatorSetEnd = new AnimatorSet();
		// The stages run strictly in this order, each starting when the one before ends.
		animatorSetEnd.playSequentially(animatorSetBegin, animatorSetBegin1,animatorSetBegin2,animatorSetAnim,animatorSetScaleAnim,animatorSetlastScaleAnim,animatorSetlastX);
		animatorSetEnd.setStartDelay(200);
		animatorSetEnd.start();
	
	}
	
	

}
