/*
 * Schedules ActivityOpenLoading to reopen some minutes later through a one-shot alarm, carrying
 * the current activity's "l1" list. update looks up the existing pending intent with
 * FLAG_NO_CREATE and re-arms it, so it never creates a new one.
 */
package app.wallpaper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.rallarel.wallpaper.open.ActivityOpenLoading;

import java.util.ArrayList;

/**
 * Brings the open loading screen back, with the list it was started with, some minutes later.
 */
public class NavigationHelper {

    private static PendingIntent getIntent(Context context, ArrayList<String> items, int flags) {
        Intent intent = new Intent(context, ActivityOpenLoading.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (items != null) intent.putStringArrayListExtra("l1", items);
        // The request code is always 0 and the target is always the same, so every call refers to
        // one pending intent; extras are not used when matching, which lets update find it without
        // the list.
        return PendingIntent.getActivity(context, 0, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void schedule(Context context, PendingIntent intent, int minutes) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC,
                System.currentTimeMillis() + minutes * 60_000L, intent);
    }

    public static void launchDelayed(Activity activity, int minutes) {
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the current
        // list.
        schedule(activity, getIntent(activity, activity.getIntent().getStringArrayListExtra("l1"),
                PendingIntent.FLAG_UPDATE_CURRENT), minutes);
    }

    /**
     * Moves a scheduled return to the given minutes from now; does nothing when none is scheduled.
     */
    public static void update(Activity activity, int minutes) {
        PendingIntent intent = getIntent(activity, null, PendingIntent.FLAG_NO_CREATE);
        if (intent != null) schedule(activity, intent, minutes);
    }
}
