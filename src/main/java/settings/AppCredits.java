/*
 * Stores the key count in prefs under "c1", starting from 0, with a read and a write on each
 * change.
 */
package settings;

import android.content.Context;

import app.wallpaper.AppPrefs;

/**
 * The keys that unlock wallpapers: none at first, one more for each rewarded video.
 */
public class AppCredits {

    public static int getCredits(Context context) {
        return AppPrefs.getPrefs(context).getInt("c1", 0);
    }

    public static void addCredits(Context context, int count) {
        // count may be negative, as when a key is spent: 1 plus -1 stores 0.
        AppPrefs.getPrefs(context).edit().putInt("c1", getCredits(context) + count).apply();
    }
}
