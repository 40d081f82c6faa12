/*
 * Tests RecommendAppDialog, an activity that pages a list of AppDataItem entries: eight on the
 * first page and nine on each later one. Downloads go through a bound UpdateService against a
 * TestSupport.LocalServer and end in an install intent or a failure toast, and a chosen app that
 * is installed is launched. MainActivity's count of downloaded but uninstalled APKs is checked
 * here too.
 */
package com.lanbezo.iloveyoga.app;

import static com.lanbezo.iloveyoga.app.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lanbezo.iloveyoga.R;
import com.lanbezo.iloveyoga.app.Activity.MainActivity;
import com.lanbezo.iloveyoga.app.Dialog.RecommendAppDialog;
import com.lanbezo.iloveyoga.app.JavaBean.AppDataItem;
import com.lanbezo.iloveyoga.app.service.UpdateService;
import com.lanbezo.iloveyoga.app.utils.OmniStorage;
import com.lanbezo.iloveyoga.app.utils.PunchCardUtils;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecommendAppDialogTest {
    /**
     * Slot ids in display order; page() reads them in this order, so names come out in slot order.
     */
    private static final int[] ITEMS = {R.id.item_one, R.id.item_two, R.id.item_three, R.id.item_four,
            R.id.item_five, R.id.item_six, R.id.item_seven, R.id.item_eight, R.id.item_nine};
    private final Context app = RuntimeEnvironment.getApplication();

    /** The host's part: binding to UpdateService hands over the running service's binder. */
    @Before
    public void serviceIsRunning() {
        // Robolectric does not bind to real services, so a created UpdateService's binder is
        // registered for its component and handed to the dialog's bindService.
        Intent intent = new Intent(app, UpdateService.class);
        UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, UpdateService.class), service.onBind(intent));
    }

    /**
     * Every item shares the given URL and the not-installed status; item i is named 应用i with
     * package com.example.appi.
     */
    private static ArrayList<AppDataItem> apps(int count, String url) {
        ArrayList<AppDataItem> apps = new ArrayList<AppDataItem>();
        for (int i = 0; i < count; i++) {
            AppDataItem item = new AppDataItem();
            item.setAppName("应用" + i);
            item.setPkg("com.example.app" + i);
            item.setUrl(url);
            item.setAppStatus(UpdateService.APP_NOTINSTALL);
            apps.add(item);
        }
        return apps;
    }

    private RecommendAppDialog open(ArrayList<AppDataItem> apps, String mode) {
        // The "recmd" mode matters: "click" hides the quit button, while "quit" shows it and
        // backing out sets RESULT_OK.
        Intent intent = new Intent(app, RecommendAppDialog.class)
                .putParcelableArrayListExtra("recmdArrayList", apps).putExtra("recmd", mode);
        RecommendAppDialog dialog = Robolectric.buildActivity(RecommendAppDialog.class, intent).setup().get();
        // Idling runs work the dialog posts during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The names shown on a page, in slot order, of the slots that are visible. */
    private static String page(RecommendAppDialog dialog, int index) {
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.viewpager);
        // Switching without smooth scrolling and idling makes the pager create that page's
        // fragment view.
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        View page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter())
                .getItem(index).getView();
        StringBuilder names = new StringBuilder();
        for (int id : ITEMS) {
            View item = page.findViewById(id);
            // The null check covers slots a page layout lacks; hidden slots are skipped, so a
            // partial last page lists only its own apps.
            if (item != null && item.getVisibility() == View.VISIBLE) {
                names.append(((TextView) item.findViewById(R.id.app_name)).getText()).append(' ');
            }
        }
        return names.toString().trim();
    }

    private static AppItem item(RecommendAppDialog dialog, int id) {
        return (AppItem) dialog.findViewById(R.id.viewpager).findViewById(id);
    }

    @Test
    public void onePageHoldsUpToEightApps() {
        RecommendAppDialog dialog = open(apps(8, ""), "click");
        // Eight apps fit one page, so "next" stays INVISIBLE and "quit" GONE in click mode.
        assertEquals(1, ((ViewPager) dialog.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals("应用0 应用1 应用2 应用3 应用4 应用5 应用6 应用7", page(dialog, 0));
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.next).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.quit).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void laterPagesHoldNineAppsEach() {
        // 17 = 8 + 9 fills exactly two pages.
        RecommendAppDialog dialog = open(apps(17, ""), "click");
        assertEquals(2, ((ViewPager) dialog.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.next).getVisibility());
        assertEquals("应用8 应用9 应用10 应用11 应用12 应用13 应用14 应用15 应用16", page(dialog, 1));
    }

    @Test
    public void eachLaterPageShowsItsOwnApps() {
        // 27 = 8 + 9 + 9 + 1 gives four pages, the last holding only 应用26.
        RecommendAppDialog dialog = open(apps(27, ""), "quit");
        assertEquals(4, ((ViewPager) dialog.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.quit).getVisibility());
        assertEquals("应用8 应用9 应用10 应用11 应用12 应用13 应用14 应用15 应用16", page(dialog, 1));
        assertEquals("应用17 应用18 应用19 应用20 应用21 应用22 应用23 应用24 应用25", page(dialog, 2));
        assertEquals("应用26", page(dialog, 3));
        dialog.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void choosingAnAppDownloadsAndInstallsIt() throws Exception {
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            // An 8,000,000-byte body keeps the download running long enough that the second click
            // finds it in progress and gets the downloading toast.
            server.bodies.put("/app.apk", new byte[8000000]);
            RecommendAppDialog dialog = open(apps(2, server.url("/app.apk")), "click");
            final AppItem first = item(dialog, R.id.item_one);
            first.performClick();
            assertEquals(UpdateService.APP_DOWNLOADING, first.mAppDataItem.getAppStatus());
            first.performClick();
            assertEquals(app.getString(R.string.txt_apk_is_downloading), ShadowToast.getTextOfLatestToast());
            first.mAppDataItem.setAppStatus(UpdateService.APP_DOWNLOADING);

            final File apk = OmniStorage.getPublicStorageFile("recmdapk", "com.example.app0.apk", app);
            // The install intent is started only after the download ends, so waiting for it means
            // the file is complete.
            waitFor(() -> shadowOf(dialog).peekNextStartedActivity() != null);
            assertEquals(8000000, apk.length());
            int ring = ReflectionHelpers.getField(first.findViewById(R.id.app_progress), "mProgress");
            // 360 is a full circle on the progress ring.
            assertEquals(360, ring);
            Intent install = shadowOf(dialog).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(apk.getAbsolutePath(), install.getData().getPath());
            assertEquals(View.VISIBLE, first.findViewById(R.id.app_flag).getVisibility());

            // With no bodies left the next request fails; the failure toast must appear and no
            // partial APK may remain.
            server.bodies.clear();
            item(dialog, R.id.item_two).performClick();
            waitFor(() -> app.getString(R.string.downloadfailure).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(OmniStorage.getPublicStorageFile("recmdapk", "com.example.app1.apk", app).exists());
        }
    }

    @Test
    public void anInstalledAppIsOpened() {
        // A launcher activity for com.example.app0 makes the first item count as installed, so a
        // click starts it instead of downloading.
        ComponentName launcher = new ComponentName("com.example.app0", "com.example.app0.Main");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);

        RecommendAppDialog dialog = open(apps(1, ""), "click");
        item(dialog, R.id.item_one).performClick();
        assertEquals(launcher, shadowOf(dialog).getNextStartedActivity().getComponent());
    }

    @Test
    public void mainScreenCountsDownloadedAppsAndInstallsFinishedOnes() {
        // Two APKs sit in recmdapk, and only click0 has a saved path with needInstall set.
        File apk = OmniStorage.getPublicStorageFile("recmdapk", "com.example.click0.apk", app);
        PunchCardUtils.writeToLocal(apk.getAbsolutePath(), "apk");
        PunchCardUtils.writeToLocal(OmniStorage.getPublicStorageFile("recmdapk", "com.example.click3.apk", app)
                .getAbsolutePath(), "apk");
        app.getSharedPreferences("UpdateService", 0).edit().putBoolean("needInstall", true)
                .putString("com.example.click0", apk.getAbsolutePath()).commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView count = (TextView) main.findViewById(R.id.appnotinstalled);
        assertEquals(View.VISIBLE, count.getVisibility());
        // The count shown is the two APK files; only click0 gets an install intent, and its saved
        // path is removed afterwards.
        assertEquals("2" + app.getString(R.string.appnotinstalled), count.getText().toString());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertNull(app.getSharedPreferences("UpdateService", 0).getString("com.example.click0", null));
    }
}
