/*
 * Fragment that shows up to eight recommended apps, each in an AppItem slot of the
 * slide_recommend_dialog_one layout, and sets D-pad focus links between the slots that get data.
 * The list is handed in through the constructor and kept in mAppItems. onCreateView inflates the
 * layout, initView looks up the eight slots, and setViewData then fills them, and it does so again
 * on every onResume. initView must run before setViewData, because setViewData writes to the slot
 * fields that initView sets.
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
 * The lint check is suppressed because of the constructor that takes the list; if the framework
 * recreates the fragment through the no-argument constructor, mAppItems is null and setViewData
 * leaves every slot untouched.
 */
@SuppressLint("ValidFragment")
public class RecommendFragmentOne extends Fragment {
	private AppItem appItemOne, appItemTwo, appItemThree, appItemFour,
			appItemFive, appItemSix, appItemSeven, appItemEight;
	private ArrayList<AppDataItem> mAppItems;
	private View view;

	public RecommendFragmentOne(ArrayList<AppDataItem> appItems) {
		super();
		mAppItems = appItems;
	}

	public RecommendFragmentOne() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.slide_recommend_dialog_one, container,
				false);
		initView();

		setViewData(mAppItems);
		return view;
	}

	@Override
	public void onResume() {

		super.onResume();
		// Refills the slots and pulls focus back to slot one each time the fragment resumes; on
		// first display setViewData runs twice, which does no harm because each call writes the
		// same values.
		setViewData(mAppItems);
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

		// Slot n is filled only when the list has at least n entries and entry n-1 is non-null; a
		// null entry skips its slot, but later slots are still filled. Focus links are set only
		// toward slots that get data, so with three items slot one links right to two and two
		// links right to three, and no down links are set. Slots are only ever made visible here,
		// never hidden, so unfilled slots keep the visibility the layout gives them.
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
		}

		if (appItems.size() >= 3 && appItems.get(2) != null) {
			appItemThree.setViewData(appItems.get(2));
			appItemThree.setVisibility(View.VISIBLE);
			appItemTwo.setNextFocusRightId(R.id.item_three);
			appItemThree.setNextFocusLeftId(R.id.item_two);
		}

		if (appItems.size() >= 4 && appItems.get(3) != null) {
			appItemFour.setViewData(appItems.get(3));
			appItemFour.setVisibility(View.VISIBLE);
			appItemTwo.setNextFocusDownId(R.id.item_four);
			appItemFour.setNextFocusLeftId(R.id.item_one);
			appItemFour.setNextFocusUpId(R.id.item_two);
		}

		if (appItems.size() >= 5 && appItems.get(4) != null) {
			appItemFive.setViewData(appItems.get(4));
			appItemFive.setVisibility(View.VISIBLE);
			appItemThree.setNextFocusDownId(R.id.item_five);
			appItemFour.setNextFocusRightId(R.id.item_five);
			appItemFive.setNextFocusUpId(R.id.item_three);

			appItemFive.setNextFocusLeftId(R.id.item_four);
		}

		if (appItems.size() >= 6 && appItems.get(5) != null) {
			appItemSix.setViewData(appItems.get(5));
			appItemSix.setVisibility(View.VISIBLE);
			appItemOne.setNextFocusDownId(R.id.item_six);
			appItemSix.setNextFocusUpId(R.id.item_one);
		}

		if (appItems.size() >= 7 && appItems.get(6) != null) {
			appItemSeven.setViewData(appItems.get(6));
			appItemSeven.setVisibility(View.VISIBLE);
			appItemSix.setNextFocusRightId(R.id.item_seven);
			appItemSix.setNextFocusDownId(R.id.item_six);
			appItemSeven.setNextFocusLeftId(R.id.item_six);
			appItemSeven.setNextFocusUpId(R.id.item_four);
		}

		if (appItems.size() >= 8 && appItems.get(7) != null) {
			appItemEight.setViewData(appItems.get(7));
			appItemEight.setVisibility(View.VISIBLE);
			appItemEight.setNextFocusUpId(R.id.item_five);
			appItemEight.setNextFocusLeftId(R.id.item_seven);
			appItemEight.setNextFocusDownId(R.id.item_eight);
			appItemSeven.setNextFocusRightId(R.id.item_eight);
			appItemFive.setNextFocusDownId(R.id.item_eight);
			appItemSeven.setNextFocusDownId(R.id.item_seven);

		}

	}
}
