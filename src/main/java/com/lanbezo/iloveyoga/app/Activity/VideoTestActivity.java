/*
 * Test screen with handlers that each get a playable URL and open VideoPlay with it under the
 * "url" extra. One uses a fixed playlist URL, one queries an endpoint returning a JSON array of
 * streams, and one resolves an ID through Util.getTxUrl. A fourth downloads a JSON file to private
 * storage and toasts its content. Network work runs in AsyncTask.doInBackground, and results are
 * handled in onPostExecute on the UI thread.
 */
package com.lanbezo.iloveyoga.app.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanbezo.iloveyoga.R;
import com.lanbezo.iloveyoga.app.SimpleHttpClient;
import com.lanbezo.iloveyoga.app.Util;
import com.lanbezo.iloveyoga.app.VideoPlay;

import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class VideoTestActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videotest);
        LinearLayout l = (LinearLayout)findViewById(R.id.l2);
        // Gives focus to the l2 layout when the screen opens.
        l.requestFocus();
    }
    /**
     * Downloads the list into private file "test.json", then shows its text in a toast.
     */
    public void getjosn(View v){

        JsonTask mJsonTask = new JsonTask();
        mJsonTask.execute("http://config.example/newzdy/list.json"); 

    }

    /**
     * Fetches an array of stream URLs and plays the first one.
     */
    public void video1(View v){
        FetchStreamTask mStreamTask = new FetchStreamTask();
        mStreamTask.execute("http://config.example/adapter2.php?vid=XNjU5MjgzNjIw&type=mp4");


    }
    /**
     * Opens the player straight away with a fixed HLS playlist URL; no request is made here.
     */
    public void video2(View v){
        Intent intent = new Intent();
        intent.setClass(VideoTestActivity.this, VideoPlay.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://v.youku.com/player/getM3U8/vid/XNjU1NzYwOTAw/type/mp4/video.m3u8");
        intent.putExtras(bundle);
        startActivity(intent);


    }
    public void video3(View v){
        TxVideoTask mxTask = new TxVideoTask();
        mxTask.execute("b01239yuf2l");
    }

    /**
     * Resolves an ID to a stream URL off the UI thread; the result is null when there is no
     * connectivity.
     */
    class TxVideoTask extends AsyncTask<String, Void, String>{ 
        @Override
        protected String doInBackground(String... params){
            String txID = params[0];
            String url = null;
            if (Util.checkConnectivity(VideoTestActivity.this)) {
                url = Util.getTxUrl(txID);
            }
            
            return url;
        }

        @Override
        protected void onPostExecute(String url){
            // A null or empty URL does nothing, with no message shown.
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent();
                intent.setClass(VideoTestActivity.this, VideoPlay.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                intent.putExtras(bundle);
                startActivity(intent); 
            }
        }
    }
    
    class FetchStreamTask extends AsyncTask<String, Void, String[]>{ 

        @Override
        protected String[] doInBackground(String... params){
            String url = params[0]; 
            String[] streams = null; 
            // The response body must be a JSON array of strings.
            String json = SimpleHttpClient.get(url);
            try {
                JSONArray streamList = new JSONArray(json);
                int len = streamList.length();
                // An empty list gives an empty array, which closes this activity like a failure.
                streams = new String[len];
                for (int i = 0; i < len; i++){
                    streams[i] = streamList.getString(i);
                }
            } catch (JSONException e) {
                // toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VideoTestActivity.this, "解析失败",Toast.LENGTH_SHORT).show();
                    }
                });
            }	    
            // Null when parsing failed; onPostExecute then closes the activity.
            return streams;
        }

        @Override
        protected void onPostExecute(String[] streams)
        {
            // Only the first stream is used, even when several come back.
            if (streams != null && streams.length > 0)
            {
                Intent intent = new Intent();
                intent.setClass(VideoTestActivity.this, VideoPlay.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", streams[0]);
                intent.putExtras(bundle);
                startActivity(intent); 
            }
            else
            {
                VideoTestActivity.this.finish();
            }
        }
    }

    class JsonTask extends AsyncTask<String, Void, String>{ 

        @Override
        protected String doInBackground(String... params){
            String josnurl = params[0]; 
            // The download result is ignored; onPostExecute reads whatever "test.json" holds at
            // that point.
            SimpleHttpClient.download(josnurl,"test.json", VideoTestActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(String streams)
        {
            String a = getJsonFromAsset("test.json");
            Toast.makeText(VideoTestActivity.this, a,Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Returns the file's text, or "faled" when it can't be opened or read.
     */
    public String getJsonFromAsset(String jsonname){	     

        String josn = "faled";
        try{
            FileInputStream ins = openFileInput(jsonname);
            josn = SimpleHttpClient.convertStreamToString(ins);;
        }catch (Exception e){
            // keep the default text when the file can't be read
        }
        return josn;
    } 

}
