/*
 * Shows a Unity Ads placement before the app's live wallpaper is applied, or before the activity
 * finishes when finishOnClose is set. start initializes the SDK, and its completion callback loads
 * the ad. launch then passes the source to WallpaperStore, asks for the ad, shows a blocking
 * progress dialog and arms a three-second timeout. The flags adLoaded, showPending and adFailed
 * are shared between these callbacks, so a load that finishes while a show is pending shows the ad
 * at once. Ad completion, show failure or the timeout each lead to openWallpaperOrFinish, which
 * cancels the timeout and dismisses the dialog.
 */
package ads;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.rallarel.wallpaper.MyAplication;
import com.rallarel.wallpaper.engine.LWPService;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import util.WallpaperHelper;

import app.wallpaper.NavigationHelper;
import app.wallpaper.WallpaperStore;

import rallarel.wallpaper.bullet.R;

public class LwpAdLauncher {

    /**
     * The same placement id is used for both load and show.
     */
    private final String placementId = "OpenLWP";
    private Activity activity;
    private boolean finishOnClose;
    private ProgressDialog progressDialog;
    /**
     * Set by showAd so that a load completing later still shows the ad; cleared by the timeout so
     * a late load no longer interrupts.
     */
    private boolean showPending;
    /**
     * Set only by a successful load; only initializeAds sets it back to false.
     */
    private boolean adLoaded;
    /**
     * Set when a load fails; the next showAd starts another load.
     */
    private boolean adFailed;

    private Handler handler;
    private String source;

    /**
     * Defaults to applying the wallpaper after the ad rather than finishing the activity.
     */
    public LwpAdLauncher(Activity activity) {
        this(activity, false);
    }

    /**
     * Dismissing a dialog whose window is already detached throws IllegalArgumentException, so
     * that case is caught and only logged.
     */
    private void dismissProgress() {
        if (progressDialog == null || !progressDialog.isShowing()) return;

        try {
            progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void initializeAds() {
        // start calls this, so each start clears the flags left by an earlier run before the new
        // load.
        adFailed = false;
        adLoaded = false;
        showPending = false;

// Initialize the SDK.

        IUnityAdsInitializationListener listener = new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                // Loading waits for initialization; a failed initialization starts no load, so
                // launch moves on through its timeout.
                loadAd();
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {

            }
        };
        UnityAds.initialize(activity,
                activity.getResources().getString(R.string.unity_ads),
                MyAplication.testMode,
                listener);

    }

    private void openWallpaperOrFinish() {
        // Cancelling the timeout first keeps it from running this method a second time after the
        // ad has closed.
        releaseHandler();
        NavigationHelper.update(activity, 2520);
        if (finishOnClose) {
            if (activity != null && !activity.isFinishing()) {
                // With finishOnClose the task goes to the background and the activity ends instead
                // of applying the wallpaper.
                activity.moveTaskToBack(true);
                activity.finish();
            }
        } else {
            // If the live wallpaper is already active, only a toast is shown; otherwise
            // WallpaperHelper is asked to set LWPService.
            if (WallpaperHelper.isLiveWallpaperActive(activity)) {
                Toast.makeText(activity, "New Live Wallpaper!", Toast.LENGTH_LONG).show();
            } else {
                WallpaperHelper.setLiveWallpaper(activity,
                        new ComponentName(activity, LWPService.class));
            }
        }
    }

    private void loadAd() {
        UnityAds.load(placementId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                adLoaded = true;
                // A launch that came before the load finished is completed here.
                if (showPending) {
                    showAd();
                }
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                adFailed = true;
            }
        });

    }

    private void releaseHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        dismissProgress();
    }

    private void showAd() {
        // A failed load is retried, and the show stays pending until that new load reports back.
        if (adFailed) {
            loadAd();
        }
        showPending = true;
        if (!adLoaded) {
            return;
        }

        // When the activity is gone or finishing no ad is shown, and the timeout returns early for
        // the same reason.
        if (activity != null && !activity.isFinishing()) {
            IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                    openWallpaperOrFinish();
                }

                @Override
                public void onUnityAdsShowStart(String placementId) {

                }

                @Override
                public void onUnityAdsShowClick(String placementId) {

                }

                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                    // Every completion state, skipped or watched to the end, leads on to the
                    // wallpaper.
                    openWallpaperOrFinish();
                }
            };
            UnityAds.show(activity, placementId, showListener);
        }
    }

    public void release() {
        releaseHandler();
    }

    public void hideProgress() {
        dismissProgress();
    }

    public void start(String source) {
        this.source = source;
        initializeAds();
    }


    public void launch() {
        // The source goes to WallpaperStore before the ad, so it is stored even if no ad ever
        // shows.
        WallpaperStore.setWallpaper(activity, source);
        showAd();

        // Repeated taps while the dialog is up open neither a second dialog nor a second timeout.
        if (progressDialog != null && progressDialog.isShowing()) return;
        // Indeterminate and not cancelable, so the user waits for the ad or the timeout.
        progressDialog = ProgressDialog.show(activity, "", "Loading... Please wait...", true, false);

        // If no ad covers the window after 3 seconds, go on without it
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) return;
                // Clearing the pending show stops a late load from bringing up the ad after the
                // page has moved on.
                showPending = false;
                if (activity.getWindow().getDecorView().getRootView().isShown()) {
                    openWallpaperOrFinish();
                }
            }
        }, 3 * 1000);
    }

    public LwpAdLauncher(Activity activity, boolean finishOnClose) {
        this.activity = activity;
        this.finishOnClose = finishOnClose;
    }

}
