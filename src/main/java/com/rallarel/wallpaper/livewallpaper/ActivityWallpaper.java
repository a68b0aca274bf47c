/*
 * Previews one wallpaper. Glide draws the first frame of "u1" as a still image, the "u2" video
 * loops in a player view, and an LwpAdLauncher started with "u3" runs when the set button is
 * tapped. onPause hides the launcher's progress, and onDestroy releases both the player and the
 * launcher.
 */
package com.rallarel.wallpaper.livewallpaper;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.request.RequestOptions;

import ads.LwpAdLauncher;

import image.ImageLoader;

import player.VideoPlayerBase;

import rallarel.wallpaper.bullet.R;

/**
 * Previews a wallpaper: the image u1, the video u2, and a button that sets u3.
 */
public class ActivityWallpaper extends AppCompatActivity {
    private VideoPlayerBase player;
    private LwpAdLauncher launcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        ImageView image = findViewById(R.id.wallpaper_image);
        ImageLoader.getLoader(this).load(getIntent().getStringExtra("u1"))
                .apply(new RequestOptions().frame(0L)).into(image);
        player = new VideoPlayerBase(this, findViewById(R.id.wallpaper_video));
        player.play(getIntent().getStringExtra("u2"), true);
        launcher = new LwpAdLauncher(this);
        launcher.start(getIntent().getStringExtra("u3"));
        findViewById(R.id.wallpaper_set).setOnClickListener(v -> launcher.launch());
    }

    @Override
    protected void onPause() {
        launcher.hideProgress();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Both were created in onCreate, so both are released here.
        player.release();
        launcher.release();
        super.onDestroy();
    }
}
