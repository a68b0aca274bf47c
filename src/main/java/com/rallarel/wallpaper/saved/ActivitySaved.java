/*
 * Lists the saved wallpapers from WallpaperRepository in a grid and opens ActivityWallpaper for
 * the tapped one. The bundled resource URI stands for itself as both image and video. Any other
 * name maps to a webp in the webp folder and to an mp4 path from WallpaperRepository.getVideoPath.
 * The same video is passed as both "u2" and "u3".
 */
package com.rallarel.wallpaper.saved;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rallarel.wallpaper.livewallpaper.ActivityWallpaper;

import java.util.ArrayList;
import java.util.List;

import data.StoragePaths;
import gallery.GridAdapter;

import rallarel.wallpaper.bullet.R;

import util.WallpaperRepository;

/**
 * The saved wallpapers, the bundled one first. A tap previews that one.
 */
public class ActivitySaved extends AppCompatActivity {
    /**
     * A raw-resource URI built from the package and the resource id; a saved name equal to it is
     * treated as the bundled wallpaper.
     */
    private static final String BUNDLED = "android.resource://rallarel.wallpaper.bullet/" + R.raw.wallpaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        ((TextView) findViewById(R.id.grid_title)).setText("Saved wallpapers");
        List<String> names = WallpaperRepository.getSavedWallpapers(this);
        List<String> images = new ArrayList<>();
        for (String name : names)
            images.add(name.equals(BUNDLED) ? BUNDLED : StoragePaths.getWebpDir(this) + name + ".webp");
        GridAdapter.show(this, images, position -> {
            // names and images share indexes, so one position picks matching entries from both
            // lists.
            String name = names.get(position);
            String video = name.equals(BUNDLED) ? BUNDLED
                    : WallpaperRepository.getVideoPath(this, name + ".mp4");
            Intent intent = new Intent(this, ActivityWallpaper.class);
            intent.putExtra("u1", images.get(position));
            intent.putExtra("u2", video);
            intent.putExtra("u3", video);
            startActivity(intent);
        });
    }
}
