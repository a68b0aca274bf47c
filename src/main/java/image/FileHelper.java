/*
 * Small file helpers: an existence check on a full path, and the full path of a name inside the
 * jpg folder.
 */
package image;

import android.content.Context;

import java.io.File;

import data.StoragePaths;

public class FileHelper {

    public static boolean exists(Context context, String path) {
        return new File(path).exists();
    }

    /**
     * A file of the jpg folder, where the category covers are kept.
     */
    public static String getPath(Context context, String name) {
        return StoragePaths.getJpgDir(context) + name;
    }
}
