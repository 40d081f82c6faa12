/*
 * Shows a feedback prompt whose title, hint and four reason texts come from the analytics
 * library's online config params, falling back to bundled string resources when a param is null.
 * The activity constructor inflates the layout, then initView looks up the views, calls setData to
 * fill them, and sets a click handler on each reason. Choosing a reason logs an analytics event
 * carrying that reason's displayed text, dismisses the dialog and finishes the host MainActivity;
 * pressing back finishes it as well.
 */
package com.lanbezo.iloveyoga.app.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanbezo.iloveyoga.R;
import com.lanbezo.iloveyoga.app.Activity.MainActivity;
import com.umeng.analytics.MobclickAgent;

public class FeedBackDialog extends Dialog{
	Context mContext;
	public MainActivity mMainActivity;
	private TextView mTextViewOne,mTextViewTwo,mTextViewThree,mTextViewFour,mTitle,mTishi;
	
	private String reasonOne,reasonTwo,reasonThree,reasonFour,title,tishi;
	
	/**
	 * Stores the context only; it sets no content view and wires nothing, so the views, texts and
	 * listeners exist only through the activity constructor.
	 */
	public FeedBackDialog(Context context) {
		super(context);
		mContext=context;
	}
	
	

	public FeedBackDialog(MainActivity activity,int themeResId) {
		super(activity, themeResId);
		mMainActivity=activity;
		// Must run before initView, since findViewById only finds views in the inflated layout.
		setContentView(R.layout.dialog_feedback);
		initView();
	}



	private void initView() {
		mTextViewOne=(TextView) findViewById(R.id.reason_one);
		mTextViewTwo=(TextView) findViewById(R.id.reason_two);
		mTextViewThree=(TextView) findViewById(R.id.reason_three);
		mTextViewFour=(TextView) findViewById(R.id.reason_four);
		
		// Gives the first reason focus, so d-pad or remote navigation starts on it.
		mTextViewOne.requestFocus();
		
		mTitle=(TextView) findViewById(R.id.feedback_title);
		mTishi=(TextView) findViewById(R.id.feedback_tishi);
		
		// Runs after all six views are found because it writes straight into them.
		setData();
		
		mTextViewOne.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The event label is the text the user actually saw, so wording changed through
				// remote config shows up in the logged value.
				MobclickAgent.onEvent(getContext(), "feedback_reason_one", mTextViewOne.getText().toString());
				dismiss();
				mMainActivity.finish();
			}
		});
		mTextViewTwo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(), "feedback_reason_two", mTextViewTwo.getText().toString());
				dismiss();
				mMainActivity.finish();
			}
		});
		mTextViewThree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(), "feedback_reason_three", mTextViewThree.getText().toString());
				dismiss();
				mMainActivity.finish();
			}
		});
		mTextViewFour.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(), "feedback_reason_four", mTextViewFour.getText().toString());
				dismiss();
				mMainActivity.finish();
			}
		});
		
		
	}



	/**
	 * Each value falls back to its string resource only when the config lookup returns null; any
	 * other returned string, including an empty one, is displayed unchanged.
	 */
	private void setData() {
		reasonOne=MobclickAgent.getConfigParams(mMainActivity, "FEEDBACK_REASON_ONE");
		reasonTwo=MobclickAgent.getConfigParams(mMainActivity, "FEEDBACK_REASON_TWO");
		reasonThree=MobclickAgent.getConfigParams(mMainActivity, "FEEDBACK_REASON_THREE");
		reasonFour=MobclickAgent.getConfigParams(mMainActivity, "FEEDBACK_REASON_FOUR");
		
		title=MobclickAgent.getConfigParams(mMainActivity, "FEEDBACK_TITLE");
		tishi=MobclickAgent.getConfigParams(mMainActivity, "FEEDBACK_TISHI");
		
		if(reasonOne==null){
			reasonOne=getContext().getResources().getString(R.string.reason_one);
		}
		if(reasonTwo==null){
			reasonTwo=getContext().getResources().getString(R.string.reason_two);
		}
		if(reasonThree==null){
			reasonThree=getContext().getResources().getString(R.string.reason_three);
		}
		if(reasonFour==null){
			reasonFour=getContext().getResources().getString(R.string.reason_four);
		}
		if(title==null){
			title=getContext().getResources().getString(R.string.feedback_title);
		}
		if(tishi==null){
			tishi=getContext().getResources().getString(R.string.feedback_tishi);
		}
		
		
		mTextViewOne.setText(reasonOne);
		mTextViewTwo.setText(reasonTwo);
		mTextViewThree.setText(reasonThree);
		mTextViewFour.setText(reasonFour);
		mTishi.setText(tishi);
		mTitle.setText(title);
		
		
	}



	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The superclass call dismisses the dialog, then the host activity is finished, the same
		// outcome as picking a reason but without logging an event.
		mMainActivity.finish();
	}
}
