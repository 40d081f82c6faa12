/*
 * Fragment that shows up to nine recommended apps in the AppItem slots of the
 * slide_recommend_dialog_two layout and sets D-pad focus so that it moves only between filled
 * slots. The focus links treat the slots as a three-by-three grid read row by row: one, two,
 * three; four, five, six; seven, eight, nine. The list comes in through the constructor.
 * onCreateView inflates the layout, initView finds the slots, and setViewData fills them, and it
 * does so again on every onResume.
 */
package com.lanbezo.iloveyoga.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbezo.iloveyoga.R;
import com.lanbezo.iloveyoga.app.JavaBean.AppDataItem;

import java.util.ArrayList;

/**
 * With the no-argument constructor, mAppDataItems stays null, so setViewData returns at once and
 * no slot is filled.
 */
@SuppressLint("ValidFragment")
public class RecommendFragmentTwo extends Fragment {
	private AppItem appItemOne, appItemTwo, appItemThree, appItemFour,
			appItemFive, appItemSix, appItemSeven, appItemEight, appitemNine;
	private ArrayList<AppDataItem> mAppDataItems;
	private View view;

	public RecommendFragmentTwo(ArrayList<AppDataItem> appDataItems) {
		super();
		mAppDataItems = appDataItems;
	}

	public RecommendFragmentTwo() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.slide_recommend_dialog_two, container,
				false);
		initView();

		setViewData(mAppDataItems);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs setViewData again on resume, which also pulls focus back to slot one.
		setViewData(mAppDataItems);
	}

	private void initView() {
		appItemOne = (AppItem) view.findViewById(R.id.item_one);
		appItemTwo = (AppItem) view.findViewById(R.id.item_two);
		appItemThree = (AppItem) view.findViewById(R.id.item_three);
		appItemFour = (AppItem) view.findViewById(R.id.item_four);
		appItemFive = (AppItem) view.findViewById(R.id.item_five);
		appItemSix = (AppItem) view.findViewById(R.id.item_six);
		appItemSeven = (AppItem) view.findViewById(R.id.item_seven);
		appItemEight = (AppItem) view.findViewById(R.id.item_eight);
		appitemNine = (AppItem) view.findViewById(R.id.item_nine);
	}

	/**
	 * <p>
	 * Title: setViewData
	 * </p>
	 * <p>
	 * Description:该方法是对pop页面进行二次数据显示，动态调整控件焦点
	 * </p>
	 * 
	 * @param appItems
	 */
	public void setViewData(ArrayList<AppDataItem> appItems) {

		// Each slot is filled when the list reaches its position and the entry is non-null. The
		// else branches keep focus from moving toward an empty slot in one of two ways: they point
		// that key at the view itself, so the key does nothing, or they fall back to the nearest
		// filled slot.
		if (appItems == null || appItems.size() == 0)
			return;
		if (appItems.size() >= 1 && appItems.get(0) != null) {
			appItemOne.setViewData(appItems.get(0));
			appItemOne.setVisibility(View.VISIBLE);
			appItemOne.requestFocus();
		}

		if (appItems.size() >= 2 && appItems.get(1) != null) {
			appItemTwo.setViewData(appItems.get(1));
			appItemTwo.setVisibility(View.VISIBLE);
			appItemOne.setNextFocusRightId(R.id.item_two);
			appItemTwo.setNextFocusLeftId(R.id.item_one);
		} else {
			appItemOne.setNextFocusRightId(R.id.item_one);
		}

		if (appItems.size() >= 3 && appItems.get(2) != null) {
			appItemThree.setViewData(appItems.get(2));
			appItemThree.setVisibility(View.VISIBLE);
			appItemTwo.setNextFocusRightId(R.id.item_three);
			appItemThree.setNextFocusLeftId(R.id.item_two);

		} else {
			appItemTwo.setNextFocusRightId(R.id.item_two);
		}

		if (appItems.size() >= 4 && appItems.get(3) != null) {
			appItemFour.setViewData(appItems.get(3));
			appItemFour.setVisibility(View.VISIBLE);
			appItemOne.setNextFocusDownId(R.id.item_four);
			appItemFour.setNextFocusUpId(R.id.item_one);
		} else {
			appItemOne.setNextFocusDownId(R.id.item_one);
		}

		if (appItems.size() >= 5 && appItems.get(4) != null) {
			appItemFive.setViewData(appItems.get(4));
			appItemFive.setVisibility(View.VISIBLE);
			appItemTwo.setNextFocusDownId(R.id.item_five);
			appItemFour.setNextFocusRightId(R.id.item_five);
			appItemFive.setNextFocusUpId(R.id.item_two);
			appItemFive.setNextFocusLeftId(R.id.item_four);
		} else {
			// This fallback, like those in the later else branches, is chosen from the list size
			// alone: with four items, pressing down on slot two moves to slot four, and with two
			// or three items focus stays on slot two.
			if (appItems.size() >= 4) {
				appItemTwo.setNextFocusDownId(R.id.item_four);
			} else {
				appItemTwo.setNextFocusDownId(R.id.item_two);
			}
			appItemFour.setNextFocusRightId(R.id.item_four);

		}

		if (appItems.size() >= 6 && appItems.get(5) != null) {
			appItemSix.setViewData(appItems.get(5));
			appItemSix.setVisibility(View.VISIBLE);
			appItemThree.setNextFocusDownId(R.id.item_six);
			appItemFive.setNextFocusRightId(R.id.item_six);
			appItemSix.setNextFocusUpId(R.id.item_three);

			appItemSix.setNextFocusLeftId(R.id.item_five);
		} else {

			// Down from slot three falls back to five, then to four, depending on how far the list
			// size reaches; otherwise focus stays on three.
			if (appItems.size() >= 5) {
				appItemThree.setNextFocusDownId(R.id.item_five);
			} else if (appItems.size() >= 4) {
				appItemThree.setNextFocusDownId(R.id.item_four);
			} else {
				appItemThree.setNextFocusDownId(R.id.item_three);
			}

			appItemFive.setNextFocusRightId(R.id.item_five);

		}

		if (appItems.size() >= 7 && appItems.get(6) != null) {
			appItemSeven.setViewData(appItems.get(6));
			appItemSeven.setVisibility(View.VISIBLE);
			appItemFour.setNextFocusDownId(R.id.item_seven);
			appItemSeven.setNextFocusUpId(R.id.item_four);
		} else {
			appItemFour.setNextFocusDownId(R.id.item_four);

		}

		if (appItems.size() >= 8 && appItems.get(7) != null) {
			appItemEight.setViewData(appItems.get(7));
			appItemEight.setVisibility(View.VISIBLE);
			appItemFive.setNextFocusDownId(R.id.item_eight);
			appItemSeven.setNextFocusRightId(R.id.item_eight);
			appItemEight.setNextFocusUpId(R.id.item_five);
			appItemEight.setNextFocusLeftId(R.id.item_seven);
		} else {
			// Worked case of seven items: slot eight is empty, so down from five goes to seven and
			// right from seven stays put. In the next block slot nine is empty, and a size of 7
			// sends down from six to seven.
			if (appItems.size() >= 7) {
				appItemFive.setNextFocusDownId(R.id.item_seven);
			} else {
				appItemFive.setNextFocusDownId(R.id.item_five);
			}
			appItemSeven.setNextFocusRightId(R.id.item_seven);
		}

		if (appItems.size() >= 9 && appItems.get(8) != null) {
			appitemNine.setViewData(appItems.get(8));
			appitemNine.setVisibility(View.VISIBLE);
			appItemSix.setNextFocusDownId(R.id.item_nine);
			appitemNine.setNextFocusUpId(R.id.item_six);
			appitemNine.setNextFocusLeftId(R.id.item_eight);

			appItemEight.setNextFocusRightId(R.id.item_nine);
			// Down from slot nine points at itself because nine is in the last row.
			appitemNine.setNextFocusDownId(R.id.item_nine);

		} else {

			if (appItems.size() >= 8) {
				appItemSix.setNextFocusDownId(R.id.item_eight);
			} else if (appItems.size() >= 7) {
				appItemSix.setNextFocusDownId(R.id.item_seven);
			} else {
				appItemSix.setNextFocusDownId(R.id.item_six);
			}

			appItemEight.setNextFocusRightId(R.id.item_eight);

		}
	}

}
