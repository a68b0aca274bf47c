/*
 * Feeds a ViewPager2 one WallpaperItemFragment per WallpaperInfo, passing the page position along
 * with its entry. The list is kept by reference, so its size decides the page count.
 */
package gallery;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

import data.WallpaperInfo;

/**
 * Page i is of type i: the default wallpaper is type 0, the categories follow.
 */
public class WallpaperPagerAdapter extends FragmentStateAdapter {
    private final List<WallpaperInfo> wallpapers;

    public WallpaperPagerAdapter(FragmentActivity activity, List<WallpaperInfo> wallpapers) {
        super(activity);
        this.wallpapers = wallpapers;
    }

    @Override
    public Fragment createFragment(int position) {
        // The position also serves as the page type described above.
        return WallpaperItemFragment.newInstance(position, wallpapers.get(position));
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }
}
