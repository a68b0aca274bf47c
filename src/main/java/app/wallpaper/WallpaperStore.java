package app.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

public class WallpaperStore {

    public static String getWallpaper(Context context){
        SharedPreferences prefs = AppPrefs.getPrefs(context);
        // Falls back to the wallpaper bundled as an app resource
        return prefs.getString("w1",
                "android.resource://rallarel.wallpaper.bullet/2131820544");
    }

    public static void setWallpaper(Context context, String value) {
        SharedPreferences.Editor prefs = AppPrefs.getPrefs(context).edit();
        // Key must match getWallpaper's, or the saved value is ignored.
        prefs.putString("w1", value);
        // apply() updates memory immediately and writes to disk asynchronously.
        prefs.apply();
    }
}
