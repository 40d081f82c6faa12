/*
 * Shows one page of up to four video tiles for a MainActivity and sends input on the page back to
 * that activity. The constructor inflates screenlayout, finds the four tiles, attaches click, key
 * and touch listeners, builds the image options and reads the stored day count. setNext and
 * setprev fill the tiles from four consecutive entries of the item list and put a lock overlay on
 * tiles that are still locked. A click starts playback by tile position, while a horizontal fling,
 * or a D-pad press off the outer edge of the first or fourth tile, asks the activity to change
 * page.
 */
package com.lanbezo.iloveyoga.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbezo.iloveyoga.R;
import com.lanbezo.iloveyoga.app.Activity.MainActivity;
import com.lanbezo.iloveyoga.app.utils.JsonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

public class SwitcherItem implements View.OnClickListener, View.OnTouchListener,
		GestureDetector.OnGestureListener {
	public View mScreenView;
	private JsonUtils jsonUtils;
	private HashMap<String, String> map;
	public RelativeLayout l1, l2, l3, l4;
	public LinearLayout head;
	public TextView text1, text2, text3, text4;
	public ImageView pic1, pic2, pic3, pic4;
	public GestureDetector mGestureDetector;
	/**
	 * A fling counts as a page turn once the finger travels more than 50 pixels sideways; a
	 * minimum velocity of 0 accepts any nonzero horizontal speed.
	 */
	private static final int FLING_MIN_DISTANCE = 50;
	private static final int FLING_MIN_VELOCITY = 0;
	public DisplayImageOptions mOptions;
	/**
	 * A single shared instance; in viewfinder only tiles l1 and l4 get it.
	 */
	KeyListener keyListener = new KeyListener();
	private MainActivity mContext;
	private SharedPreferences mSp;
	/**
	 * Read once from the config preferences in the constructor and subtracted from each tile's
	 * lockday, so a later change to the stored value shows only in instances built afterwards.
	 */
	private int mDayCount;

	public SwitcherItem(MainActivity context) {
		mContext = context;
		mScreenView = (LayoutInflater.from(context)).inflate(
				R.layout.screenlayout, null);
		viewfinder();
		// The tag lets code that holds mScreenView get this SwitcherItem back through getTag().
		mScreenView.setTag(this);
		mGestureDetector = new GestureDetector(this);
		mScreenView.setOnTouchListener(this);
		// Being long-clickable makes the view's own onTouchEvent consume ACTION_DOWN, so the rest
		// of the gesture keeps reaching onTouch even though onDown returns false; viewfinder sets
		// up the four tiles the same way.
		mScreenView.setLongClickable(true);
		// Every loading state shows image0; images are cached on disk but not in memory and appear
		// with a 2000 ms fade.
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image0)
				.showImageForEmptyUri(R.drawable.image0)
				.showImageOnFail(R.drawable.image0).cacheInMemory(false)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(2000, false, true, false))
				.build();
		jsonUtils = new JsonUtils(mContext);
		mSp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
		mDayCount = mSp.getInt("dayCount", 0);
	}

	public void viewfinder() {
		l1 = (RelativeLayout) mScreenView.findViewById(R.id.r1);
		l2 = (RelativeLayout) mScreenView.findViewById(R.id.r2);
		l3 = (RelativeLayout) mScreenView.findViewById(R.id.r3);
		l4 = (RelativeLayout) mScreenView.findViewById(R.id.r4);
		pic1 = (ImageView) mScreenView.findViewById(R.id.pic1);
		pic2 = (ImageView) mScreenView.findViewById(R.id.pic2);
		pic3 = (ImageView) mScreenView.findViewById(R.id.pic3);
		pic4 = (ImageView) mScreenView.findViewById(R.id.pic4);
		text1 = (TextView) mScreenView.findViewById(R.id.text1);
		text2 = (TextView) mScreenView.findViewById(R.id.text2);
		text3 = (TextView) mScreenView.findViewById(R.id.text3);
		text4 = (TextView) mScreenView.findViewById(R.id.text4);
		l1.setOnClickListener(this);
		l2.setOnClickListener(this);
		l3.setOnClickListener(this);
		l4.setOnClickListener(this);

		l1.setOnKeyListener(keyListener);
		l4.setOnKeyListener(keyListener);
		l1.setOnTouchListener(this);
		l1.setLongClickable(true);
		l2.setOnTouchListener(this);
		l2.setLongClickable(true);
		l3.setOnTouchListener(this);
		l3.setLongClickable(true);
		l4.setOnTouchListener(this);
		l4.setLongClickable(true);
	}

	// 这个类主要是响应遥控器监听的
	public class KeyListener implements View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the ACTION_DOWN of the outward key is consumed; every other key, and its
			// ACTION_UP, returns false, which leaves normal focus movement between tiles to the
			// framework.
			switch (v.getId()) {
			case R.id.r1:
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					mContext.prevPage();
					return true;
				}
				break;
			case R.id.r4:
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					mContext.nextPage();
					return true;
				}
				break;
			default:
				break;
			}
			return false;
		}

	}

	@Override
	public void onClick(View v) {
		// The value passed is the tile's position on the page, 0 to 3, not screenNo * 4 plus that
		// position.
		switch (v.getId()) {
		case R.id.r1:
			mContext.play(0);
			break;
		case R.id.r2:
			mContext.play(1);
			break;
		case R.id.r3:
			mContext.play(2);
			break;
		case R.id.r4:
			mContext.play(3);

			break;

		default:
			break;
		}
	}

	private void getOldVideo() {
		map = jsonUtils.parseJson();
	}

	/**
	 * Tile k (0 to 3) shows item screenNo * 4 + k and is made invisible when the list is shorter.
	 * For screenNo 2 and a list of 10, tiles one and two show items 8 and 9 and tiles three and
	 * four are hidden. All four tiles are made visible first, so a tile hidden on a short page
	 * reappears on a full one.
	 */
	public void setNext(int screenNo, ArrayList<MainActivity.DataItem> items) {
		int itemline = screenNo;
		l1.setVisibility(View.VISIBLE);
		l2.setVisibility(View.VISIBLE);
		l3.setVisibility(View.VISIBLE);
		l4.setVisibility(View.VISIBLE);
		if (items.size() > itemline * 4) {
			int lockday = items.get(itemline * 4).lockday;
			String name = items.get(itemline * 4).name;
			text1.setText(name);
			ImageLoader.getInstance().displayImage(items.get(itemline * 4).pic,
					pic1, mOptions);
			lockIt(l1, lockday, name);
		} else
			l1.setVisibility(View.INVISIBLE);
		if (items.size() > itemline * 4 + 1) {
			int lockday = items.get(itemline * 4 + 1).lockday;
			String name = items.get(itemline * 4 + 1).name;
			text2.setText(name);
			ImageLoader.getInstance().displayImage(
					items.get(itemline * 4 + 1).pic, pic2, mOptions);
			lockIt(l2, lockday, name);

		} else
			l2.setVisibility(View.INVISIBLE);
		if (items.size() > itemline * 4 + 2) {
			int lockday = items.get(itemline * 4 + 2).lockday;
			String name = items.get(itemline * 4 + 2).name;
			text3.setText(name);
			ImageLoader.getInstance().displayImage(
					items.get(itemline * 4 + 2).pic, pic3, mOptions);
			lockIt(l3, lockday, name);
		} else
			l3.setVisibility(View.INVISIBLE);
		if (items.size() > itemline * 4 + 3) {
			int lockday = items.get(itemline * 4 + 3).lockday;
			String name = items.get(itemline * 4 + 3).name;
			text4.setText(name);
			ImageLoader.getInstance().displayImage(
					items.get(itemline * 4 + 3).pic, pic4, mOptions);
			lockIt(l4, lockday, name);
		} else
			l4.setVisibility(View.INVISIBLE);
	}

	/**
	 * Fills the tiles exactly as setNext does.
	 */
	public void setprev(int screenNo, ArrayList<MainActivity.DataItem> items) {
		int itemline = screenNo;
		l1.setVisibility(View.VISIBLE);
		l2.setVisibility(View.VISIBLE);
		l3.setVisibility(View.VISIBLE);
		l4.setVisibility(View.VISIBLE);
		if (items.size() > itemline * 4) {
			int lockday = items.get(itemline * 4).lockday;
			String name = items.get(itemline * 4).name;
			text1.setText(name);
			ImageLoader.getInstance().displayImage(items.get(itemline * 4).pic,
					pic1, mOptions);
			lockIt(l1, lockday, name);
		} else
			l1.setVisibility(View.INVISIBLE);
		if (items.size() > itemline * 4 + 1) {
			int lockday = items.get(itemline * 4 + 1).lockday;
			String name = items.get(itemline * 4 + 1).name;
			text2.setText(name);
			ImageLoader.getInstance().displayImage(
					items.get(itemline * 4 + 1).pic, pic2, mOptions);
			lockIt(l2, lockday, name);
		} else
			l2.setVisibility(View.INVISIBLE);
		if (items.size() > itemline * 4 + 2) {
			int lockday = items.get(itemline * 4 + 2).lockday;
			String name = items.get(itemline * 4 + 2).name;
			text3.setText(name);
			ImageLoader.getInstance().displayImage(
					items.get(itemline * 4 + 2).pic, pic3, mOptions);
			lockIt(l3, lockday, name);
		} else
			l3.setVisibility(View.INVISIBLE);
		if (items.size() > itemline * 4 + 3) {
			int lockday = items.get(itemline * 4 + 3).lockday;
			String name = items.get(itemline * 4 + 3).name;
			text4.setText(name);
			ImageLoader.getInstance().displayImage(
					items.get(itemline * 4 + 3).pic, pic4, mOptions);
			lockIt(l4, lockday, name);
		} else
			l4.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i("touch", "touch");
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Worked case: a fling from x 300 to x 200 with nonzero horizontal velocity moves 100 pixels
	 * left, past the 50-pixel threshold, so nextPage runs; a 30-pixel move in either direction
	 * returns false.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Left swipe goes to the next page and right swipe to the previous; a swipe is reported
		// as consumed, so the tile under it isn't clicked as well.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// Fling left
			mContext.nextPage();
			return true;
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// Fling right
			mContext.prevPage();
			return true;
		}
		return false;
	}

	// 判断本地是否有这个解锁缓存
	private boolean isHaveUnlock(String variateName) {
		// Flags are keyed by video name plus the suffix isunlock, in the same config preferences
		// as the day count; a missing key reads as not unlocked.
		return mSp.getBoolean(variateName + "isunlock", false);
	}

	// 判断是否锁住，如果有锁定天数并且缓存里没有解锁标志，则加载锁，否则去掉锁
	private void lockIt(ViewGroup viewGroup, int lockday, String name) {
		if (lockday > 0 && !isHaveUnlock(name)) {
			// Children 0 and 1 are kept and any later ones are dropped, which clears an overlay
			// left from an earlier fill of this tile; without this, repeated page changes would
			// stack overlays.
			while (viewGroup.getChildCount() > 2) {
				viewGroup.removeViewAt(2);
			}
			// The overlay shows lockday minus the stored day count: lockday 7 with a count of 3
			// shows 4, while lockday 3 with a count of 5 passes -2, which SubLockViewHolder shows
			// with its zero-or-less text.
			viewGroup.addView(new SubLockViewHolder(mContext, (lockday - mDayCount)).getView());
		} else {
			while (viewGroup.getChildCount() > 2) {
				viewGroup.removeViewAt(2);
			}
		}
	}
}
