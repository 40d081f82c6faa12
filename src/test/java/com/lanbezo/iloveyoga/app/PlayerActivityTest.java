/*
 * Robolectric tests drive the yoga player screens end to end, through Robolectric shadows. Each
 * tile test opens MainActivity, reaches a tile and gets the PlayerActivity it starts, then idles
 * the main looper so watched time lands in the "PlaySharedPreferences" preferences. Tiles on page
 * 1 open one of three partner dialogs instead: their clicks hand the video to another package by
 * activity or broadcast, and their appSave downloads run against a TestSupport.LocalServer for
 * both the progress and the failure paths. Other tests cover ApiActivity's index clamping,
 * VideoPlay, VideoTestActivity's stream fetch and the Util helpers. The package manager and
 * preferences are shared within a test, so install() changes what every later play() in that test
 * shows.
 */
package com.lanbezo.iloveyoga.app;

import static com.lanbezo.iloveyoga.app.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbezo.iloveyoga.R;
import com.lanbezo.iloveyoga.app.Activity.ApiActivity;
import com.lanbezo.iloveyoga.app.Activity.MainActivity;
import com.lanbezo.iloveyoga.app.Activity.PlayerActivity;
import com.lanbezo.iloveyoga.app.Activity.VideoTestActivity;
import com.lanbezo.iloveyoga.app.Dialog.IQiYiDialog;
import com.lanbezo.iloveyoga.app.Dialog.MoreTvDialog;
import com.lanbezo.iloveyoga.app.Dialog.PPTvDialog;
import com.lanbezo.iloveyoga.app.Dialog.PauseDialog;

import java.lang.reflect.Constructor;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * Application context shared by all helpers for preferences, string resources and the shadowed
     * package manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Chooses the tile of the main screen's page and starts the player as MainActivity asks. */
    private PlayerActivity play(int page, int tile) {
        // setup() runs the full create/start/resume lifecycle, so the tile pages exist before
        // nextPage moves page times; e.g. play(1, 3) advances once, then plays tile index 3.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < page; i++) {
            main.nextPage();
        }
        main.play(tile);
        // TestSupport.startNext turns the activity that main asked for into a running
        // PlayerActivity, which callers then inspect.
        return TestSupport.startNext(main, PlayerActivity.class);
    }

    private static ShadowVideoView video(PlayerActivity player) {
        // The shadow records the URI set on mVideoView and whether it was last started or paused,
        // and holds the completion listener for the tests to fire.
        return shadowOf(player.mVideoView);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The practice time recorded, give or take the few milliseconds a frame takes. */
    private void assertWatched(long millis) {
        long watched = app.getSharedPreferences("PlaySharedPreferences", 0).getLong("total_watch_time", 0);
        // Passes only for millis ≤ watched < millis + 100, so after 90 s of idling, 90000 to 90099
        // is accepted; the message shows the real value on failure.
        assertTrue(watched + "", watched >= millis && watched < millis + 100);
    }

    private void install(String pkg) {
        // A bare PackageInfo is enough to make the package count as installed; before any install,
        // the partner dialog shows its download text (see the first play(1, 1)).
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void playingAnEntryAddsTheTimePlayed() {
        PlayerActivity player = play(0, 0);
        assertEquals("http://static.vendor.example/video/0.mp4", video(player).getVideoURIString());
        assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
        // Idling the main looper for 90 s moves the clock that any scheduled timers see; the
        // completion callback is then fired by hand with a null player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        video(player).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
        assertWatched(90000);
    }

    @Test
    public void pauseAndResumeThroughPauseDialog() {
        PlayerActivity player = play(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // DPAD_CENTER pauses at 30 s and opens the PauseDialog, so the recorded time stops at
        // 30000.
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        Dialog pause = ShadowDialog.getLatestDialog();
        assertTrue(pause instanceof PauseDialog);
        assertEquals(ShadowVideoView.PAUSE, video(player).getCurrentVideoState());
        assertEquals(View.VISIBLE, player.findViewById(R.id.pausebutton).getVisibility());
        assertWatched(30000);

        // The 60 s spent paused must add nothing: resuming, playing 10 s and pausing with
        // MEDIA_PLAY_PAUSE gives 30000 + 10000 = 40000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        pause.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertFalse(pause.isShowing());
        assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
        assertEquals(View.GONE, player.findViewById(R.id.pausebutton).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        player.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertWatched(40000);

        // Backing out of the dialog hides the pause button; a second DPAD_CENTER reopens a new
        // dialog, whose own DPAD_CENTER resumes without adding time.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals(View.GONE, player.findViewById(R.id.pausebutton).getVisibility());
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        pause = ShadowDialog.getLatestDialog();
        assertTrue(pause.isShowing());
        assertEquals(View.VISIBLE, player.findViewById(R.id.pausebutton).getVisibility());
        pause.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
        assertWatched(40000);
    }

    @Test
    public void partnerEntriesOpenTheirDialogAndHandTheVideoOver() {
        // With no partner package installed, the dialog offers the download text instead of
        // playing.
        PlayerActivity moretv = play(1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MoreTvDialog);
        assertEquals("入门第三课", text(dialog, R.id.t3));
        assertEquals(app.getString(R.string.moretv_download), text(dialog, R.id.text));

        install("com.moretv.android");
        install("com.qiyi.video");
        install("com.pplive.androidxl");
        moretv = play(1, 1);
        // After the installs each click hands over its entry: movie2 gives play/1, movie1 gives
        // play/0 and movie3 gives play/2, so movieN maps to index N - 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.movie2).performClick();
        Intent open = shadowOf(moretv).getNextStartedActivity();
        assertEquals("moretv.action.applaunch", open.getAction());
        assertEquals("moretv://play/1", open.getStringExtra("Data"));

        play(1, 2);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof IQiYiDialog);
        assertEquals("塑形第一课", text(dialog, R.id.t1));
        dialog.findViewById(R.id.movie1).performClick();
        // get(0) is the first broadcast sent in this test, which is the one from this click.
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("iqiyi://play/0", broadcast.getStringExtra("playInfo"));

        PlayerActivity pptv = play(1, 3);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PPTvDialog);
        assertEquals("减压第二课", text(dialog, R.id.t2));
        dialog.findViewById(R.id.movie3).performClick();
        open = shadowOf(pptv).getNextStartedActivity();
        assertEquals("com.pplive.androidxl", open.getPackage());
        assertEquals("pptv://play/2", open.getDataString());

        // Backing out of a partner dialog also finishes the player behind it.
        dialog.onBackPressed();
        assertTrue(pptv.isFinishing());
    }

    @Test
    public void partnerAppDownloadReportsProgress() throws Exception {
        PlayerActivity player = play(1, 1);
        MoreTvDialog dialog = (MoreTvDialog) ShadowDialog.getLatestDialog();
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            // 5000 zero bytes served as the APK; only the byte count matters to the progress.
            server.bodies.put("/moretv.apk", new byte[5000]);
            dialog.appSave(server.url("/moretv.apk"), "moretv.apk", player);
        }
        // Idling runs the progress updates and the install start posted to the main thread; 1.0
        // means all 5000 bytes were counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.0, dialog.mCanvasMoretv.getWatchProgress(), 0.0001);
        Intent install = shadowOf(player).getNextStartedActivity();
        // The install intent uses the APK MIME type and points at the saved file name.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("moretv.apk"));
    }

    /** As choosing a video does when the partner app is missing: the download runs and shows its progress. */
    private static void downloading(Dialog dialog) {
        dialog.findViewById(R.id.textlayout).setVisibility(View.GONE);
        dialog.findViewById(R.id.progresslayout).setVisibility(View.VISIBLE);
        // mIsThreadRun is private, so it is set by reflection to match a running download.
        ReflectionHelpers.setField(dialog, "mIsThreadRun", true);
    }

    private static void assertDownloadFailed(Dialog dialog) {
        // Idling runs the failure handling posted to the main thread before any check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.textlayout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.progresslayout).getVisibility());
        // The flag must be cleared, or a new download could not start from this dialog.
        assertFalse((Boolean) ReflectionHelpers.getField(dialog, "mIsThreadRun"));
        // Resetting the toasts keeps the next assertDownloadFailed from passing on this toast.
        ShadowToast.reset();
    }

    @Test
    public void failedPartnerDownloadCanBeStartedAgain() throws Exception {
        String missing;
        PlayerActivity player = play(1, 1);
        MoreTvDialog moretv = (MoreTvDialog) ShadowDialog.getLatestDialog();
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            // No body is registered for this path, so each download from it fails while the server
            // still runs.
            missing = server.url("/missing.apk");
            downloading(moretv);
            moretv.appSave(missing, "moretv.apk", player);
            assertDownloadFailed(moretv);

            // The same failure is checked for the PPTvDialog download, on a second player.
            player = play(1, 3);
            PPTvDialog pptv = (PPTvDialog) ShadowDialog.getLatestDialog();
            downloading(pptv);
            pptv.appSave(missing, "pptv.apk", player);
            assertDownloadFailed(pptv);
        }
        // the server is gone: the connection is refused
        play(1, 2);
        IQiYiDialog iqiyi = (IQiYiDialog) ShadowDialog.getLatestDialog();
        downloading(iqiyi);
        // This dialog's appSave receives the application context rather than the player activity.
        iqiyi.appSave(missing, "iqiyi.apk", app);
        assertDownloadFailed(iqiyi);
    }

    @Test
    public void apiIndexIsClampedAndReachesThePlayer() {
        // PLAY_NUM "99" is past the end of the list and is clamped to the last entry, whose title
        // and type are checked; "-4" is clamped to 0, the same URL as tile 0.
        Intent intent = new Intent(app, ApiActivity.class).putExtra(ApiActivity.PLAY_NUM, "99");
        ApiActivity api = Robolectric.buildActivity(ApiActivity.class, intent).setup().get();
        assertTrue(api.isFinishing());
        Intent last = shadowOf(api).peekNextStartedActivity();
        assertEquals("减压瑜伽（PPTV）", last.getStringExtra("com.wukongtv.player.stream_title"));
        assertEquals("pptv", last.getStringExtra("com.wukongtv.player.stream_type"));
        PlayerActivity player = TestSupport.startNext(api, PlayerActivity.class);
        assertTrue(player.isFinishing()); // no stream list comes with it

        // Reusing the intent with only the extra changed isolates the clamping below zero.
        intent.putExtra(ApiActivity.PLAY_NUM, "-4");
        api = Robolectric.buildActivity(ApiActivity.class, intent).setup().get();
        player = TestSupport.startNext(api, PlayerActivity.class);
        assertEquals("http://static.vendor.example/video/0.mp4", video(player).getVideoURIString());
    }

    @Test
    public void videoPlayPlaysItsUrlAndClosesAtTheEnd() {
        Bundle extras = new Bundle();
        extras.putString("url", "http://127.0.0.1/test.m3u8");
        // VideoPlay takes its URL from the "url" extra, starts at once and finishes when playback
        // completes.
        VideoPlay play = Robolectric.buildActivity(VideoPlay.class,
                new Intent(app, VideoPlay.class).putExtras(extras)).setup().get();
        ShadowVideoView video = shadowOf(play.mVideoView);
        assertEquals("http://127.0.0.1/test.m3u8", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(play.isFinishing());
    }

    @Test
    public void streamListThatFailsToParseClosesThePlayer() {
        // A stream list whose one entry has only a name; the player must finish without showing
        // any dialog.
        Intent intent = new Intent(app, PlayerActivity.class)
                .putExtra("com.wukongtv.player.stream_type", "iqiyi")
                .putExtra("com.wukongtv.player.stream_api", "[{\"name\":\"x\"}]");
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        assertTrue(player.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unreachableAdapterToastsAndClosesTheTestScreen() throws Exception {
        // The second child of l2 starts a fetch from an adapter that cannot be reached in tests;
        // waitFor polls until the screen finishes.
        VideoTestActivity test = Robolectric.buildActivity(VideoTestActivity.class).setup().get();
        ((ViewGroup) test.findViewById(R.id.l2)).getChildAt(1).performClick();
        waitFor(test::isFinishing);
        assertEquals("解析失败", ShadowToast.getTextOfLatestToast());
        // Util.getTxUrl gives null for this id when the fetch cannot succeed.
        assertNull(Util.getTxUrl("b01239yuf2l"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void emptyStreamListClosesTheTestScreen() throws Exception {
        VideoTestActivity test = Robolectric.buildActivity(VideoTestActivity.class).setup().get();
        // FetchStreamTask is a private inner class, so it is built by reflection with the outer
        // activity as its argument.
        Constructor<?> task = Class.forName(VideoTestActivity.class.getName() + "$FetchStreamTask")
                .getDeclaredConstructor(VideoTestActivity.class);
        task.setAccessible(true);
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            // An empty JSON list makes the screen finish without starting any player.
            server.bodies.put("/adapter", "[]".getBytes());
            ((AsyncTask<String, Void, String[]>) task.newInstance(test)).execute(server.url("/adapter"));
            waitFor(test::isFinishing);
        }
        assertNull(shadowOf(test).getNextStartedActivity());
    }

    @Test
    public void connectivityNeedsAConnectedNetwork() {
        // Robolectric's default active network counts as connected; with no active network,
        // checkConnectivity returns false.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(Util.checkConnectivity(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Util.checkConnectivity(app));
    }
}
