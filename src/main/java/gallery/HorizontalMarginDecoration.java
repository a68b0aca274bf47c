/*
 * Gives every RecyclerView item the same horizontal inset on both sides, taken from a dimension
 * resource.
 */
package gallery;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import rallarel.wallpaper.bullet.R;

public class HorizontalMarginDecoration extends RecyclerView.ItemDecoration {

    private int margin;

    public HorizontalMarginDecoration(Context context) {
        // getDimension returns pixels as a float and the cast truncates, so 12.7 px becomes 12.
        margin =
                (int) context.getResources().getDimension(
                        R.dimen
                                .viewpager_current_item_horizontal_margin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                  RecyclerView.State state) {
        outRect.left = margin;
        outRect.right = margin;
    }
}
