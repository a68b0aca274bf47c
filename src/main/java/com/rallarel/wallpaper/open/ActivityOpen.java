/*
 * Lets the user page through wallpaper names passed in the intent, each shown over a blurred
 * background, with one action button whose label and behavior follow a three-value state. Fragment
 * results on REQUEST_KEY carry a page index and a state, and results for the page currently shown
 * switch the button to loading, unlock or set-wallpaper mode. In unlock mode, a tap posts the
 * current index under the unlock key when at least one credit remains, or shows the unlock prompt
 * otherwise. In set mode, a tap launches the live-wallpaper launcher prepared for that page. Back,
 * Home and leaving the app finish the activity, and destruction also finishes its task affinity.
 */
package com.rallarel.wallpaper.open;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import ads.AdBanner;
import ads.LwpAdLauncher;

import settings.AppCredits;

import image.ImageLoader;

import data.StoragePaths;

import gallery.HorizontalMarginDecoration;
import gallery.PagerEffects;

import helper.AdHelper;
import util.WallpaperRepository;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.BlurTransformation;
import preview.OpenPagerAdapter;

import rallarel.wallpaper.bullet.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class ActivityOpen extends AppCompatActivity implements AdHelper.Callback {
    /**
     * These are the keys of the result this activity listens for: the request key, the serialized
     * WallpaperState and the page index.
     */
    public static String REQUEST_KEY = "ac_rk";
    public static String STATE_KEY = "ac_ke";
    public static String INDEX_KEY = "ac_kp";
    private ViewPager2 pager;
    private List<String> items;

    private RelativeLayout setWallpaperButton;
    private TextView setWallpaperTitle;
    private TextView setWallpaperIcon;
    private TextView setWallpaperCount;
    private ImageView backgroundView;

    private AdHelper adLoader;
    /**
     * True between onAdStarted and onAdDismissed; it stops onUserLeaveHint from finishing while an
     * ad is on screen.
     */
    private boolean adShowing;
    private AdBanner keyHelper;

    /**
     * Null until the first result arrives, so the button ignores taps until then.
     */
    private WallpaperState state;
    private LwpAdLauncher wallpaperLauncher;

    /**
     * Index of the page the button state belongs to; each show method drops results for any other
     * index.
     */
    private int currentIndex = 0;

    public enum WallpaperState {
        LOADING_WALLPAPER, GOT_WALLPAPER, SET_WALLPAPER
    }

    private void initViews() {
        backgroundView = findViewById(R.id.activity_open_background);

        setWallpaperButton = findViewById(R.id.activity_open_setwallpaper);
        setWallpaperTitle = findViewById(R.id.activity_open_setwallpaper_tv);
        setWallpaperIcon = findViewById(R.id.activity_open_setwallpaper_tv1);
        setWallpaperCount = findViewById(R.id.activity_open_setwallpaper_tv2);
        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing while loading or before any state has been set.
                if (state == null || state == WallpaperState.LOADING_WALLPAPER)
                    return;
                if (state == WallpaperState.GOT_WALLPAPER) {
                    // With fewer than one credit the unlock prompt is shown instead; for example,
                    // 0 credits shows the prompt and 3 credits sends the request.
                    if (AppCredits.getCredits(getApplicationContext()) < 1) {
                        keyHelper.showUnlockPrompt();
                    } else {
                        // The button stays disabled until a later result re-enables it through
                        // showGotWallpaperState or showSetWallpaperState, which blocks a second
                        // request for the same page.
                        setWallpaperButton.setEnabled(false);
                        Bundle bundle = new Bundle();
                        bundle.putInt(UnlockKeys.PAGE_INDEX_KEY, currentIndex);
                        getSupportFragmentManager().setFragmentResult(UnlockKeys.UNLOCK_REQUEST_KEY, bundle);
                    }
                } else if (state == WallpaperState.SET_WALLPAPER) {
                    // wallpaperLauncher only exists once showSetWallpaperState has run.
                    if (wallpaperLauncher != null)
                        wallpaperLauncher.launch();
                }
            }
        });
        keyHelper = new AdBanner(this, findViewById(R.id.activity_open_key), false);
    }

    private void animateStateChange(WallpaperState newState) {
        // The state changes at once; the button is hidden and shown again when the 200 ms fade-in
        // ends.
        state = newState;
        setWallpaperButton.setVisibility(View.INVISIBLE);
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(200);
        anim.setStartTime(10);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setWallpaperButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        setWallpaperButton.startAnimation(anim);
    }

    private void loadBackground() {
        // Loads the initial background for currentIndex, blurred the same way as page changes but
        // with no cross-fade.
        ImageLoader.getLoader(this).load(StoragePaths.getWebpDir(this) +
                items.get(currentIndex) + ".webp").transform(new BlurTransformation(50, 10)).
                into(backgroundView);
    }

    private void setupPager() {
        pager = findViewById(R.id.activity_open_vp2);
        pager.setPageTransformer(PagerEffects.createPageTransformer(this));
        pager.addItemDecoration(new HorizontalMarginDecoration(this));
        // Keeps two pages on each side of the current one laid out.
        pager.setOffscreenPageLimit(2);
        pager.setCurrentItem(currentIndex);
        pager.setAdapter(new OpenPagerAdapter(this, items));
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Selecting the same page again skips the reload.
                if (currentIndex == position) return;
                currentIndex = position;
                // Reloads the blurred background for the new page with a 500 ms cross-fade,
                // caching only the source data on disk.
                ImageLoader.getLoader(ActivityOpen.this).load(StoragePaths.getWebpDir(ActivityOpen.this) +
                                items.get(currentIndex) + ".webp").
                        transition(DrawableTransitionOptions.withCrossFade(500)).apply(new RequestOptions().frame(0L)).
                        diskCacheStrategy(DiskCacheStrategy.DATA).transform(new BlurTransformation(50, 10)).
                        into(backgroundView);
            }
        });
    }

    public void registerResultListener() {
        getSupportFragmentManager().setFragmentResultListener(REQUEST_KEY, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(String requestKey, Bundle bundle) {
                // Results missing either key are ignored; otherwise the index and state go to the
                // matching show method, which drops them if the user has moved to another page.
                if (bundle.containsKey(INDEX_KEY) && bundle.containsKey(STATE_KEY)) {
                    int index = bundle.getInt(INDEX_KEY);
                    WallpaperState resultState = (WallpaperState) bundle.getSerializable(STATE_KEY);
                    switch (resultState) {
                        case GOT_WALLPAPER:
                            showGotWallpaperState(index);
                            break;
                        case SET_WALLPAPER:
                            showSetWallpaperState(index);
                            break;
                        case LOADING_WALLPAPER:
                            showLoadingState(index);
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Without a non-empty list under that key the activity finishes and no views are set up.
        if (bundle == null || !bundle.containsKey("l1"))
            finish();
        else {
            items = bundle.getStringArrayList("l1");
            if (items == null || items.size() <= 0) finish();
            else {
                // The ad helper is created before the layout, and its callbacks arrive through
                // onAdStarted and onAdDismissed.
                adLoader = new AdHelper(this, "OpenAfter", this);
                adLoader.init();
                setContentView(R.layout.activity_open);
                initViews();
                loadBackground();
                // initViews must run before loadBackground and the pager because they use
                // backgroundView; the result listener is registered last.
                setupPager();
                registerResultListener();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        keyHelper.resume();
    }

    @Override
    protected void onPause() {
        keyHelper.pause();
        // The launcher exists only after a set-wallpaper result, and its progress indicator is
        // hidden when the activity pauses.
        if (wallpaperLauncher != null)
            wallpaperLauncher.hideProgress();
        super.onPause();
    }

    @Override
    public void onAdStarted() {
        adShowing = true;
        // The ad is shown only while the activity is not finishing and is at least started.
        if (!isFinishing() && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            adLoader.showAd();
        }
    }

    @Override
    public void onAdDismissed() {
        adShowing = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the task to the background and finishes, rather than returning to a
            // previous screen.
            moveTaskToBack(true);
            finish();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
        finish();
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving through Home or another app finishes the activity unless the unlock prompt or an
        // ad is showing.
        if (!keyHelper.shown && !adShowing)
            finish();
        super.onUserLeaveHint();
    }

    @Override
    protected void onDestroy() {
        // keyHelper stays null when onCreate finished without a list.
        if (keyHelper != null)
            keyHelper.destroy();
        super.onDestroy();
        // Also finishes every activity in this task with the same affinity.
        finishAffinity();
    }
    // for result fragment
    public void showGotWallpaperState(int loadIndex) {
        if (currentIndex != loadIndex) return;
        // Animates only when the state actually changes, so repeated results just refresh the
        // texts and the enabled flag.
        if (state != WallpaperState.GOT_WALLPAPER)
            animateStateChange(WallpaperState.GOT_WALLPAPER);
        // Re-enables the button that the unlock tap disabled.
        setWallpaperButton.setEnabled(true);
        setWallpaperTitle.setText("Unlock");
        setWallpaperIcon.setText("\uD83D\uDD13");
        setWallpaperCount.setText("(-1\uD83D\uDD11)");
    }

    public void showLoadingState(int loadIndex) {
        if (currentIndex != loadIndex) return;
        if (state != WallpaperState.LOADING_WALLPAPER)
            animateStateChange(WallpaperState.LOADING_WALLPAPER);
        // The button stays disabled while loading, and the icon and count texts are cleared.
        setWallpaperButton.setEnabled(false);
        setWallpaperIcon.setText("");
        setWallpaperCount.setText("");
        setWallpaperTitle.setText("Loading...");

    }

    public void showSetWallpaperState(int loadIndex) {
        if (currentIndex != loadIndex) return;
        if (state != WallpaperState.SET_WALLPAPER)
            animateStateChange(WallpaperState.SET_WALLPAPER);
        setWallpaperButton.setEnabled(true);
        setWallpaperIcon.setText("");
        setWallpaperCount.setText("");
        setWallpaperTitle.setText("Set Wallpaper");
        // A new launcher is built for each set-wallpaper result and started right away with the
        // page's MP4 path, so a later tap only has to call launch.
        wallpaperLauncher = new LwpAdLauncher(this, true);
        String mp4Path = WallpaperRepository.getVideoPath(this,
                items.get(loadIndex) + ".mp4");
        wallpaperLauncher.start(mp4Path);
    }
}
