/*
 * Starts the real launcher screen under Robolectric with native graphics, so drawing the screen
 * produces actual pixels. It asserts nothing: it passes once the activity is set up and the PNG is
 * written.
 */
package com.rallarel.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import app.wallpaper.AppPrefs;

/**
 * The README's start: points the server setting at -Dserver, starts the launcher activity as a
 * phone's launcher does, writes target/screen.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The server preference changes only when the property is given. It uses commit rather
        // than apply, so the value is on disk before the activity is built and reads it.
        if (System.getProperty("server") != null)
            AppPrefs.getPrefs(context).edit().putString("server", System.getProperty("server")).commit();
        // The activity class comes from the manifest's launcher intent rather than a fixed class,
        // so this follows whichever screen the manifest declares.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // Advances the paused main looper's clock by two seconds, so work posted with delays up to
        // that long runs before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View screen = activity.getWindow().getDecorView();
        // The decor view has been measured and laid out by setup(), so its size is known here. A
        // zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getClass().getName() + ", screenshot target/screen.png");
        printTexts(screen);
    }

    /**
     * Walks the view tree depth-first in child order and skips whole subtrees that are invisible
     * or gone, so only texts a user could see get printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
