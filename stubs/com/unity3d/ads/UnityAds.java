/*
 * Stand-in for the Unity Ads SDK, which no registry serves: only the members that the app calls.
 * initialize completes; load reports loaded once initialized and failed before; show reports
 * start, then complete with COMPLETED. Every callback is posted on the main looper.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
    /**
     * Empty, unlike the Unity Ads SDK, whose error enums name failure causes.
     */
    public enum UnityAdsInitializationError {}

    public enum UnityAdsLoadError { INITIALIZE_FAILED }

    public enum UnityAdsShowError {}

    public enum UnityAdsShowCompletionState { COMPLETED }

    private static boolean initialized;

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static void initialize(Context context, String gameId, boolean testMode) {
        initialize(context, gameId, testMode, null);
    }

    public static void initialize(Context context, String gameId, boolean testMode,
                                  IUnityAdsInitializationListener listener) {
        // Ignores gameId and testMode and can never fail, whereas the SDK can report an
        // initialization failure.
        initialized = true;
        if (listener != null) post(listener::onInitializationComplete);
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        boolean ready = initialized;
        post(() -> {
            if (ready) listener.onUnityAdsAdLoaded(placementId);
            else listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED,
                    "not initialized");
        });
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        post(() -> {
            listener.onUnityAdsShowStart(placementId);
            listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
        });
    }
}
