/*
 * Shows the stored key count on a text view, and a tap on that view opens a dialog that offers one
 * key for a rewarded video. If the user accepts, the "Rewarded" placement is loaded and then
 * shown. Only a completed view adds a key through AppCredits and refreshes the count. shown is set
 * when the dialog opens and cleared on cancel, on load or show failure, and on completion, so
 * callers can read it to tell whether the prompt or its video is still up. resume refreshes the
 * count and pause closes an open dialog.
 */
package ads;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import settings.AppCredits;

/**
 * The key count on keyView, and the prompt that earns one key for a rewarded video. shown is true
 * while the prompt or its video is up.
 */
public class AdBanner {
    /**
     * Public so callers can poll it; it stays true across the whole path from the dialog through
     * loading to the end of the video.
     */
    public boolean shown;
    private final Activity activity;
    private final TextView keyView;
    private AlertDialog prompt;

    public AdBanner(Activity activity, View keyView, boolean showNow) {
        this.activity = activity;
        this.keyView = (TextView) keyView;
        keyView.setOnClickListener(v -> showUnlockPrompt());
        // Fills in the count before the optional prompt opens, so the view is never blank behind
        // the dialog.
        resume();
        if (showNow) showUnlockPrompt();
    }

    public void showUnlockPrompt() {
        shown = true;
        // Kept so pause can close it; each call builds a new dialog and replaces the reference.
        prompt = new AlertDialog.Builder(activity)
                .setTitle("Get a key")
                .setMessage("Watch a short video to get one key?")
                .setPositiveButton("Watch", (dialog, which) -> showRewardedVideo())
                .setNegativeButton("Cancel", (dialog, which) -> shown = false)
                .setOnCancelListener(dialog -> shown = false)
                .show();
    }

    private void showRewardedVideo() {
        UnityAds.load("Rewarded", new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                // The show starts inside the load callback, so the video plays as soon as the
                // placement is ready.
                UnityAds.show(activity, placementId, new IUnityAdsShowListener() {
                    @Override
                    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                        shown = false;
                    }

                    @Override
                    public void onUnityAdsShowStart(String placementId) {
                    }

                    @Override
                    public void onUnityAdsShowClick(String placementId) {
                    }

                    @Override
                    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                        shown = false;
                        // A skipped view still clears shown but adds no key.
                        if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                            AppCredits.addCredits(activity, 1);
                            resume();
                        }
                    }
                });
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                shown = false;
            }
        });
    }

    public void resume() {
        // Re-reads the stored count each time, so calling this after addCredits turns, for
        // example, 3 into 4 on screen, followed by the fixed suffix.
        keyView.setText(AppCredits.getCredits(activity) + "\uD83D\uDD11");
    }

    public void pause() {
        if (prompt != null && prompt.isShowing()) prompt.dismiss();
    }

    public void destroy() {
        pause();
    }
}
