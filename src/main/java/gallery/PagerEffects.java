/*
 * Builds the ViewPager2 transformer that pulls neighbouring pages inward and shrinks them
 * vertically, plus a helper that brings a quote into view.
 */
package gallery;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import rallarel.wallpaper.bullet.R;

public class PagerEffects {

    public static ViewPager2.PageTransformer createPageTransformer(Context context) {
        final Resources r = context.getResources();
        float nextItemVisibleOffset = r.getDimension(R.dimen.viewpager_next_item_visible);
        float currentItemOffset = r.getDimension(R.dimen.viewpager_current_item_horizontal_margin);
        // The shift is the visible peek plus one and a half margins: a 40 px peek with a 20 px
        // margin gives 40 + 20 + 10 = 70 px.
        float pageTranslationX = nextItemVisibleOffset + currentItemOffset + (currentItemOffset / 2);
        return (page, position) -> applyPageTransform(pageTranslationX, page, position);
    }


    private static void applyPageTransform(float translationX, View page, float position) {
        page.setTranslationX(-translationX * position);
        // At position 0 the page is unchanged; at position 1 it moves 70 px left in that example
        // and its height scales to 0.75.
        final float scale = 1 - 0.25f * Math.abs(position);
        page.setScaleY(scale);
    }


    public static void animateQuote(final TextView quoteView, String quote) {
        quoteView.setAlpha(0);
        // Before layout getHeight is 0, so the text then fades in without sliding.
        quoteView.setTranslationY(-quoteView.getHeight());
        quoteView.setText(quote);
        quoteView.animate()
                .translationY(0)
                .alpha(1);
    }

}
