/*
 * Splash screen that picks a partner logo from the "UMENG_CHANNEL" manifest meta-data. If the
 * channel appears in the remote "HIDE_RCMD" parameter, it also loads a remote image into the same
 * view. After two seconds it opens MainActivity and closes. The Timer started in onCreate is
 * cancelled in onDestroy.
 */
package com.lanbezo.iloveyoga.app.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.lanbezo.iloveyoga.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class ShowActivity extends Activity{

    public DisplayImageOptions mOptions;
    private Timer timer;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.show_activity);


        ApplicationInfo app = null;
        try {
            app = getPackageManager().getApplicationInfo(
                getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The channel name comes from application meta-data in the manifest.
        String umeng = app.metaData.getString("UMENG_CHANNEL");  


        ImageView i = (ImageView) findViewById(R.id.partnerlogo);

        // Only the "feikan" channel gets a built-in logo; every other channel gets the "trans"
        // image.
        if (umeng.equals("feikan")){
            i.setImageResource(R.drawable.feikan);
        }
        else{
            i.setImageResource(R.drawable.trans);
        }

        // The "trans" image also covers an empty URI or a failed load; images are cached in memory
        // only.
        mOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.trans)
            .showImageOnFail(R.drawable.trans)
            .cacheInMemory(true)
            .cacheOnDisc(false)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

        String hidedeRcmd = MobclickAgent.getConfigParams(ShowActivity.this, "HIDE_RCMD");     
        // The parameter lists one channel per line, split on the platform line separator.
        String[]  mHideArray = hidedeRcmd.split(System.getProperty("line.separator"));

        for(int j = 0; j < mHideArray.length; j ++){
            // The first matching channel loads "<channel>.png" from the config server into the
            // logo view and ends the search.
            if (umeng.equals(mHideArray[j])){
                ImageLoader.getInstance().displayImage("http://config.example/newzdy/pic/" + umeng + ".png",i, mOptions);
                break;
            }
        }

        timer = new Timer(); 
        timer.schedule(new TimerTask() {

            // Runs on the Timer's background thread; startActivity and finish are called from
            // there.
            public void run() {

                Intent i = new Intent(ShowActivity.this, MainActivity.class);
                ShowActivity.this.startActivity(i);
                ShowActivity.this.finish();
            }
        }, 2 * 1000); 

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early doesn't open the main screen later.
        timer.cancel();
    }

}
