/*
 * Robolectric tests that drive the splash, MainActivity and the dialogs and screens it opens,
 * through key events, clicks, flings and stored data. Each test first prepares private files or
 * shared preferences of the application context, because MainActivity reads the lesson list, watch
 * time, punch-card day count and switches while start() sets it up. Opened screens are checked as
 * the next started Intent, and dialogs through ShadowDialog, without running them.
 */
package com.lanbezo.iloveyoga.app;

import static com.lanbezo.iloveyoga.app.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbezo.iloveyoga.R;
import com.lanbezo.iloveyoga.app.Activity.MainActivity;
import com.lanbezo.iloveyoga.app.Activity.PlayerActivity;
import com.lanbezo.iloveyoga.app.Activity.PunchCardActivity;
import com.lanbezo.iloveyoga.app.Activity.ShowActivity;
import com.lanbezo.iloveyoga.app.Activity.VideoTestActivity;
import com.lanbezo.iloveyoga.app.Dialog.BuyDialog;
import com.lanbezo.iloveyoga.app.Dialog.FeedBackDialog;
import com.lanbezo.iloveyoga.app.Dialog.HtmlDialog;
import com.lanbezo.iloveyoga.app.Dialog.MengDialog;
import com.lanbezo.iloveyoga.app.Dialog.MoreDialog;
import com.lanbezo.iloveyoga.app.Dialog.RecommendAppDialog;
import com.lanbezo.iloveyoga.app.utils.JsonUtils;
import com.lanbezo.iloveyoga.app.utils.OmniStorage;
import com.lanbezo.iloveyoga.app.utils.PunchCardUtils;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * setup() drives create, start and resume, so the returned activity has its list loaded and
     * its first page shown.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The current switcher view carries its SwitcherItem as a tag, which gives access to the four
     * tiles l1 to l4 and their labels text1 to text4.
     */
    private static SwitcherItem page(MainActivity main) {
        return (SwitcherItem) main.mSwitcher.getCurrentView().getTag();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Writes into the same private-file directory that openFileOutput uses, so a list.json written
     * here replaces the bundled list on the next start().
     */
    private void writePrivate(String name, String body) throws Exception {
        FileOutputStream out = app.openFileOutput(name, Context.MODE_PRIVATE);
        out.write(body.getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    /**
     * Builds a JSON array of count open lessons named 课程0 onward, with local video URLs and
     * lockday "0"; list(2) gives two objects separated by one comma.
     */
    static String list(int count) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "" : ",").append("{\"name\":\"课程").append(i)
                    .append("\",\"pic\":\"\",\"url\":\"http://127.0.0.1/v").append(i)
                    .append(".mp4\",\"type\":\"mp4\",\"note\":\"\",\"key\":\"k\",\"mp4\":\"\",\"lockday\":\"0\"}");
        }
        return sb.append("]").toString();
    }

    @Test
    public void splashShowsChannelLogoThenOpensMainScreen() throws Exception {
        ShowActivity splash = Robolectric.buildActivity(ShowActivity.class).setup().get();
        ImageView logo = (ImageView) splash.findViewById(R.id.partnerlogo);
        assertEquals(R.drawable.trans, shadowOf(logo.getDrawable()).getCreatedFromResId());
        // Nothing starts before the splash timer runs out.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Real time rather than looper time, since the splash timer runs on its own thread.
        Thread.sleep(2500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void listRefreshFromServerReplacesBundledList() throws Exception {
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            server.bodies.put("/list.json", list(5).getBytes(StandardCharsets.UTF_8));
            // A served file is saved under the given name, and the call returns true.
            assertTrue(SimpleHttpClient.download(server.url("/list.json"), "list.json", app));
            writePrivate("other.json", "earlier");
            // A failed download under an existing name returns false and leaves the earlier
            // content, which is checked below.
            assertFalse(SimpleHttpClient.download(server.url("/missing"), "other.json", app));
            // A failed download under a new name creates no file.
            assertFalse(SimpleHttpClient.download(server.url("/missing"), "new.json", app));
        }
        assertEquals("earlier", PunchCardUtils.readLoaclFile(app.getFileStreamPath("other.json").getPath()));
        assertFalse(app.getFileStreamPath("new.json").exists());
        MainActivity main = start();
        // 课程0 comes from the downloaded list, not from the bundled one.
        assertEquals("课程0", page(main).text1.getText().toString());
    }

    @Test
    public void gridShowsFourTilesAPageAndTurnsPages() {
        MainActivity main = start();
        SwitcherItem first = page(main);
        assertEquals("晨起唤醒", first.text1.getText().toString());
        assertEquals("睡前放松", first.text4.getText().toString());
        LinearLayout dots = (LinearLayout) main.findViewById(R.id.point);
        // Two dots mean the bundled list fills two pages of four tiles; dot 0 is current.
        assertEquals(2, dots.getChildCount());
        assertEquals(R.drawable.point_current,
                shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

        // Right from the last tile of a page turns to the next page instead of moving focus within
        // it.
        first.l4.requestFocus();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("拜日式", page(main).text1.getText().toString());
        assertEquals(R.drawable.point_current,
                shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        // Lets work posted by the page turn finish before the next key.
        shadowOf(Looper.getMainLooper()).idle();
        page(main).l1.requestFocus();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals("晨起唤醒", page(main).text1.getText().toString());

        // Down at x 600 and up at x 100 with a negative x velocity make a leftward swipe, which
        // turns forward.
        MotionEvent from = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 100, 0);
        MotionEvent to = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 100, 0);
        // a swipe is consumed, so the tile under it isn't clicked as well
        assertTrue(page(main).onFling(from, to, -2000, 0));
        assertEquals("拜日式", page(main).text1.getText().toString());
        // Swapping the events and the sign of the velocity turns back.
        assertTrue(page(main).onFling(to, from, 2000, 0));
        assertEquals("晨起唤醒", page(main).text1.getText().toString());
    }

    @Test
    public void videoFlagsSavedByJsonUtilsReadBack() {
        HashMap<String, String> flags = new HashMap<String, String>();
        flags.put("晨起唤醒", "true");
        flags.put("拜日式", "false");
        JsonUtils json = new JsonUtils(app);
        // Writing and then parsing must round-trip every key and value as strings.
        json.writeToLocal(flags);
        assertEquals(flags, json.parseJson());
    }

    @Test
    public void pageCountAndTilesPastTheEndOfTheList() throws Exception {
        writePrivate("list.json", list(5));
        MainActivity main = start();
        // Five entries make two pages, since a page holds four tiles and a partial page counts.
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.point)).getChildCount());
        main.nextPage();
        SwitcherItem last = page(main);
        assertEquals("课程4", last.text1.getText().toString());
        // The last page shows only 课程4; the empty tiles are INVISIBLE rather than GONE, so the
        // remaining tile keeps its place.
        assertEquals(View.VISIBLE, last.l1.getVisibility());
        assertEquals(View.INVISIBLE, last.l2.getVisibility());
        assertEquals(View.INVISIBLE, last.l4.getVisibility());
        // Turning past the last page stays on it.
        main.nextPage();
        assertEquals("课程4", page(main).text1.getText().toString());

        writePrivate("list.json", list(4));
        // Four entries fill exactly one page.
        assertEquals(1, ((LinearLayout) start().findViewById(R.id.point)).getChildCount());
    }

    @Test
    public void choosingAnOpenTilePlaysIt() {
        MainActivity main = start();
        // l2 on the first page is list entry 1, which matches itemno 1 and the narration
        // narrate/1.mp3.
        page(main).l2.performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // stream_uri and narrate are the extras PlayerActivity reads for the video and the
        // narration asset.
        assertEquals("肩颈舒展", play.getStringExtra("com.wukongtv.player.stream_title"));
        assertEquals("http://static.vendor.example/video/1.mp4",
                play.getStringExtra("com.wukongtv.player.stream_uri"));
        assertEquals("narrate/1.mp3", play.getStringExtra("com.wukongtv.player.narrate"));
        assertEquals(1, play.getIntExtra("com.wukongtv.player.itemno", -1));
    }

    @Test
    public void lockedTileWaitsForTheDayCountThenUnlocks() {
        MainActivity main = start();
        SwitcherItem tiles = page(main);
        // An open tile has two children; a locked one has a third, its lock overlay, which shows
        // the days still needed.
        assertEquals(2, tiles.l1.getChildCount());
        assertEquals(3, tiles.l3.getChildCount());
        assertEquals("再签到3天解锁", text(tiles.l3, R.id.tv_lockview_lockday));

        tiles.l3.performClick();
        // Without enough punch-card days, a click only shows the unlock hint.
        assertEquals(app.getString(R.string.unlock), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // dayCount.txt in the punch-card storage holds the number of days signed in; 3 meets this
        // tile's need.
        PunchCardUtils.writeToLocal(OmniStorage.getPublicStorageFile("yogaPunchCard", "dayCount.txt", app)
                .getAbsolutePath(), "3");
        tiles.l3.performClick();
        // The unlock path starts the player after a delay, so the looper is advanced by five
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals("核心力量", play.getStringExtra("com.wukongtv.player.stream_title"));
        // The unlock is saved per lesson name in the "config" preferences.
        assertTrue(app.getSharedPreferences("config", 0).getBoolean("核心力量isunlock", false));

        // Once the tile is unlocked, a click plays at once without idling the looper.
        tiles.l3.performClick();
        assertEquals("核心力量", shadowOf(main).getNextStartedActivity()
                .getStringExtra("com.wukongtv.player.stream_title"));
        // A fresh MainActivity reads the saved unlock and drops the overlay.
        assertEquals(2, page(start()).l3.getChildCount());
    }

    @Test
    public void entryWithoutLockdayIsOpen() throws Exception {
        // The first entry gets lockday 5; the last entry loses its lockday field, since only that
        // entry ends in "}]".
        writePrivate("list.json", list(2).replaceFirst("\"lockday\":\"0\"", "\"lockday\":\"5\"")
                .replace(",\"lockday\":\"0\"}]", "}]"));
        MainActivity main = start();
        assertEquals(3, page(main).l1.getChildCount());
        // An entry with no lockday field is treated as open and plays on click.
        assertEquals(2, page(main).l2.getChildCount());
        page(main).l2.performClick();
        assertEquals("课程1", shadowOf(main).getNextStartedActivity()
                .getStringExtra("com.wukongtv.player.stream_title"));
    }

    @Test
    public void watchTimeShowsMinutesPractised() {
        // 185000 ms is 3 minutes and 5 seconds; the display drops the seconds.
        app.getSharedPreferences("PlaySharedPreferences", 0).edit().putLong("total_watch_time", 185000).commit();
        MainActivity main = start();
        assertEquals("已练习 3 分钟", ((CanvasView) main.findViewById(R.id.canvas)).getText());
    }

    @Test
    public void buttonsOpenTheirScreensAndDialogs() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.downapp).performClick();
        Intent recommend = shadowOf(main).getNextStartedActivity();
        // RecommendAppDialog is started as an activity; "click" marks opening from the button, and
        // 10 apps are passed.
        assertEquals(RecommendAppDialog.class.getName(), recommend.getComponent().getClassName());
        assertEquals("click", recommend.getStringExtra("recmd"));
        assertEquals(10, recommend.getParcelableArrayListExtra("recmdArrayList").size());
        // The MENU key opens the same recommendations.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(RecommendAppDialog.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.other(null);
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy instanceof BuyDialog);
        assertEquals("http://static.vendor.example/shop",
                shadowOf(((BuyDialog) buy).mWebView).getLastLoadedUrl());

        main.more(null);
        final MoreDialog more = (MoreDialog) ShadowDialog.getLatestDialog();
        final LinearLayout apps = (LinearLayout) more.findViewById(R.id.dialoglayout);
        // The more list fills in asynchronously, so the test polls until three apps are present.
        waitFor(() -> apps.getChildCount() == 3);
        assertEquals("爱冥想", text(apps.getChildAt(2), R.id.more_name));

        main.prompt(null);
        HtmlDialog prompt = (HtmlDialog) ShadowDialog.getLatestDialog();
        WebView page = prompt.mWebView;
        assertEquals("http://static.vendor.example/prompt/index.html?1.0", shadowOf(page).getLastLoadedUrl());
        // The key listener is read through View's internal mListenerInfo field, since View offers
        // no getter for it.
        View.OnKeyListener keys = ReflectionHelpers.getField(
                ReflectionHelpers.getField(page, "mListenerInfo"), "mOnKeyListener");
        // Right and left on the prompt page call the page's next() and previous() JavaScript
        // functions.
        keys.onKey(page, KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("javascript:next()", shadowOf(page).getLastLoadedUrl());
        keys.onKey(page, KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals("javascript:previous()", shadowOf(page).getLastLoadedUrl());
        // Five MENU presses start nothing; the sixth opens VideoTestActivity.
        for (int i = 0; i < 6; i++) {
            assertNull(shadowOf(main).peekNextStartedActivity());
            prompt.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        }
        assertEquals(VideoTestActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.punchCard(null);
        assertEquals(PunchCardActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Opening the punch-card screen also finishes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void backAsksForFeedbackThenShowsRecommendationsInQuitMode() {
        MainActivity main = start();
        // The first back, soon after start, asks for a reason to leave.
        main.onBackPressed();
        FeedBackDialog feedback = (FeedBackDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.reason_two), text(feedback.getWindow().getDecorView(), R.id.reason_two));

        // A second back goes on to the recommendations in quit mode, with three apps.
        main.onBackPressed();
        Intent quit = shadowOf(main).getNextStartedActivity();
        assertEquals(RecommendAppDialog.class.getName(), quit.getComponent().getClassName());
        assertEquals("quit", quit.getStringExtra("recmd"));
        assertEquals(3, quit.getParcelableArrayListExtra("recmdArrayList").size());
        // The main screen finishes only once the recommendation screen returns RESULT_OK.
        assertFalse(main.isFinishing());
        shadowOf(main).receiveResult(quit, android.app.Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());

        MainActivity again = start();
        // Pressing back and then choosing the first reason finishes the main screen directly.
        again.onBackPressed();
        ((FeedBackDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.reason_one).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void backAfterThreeMinutesAsksNoFeedback() {
        MainActivity main = start();
        // Moving the start time back 181 s, past three minutes, skips the feedback dialog.
        ReflectionHelpers.setField(main, "applicationStartTime", System.currentTimeMillis() - 181000);
        main.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("quit", shadowOf(main).getNextStartedActivity().getStringExtra("recmd"));
    }

    @Test
    public void backWithSurpriseOffOffersQuitOrContinue() {
        // With SURPRISE_SWITCH off and feedbackCount already 1, the download button is hidden and
        // back offers MengDialog first.
        app.getSharedPreferences("umeng_online_config", 0).edit().putString("SURPRISE_SWITCH", "off").commit();
        app.getSharedPreferences("PlaySharedPreferences", 0).edit().putInt("feedbackCount", 1).commit();
        MainActivity main = start();
        assertEquals(View.INVISIBLE, main.mDownApp.getVisibility());
        main.onBackPressed();
        Dialog meng = ShadowDialog.getLatestDialog();
        assertTrue(meng instanceof MengDialog);
        // Closing MengDialog keeps the app running.
        meng.findViewById(R.id.close).performClick();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // The next back falls through to the feedback dialog, and the one after brings up a dialog
        // whose ok button finishes the screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedBackDialog);
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(main.isFinishing());
    }
}
