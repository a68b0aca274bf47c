/*
 * Tests the wallpaper screens against the local server. The cover cache downloads a miss into the
 * jpg folder and loads a hit from disk. A category page plays its video, prefetches thumbnails and
 * opens the gallery only when online. The default page opens a preview, or the saved list once
 * something is unlocked. The gallery and saved grids open the loading screen or a preview for the
 * tapped item.
 */
package gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.rallarel.wallpaper.TestSupport;
import com.rallarel.wallpaper.gallery.ActivityGallery;
import com.rallarel.wallpaper.livewallpaper.ActivityWallpaper;
import com.rallarel.wallpaper.main.ActivityMain;
import com.rallarel.wallpaper.open.ActivityOpenLoading;
import com.rallarel.wallpaper.saved.ActivitySaved;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.wallpaper.AppPrefs;
import data.StoragePaths;
import image.ImageCache;
import rallarel.wallpaper.bullet.R;
import util.WallpaperRepository;

@RunWith(RobolectricTestRunner.class)
public class WallpaperScreensTest {
    /**
     * The same fixed bundled URI that the app puts first in the saved list.
     */
    private static final String BUNDLED = "android.resource://rallarel.wallpaper.bullet/2131820544";
    private Context context;

    @Before
    public void serve() throws Exception {
        context = TestSupport.serve();
    }

    /**
     * Switches without animation, then idles so ViewPager2 can attach the page's fragment.
     * FragmentStateAdapter tags it "f" plus its item ID, which by default equals the position.
     */
    private static View page(ActivityMain activity, int position) {
        ((ViewPager2) activity.findViewById(R.id.activity_main_vp2)).setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).getNextStartedActivity(); // the first resume's setup
        return activity.getSupportFragmentManager().findFragmentByTag("f" + position).requireView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Works only for positions that setup has already laid out; otherwise the holder lookup
     * returns null.
     */
    private static Intent tapGridItem(Activity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.grid);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void coverGoesFromMissToSavedToHit() throws Exception {
        String url = StoragePaths.getMediaBase(context) + "ocean.jpg";
        // A fresh test starts with an empty cache, so the first load is a miss that must download.
        assertFalse(ImageCache.isCached(context, url));
        ImageView miss = new ImageView(context);
        miss.setLayoutParams(new ViewGroup.LayoutParams(90, 160));
        WallpaperItemFragment.loadImageWithCache(context, url, miss);
        TestSupport.waitFor(() -> ImageCache.isCached(context, url));
        // The cached file keeps the URL's file name, ocean.jpg here, directly under the jpg
        // folder.
        assertEquals(StoragePaths.getJpgDir(context) + "ocean.jpg", ImageCache.getCachedPath(context, url));
        // A hit loads the file: this one is cached under a name that the server lacks.
        String cachedOnly = StoragePaths.getMediaBase(context) + "cached.jpg";
        Files.copy(new File(ImageCache.getCachedPath(context, url)).toPath(),
                new File(ImageCache.getCachedPath(context, cachedOnly)).toPath());
        ImageView hit = new ImageView(context);
        hit.setLayoutParams(new ViewGroup.LayoutParams(90, 160));
        WallpaperItemFragment.loadImageWithCache(context, cachedOnly, hit);
        // A drawable can only come from disk here, because the server would answer 404 for
        // cached.jpg.
        TestSupport.waitFor(() -> hit.getDrawable() != null);
    }

    @Test
    public void categoryPagePlaysAndOpensGalleryOnlyOnline() throws Exception {
        // The catalogue is preset in j31, so the page count below comes from it without a fetch.
        AppPrefs.getPrefs(context).edit().putString("j31",
                new String(Files.readAllBytes(new File("stubs/server/catalogue.json").toPath()))).commit();
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain activity = controller.get();
        View page = page(activity, 1);
        // The Ocean category's three names are wave, reef and tide, as the gallery extras show
        // below.
        assertEquals("3 wallpapers", text(page, R.id.activity_main_item_tv_count));
        PlayerView video = page.findViewById(R.id.activity_main_item_video);
        assertNotNull(video.getPlayer());
        // The first thumbnails are fetched ahead, for the open screens.
        TestSupport.waitFor(() -> new File(StoragePaths.getWebpDir(context) + "tide.webp").exists());

        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // Saved so the same connection can be restored after the offline check.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // No active network means offline: the tap starts nothing and shows a toast instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        page.findViewById(R.id.activity_main_item_background).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        page.findViewById(R.id.activity_main_item_background).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityGallery.class.getName(), gallery.getComponent().getClassName());
        // f1 carries the title, f3 the cover URL and f4 the category's names in catalogue order.
        assertEquals("Ocean", gallery.getStringExtra("f1"));
        assertEquals(StoragePaths.getMediaBase(context) + "ocean.jpg", gallery.getStringExtra("f3"));
        assertEquals(Arrays.asList("wave", "reef", "tide"), gallery.getStringArrayListExtra("f4"));

        // Pausing releases the page's player, so the view is left with none.
        controller.pause();
        assertNull(video.getPlayer());
    }

    @Test
    public void defaultPageOpensPreviewThenSavedList() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        View page = page(controller.get(), 0);
        page.findViewById(R.id.activity_main_item_background).performClick();
        Intent preview = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ActivityWallpaper.class.getName(), preview.getComponent().getClassName());
        // With nothing unlocked, the tap previews the bundled source as u3.
        assertEquals(BUNDLED, preview.getStringExtra("u3"));

        WallpaperRepository.addSavedWallpaper(context, "wave");
        // The count is read again across this restart: bundled plus wave gives 2, and the tap then
        // opens the saved list instead.
        controller.pause().stop().start().resume();
        assertEquals("2 wallpapers", text(page, R.id.activity_main_item_tv_count));
        page.findViewById(R.id.activity_main_item_background).performClick();
        assertEquals(ActivitySaved.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryTapOpensLoadingWithRestOfCategory() {
        Intent intent = new Intent(context, ActivityGallery.class)
                .putExtra("f1", "Ocean")
                .putExtra("f3", StoragePaths.getMediaBase(context) + "ocean.jpg")
                .putStringArrayListExtra("f4", new ArrayList<>(Arrays.asList("wave", "reef", "tide")));
        Activity gallery = Robolectric.buildActivity(ActivityGallery.class, intent).setup().get();
        // Tapping position 1 passes the names from that position on, so [wave, reef, tide] becomes
        // [reef, tide].
        Intent open = tapGridItem(gallery, 1);
        assertEquals(ActivityOpenLoading.class.getName(), open.getComponent().getClassName());
        assertEquals(Arrays.asList("reef", "tide"), open.getStringArrayListExtra("l1"));
    }

    @Test
    public void savedTapOpensPreviewOfThatWallpaper() {
        WallpaperRepository.addSavedWallpaper(context, "wave");
        Activity saved = Robolectric.setupActivity(ActivitySaved.class);
        // Position 0 is the bundled source, so position 1 is the unlocked wave.
        Intent preview = tapGridItem(saved, 1);
        assertEquals(ActivityWallpaper.class.getName(), preview.getComponent().getClassName());
        assertEquals(StoragePaths.getWebpDir(context) + "wave.webp", preview.getStringExtra("u1"));
        String video = WallpaperRepository.getVideoPath(context, "wave.mp4");
        // u1 is the webp thumbnail, while u2 and u3 are the same downloaded video in the files
        // directory.
        assertEquals(List.of(video, video), List.of(preview.getStringExtra("u2"), preview.getStringExtra("u3")));
    }
}
