/*
 * Builds a lock overlay from the sublockview layout. Its text, rendered as HTML, joins two string
 * resources around the day count, and getView hands out the inflated view.
 */
package com.lanbezo.iloveyoga.app;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbezo.iloveyoga.R;

public class SubLockViewHolder {
	private ImageView ivLock;
	private TextView tvLockday;
	public View view;

	public SubLockViewHolder(Context context, int day) {
		view = View.inflate(context, R.layout.sublockview, null);
		ivLock = (ImageView) view.findViewById(R.id.iv_lockview_lock);
		tvLockday = (TextView) view.findViewById(R.id.tv_lockview_lockday);
		tvLockday.setText(Html.fromHtml(context.getResources().getString(
				R.string.msg10)
				+ day
				+ context.getResources().getString(R.string.msg11)));
		// A count of zero or less replaces that text with a different resource string.
		if (day <= 0) {
			tvLockday.setText(Html.fromHtml(context.getResources().getString(
					R.string.msg12)));
		}
	}

	public void setText(String str) {
		tvLockday.setText(str);
	}

	public View getView() {
		if (view != null) {
			return view;
		} else {
			return null;
		}
	}
}
