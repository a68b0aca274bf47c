/*
 * Checks catalogue and unlock rules. A failed fetch stores no catalogue, and catalogue text that
 * cannot be parsed lists no wallpapers. Unlocking keeps each name once, in first-unlock order,
 * after the bundled source.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.rallarel.wallpaper.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.wallpaper.AppPrefs;
import app.wallpaper.WallpaperStore;
import util.WallpaperRepository;

@RunWith(RobolectricTestRunner.class)
public class CatalogueRulesTest {
    @Test
    public void failedFetchStoresNothingAndBrokenCatalogueListsNone() throws Exception {
        Context context = TestSupport.serve();
        String server = AppPrefs.getPrefs(context).getString("server", null);
        // Sends every request under missing/, which has no files under stubs/server, so the server
        // answers 404.
        AppPrefs.getPrefs(context).edit().putString("server", server + "missing/").commit();
        // Waits on the task's result, then idles so any follow-up posted to the main looper runs
        // before the check.
        new StoragePaths.LoadTask(Robolectric.buildActivity(Activity.class).get()).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppPrefs.getPrefs(context).contains("j31"));

        // Malformed JSON in j31 must give an empty list rather than throw.
        AppPrefs.getPrefs(context).edit().putString("j31", "{broken").commit();
        assertTrue(WallpaperStore.getSavedWallpapers(context).isEmpty());
    }

    @Test
    public void unlockingAddsEachNameOnceInOrder() {
        Context context = RuntimeEnvironment.getApplication();
        // The second wave is skipped as a duplicate, leaving [bundled, wave, reef].
        for (String name : new String[]{"wave", "reef", "wave"})
            WallpaperRepository.addSavedWallpaper(context, name);
        assertEquals(Arrays.asList("android.resource://rallarel.wallpaper.bullet/2131820544", "wave", "reef"),
                WallpaperRepository.getSavedWallpapers(context));
    }
}
