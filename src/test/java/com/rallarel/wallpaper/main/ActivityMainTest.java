/*
 * Tests the main screen. Started from the launcher intent, it shows a default page counting one
 * wallpaper and asks once for the live-wallpaper chooser. The more menu's two items open the saved
 * list and the chooser. A connectivity broadcast loads the three-page catalogue from the local
 * server, and a category page tints the status bar from its cached cover, then turns it black
 * again on another page.
 */
package com.rallarel.wallpaper.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.rallarel.wallpaper.TestSupport;
import com.rallarel.wallpaper.engine.LWPService;
import com.rallarel.wallpaper.saved.ActivitySaved;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.wallpaper.AppPrefs;
import data.StoragePaths;
import rallarel.wallpaper.bullet.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    @Test
    public void launcherStartsMainScreenWithDefaultPageAndSetupOnce() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<ActivityMain> controller =
                Robolectric.buildActivity(ActivityMain.class, launch).setup();
        ActivityMain activity = controller.get();
        // A fresh install has no unlocked names, so only the bundled source is counted, in the
        // singular form.
        assertEquals("1 wallpaper", ((TextView) activity.findViewById(
                R.id.activity_main_item_tv_count)).getText().toString());
        // The chooser request comes from the first resume.
        Intent setup = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, setup.getAction());
        // A second resume of the same activity starts nothing, so the setup request is not
        // repeated on every resume.
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void moreMenuOpensSavedListAndChooser() {
        ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);
        // Discards the first resume's chooser start, so the starts read below come only from the
        // menu.
        shadowOf(activity).getNextStartedActivity();
        // The menu is reopened for each item; the latest dialog is always the one the click just
        // showed.
        for (int item = 0; item < 2; item++) {
            activity.findViewById(R.id.activity_main_iv_more).performClick();
            AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
            shadowOf(menu.getListView()).performItemClick(item);
        }
        // The most recent start comes first.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER,
                shadowOf(activity).getNextStartedActivity().getAction());
        // Together with the line above, this shows that item 0 opened the saved list and item 1
        // opened the chooser.
        assertEquals(ActivitySaved.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void connectivityChangeLoadsCatalogueWhileActive() throws Exception {
        Context context = TestSupport.serve();
        // Makes LWPService the current live wallpaper before the screen starts, which is the state
        // this test covers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(context).setWallpaperComponent(
                new ComponentName(context, LWPService.class));
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        // The load runs off the main thread, so the check polls with waitFor instead of asserting
        // at once.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Three pages is what the served catalogue yields, the same count the next test gets from
        // a cached copy.
        TestSupport.waitFor(() -> ((ViewPager2) controller.get().findViewById(R.id.activity_main_vp2))
                .getAdapter().getItemCount() == 3);
    }

    @Test
    public void categoryPageTintsBarsFromCachedCover() throws Exception {
        Context context = TestSupport.serve();
        // Fills the catalogue preference j31 and the jpg cache directly, so the page needs no
        // download before its cover is read.
        AppPrefs.getPrefs(context).edit().putString("j31",
                new String(Files.readAllBytes(new File("stubs/server/catalogue.json").toPath()))).commit();
        Files.copy(new File("stubs/server/media/ocean.jpg").toPath(),
                new File(StoragePaths.getJpgDir(context) + "ocean.jpg").toPath());
        ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);
        ViewPager2 pager = activity.findViewById(R.id.activity_main_vp2);
        assertEquals(3, pager.getAdapter().getItemCount());
        // Page 1 is the category whose cover is ocean.jpg; without animation, the switch happens
        // at once.
        pager.setCurrentItem(1, false);
        // dominantColor stays white until the cover has been analysed, so it changing from white
        // marks that work as done.
        TestSupport.waitFor(() -> ActivityMain.dominantColor != Color.WHITE);
        // Runs delayed main-thread work queued in the next half second, so the window colour is
        // read after it is applied.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A mostly blue cover gives more blue than red, which shows that the colour came from the
        // image.
        assertTrue(Color.blue(ActivityMain.dominantColor) > Color.red(ActivityMain.dominantColor));
        assertEquals(ActivityMain.dominantColor, activity.getWindow().getStatusBarColor());
        assertEquals("The sea keeps its own time.",
                ((TextView) activity.findViewById(R.id.activity_main_tv_title)).getText().toString());
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A page without a cached cover, page 2 here, sets the status bar to black.
        assertEquals(Color.BLACK, activity.getWindow().getStatusBarColor());
    }
}
