/*
 * Static helpers for the live wallpaper and the network. One checks whether LWPService is the
 * current wallpaper, and another opens the system live wallpaper screen. There is a connectivity
 * check with its offline toast. openSetup marks setup done through WallpaperStore, then opens the
 * system screen for LWPService.
 */
package util;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.rallarel.wallpaper.engine.LWPService;

import app.wallpaper.WallpaperStore;

public class WallpaperHelper {

    public static boolean isLiveWallpaperActive(Context context) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        // getWallpaperInfo is null when the current wallpaper is not a live one, so that case
        // returns false.
        return info != null && info.getComponent().equals(new ComponentName(context, LWPService.class));
    }

    /**
     * Opens the system preview of the given live wallpaper, or the plain chooser where there is
     * none.
     */
    public static void setLiveWallpaper(Activity activity, ComponentName component) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Used when no activity handles the preview action; the chooser lets the user pick any
            // live wallpaper.
            activity.startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
        }
    }

    public static boolean isAvailable(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Only a connected network counts, so one that is still connecting reports unavailable.
        return network != null && network.isConnected();
    }

    public static void showUnavailable(Context context) {
        Toast.makeText(context, "Not available offline. Please connect to the internet.",
                Toast.LENGTH_LONG).show();
    }

    public static void openSetup(Activity activity) {
        // Marked done before the system screen opens, so setup counts as done even if the user
        // backs out of that screen.
        WallpaperStore.setSetupDone(activity);
        setLiveWallpaper(activity, new ComponentName(activity, LWPService.class));
    }
}
