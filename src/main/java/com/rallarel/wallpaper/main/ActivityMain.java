/*
 * Shows a horizontal pager of wallpapers, with the built-in one first and any saved ones after it,
 * over a blurred copy of the selected wallpaper. When a page is selected, the system bars and the
 * menu strip reset to black and the image path is resolved. Once the blurred image loads, its
 * dominant color fades into the status bar, navigation bar and menu strip. While the list holds
 * only the built-in wallpaper, a connectivity broadcast can start a load task and a preference
 * change can recreate the activity, which rebuilds the list. Both listeners are registered in
 * onResume and removed in onPause.
 */
package com.rallarel.wallpaper.main;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;
import androidx.viewpager2.widget.ViewPager2;

import app.wallpaper.AppPrefs;

import helper.DeviceClass;
import helper.MoreMenu;
import util.WallpaperHelper;

import image.FileHelper;
import image.ImageLoader;

import data.StoragePaths;
import data.WallpaperInfo;
import app.wallpaper.WallpaperStore;

import gallery.HorizontalMarginDecoration;
import gallery.PagerEffects;
import gallery.WallpaperPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.Target;

import rallarel.wallpaper.bullet.R;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.GlideException;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class ActivityMain extends AppCompatActivity {
    private List<WallpaperInfo> wallpapers;
    private ValueAnimator colorAnimator;
    /**
     * Starts at -1 so that the first onPageSelected, for position 0, passes the same-position
     * check and loads the background.
     */
    private int currentPosition = -1;

    private ImageView moreButton;
    /**
     * Static, so the last computed tint outlives this instance; it stays white until a background
     * has loaded, then holds the darkened dominant color of the latest loaded wallpaper.
     */
    public static int dominantColor = Color.WHITE;

    private void initMoreButton() {
        moreButton = findViewById(R.id.activity_main_iv_more);
        moreButton.setOnClickListener(this::showMoreMenu);
    }

    private void showMoreMenu(View view) {
        MoreMenu menu = new MoreMenu(ActivityMain.this);
        menu.show();
    }
    private void setupPager() {
        // Index 0 is always the built-in wallpaper and saved entries follow in the order the store
        // returns them, so the list never has fewer than one item.
        wallpapers = new ArrayList<>();
        wallpapers.add(WallpaperStore.getDefaultWallpaper(this));
        List<WallpaperInfo> savedLst = WallpaperStore.getSavedWallpapers(this);
        if (savedLst != null && savedLst.size() > 0) wallpapers.addAll(savedLst);
        ViewPager2 pager = findViewById(R.id.activity_main_vp2);
        pager.setPageTransformer(PagerEffects.createPageTransformer(this));
        pager.addItemDecoration(new HorizontalMarginDecoration(this));
        // Keeps one page on each side of the current one laid out.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(new WallpaperPagerAdapter(this, wallpapers));
        View menuColor = findViewById(R.id.activity_main_menu_color);
        TextView titleView = findViewById(R.id.activity_main_tv_title);
        ImageView backgroundView = findViewById(R.id.activity_main_background);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // A repeat of the same position is skipped so the load and the color animation are
                // not restarted.
                if (currentPosition == position)
                    return;
                currentPosition = position;
                PagerEffects.animateQuote(titleView, wallpapers.get(position).quote);
                // Resets to neutral colors first, so a page whose image cannot be resolved ends up
                // with black bars rather than the previous page's tint.
                menuColor.setBackgroundColor(Color.TRANSPARENT);
                getWindow().setStatusBarColor(Color.BLACK);
                getWindow().setNavigationBarColor(Color.BLACK);
                // Cancels a running tint animation so that an older page's colors cannot overwrite
                // this one's.
                if (colorAnimator != null) colorAnimator.cancel();
                String imagePath = null;
                // Built-in wallpaper bundled as an app resource
                String bundledUri = "android.resource://rallarel.wallpaper.bullet/" + R.raw.wallpaper;
                // Resolution order is the bundled resource URI if the entry's file name contains
                // it, then the saved JPG if it exists in the JPG directory, and otherwise a return
                // that leaves the old background in place.
                if (wallpapers.get(position).fileName.contains(bundledUri))
                    imagePath = bundledUri;
                else if (FileHelper.exists(ActivityMain.this, StoragePaths.getJpgDir(ActivityMain.this) +
                        wallpapers.get(position).fileName + ".jpg"))
                    imagePath = FileHelper.getPath(ActivityMain.this,
                            wallpapers.get(position).fileName + ".jpg");
                else return;
                // Loads with no memory or disk caching, cross-fades over 500 ms, asks for the
                // frame at time zero when the source is a video, and blurs with radius 50 and
                // sampling 10.
                ImageLoader.getApplicationLoader(getApplicationContext()).load(imagePath).
                        transition(DrawableTransitionOptions.withCrossFade(500)).apply(new RequestOptions().frame(0L)).
                        skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).
                        transform(new BlurTransformation(50, 10)).
                        listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                             Target<Drawable> target,
                                             DataSource dataSource, boolean isFirstResource) {
                                if (resource instanceof BitmapDrawable) {
                                    // Tint the system bars and the menu with a darkened dominant color of the wallpaper
                                    Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                    // Palette works with up to 256 colors and falls back to black
                                    // when it finds no dominant swatch.
                                    dominantColor = Palette.from(bitmap).maximumColorCount(256).generate().getDominantColor(Color.BLACK);
                                    // Mixes 20% black into the color; for example, RGB(200, 100,
                                    // 50) becomes RGB(160, 80, 40).
                                    dominantColor = ColorUtils.blendARGB(dominantColor, Color.BLACK, 0.2f);
                                    // Animates from black because the bars were just set to black,
                                    // so the fade starts without a jump.
                                    colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                                            Color.BLACK, dominantColor);
                                    colorAnimator.setDuration(300);
                                    colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            getWindow().setStatusBarColor((int) animation.getAnimatedValue());
                                            getWindow().setNavigationBarColor((int) animation.getAnimatedValue());
                                            menuColor.setBackgroundColor((int) animation.getAnimatedValue());
                                        }
                                    });
                                    colorAnimator.start();
                                }
                                // Returning false lets Glide still put the drawable into
                                // backgroundView.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                             boolean isFirstResource) {
                                // Returning false leaves failure handling to Glide, and the bars
                                // stay black.
                                return false;
                            }
                        }).into(backgroundView);
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initMoreButton();
        setupPager();
    }

    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only while the list holds just the built-in wallpaper; once saved wallpapers
            // are shown, connectivity changes are ignored.
            if (wallpapers.size() > 1) return;
            if (WallpaperHelper.isLiveWallpaperActive(context))
                new StoragePaths.LoadTask(ActivityMain.this).execute();
        }
    };

    SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Recreating reruns onCreate and setupPager, which rebuilds the list from the store;
            // this is skipped when saved wallpapers are already listed.
            if (key.equals("j31")) {
                if (wallpapers.size() > 1) return;
                recreate();
            }
        }
    };

    @Override
    protected void onPause() {
        // Unregistering a listener or receiver that is not registered throws
        // IllegalArgumentException; each case is caught and logged so that onPause still
        // completes.
        try {
            AppPrefs.getPrefs(this).unregisterOnSharedPreferenceChangeListener(prefsListener);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppPrefs.getPrefs(this).registerOnSharedPreferenceChangeListener(prefsListener);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Opens the setup screen on every resume until the store reports setup as done.
        if (!WallpaperStore.isSetupDone(this))
            WallpaperHelper.openSetup(this);
        // Sets the process-wide ValueAnimator frame delay by device class: 34 ms for NEW, 50 ms
        // for NORMAL and 100 ms for OLD. The tint fade is affected as well.
        switch (DeviceClass.getDeviceClass(this)) {
            case NEW:
                ValueAnimator.setFrameDelay(34);
                break;
            case OLD:
                ValueAnimator.setFrameDelay(100);
                break;
            case NORMAL:
                ValueAnimator.setFrameDelay(50);
                break;
        }
    }
}
