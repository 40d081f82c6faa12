/*
 * Shows a dialog with three promoted entries read from a JSON list. The constructor sets up image
 * options and the layout, wires the close button and starts a background task. The task reads
 * morelist.json from the app's private files, or from the bundled asset of the same name if that
 * fails. Back on the UI thread, it parses the text into mItems. It then either dismisses the
 * dialog when fewer than three entries were parsed, or inflates one row for each of the first
 * three entries. Each entry's logo and code strings are handed to the image loader as image URIs.
 */
package com.lanbezo.iloveyoga.app.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbezo.iloveyoga.R;
import com.lanbezo.iloveyoga.app.SimpleHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreDialog extends Dialog{

	Context context;
	public Activity activity;
	
	Button mMoreButton;
	
	BitmapFactory mBitmapFactory;
	
	private LinearLayout mDialogLayout;
	
	DisplayImageOptions mOptions;
	
	private ArrayList<ListItem> mItems = new ArrayList<ListItem>();
	
	public MoreDialog(Context context) {
        super(context);
        this.context = context;
    }
	
	public MoreDialog(Activity activity, int theme){
        super(activity, theme);
        this.activity = activity;
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // Images are cached on disk but not in memory, and an empty URI or a failed load shows the
        // neterror drawable instead.
        mOptions = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.neterror)
        .showImageOnFail(R.drawable.neterror)
        .cacheInMemory(false)
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.ARGB_8888)
        .build();

        setContentView(R.layout.moredialog);
        
        new JsonListLoader().execute("");

        mDialogLayout = (LinearLayout)findViewById(R.id.dialoglayout);
        mMoreButton = (Button)findViewById(R.id.dialogmiss);

        mMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoreDialog.this.dismiss();
			}
		});
	}
	
	private class JsonListLoader extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
			// moFlag records whether the private file was read; any exception while opening or
			// converting it, including a missing file, switches to the asset.
			boolean moFlag = true;

			String moretvResult = "";

			// prefer the downloaded list, fall back to the bundled asset
			try{
				FileInputStream moreIns = activity.openFileInput("morelist.json");
				moretvResult = SimpleHttpClient.convertStreamToString(moreIns);
			}catch(Exception e){
				moFlag = false;
			}
			
			if(!moFlag){
				moretvResult = "";
				// The asset's lines are joined without their line breaks; if it cannot be read,
				// the empty string is returned.
				StringBuilder sb = new StringBuilder();

				BufferedReader br;
				try {
					br = new BufferedReader(new InputStreamReader(activity.getAssets().open("morelist.json")));
				String jsonString ;

				while(null != (jsonString = br.readLine())){
						sb.append(jsonString);
					}	
				br.close();

				moretvResult = sb.toString();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			return moretvResult;
		}

		@Override
		protected void onPostExecute(String result) {
			jsonRead(result);
			// jsonRead adds nothing for empty or malformed text, so that case also dismisses;
			// setData reads indexes 0 to 2, so it is only reached with at least three items.
			if(mItems.size() < 3){
				dismiss();
			}else{
				setData();
			}
		}

		
	}

	/**
	 * Appends to mItems rather than replacing it. Every element needs string fields name, logo,
	 * code and text; a JSONException ends parsing at the faulty element, keeping the items added
	 * before it.
	 */
	public void jsonRead(String result){
		try {
			JSONArray json = new JSONArray(result);

			for(int i = 0;i < json.length() ; i++){
				JSONObject j = json.getJSONObject(i);

				String name = j.getString("name");
				String logo = j.getString("logo");
				String code = j.getString("code");
				String text = j.getString("text");

				ListItem item = new ListItem();
				item.name = name;
				item.logo = logo;
				item.code = code;
				item.text = text;

				mItems.add(item);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Adds exactly three rows, ignoring any items after the third.
	 */
	public void setData(){
		for(int i = 0; i < 3; i++){
			MoreDialogView item = new MoreDialogView();
			ImageLoader.getInstance().displayImage(mItems.get(i).logo,item.mLogo,mOptions);
			ImageLoader.getInstance().displayImage(mItems.get(i).code,item.mCode,mOptions);

			item.mName.setText(mItems.get(i).name);
			item.mText.setText(mItems.get(i).text);

			mDialogLayout.addView(item.mDialogView);
		}
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}

	private class ListItem{
		String name;
		String logo;
		String code;
		String text;
	}

	/**
	 * Holds one inflated row and its four child views; it inflates from activity, which only the
	 * two-argument constructor sets.
	 */
	private class MoreDialogView{
		public View mDialogView;
		public ImageView mLogo;
		public ImageView mCode;
		public TextView mName;
		public TextView mText;

		public MoreDialogView(){
			mDialogView = LayoutInflater.from(activity).inflate(R.layout.moredialogview,null);
			// A weight of 1 gives each row an equal share of the spare space along the dialog
			// layout's orientation.
			mDialogView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1));
			viewfinder();
		}

		public void viewfinder(){
			mLogo = (ImageView)mDialogView.findViewById(R.id.more_logo);
			mCode = (ImageView)mDialogView.findViewById(R.id.more_code);
			mName = (TextView)mDialogView.findViewById(R.id.more_name);
			mText = (TextView)mDialogView.findViewById(R.id.more_text);
		}
	}
}
