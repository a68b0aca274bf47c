package com.rallarel.wallpaper.main;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rallarel.wallpaper.bullet.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    @Test
    public void launcherShowsDefaultPage() {
        ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        TextView count = activity.findViewById(R.id.activity_main_item_tv_count);
        assertEquals("1 wallpaper", count.getText().toString());
    }
}
