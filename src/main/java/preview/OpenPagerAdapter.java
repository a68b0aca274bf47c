/*
 * Feeds a ViewPager2 one OpenPageFragment per name, passing each page its position and name. The
 * list is kept by reference, so its size sets the page count.
 */
package preview;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class OpenPagerAdapter extends FragmentStateAdapter {
    private final List<String> items;

    public OpenPagerAdapter(FragmentActivity activity, List<String> items) {
        super(activity);
        this.items = items;
    }

    @Override
    public Fragment createFragment(int position) {
        return OpenPageFragment.newInstance(position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
