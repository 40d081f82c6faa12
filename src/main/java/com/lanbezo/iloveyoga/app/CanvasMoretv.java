/*
 * Draws a horizontal bar: dark gray over the whole view, then green from the left edge for the
 * stored fraction.
 */
package com.lanbezo.iloveyoga.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 合作方应用的下载进度条：已下载的比例 0..1。
 */
public class CanvasMoretv extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double mProgress;

	public CanvasMoretv(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Stores the fraction and invalidates, so the bar repaints with the new value.
	 */
	public void setWatchProgress(double progress) {
		mProgress = progress;
		invalidate();
	}

	public double getWatchProgress() {
		return mProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setColor(Color.DKGRAY);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		mPaint.setColor(Color.rgb(0x34, 0xd8, 0x5a));
		// Example: a width of 400 and a progress of 0.25 give a green part 100 pixels wide.
		canvas.drawRect(0, 0, (float) (getWidth() * mProgress), getHeight(), mPaint);
	}
}
