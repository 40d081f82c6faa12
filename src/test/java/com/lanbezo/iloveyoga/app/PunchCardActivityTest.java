/*
 * Tests PunchCardActivity's daily check-in count by writing its state files before each visit: the
 * first-login time, a file per month listing visited days, and dayCount.txt. A visit the day after
 * the last raises the count by one, a second visit the same day leaves it, and longer gaps reset
 * it to 1 with one of two texts. Back returns to MainActivity, and the count decides which locked
 * tiles MainActivity opens.
 */
package com.lanbezo.iloveyoga.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lanbezo.iloveyoga.R;
import com.lanbezo.iloveyoga.app.Activity.MainActivity;
import com.lanbezo.iloveyoga.app.Activity.PlayerActivity;
import com.lanbezo.iloveyoga.app.Activity.PunchCardActivity;
import com.lanbezo.iloveyoga.app.utils.OmniStorage;
import com.lanbezo.iloveyoga.app.utils.PunchCardUtils;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PunchCardActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private String path(String name) {
        // Paths are resolved through OmniStorage under "yogaPunchCard", so the test and the
        // activity use the same files.
        return OmniStorage.getPublicStorageFile("yogaPunchCard", name, app).getAbsolutePath();
    }

    /** The files as a visit daysAgo days back left them, with the given count. */
    private void lastVisit(int daysAgo, int count) {
        // MONTH is zero-based, hence the +1: a visit on 14 March writes "14" to 3.txt.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        PunchCardUtils.writeToLocal(path("fristLoginInTime.txt"), String.valueOf(day.getTimeInMillis()));
        PunchCardUtils.writeToLocal(path((day.get(Calendar.MONTH) + 1) + ".txt"),
                String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        PunchCardUtils.writeToLocal(path("dayCount.txt"), String.valueOf(count));
    }

    private PunchCardActivity visit() {
        return Robolectric.buildActivity(PunchCardActivity.class).setup().get();
    }

    private String text(PunchCardActivity card) {
        return ((TextView) card.findViewById(R.id.tv_punchCardText)).getText().toString();
    }

    @Test
    public void visitTheDayAfterRaisesTheCountOnce() {
        // Yesterday with count 4 must become 5, and today's day is appended to this month's file.
        lastVisit(1, 4);
        PunchCardActivity card = visit();
        assertEquals("5", PunchCardUtils.readLoaclFile(path("dayCount.txt")));
        assertTrue(text(card), text(card).contains("5天了"));
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        assertTrue(PunchCardUtils.readLoaclFile(path((Calendar.getInstance().get(Calendar.MONTH) + 1) + ".txt"))
                .endsWith(String.valueOf(today)));

        // DateUtils.isToday reads Robolectric's device clock, which starts in 1970 while the app's
        // own clock is the JVM's: record the first visit as the device's today.
        android.text.format.Time now = new android.text.format.Time();
        // The second visit on the same day keeps the count at 5.
        now.setToNow();
        PunchCardUtils.writeToLocal(path("fristLoginInTime.txt"), String.valueOf(now.toMillis(false)));
        // A remote text without the "%%" marker gives way to the built-in one.
        app.getSharedPreferences("umeng_online_config", 0).edit().putString("TEXT_LOGIN", "坚持").commit();
        card = visit();
        assertEquals("5", PunchCardUtils.readLoaclFile(path("dayCount.txt")));
        assertTrue(text(card).contains("5天了"));

        // Back opens MainActivity and finishes the check-in screen.
        card.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(),
                shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        assertTrue(card.isFinishing());
    }

    @Test
    public void gapUnderFiveDaysStartsAgain() {
        // A gap of three days resets count 4 to 1 and shows the text_in_five_days message.
        lastVisit(3, 4);
        PunchCardActivity card = visit();
        assertEquals("1", PunchCardUtils.readLoaclFile(path("dayCount.txt")));
        assertEquals(app.getString(R.string.text_in_five_days), text(card));
    }

    @Test
    public void gapOfFiveDaysOrMoreStartsAgain() {
        // The last visit falls in the month before, at least seven days back.
        lastVisit(Math.max(7, Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), 6);
        PunchCardActivity card = visit();
        assertEquals("1", PunchCardUtils.readLoaclFile(path("dayCount.txt")));
        // The reset count is also stored as "dayCount" in the "config" preferences.
        assertEquals(1, app.getSharedPreferences("config", 0).getInt("dayCount", 0));
        assertEquals(app.getString(R.string.text_out_five_days), text(card));
    }

    @Test
    public void countAtLockdayOpensTheLockedVideo() {
        // Count 2 yesterday becomes 3 after the visit; MainActivity then shows l4 still locked
        // with four days to go, while l3 opens.
        lastVisit(1, 2);
        visit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwitcherItem tiles = (SwitcherItem) main.mSwitcher.getCurrentView().getTag();
        assertEquals("再签到4天解锁",
                ((TextView) tiles.l4.findViewById(R.id.tv_lockview_lockday)).getText().toString());
        tiles.l3.performClick();
        // Idling 5 s lets the delayed start of the player run after the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("核心力量", play.getStringExtra("com.wukongtv.player.stream_title"));
    }
}
