package gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.media3.ui.PlayerView;

import com.rallarel.wallpaper.gallery.ActivityGallery;
import com.rallarel.wallpaper.livewallpaper.ActivityWallpaper;
import com.rallarel.wallpaper.saved.ActivitySaved;

import java.util.ArrayList;
import java.util.List;

import w2.a_2;

import y2.j_2;
import y2.q_2;

import image.ImageCache;
import image.ImageRequests;

import data.StoragePaths;
import data.WallpaperInfo;

import h3.d_2;

import player.VideoPlayerBase;

import util.WallpaperHelper;
import util.WallpaperRepository;

import n3.f_2;
import n3.g_2;

import rallarel.wallpaper.bullet.R;

/**
 * One gallery page: a background image with the video playing over it. Pages of type 0 use the
 * saved-wallpapers list; other types open the gallery on tap.
 */
public class WallpaperItemFragment extends Fragment implements View.OnClickListener {

    private final int maxItems = 10;
    private PlayerView videoView;
    private WallpaperPlayer player;
    private ImageView imageView;
    private TextView quoteView;
    private TextView countView;
    private int type;
    private String title;
    private String quote;
    private String fileName;
    private List<String> wallpapers;
    private String mediaUrl;

    /**
     * Prefetches at most maxItems thumbnails; with 25 entries only the first 10 are requested.
     */
    private void cacheThumbnails() {
        if (wallpapers == null || wallpapers.size() < 1) return;
        for (int i = 0; i < maxItems && i < wallpapers.size(); i++) {
            String url = StoragePaths.getThumbnailBase(v()) + wallpapers.get(i) + ".webp";
            ImageCache.prefetch(v(), url);
        }
    }

    /**
     * The bundled resource URI loads as is; any other name becomes a .jpg under the media base.
     */
    private void loadBackground() {
        if (fileName.equals("android.resource://rallarel.wallpaper.bullet/2131820544")) {
            loadResourceImage(v(), "android.resource://rallarel.wallpaper.bullet/2131820544", imageView);
        } else {
            loadFileOrUrlImage(v(),
                    StoragePaths.getMediaBase(v()) + fileName + ".jpg", imageView);
        }
    }

    private void bindViews(View view) {
        videoView = view.findViewById(R.id.activity_main_item_video);
        videoView.getVideoSurfaceView().setOnClickListener(this);

        imageView = view.findViewById(R.id.activity_main_item_background);
        imageView.setOnClickListener(this);

        quoteView = view.findViewById(R.id.activity_main_item_tv_quote);
        quoteView.setText(quote);

        countView = view.findViewById(R.id.activity_main_item_tv_count);
        // Only a count of exactly 1 is singular; 0 reads "0 wallpapers".
        countView.setText(
                wallpapers.size() == 1 ? "1 wallpaper" : wallpapers.size() + " wallpapers");
    }

    /**
     * mediaUrl records the last image requested, and onClick passes it on as "f3".
     */
    private void loadResourceImage(Context context, String resource, ImageView imageView) {
        mediaUrl = resource;
        ImageRequests.with(context)
                .t(resource)
                .A0(d_2.j(500))
                .a0(true)
                .a(new g_2().i(0L))
                .g(j_2.b)
                .r0(imageView);
    }

    private void loadFileOrUrlImage(Context context, String url, ImageView imageView) {
        mediaUrl = url;
        loadImageWithCache(context, url, imageView);
    }

    /**
     * On a cache hit the cached file is loaded. On a miss the URL is loaded and the listener saves
     * the decoded bitmap, so the next call hits the cache.
     */
    public static void loadImageWithCache(Context context, String mediaUrl,
                                          ImageView imageView) {
        if (ImageCache.isCached(context, mediaUrl)) {
            String file = ImageCache.getCachedPath(context, mediaUrl);
            ImageRequests.with(context)
                    .t(file)
                    .A0(d_2.j(500))
                    .a0(true)
                    .a(new g_2().i(0L))
                    .g(j_2.b)
                    .r0(imageView);
        } else {
            ImageRequests.with(context)
                    .t(mediaUrl)
                    .A0(d_2.j(500))
                    .a(new g_2().i(0L))
                    .a0(true)
                    .t0(new f_2<Drawable>() {
                        @Override
                        public boolean a(Drawable b, Object b2, o3.j_2<Drawable> d,
                                         a_2 a, boolean b3) {
                            // The bundled resource is never written to the cache.
                            if (mediaUrl.contains("android.resource://rallarel.wallpaper.bullet/2131820544")) {
                                return false;
                            }

                            // Only BitmapDrawable results are saved; other drawables are shown but
                            // not cached.
                            if (b instanceof BitmapDrawable) {
                                Bitmap bitmap = ((BitmapDrawable) b).getBitmap();
                                ImageCache.save(context, mediaUrl, bitmap);
                            }
                            return false;
                        }

                        @Override
                        public boolean b(q_2 e, Object b, o3.j_2<Drawable> d, boolean b2) {
                            return false;
                        }
                    })
                    .g(j_2.b)
                    .r0(imageView);
        }
    }

    public WallpaperItemFragment() {
    }

    /**
     * The keys f0 to f4 must match those read in s0. info.wallpapers must be non-null, and it is
     * copied into an ArrayList so it can go in the bundle as Serializable.
     */
    public static WallpaperItemFragment newInstance(int type, WallpaperInfo info) {
        WallpaperItemFragment item = new WallpaperItemFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("f0", type);
        bundle.putString("f1", info.title);
        bundle.putString("f2", info.quote);
        bundle.putString("f3", info.fileName);
        bundle.putSerializable("f4", new ArrayList<>(info.wallpapers));

        item.A1(bundle);
        return item;
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
        }
        player = null;
    }

    /**
     * Each call creates a new player, which I0 releases. The video uses the same base and file
     * name as the background, with .mp4.
     */
    private void startPlayer() {
        player = new WallpaperPlayer(v(), videoView);
        if (fileName.equals("android.resource://rallarel.wallpaper.bullet/2131820544")) {
            player.play("android.resource://rallarel.wallpaper.bullet/2131820544", true);
        } else {
            player.play(
                    StoragePaths.getMediaBase(v()) + fileName + ".mp4", true);
        }

    }

    /**
     * The background is hidden while video plays and shown again on release, so the page is never
     * left blank.
     */
    private class WallpaperPlayer extends VideoPlayerBase {
        private WallpaperPlayer(Context context, PlayerView playerView) {
            super(context, playerView);
        }

        @Override
        public void release() {
            imageView.setVisibility(View.VISIBLE);
            super.release();
        }

        @Override
        public void onVideoStarted() {
            imageView.setVisibility(View.GONE);
            ActivityGallery.playCount++;
            super.onVideoStarted();
        }
    }

    @Override
    public void I0() {
        super.I0();
        releasePlayer();
    }

    @Override
    public void N0() {
        super.N0();
        if (type != 0) {
            cacheThumbnails();
        }
        startPlayer();
    }

    /**
     * The saved list is re-read for type 0, and the count is updated only when the size changed.
     */
    @Override
    public void P0() {
        super.P0();
        if (type == 0) {
            List<String> newList = WallpaperRepository.getSavedWallpapers(v());

            if (wallpapers.size() != newList.size()) {
                wallpapers = newList;
                countView.setText(newList.size() == 1 ? "1 wallpaper"
                        : wallpapers.size() + " wallpapers");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        loadBackground();
    }

    /**
     * Pages other than the saved one first require WallpaperHelper.isAvailable. A saved page with
     * more than one entry opens the saved list; otherwise the bundled resource is passed in all
     * three extras.
     */
    @Override
    public void onClick(View v) {
        if (type != 0 && !WallpaperHelper.isAvailable(v())) {
            WallpaperHelper.showUnavailable(v());
            return;
        }

        if (type == 0) {
            if (wallpapers.size() > 1) {
                startActivity(new Intent(l(), ActivitySaved.class));
            } else {
                Intent intent = new Intent(l(), ActivityWallpaper.class);
                intent.putExtra("u1", "android.resource://rallarel.wallpaper.bullet/2131820544");
                intent.putExtra("u2", "android.resource://rallarel.wallpaper.bullet/2131820544");
                intent.putExtra("u3", "android.resource://rallarel.wallpaper.bullet/2131820544");
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(l(), ActivityGallery.class);
            intent.putExtra("f1", title);
            intent.putExtra("f2", quote);
            intent.putExtra("f3", mediaUrl);
            intent.putExtra("f4", new ArrayList<String>(wallpapers));
            startActivity(intent);
        }
    }

    /**
     * Without arguments every field keeps its default and wallpapers stays null, so bindViews
     * would fail. Create pages through newInstance.
     */
    @Override
    public void s0(Bundle savedInstanceState) {
        super.s0(savedInstanceState);
        if (t() != null) {
            type = t().getInt("f0");
            title = t().getString("f1");
            quote = t().getString("f2");
            fileName = t().getString("f3");
            wallpapers = t().getStringArrayList("f4");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_main_item, container, false);
    }
}
