/*
 * Loads a JSON list of video entries, preferring a copy saved in app private storage and falling
 * back to the bundled asset, and turns each entry into a DataItem. It then passes the chosen
 * entry's title, URL and type to PlayerActivity and closes itself. onCreate runs these steps in a
 * fixed order: read the text, parse it into mItems, then play the index taken from the PLAY_NUM
 * extra. mItems is filled only by parseJson, so play must come after it.
 */
package com.lanbezo.iloveyoga.app.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanbezo.iloveyoga.R;
import com.lanbezo.iloveyoga.app.SimpleHttpClient;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiActivity extends Activity{

    /**
     * One list entry's string fields as read from JSON; dataName is the entry's position as text,
     * and aqyurl stays null when that key is absent.
     */
    static public class DataItem {
        public String dataName;
        public String name;
        public String pic;
        public String url;
        public String mp4;
        public String type;
        public String aqyurl;
    }

    /**
     * Intent extra key for the index to play; its value must be a decimal string because onCreate
     * parses it with Integer.parseInt.
     */
    public final static String PLAY_NUM = "com.loseweight.api";
    public int mPlaynum;
    private ArrayList<DataItem> mItems = new ArrayList<DataItem>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_api);
        // A missing or non-numeric extra makes parseInt throw here, before anything is loaded.
        mPlaynum = Integer.parseInt(getIntent().getStringExtra(PLAY_NUM));
        String josn = getJsonFromAsset();
        parseJson(josn); 
        play(mPlaynum);
    }
    /**
     * Returns the list text, or an empty string when neither source can be read.
     */
    public String getJsonFromAsset(){    

        String josn = "";
        boolean fget = true;
        try{
            // A file saved in private storage under the same name takes precedence over the asset.
            FileInputStream ins = openFileInput("list.json");
            josn = SimpleHttpClient.convertStreamToString(ins);;
        }catch (Exception e){
            fget = false;
        }
        // Any exception from the private file, including file not found, switches to the asset.
        if (!fget){
            josn = "";
            StringBuilder stringBuilder = new StringBuilder(); 
            try {  
                BufferedReader bf = new BufferedReader(new InputStreamReader(  

                    getAssets().open("list.json")));   
                String line; 
                while ((line = bf.readLine()) != null){

                    // Lines are joined without separators; the JSON still parses because newlines
                    // are only whitespace there.
                    stringBuilder.append(line);  
                }
                bf.close();

                josn =  stringBuilder.toString(); 
            } catch (IOException e) { 
                e.printStackTrace();  
            }  
        }

        return josn;
    } 

    /**
     * Adds one DataItem per array element, in order. A missing required key throws at that
     * element: items added before it stay and later ones are dropped. Empty or invalid text adds
     * nothing, and play then finishes the activity.
     */
    public void parseJson(String v){
        try{
            JSONArray json  = new JSONArray(v);
            for (int i = 0; i < json.length (); i++ ){
                JSONObject j = json.getJSONObject(i);     
                String name = j.getString("name");
                String pic = j.getString("pic");
                String url = j.getString("url");
                String type = j.getString("type");
                String mp4 = j.getString("mp4");
                String aqyurl = null;

                if (j.has("aqyurl")){
                    aqyurl = j.getString("aqyurl");
                }
                // The label is the zero-based position, e.g. "3" for the fourth entry.
                final String label = "" + i;

                DataItem item = new DataItem();
                item.dataName = label;
                item.name = name;
                item.pic = pic;
                item.url = url;
                item.type = type;
                item.mp4 = mp4;
                item.aqyurl = aqyurl;

                mItems.add(item);
            }
        }catch (JSONException e1){
            e1.printStackTrace();
        }                

    }
    void play(int playnum){       
        // Out-of-range indexes are clamped to the first or last entry, e.g. 7 with five items
        // plays item 4; an empty list closes this activity.
        if (mItems.isEmpty()){
            ApiActivity.this.finish();
            return;
        }
        if (playnum < 0){
            playnum = 0;
        }
        else if (playnum >= mItems.size()) {
            playnum = mItems.size()-1;
        }
        String videotitle = mItems.get(playnum).name;
        String videourl = mItems.get(playnum).url;
        String videotype = mItems.get(playnum).type;
        // Logs an analytics event carrying the title before launching the player.
        MobclickAgent.onEvent(this, "drama", videotitle);
        Intent i = new Intent();
        i.setClass(ApiActivity.this, PlayerActivity.class);
        i.putExtra("com.wukongtv.player.stream_title", videotitle);
        i.putExtra("com.wukongtv.player.stream_uri", videourl);
        i.putExtra("com.wukongtv.player.stream_type", videotype);
        startActivity(i);  
        // Finishing here means going back from the player does not return to this screen.
        ApiActivity.this.finish();        

    }

}
