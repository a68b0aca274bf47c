/*
 * Keeps the app's wallpaper settings in the shared preferences from AppPrefs: the chosen wallpaper
 * URI under "w1", a JSON array of wallpaper groups under "j31", and a setup flag under "s1".
 * Readers fall back to defaults when a key is absent, so no call order is required, and writers
 * use apply, which saves to disk asynchronously.
 */
package app.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import data.WallpaperInfo;

import rallarel.wallpaper.bullet.R;

import util.WallpaperRepository;

public class WallpaperStore {

    public static String getWallpaper(Context context){
        SharedPreferences prefs = AppPrefs.getPrefs(context);
        // Falls back to the wallpaper bundled as an app resource
        return prefs.getString("w1",
                "android.resource://rallarel.wallpaper.bullet/" + R.raw.wallpaper);
    }

    /**
     * Passing null is treated by SharedPreferences as removing "w1", so the next getWallpaper
     * returns the bundled resource URI.
     */
    public static void setWallpaper(Context context, String value) {
        SharedPreferences.Editor prefs = AppPrefs.getPrefs(context).edit();
        prefs.putString("w1", value);
        prefs.apply();
    }

    /**
     * The bundled wallpaper; its list is the saved one, with the bundled URI first.
     */
    public static WallpaperInfo getDefaultWallpaper(Context context) {
        // A new object is built on each call, and the title and quote come from string resources,
        // so they follow the device locale.
        WallpaperInfo info = new WallpaperInfo();
        info.fileName = "android.resource://rallarel.wallpaper.bullet/" + R.raw.wallpaper;
        info.title = context.getString(R.string.default_title);
        info.quote = context.getString(R.string.default_quote);
        info.wallpapers = WallpaperRepository.getSavedWallpapers(context);
        return info;
    }

    /**
     * The catalogue's categories stored under "j31"; empty when none is stored.
     */
    public static List<WallpaperInfo> getSavedWallpapers(Context context) {
        List<WallpaperInfo> list = new ArrayList<>();
        // A malformed entry or missing field throws and stops the loop; entries read before it are
        // kept. For example, with three stored entries where the second lacks "quote", one item is
        // returned.
        try {
            // The "[]" default turns an absent key into an empty list rather than a parse error.
            JSONArray array = new JSONArray(AppPrefs.getPrefs(context).getString("j31", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                WallpaperInfo info = new WallpaperInfo();
                info.title = item.getString("title");
                info.quote = item.getString("quote");
                info.fileName = item.getString("file");
                info.wallpapers = new ArrayList<>();
                JSONArray names = item.getJSONArray("wallpapers");
                for (int j = 0; j < names.length(); j++) info.wallpapers.add(names.getString(j));
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Stays false until setSetupDone runs; nothing here clears it again.
     */
    public static boolean isSetupDone(Context context) {
        return AppPrefs.getPrefs(context).getBoolean("s1", false);
    }

    public static void setSetupDone(Context context) {
        AppPrefs.getPrefs(context).edit().putBoolean("s1", true).apply();
    }
}
