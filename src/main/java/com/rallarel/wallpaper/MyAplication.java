/*
 * Holds one app-wide flag in a static field, false by default.
 */
package com.rallarel.wallpaper;

import android.app.Application;

public class MyAplication extends Application {
    /**
     * Passed to every ads SDK call.
     */
    public static boolean testMode = false;
}
