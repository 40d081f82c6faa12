/*
 * Builds one dot ImageView per page in the given layout and marks one of them as current.
 */
package com.lanbezo.iloveyoga.app;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanbezo.iloveyoga.R;

/**
 * 页码小圆点：每页一个，当前页的圆点另用一种颜色。
 */
public class AddPoint {
	private ImageView[] mPoints;

	public AddPoint(Context context, LinearLayout layout, int pages) {
		// Clears earlier dots so a rebuild does not stack them; zero pages leaves the layout
		// empty, and a page outside the range leaves every dot normal.
		layout.removeAllViews();
		mPoints = new ImageView[pages];
		for (int i = 0; i < pages; i++) {
			mPoints[i] = new ImageView(context);
			mPoints[i].setImageResource(R.drawable.point_normal);
			mPoints[i].setPadding(8, 0, 8, 0);
			layout.addView(mPoints[i]);
		}
	}

	public void setCurrentPage(int page) {
		for (int i = 0; i < mPoints.length; i++) {
			mPoints[i].setImageResource(i == page ? R.drawable.point_current
					: R.drawable.point_normal);
		}
	}
}
