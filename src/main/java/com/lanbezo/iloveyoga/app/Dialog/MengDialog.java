/*
 * Asks whether to quit: ok dismisses the dialog and calls MainActivity.onQuit, and close dismisses
 * it and calls onContinue. Close gets initial focus, so pressing select without moving first
 * continues rather than quits.
 */
package com.lanbezo.iloveyoga.app.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanbezo.iloveyoga.R;
import com.lanbezo.iloveyoga.app.Activity.MainActivity;

public class MengDialog extends Dialog{
	Context context;
	public MainActivity activity;
	
	/**
	 * Stores the context only; the buttons and their callbacks are set up only by the activity
	 * constructor.
	 */
	public MengDialog(Context context) {
		super(context);
		this.context=context;
	}
	
	public MengDialog(MainActivity activity,int them) {
		super(activity,them);
		this.activity=activity;
		setContentView(R.layout.mengdialog);
		Button ok = (Button)findViewById(R.id.ok);
		Button close = (Button)findViewById(R.id.close);
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
				MengDialog.this.activity.onQuit();
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
				MengDialog.this.activity.onContinue();
			}
		});
		close.requestFocus();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
