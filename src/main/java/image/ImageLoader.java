/*
 * Returns Glide request managers: one tied to the given context's lifecycle, and one tied to the
 * application's.
 */
package image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class ImageLoader {

    public static RequestManager getLoader(Context context) {
        return Glide.with(context);
    }

    public static RequestManager getApplicationLoader(Context context) {
        return Glide.with(context.getApplicationContext());
    }
}
