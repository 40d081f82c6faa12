/*
 * Turns a millisecond total into whole minutes and draws it as one line of white text.
 */
package com.lanbezo.iloveyoga.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 主界面上的累计练习时间：播放器记下的毫秒数，按分钟画出。
 */
public class CanvasView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private long mMinutes;

	public CanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(36);
	}

	public void setWatchProgress(long watchTime) {
		// Integer division drops the remainder: 185000 ms shows as 3 minutes.
		mMinutes = watchTime / 60000;
		invalidate();
	}

	public String getText() {
		return "已练习 " + mMinutes + " 分钟";
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A baseline at half the height plus half the text size roughly centers the text
		// vertically.
		canvas.drawText(getText(), 0, getHeight() / 2 + mPaint.getTextSize() / 2, mPaint);
	}
}
