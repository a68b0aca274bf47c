/*
 * Gives every class the same private preferences file, so a value written in one place is read
 * back in another.
 */
package app.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

    /**
     * The app's one preferences file.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }
}
