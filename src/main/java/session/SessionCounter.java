/*
 * Keeps a running session total in the prefs under "n1", starting from 0.
 */
package session;

import android.content.Context;

import app.wallpaper.AppPrefs;

public class SessionCounter {
    public static int count;

    /**
     * Counts one more session in the prefs.
     */
    public static void start(Context context) {
        // The stored value is read and then written back plus one, so 4 becomes 5.
        AppPrefs.getPrefs(context).edit()
                .putInt("n1", AppPrefs.getPrefs(context).getInt("n1", 0) + 1).apply();
    }
}
