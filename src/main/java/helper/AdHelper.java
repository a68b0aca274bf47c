/*
 * Wraps one Unity Ads placement with two callbacks. init loads it and calls onAdStarted only when
 * the load succeeds. showAd shows it and calls onAdDismissed on completion, skip or failure.
 * showAd does not check whether init's load succeeded.
 */
package helper;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

/**
 * One ad placement: init() loads it and reports onAdStarted once loaded; showAd() shows it, and
 * its end or failure reports onAdDismissed.
 */
public class AdHelper {
    public interface Callback {
        void onAdStarted();

        void onAdDismissed();
    }

    private final Activity activity;
    private final String placementId;
    private final Callback callback;

    public AdHelper(Activity activity, String placementId, Callback callback) {
        this.activity = activity;
        this.placementId = placementId;
        this.callback = callback;
    }

    public void init() {
        UnityAds.load(placementId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                callback.onAdStarted();
            }

            // A failed load gives no callback, so onAdStarted never arrives and the caller gets no
            // signal.
            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            }
        });
    }

    public void showAd() {
        UnityAds.show(activity, placementId, new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                callback.onAdDismissed();
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {
            }

            @Override
            public void onUnityAdsShowClick(String placementId) {
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                // The completion state is ignored, so completed and skipped views both report
                // onAdDismissed.
                callback.onAdDismissed();
            }
        });
    }
}
