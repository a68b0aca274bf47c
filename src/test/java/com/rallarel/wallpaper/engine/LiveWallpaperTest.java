/*
 * Covers both ends of the live-wallpaper path. The preview's set button saves the chosen source,
 * then either opens the system chooser for this app's service or, when that service is already
 * active, shows a toast. The service's engine plays whatever the store holds, loops it, swaps it
 * when the store changes, and drops its player when the surface goes away.
 */
package com.rallarel.wallpaper.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.media3.common.Player;

import com.rallarel.wallpaper.livewallpaper.ActivityWallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import app.wallpaper.WallpaperStore;
import rallarel.wallpaper.bullet.R;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {
    /**
     * Fixed URI text that the engine's first media item must equal; the raw-resource check below
     * reads the ID from its last path segment.
     */
    private static final String BUNDLED = "android.resource://rallarel.wallpaper.bullet/2131820544";

    @Test
    public void setButtonStoresSourceThenOpensChooserOrToastsWhenActive() {
        Context context = RuntimeEnvironment.getApplication();
        // Only u3 is the source to install: the assertion after the click shows that u3, not the
        // bundled u1 or u2, is what gets stored.
        Intent intent = new Intent(context, ActivityWallpaper.class)
                .putExtra("u1", BUNDLED).putExtra("u2", BUNDLED).putExtra("u3", "/videos/wave.mp4");
        Activity preview = Robolectric.buildActivity(ActivityWallpaper.class, intent).setup().get();
        preview.findViewById(R.id.wallpaper_set).performClick();
        assertEquals("/videos/wave.mp4", WallpaperStore.getWallpaper(context));
        // The progress dialog is already showing before the looper runs, but the chooser appears
        // only after idling, so the start is posted rather than made inside the click.
        assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        ComponentName service = new ComponentName(context, LWPService.class);
        assertEquals(service, chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // With the permission granted, the shadow WallpaperManager accepts LWPService as the
        // active component, so the second click takes the toast branch instead of opening the
        // chooser again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(context).setWallpaperComponent(service);
        preview.findViewById(R.id.wallpaper_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("New Live Wallpaper!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void enginePlaysStoredSourceAndSwitchesWhenItChanges() {
        LWPService service = Robolectric.setupService(LWPService.class);
        LWPService.VideoEngine engine = (LWPService.VideoEngine) service.onCreateEngine();
        // The player exists only from surface creation on; before this call there is nothing to
        // inspect.
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        assertEquals(BUNDLED, engine.player.getCurrentMediaItem().localConfiguration.uri.toString());
        // The player opens the bundled source as the raw resource that its URI names.
        assertTrue(service.getResources().openRawResourceFd(
                Integer.parseInt(Uri.parse(BUNDLED).getLastPathSegment())).getLength() > 0);
        assertEquals(Player.REPEAT_MODE_ONE, engine.player.getRepeatMode());
        // The new source shows up without idling the looper, so the switch happens within the
        // setWallpaper call itself.
        WallpaperStore.setWallpaper(service, "/videos/wave.mp4");
        assertEquals("/videos/wave.mp4", engine.player.getCurrentMediaItem().localConfiguration.uri.toString());
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        assertNull(engine.player);
    }
}
