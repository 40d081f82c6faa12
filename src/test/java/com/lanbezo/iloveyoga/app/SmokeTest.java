package com.lanbezo.iloveyoga.app;

import static org.junit.Assert.*;

import android.widget.TextView;
import com.lanbezo.iloveyoga.R;
import com.lanbezo.iloveyoga.app.Activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        System.out.println("now=" + System.currentTimeMillis() + " cal=" + java.util.Calendar.getInstance().getTime());
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println(((TextView) a.findViewById(R.id.text1)).getText());
        System.out.println(((TextView) a.findViewById(R.id.version)).getText());
    }
}
