/*
 * Shows a two-item dialog. The first item opens ActivitySaved, and the second asks the system,
 * through WallpaperHelper, to set LWPService as the live wallpaper. The activity is held only to
 * build the dialog and start intents.
 */
package helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.rallarel.wallpaper.engine.LWPService;
import com.rallarel.wallpaper.saved.ActivitySaved;

import util.WallpaperHelper;

public class MoreMenu {
    private final Activity activity;

    public MoreMenu(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"Saved wallpapers", "Live wallpaper"}, (dialog, which) -> {
                    // which is the tapped index in the item array, so reordering the labels
                    // changes which action each one runs.
                    if (which == 0)
                        activity.startActivity(new Intent(activity, ActivitySaved.class));
                    else
                        WallpaperHelper.setLiveWallpaper(activity,
                                new ComponentName(activity, LWPService.class));
                })
                .show();
    }
}
