/*
 * Runs a live wallpaper whose engine plays the URI from WallpaperStore.getWallpaper on the
 * wallpaper surface, muted and looping. Each surface gets a new ExoPlayer that plays only while
 * the wallpaper is visible. While the surface exists, the engine listens to the shared prefs and
 * reloads the video when "w1" changes. When the surface goes, it stops listening and releases the
 * player.
 */
package com.rallarel.wallpaper.engine;

import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import app.wallpaper.AppPrefs;
import app.wallpaper.WallpaperStore;

/**
 * The live wallpaper: plays the stored source ("w1") looping and muted, and switches when it
 * changes.
 */
public class LWPService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        // A new engine for each call, each with its own player and listener.
        return new VideoEngine();
    }

    class VideoEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Null before the surface exists and after it is destroyed; the callbacks check this
         * before using it.
         */
        ExoPlayer player;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            player = new ExoPlayer.Builder(LWPService.this).build();
            player.setVideoSurface(holder.getSurface());
            player.setVolume(0f);
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
            play();
            AppPrefs.getPrefs(LWPService.this).registerOnSharedPreferenceChangeListener(this);
        }

        private void play() {
            player.setMediaItem(MediaItem.fromUri(WallpaperStore.getWallpaper(LWPService.this)));
            player.prepare();
            // Starts only while visible, so a reload that happens while hidden waits for
            // onVisibilityChanged.
            player.setPlayWhenReady(isVisible());
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (player != null) player.setPlayWhenReady(visible);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if ("w1".equals(key) && player != null) play();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Unregistered before the release, so a later pref change cannot reach a released
            // player.
            AppPrefs.getPrefs(LWPService.this).unregisterOnSharedPreferenceChangeListener(this);
            if (player != null) player.release();
            player = null;
            super.onSurfaceDestroyed(holder);
        }
    }
}
