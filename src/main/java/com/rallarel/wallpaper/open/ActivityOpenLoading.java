/*
 * Works as a splash step: it shows the first wallpaper of the passed list blurred and full screen,
 * then opens ActivityOpen with the same list and a shared-element transition. On creation it
 * initializes Unity Ads, starts the session counter and asks NavigationHelper for a delayed
 * launch. A handler posted in onResume and cleared in onPause navigates after 1500 ms, but only
 * while the activity is started and not finishing.
 */
package com.rallarel.wallpaper.open;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Lifecycle;

import app.wallpaper.NavigationHelper;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.rallarel.wallpaper.MyAplication;
import com.unity3d.ads.UnityAds;

import image.ImageLoader;

import data.StoragePaths;

import session.SessionCounter;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;
import java.util.List;

import rallarel.wallpaper.bullet.R;

public class ActivityOpenLoading extends AppCompatActivity {
    private List<String> items;
    private ImageView background;
    private Handler handler;
    /**
     * Delay in milliseconds before the handler navigates; the delay restarts on every resume
     * because onPause cancels the pending post.
     */
    private final int DELAY_MS = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Needs a non-empty list under that key, or the activity finishes without a layout.
        if (bundle == null) finish();
        else {
            items = bundle.getStringArrayList("l1");
            if (items == null || items.size() < 1) {
                finish();
                return;
            }
            UnityAds.initialize(this.getApplicationContext(), getString(R.string.unity_ads), MyAplication.testMode);
            setContentView(R.layout.activity_open_loading);
            background = findViewById(R.id.activity_open_loading_background);
            String path = StoragePaths.getWebpDir(this) + items.get(0) + ".webp";
            ImageLoader.getLoader(this).load(path)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .transform(new BlurTransformation(50, 10))
                    .into(background);
            hideSystemUi();
            NavigationHelper.launchDelayed(this, 2520);
            SessionCounter.start(this);
            // Resets the session count to zero after starting the counter.
            SessionCounter.count = 0;
        }
    }

    @Override
    public void onBackPressed() {}

    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void navigateWhenReady() {
        // Prevents the next screen from starting after the user has left or while the activity is
        // finishing.
        if (!isFinishing() && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
            launchOpenActivity();
    }

    private void launchOpenActivity() {
        // Clears any pending post so that the launch runs once.
        cancelNavigation();
        Intent intent = new Intent(this, ActivityOpen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        // Passes the list as a fresh ArrayList under the same key that ActivityOpen reads in
        // onCreate.
        intent.putExtra("l1", new ArrayList<>(items));
        // Shared element transition on the background image
        String transitionName = ViewCompat.getTransitionName(background);
        // Animates the background view as a shared element under its own transition name, then
        // finishes this activity.
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, background, transitionName).toBundle());
        finish();
    }

    private void scheduleNavigation() {
        // The no-argument Handler binds to the calling thread's looper, which here is the main
        // thread.
        handler = new Handler();
        handler.postDelayed(() -> navigateWhenReady(), DELAY_MS);
    }

    private void cancelNavigation() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than Back are reported as unhandled; Back goes to super, which ends in the
        // empty onBackPressed.
        if (keyCode != KeyEvent.KEYCODE_BACK) return false;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scheduleNavigation();
    }

    @Override
    protected void onPause() {
        cancelNavigation();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also finishes every activity in this task with the same affinity.
        finishAffinity();
    }
}
