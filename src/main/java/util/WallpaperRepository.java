/*
 * Stores the names of unlocked wallpapers as one newline-joined string under the preference key
 * s2, and always puts the bundled raw-resource URI first when it reads them back. Saving drops
 * that bundled entry again, so only unlocked names are persisted. Downloaded videos live in the
 * app's private files directory.
 */
package util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.wallpaper.AppPrefs;

import rallarel.wallpaper.bullet.R;

public class WallpaperRepository {

    /**
     * The bundled wallpaper first, then the names of the unlocked ones in the order unlocked.
     */
    public static List<String> getSavedWallpapers(Context context) {
        List<String> list = new ArrayList<>();
        list.add("android.resource://rallarel.wallpaper.bullet/" + R.raw.wallpaper);
        String saved = AppPrefs.getPrefs(context).getString("s2", "");
        // Needed because splitting an empty string gives one empty element, which would otherwise
        // appear in the list as a blank name.
        if (!saved.isEmpty()) list.addAll(Arrays.asList(saved.split("\n")));
        return list;
    }

    public static void addSavedWallpaper(Context context, String name) {
        List<String> list = getSavedWallpapers(context);
        // Duplicates are ignored, so each name keeps its first-unlock position.
        if (list.contains(name)) return;
        list.add(name);
        // Strips the bundled entry before saving. For example, with "wave" stored, adding "reef"
        // builds [bundled, wave, reef] and saves "wave\nreef".
        list.remove(0);
        AppPrefs.getPrefs(context).edit().putString("s2", TextUtils.join("\n", list)).apply();
    }

    /**
     * Where a downloaded video is kept.
     */
    public static String getVideoPath(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName).getPath();
    }
}
