/*
 * Builds local folder paths and server URLs, and downloads the catalogue. Local folders sit under
 * the app's files dir and are created on every call. Server URLs start from the "server" pref, or
 * from the string resource when the pref is absent. LoadTask fetches catalogue.json in the
 * background, checks that it parses as a JSON array, then saves the raw text to prefs on the main
 * thread.
 */
package data;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import app.wallpaper.AppPrefs;

import rallarel.wallpaper.bullet.R;

public class StoragePaths {

    public static String getJpgDir(Context context) {
        return getDir(context, "jpg");
    }

    public static String getWebpDir(Context context) {
        return getDir(context, "webp");
    }

    private static String getDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        // Created on every call so callers can write straight into the path; the result ends with
        // a slash, as in files/webp/.
        dir.mkdirs();
        return dir.getPath() + "/";
    }

    /**
     * The catalogue and media server: the "server" pref, else the string resource.
     */
    private static String getServer(Context context) {
        // Paths are appended directly, so the server value must end with a slash, giving for
        // example server + "media/".
        return AppPrefs.getPrefs(context).getString("server", context.getString(R.string.server));
    }

    public static String getMediaBase(Context context) {
        return getServer(context) + "media/";
    }

    public static String getThumbnailBase(Context context) {
        return getServer(context) + "thumbnails/";
    }

    /**
     * Fetches the catalogue, a JSON array of {title, quote, file, wallpapers}, and stores it under
     * "j31". A failed or malformed fetch stores nothing.
     */
    public static class LoadTask extends AsyncTask<Void, Void, String> {
        private final Context context;

        public LoadTask(Activity activity) {
            // Keeps the application context, so the running task holds no reference to the
            // activity.
            context = activity.getApplicationContext();
        }

        @Override
        protected String doInBackground(Void... params) {
            try (InputStream in = new URL(getServer(context) + "catalogue.json").openStream()) {
                // "\\A" matches only the start of input, so next() returns the whole stream as one
                // token.
                String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                // Parsed only to check that it is valid; the raw text is what gets stored.
                new JSONArray(json);
                return json;
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String json) {
            if (json != null) AppPrefs.getPrefs(context).edit().putString("j31", json).apply();
        }
    }
}
