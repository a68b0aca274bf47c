/*
 * Caches remote images on disk by file name. getCachedPath chooses the folder from the URL's
 * extension. prefetch skips URLs already cached; otherwise it loads the bitmap through Glide with
 * the application context and passes it to save. save encodes WebP or JPEG at quality 90 to match
 * the folder.
 */
package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import data.StoragePaths;

/**
 * Keeps a URL's image as the webp folder (for .webp) or the jpg folder (otherwise) + the URL's
 * last path segment.
 */
public class ImageCache {

    public static String getCachedPath(Context context, String url) {
        String dir = url.endsWith(".webp") ? StoragePaths.getWebpDir(context)
                : StoragePaths.getJpgDir(context);
        // Only the last segment is kept, so two URLs ending in the same file name share one cached
        // file.
        return dir + Uri.parse(url).getLastPathSegment();
    }

    public static boolean isCached(Context context, String url) {
        return new File(getCachedPath(context, url)).exists();
    }

    public static void save(Context context, String url, Bitmap bitmap) {
        // IO errors are only logged, so callers get no signal of a failed write.
        try (FileOutputStream out = new FileOutputStream(getCachedPath(context, url))) {
            bitmap.compress(url.endsWith(".webp") ? Bitmap.CompressFormat.WEBP
                    : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void prefetch(Context context, String url) {
        if (isCached(context, url)) return;
        // Uses the application loader, so the request is not tied to an activity's lifecycle.
        ImageLoader.getApplicationLoader(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                save(context, url, resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}
