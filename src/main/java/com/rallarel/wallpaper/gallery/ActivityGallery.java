/*
 * Shows one category from its intent extras: title, quote, cover and a grid of wallpaper
 * thumbnails. Each thumbnail URL is the server's thumbnail base, then the name, then ".webp". A
 * tap sends ActivityOpenLoading the names from the tapped position to the end under "l1".
 */
package com.rallarel.wallpaper.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rallarel.wallpaper.open.ActivityOpenLoading;

import java.util.ArrayList;
import java.util.List;

import data.StoragePaths;
import gallery.GridAdapter;
import gallery.WallpaperItemFragment;

import rallarel.wallpaper.bullet.R;

/**
 * A category: title (f1), quote (f2), cover (f3) and its wallpapers (f4). A tap opens the
 * wallpapers from the tapped one to the end.
 */
public class ActivityGallery extends AppCompatActivity {
    /**
     * Videos started on the main screen's pages.
     */
    public static int playCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        ((TextView) findViewById(R.id.grid_title)).setText(getIntent().getStringExtra("f1"));
        ((TextView) findViewById(R.id.grid_quote)).setText(getIntent().getStringExtra("f2"));
        WallpaperItemFragment.loadImageWithCache(this, getIntent().getStringExtra("f3"),
                findViewById(R.id.grid_cover));
        // The list is required, because the loop below reads it directly.
        List<String> names = getIntent().getStringArrayListExtra("f4");
        List<String> thumbnails = new ArrayList<>();
        for (String name : names) thumbnails.add(StoragePaths.getThumbnailBase(this) + name + ".webp");
        GridAdapter.show(this, thumbnails, position -> {
            Intent intent = new Intent(this, ActivityOpenLoading.class);
            // Copied into a new ArrayList because subList is only a view and the extra must be an
            // ArrayList; for example, tapping position 2 of 5 names sends names 2, 3 and 4.
            intent.putExtra("l1", new ArrayList<>(names.subList(position, names.size())));
            startActivity(intent);
        });
    }
}
