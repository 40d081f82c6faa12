/*
 * Draws the current month as a grid of 7 columns and 6 rows, placing day d at cell mFirstDayOffset
 * + d - 1, boxing today and circling the days listed in that month's punch-card file. All month
 * data is read once in the constructor, so a punch-card file written later shows only on a new
 * view.
 */
package com.lanbezo.iloveyoga.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lanbezo.iloveyoga.app.utils.OmniStorage;
import com.lanbezo.iloveyoga.app.utils.PunchCardUtils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * 本月日历：七列的格子，标出今天和本月已签到的日子（yogaPunchCard/<月份>.txt）。
 */
public class WuKongCalendarView extends View {
	private static final int COLUMNS = 7;
	/**
	 * Six rows cover the longest case: a 31-day month that starts on a Saturday fills cells 6 to
	 * 36, and 36 / 7 is row 5.
	 */
	private static final int ROWS = 6;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Set<Integer> mPunchedDays = new HashSet<Integer>();
	/**
	 * 0 when the month starts on a Sunday, up to 6 for a Saturday.
	 */
	private int mFirstDayOffset;
	private int mDaysInMonth;
	private int mToday;

	public WuKongCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Calendar calendar = Calendar.getInstance();
		// Today and the month length are read before the calendar is moved to the 1st below.
		mToday = calendar.get(Calendar.DAY_OF_MONTH);
		mDaysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		mFirstDayOffset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// Calendar.MONTH counts from 0, so March gives "3" and the file 3.txt.
		String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		String days = PunchCardUtils.readLoaclFile(OmniStorage.getPublicStorageFile(
				"yogaPunchCard", month + ".txt", context).getAbsolutePath());
		if (!TextUtils.isEmpty(days)) {
			// Expects comma-separated day numbers with spaces trimmed, so "1, 5,12" marks days 1,
			// 5 and 12.
			for (String day : days.split(",")) {
				mPunchedDays.add(Integer.valueOf(day.trim()));
			}
		}
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public int getTodayIndex() {
		// Example: a month that starts on a Wednesday (offset 3), with today the 10th, gives index
		// 12, which is column 5 and row 1.
		return mFirstDayOffset + mToday - 1;
	}

	public float getTodayXByIndex(int index) {
		return index % COLUMNS * getCellWidth();
	}

	public float getTodayYByIndex(int index) {
		// index / COLUMNS is integer division before the float multiply, so it gives whole rows.
		return index / COLUMNS * getCellHeight();
	}

	public float getCellWidth() {
		return getWidth() / (float) COLUMNS;
	}

	public float getCellHeight() {
		return getHeight() / (float) ROWS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getCellWidth();
		float h = getCellHeight();
		mPaint.setTextSize(h / 2);
		for (int day = 1; day <= mDaysInMonth; day++) {
			int index = mFirstDayOffset + day - 1;
			float x = getTodayXByIndex(index);
			float y = getTodayYByIndex(index);
			if (day == mToday) {
				mPaint.setColor(Color.rgb(0xff, 0x98, 0x00));
				canvas.drawRect(x + 2, y + 2, x + w - 2, y + h - 2, mPaint);
			}
			if (mPunchedDays.contains(day)) {
				mPaint.setColor(Color.rgb(0x34, 0xd8, 0x5a));
				canvas.drawCircle(x + w / 2, y + h / 2, Math.min(w, h) / 2 - 4, mPaint);
			}
			mPaint.setColor(Color.WHITE);
			canvas.drawText(String.valueOf(day), x + w / 2, y + h * 2 / 3, mPaint);
		}
	}
}
