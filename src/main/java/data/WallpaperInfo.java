/*
 * A plain holder for a page's title, quote, file name and wallpaper names.
 */
package data;

import java.util.List;

/**
 * One page of the main screen: the default wallpaper, or a catalogue category.
 */
public class WallpaperInfo {
    public String title;
    public String quote;
    public String fileName;
    public List<String> wallpapers;
}
