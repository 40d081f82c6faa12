/*
 * Passes its activity, theme and URL unchanged to HtmlDialog and adds nothing of its own.
 */
package com.lanbezo.iloveyoga.app.Dialog;

import com.lanbezo.iloveyoga.app.Activity.MainActivity;

/**
 * 商城页面的对话框，就是一个网页对话框。
 */
public class BuyDialog extends HtmlDialog {
	public BuyDialog(MainActivity activity, int themeResId, String url) {
		super(activity, themeResId, url);
	}
}
