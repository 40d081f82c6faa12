/*
 * Pages a recommended-app dialog with one Fragment per page, in list order.
 */
package com.lanbezo.iloveyoga.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanbezo.iloveyoga.app.JavaBean.AppDataItem;

import java.util.ArrayList;

/**
 * 推荐应用的分页：每页一个 Fragment。
 */
public class SlideRecommendAppDialogPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> mFragments;

	public SlideRecommendAppDialogPagerAdapter(FragmentManager fm,
			ArrayList<Fragment> fragments, ArrayList<AppDataItem> appItems) {
		super(fm);
		// Keeps the caller's list itself rather than a copy, so getCount and getItem reflect that
		// list.
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
