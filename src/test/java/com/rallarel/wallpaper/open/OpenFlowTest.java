/*
 * Tests the unlock flow. A loading screen forwards its l1 name list to the open screen after a
 * delay. The open screen fetches the named video from the local server, spends one key to unlock
 * it, records it as saved, then sets it and finishes. A rewarded ad from the Unity Ads stub earns
 * one key.
 */
package com.rallarel.wallpaper.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.rallarel.wallpaper.TestSupport;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import rallarel.wallpaper.bullet.R;
import settings.AppCredits;
import util.WallpaperRepository;

@RunWith(RobolectricTestRunner.class)
public class OpenFlowTest {
    private Context context;

    /**
     * Runs before each test, so every screen reads a server preference pointing at the local
     * server.
     */
    @Before
    public void serve() throws Exception {
        context = TestSupport.serve();
    }

    /**
     * Passes the names under l1 and runs the activity through create, start and resume.
     */
    private <T extends Activity> T start(Class<T> screen, String... names) {
        Intent intent = new Intent(context, screen)
                .putStringArrayListExtra("l1", new ArrayList<>(Arrays.asList(names)));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void loadingOpensTheListAfterItsDelay() {
        Activity loading = start(ActivityOpenLoading.class, "wave", "reef");
        // Nothing starts during setup; the forward is posted with a delay.
        assertNull(shadowOf(loading).getNextStartedActivity());
        // Moves the paused looper's clock 1.5 seconds ahead, which is past the forward's delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent open = shadowOf(loading).getNextStartedActivity();
        assertEquals(ActivityOpen.class.getName(), open.getComponent().getClassName());
        assertEquals(Arrays.asList("wave", "reef"), open.getStringArrayListExtra("l1"));
        // With an empty list, the loading screen finishes at once instead of forwarding.
        assertTrue(start(ActivityOpenLoading.class).isFinishing());
        // Without a list the open screen finishes in onCreate and is destroyed without a crash.
        assertTrue(Robolectric.buildActivity(ActivityOpen.class, new Intent(context, ActivityOpen.class))
                .create().destroy().get().isFinishing());
    }

    @Test
    public void pageLoadsThenUnlocksWithAKeyThenSets() throws Exception {
        // A video that the server lacks stays loading.
        ActivityOpen missing = start(ActivityOpen.class, "gone");
        // The server answers 404 for gone, so after a second the label still shows loading rather
        // than an error or Unlock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Loading...", ((TextView) missing.findViewById(R.id.activity_open_setwallpaper_tv))
                .getText().toString());

        ActivityOpen open = start(ActivityOpen.class, "wave");
        TextView title = open.findViewById(R.id.activity_open_setwallpaper_tv);
        View button = open.findViewById(R.id.activity_open_setwallpaper);
        // The label turns to Unlock only once the download has finished.
        TestSupport.waitFor(() -> title.getText().toString().equals("Unlock"));

        // With no keys, the click opens a dialog and does not unlock.
        button.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // One key: the click spends it (0 left), saves the name and turns the label to Set
        // Wallpaper, all before the looper runs.
        AppCredits.addCredits(open, 1);
        button.performClick();
        assertEquals("Set Wallpaper", title.getText().toString());
        assertEquals(0, AppCredits.getCredits(open));
        assertTrue(WallpaperRepository.getSavedWallpapers(open).contains("wave"));

        // Lets work posted by the unlock run first; the third click then sets the wallpaper and
        // finishes the screen.
        shadowOf(Looper.getMainLooper()).idle();
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(open.isFinishing());
    }

    @Test
    public void rewardedVideoEarnsAKey() {
        // Marks the stub as initialized, so the ad load reports success; the game ID is not used
        // by the stub.
        UnityAds.initialize(context, "0", true);
        ActivityOpen open = start(ActivityOpen.class, "wave");
        TextView keys = open.findViewById(R.id.activity_open_key);
        // The label is the key count followed by a fixed symbol.
        assertEquals("0\uD83D\uDD11", keys.getText().toString());
        keys.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The stub posts the show start and completion to the main looper, so the key is granted
        // only when this idle runs those callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AppCredits.getCredits(open));
        assertEquals("1\uD83D\uDD11", keys.getText().toString());
    }
}
