/*
 * Shows one pager page for a wallpaper entry: a background image, a looping video over it, the
 * quote and a wallpaper count, and opens another screen on tap. newInstance packs the entry into
 * arguments, onCreate unpacks them, and onViewCreated binds views and loads the image. onResume
 * builds a new player and onPause releases it. When the video starts the image is hidden, and
 * release shows it again, so the image covers the page whenever no video plays. Type 0 re-reads
 * its list from WallpaperRepository on each start and opens different screens than other types.
 */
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

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

import image.ImageCache;
import image.ImageLoader;

import data.StoragePaths;
import data.WallpaperInfo;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import player.VideoPlayerBase;

import util.WallpaperHelper;
import util.WallpaperRepository;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import rallarel.wallpaper.bullet.R;

public class WallpaperItemFragment extends Fragment implements View.OnClickListener {

    /**
     * Cap on how many thumbnails cacheThumbnails prefetches on each resume.
     */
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
    /**
     * Source last handed to the image loader, either the bundled resource or a media-base .jpg
     * URL; onClick forwards it to ActivityGallery.
     */
    private String mediaUrl;

    private void cacheThumbnails() {
        if (wallpapers == null || wallpapers.size() < 1) return;
        // Only the first maxItems entries are prefetched; with 15 entries, indices 0 to 9 go to
        // ImageCache.prefetch.
        for (int i = 0; i < maxItems && i < wallpapers.size(); i++) {
            // Each entry is joined to a URL as thumbnail base, then the entry, then .webp.
            String url = StoragePaths.getThumbnailBase(getContext()) + wallpapers.get(i) + ".webp";
            ImageCache.prefetch(getContext(), url);
        }
    }

    private void loadBackground() {
        // fileName must be non-null. The bundled raw resource is loaded directly; any other name
        // becomes media base plus name plus .jpg and goes through the cache.
        if (fileName.equals("android.resource://rallarel.wallpaper.bullet/" + R.raw.wallpaper)) {
            loadResourceImage(getContext(), "android.resource://rallarel.wallpaper.bullet/" + R.raw.wallpaper, imageView);
        } else {
            loadFileOrUrlImage(getContext(),
                    StoragePaths.getMediaBase(getContext()) + fileName + ".jpg", imageView);
        }
    }

    private void bindViews(View view) {
        videoView = view.findViewById(R.id.activity_main_item_video);
        // Taps on the video surface and on the image both reach onClick, since either may be the
        // view on top.
        videoView.getVideoSurfaceView().setOnClickListener(this);

        imageView = view.findViewById(R.id.activity_main_item_background);
        imageView.setOnClickListener(this);

        quoteView = view.findViewById(R.id.activity_main_item_tv_quote);
        quoteView.setText(quote);

        countView = view.findViewById(R.id.activity_main_item_tv_count);
        // An empty list reads "0 wallpapers"; only a size of exactly 1 uses the singular.
        countView.setText(
                wallpapers.size() == 1 ? "1 wallpaper" : wallpapers.size() + " wallpapers");
    }

    private void loadResourceImage(Context context, String resource, ImageView imageView) {
        mediaUrl = resource;
        // Memory and disk caching are both off, so the resource is decoded from the package on
        // each load.
        ImageLoader.getLoader(context)
                .load(resource)
                .transition(DrawableTransitionOptions.withCrossFade(500))
                .skipMemoryCache(true)
                .apply(new RequestOptions().frame(0L))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    private void loadFileOrUrlImage(Context context, String url, ImageView imageView) {
        mediaUrl = url;
        loadImageWithCache(context, url, imageView);
    }

    public static void loadImageWithCache(Context context, String mediaUrl,
                                          ImageView imageView) {
        // A copy already in ImageCache is loaded from its local path; otherwise the URL is fetched
        // and its bitmap saved, so the next call takes this first branch.
        if (ImageCache.isCached(context, mediaUrl)) {
            String file = ImageCache.getCachedPath(context, mediaUrl);
            ImageLoader.getLoader(context)
                    .load(file)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .skipMemoryCache(true)
                    .apply(new RequestOptions().frame(0L))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        } else {
            ImageLoader.getLoader(context)
                    .load(mediaUrl)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .apply(new RequestOptions().frame(0L))
                    .skipMemoryCache(true)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                         DataSource dataSource, boolean isFirstResource) {
                            // The bundled resource is never written to ImageCache.
                            if (mediaUrl.contains("android.resource://rallarel.wallpaper.bullet/" + R.raw.wallpaper)) {
                                return false;
                            }

                            // Only bitmap drawables can be saved; other drawable types are shown
                            // but not cached.
                            if (resource instanceof BitmapDrawable) {
                                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                ImageCache.save(context, mediaUrl, bitmap);
                            }
                            // Returning false lets Glide go on to set the drawable into the view.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // A failed load is left to Glide's default handling and nothing is
                            // cached.
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        }
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; their
     * arguments come from newInstance.
     */
    public WallpaperItemFragment() {
    }

    /**
     * The keys f0 to f4 must match those read in onCreate. info.wallpapers must be non-null, and it is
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

        item.setArguments(bundle);
        return item;
    }

    private void releasePlayer() {
        // The null check lets onPause run when no player was made; clearing the field drops the
        // old player before onResume builds a new one.
        if (player != null) {
            player.release();
        }
        player = null;
    }

    /**
     * Each call creates a new player, which onPause releases. The video uses the same base and file
     * name as the background, with .mp4.
     */
    private void startPlayer() {
        player = new WallpaperPlayer(getContext(), videoView);
        if (fileName.equals("android.resource://rallarel.wallpaper.bullet/" + R.raw.wallpaper)) {
            player.play("android.resource://rallarel.wallpaper.bullet/" + R.raw.wallpaper, true);
        } else {
            player.play(
                    StoragePaths.getMediaBase(getContext()) + fileName + ".mp4", true);
        }

    }

    /**
     * Player tied to this fragment's views: it swaps the background image and the video as
     * playback starts and stops.
     */
    private class WallpaperPlayer extends VideoPlayerBase {
        private WallpaperPlayer(Context context, PlayerView playerView) {
            super(context, playerView);
        }

        @Override
        public void release() {
            // The image becomes visible again before the player is released, so the page is not
            // left without a picture.
            imageView.setVisibility(View.VISIBLE);
            super.release();
        }

        @Override
        public void onVideoStarted() {
            imageView.setVisibility(View.GONE);
            // ActivityGallery.playCount grows with every video start, across all pages and every
            // resume.
            ActivityGallery.playCount++;
            super.onVideoStarted();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause releases the player, so a page plays only while it is resumed.
        releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Thumbnails are prefetched only for types other than 0.
        if (type != 0) {
            cacheThumbnails();
        }
        startPlayer();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (type == 0) {
            // Only the sizes are compared: 3 held against 4 read replaces the list and shows "4
            // wallpapers", while a list of the same length is kept as it is.
            List<String> newList = WallpaperRepository.getSavedWallpapers(getContext());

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

    @Override
    public void onClick(View v) {
        // For types other than 0, WallpaperHelper.isAvailable gates every tap; when it returns
        // false a notice is shown and nothing opens.
        if (type != 0 && !WallpaperHelper.isAvailable(getContext())) {
            WallpaperHelper.showUnavailable(getContext());
            return;
        }

        if (type == 0) {
            // More than one entry opens ActivitySaved; zero or one opens ActivityWallpaper with
            // the bundled resource in u1, u2 and u3.
            if (wallpapers.size() > 1) {
                startActivity(new Intent(getActivity(), ActivitySaved.class));
            } else {
                Intent intent = new Intent(getActivity(), ActivityWallpaper.class);
                intent.putExtra("u1", "android.resource://rallarel.wallpaper.bullet/" + R.raw.wallpaper);
                intent.putExtra("u2", "android.resource://rallarel.wallpaper.bullet/" + R.raw.wallpaper);
                intent.putExtra("u3", "android.resource://rallarel.wallpaper.bullet/" + R.raw.wallpaper);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(getActivity(), ActivityGallery.class);
            intent.putExtra("f1", title);
            intent.putExtra("f2", quote);
            intent.putExtra("f3", mediaUrl);
            // The list is copied into an ArrayList so it goes in the intent as Serializable, under
            // f4 as in the fragment's own arguments.
            intent.putExtra("f4", new ArrayList<String>(wallpapers));
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults, but the other methods expect fileName
        // and wallpapers to be set, so instances come from newInstance.
        if (getArguments() != null) {
            type = getArguments().getInt("f0");
            title = getArguments().getString("f1");
            quote = getArguments().getString("f2");
            fileName = getArguments().getString("f3");
            wallpapers = getArguments().getStringArrayList("f4");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.activity_main_item, container, false);
    }
}
