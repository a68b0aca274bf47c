/*
 * Each page shows a wallpaper's cached webp image. On resume it registers a listener for unlock
 * requests and posts a state report to the parent fragment manager. reportState reports set or got
 * when the mp4 exists, depending on whether the name is in the saved list. When the mp4 is missing
 * it reports loading and starts one background download into a ".part" file, which is renamed on
 * success. When the download ends, the thread posts back to the main thread, clears the flag and
 * reports again if the file now exists.
 */
package preview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.rallarel.wallpaper.open.ActivityOpen;
import com.rallarel.wallpaper.open.ActivityOpen.WallpaperState;
import com.rallarel.wallpaper.open.UnlockKeys;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import data.StoragePaths;
import image.ImageLoader;
import settings.AppCredits;
import util.WallpaperRepository;

/**
 * One wallpaper of ActivityOpen. While resumed it answers unlock requests for its position and
 * reports its state: loading while its video downloads, got once downloaded, set once unlocked.
 */
public class OpenPageFragment extends Fragment {
    /**
     * The page's index in the pager; it is matched against a request's index and sent with every
     * report.
     */
    private int position;
    private String name;
    /**
     * A flag read and written on the main thread, so at most one download runs per page instance,
     * even if the page resumes again in the meantime.
     */
    private boolean downloading;

    static OpenPageFragment newInstance(int position, String name) {
        OpenPageFragment page = new OpenPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("p0", position);
        bundle.putString("p1", name);
        page.setArguments(bundle);
        return page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values come from the arguments set by newInstance.
        position = getArguments().getInt("p0");
        name = getArguments().getString("p1");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getLoader(getContext()).load(StoragePaths.getWebpDir(getContext()) + name + ".webp")
                .into(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering under the same key replaces the earlier listener, so the page that resumed
        // last receives requests, and the index check below drops those meant for another page. An
        // unlock spends one key, records the name as saved and reports set.
        getParentFragmentManager().setFragmentResultListener(UnlockKeys.UNLOCK_REQUEST_KEY, this,
                (key, bundle) -> {
                    if (bundle.getInt(UnlockKeys.PAGE_INDEX_KEY) != position) return;
                    AppCredits.addCredits(getContext(), -1);
                    WallpaperRepository.addSavedWallpaper(getContext(), name);
                    report(WallpaperState.SET_WALLPAPER);
                });
        // ActivityOpen takes the new index after this page resumes, so the report comes after.
        new Handler(Looper.getMainLooper()).post(this::reportState);
    }

    private void reportState() {
        // A post that runs after the page has paused reports nothing.
        if (!isResumed()) return;
        File video = new File(WallpaperRepository.getVideoPath(getContext(), name + ".mp4"));
        if (video.exists()) {
            report(WallpaperRepository.getSavedWallpapers(getContext()).contains(name)
                    ? WallpaperState.SET_WALLPAPER : WallpaperState.GOT_WALLPAPER);
            return;
        }
        report(WallpaperState.LOADING_WALLPAPER);
        if (downloading) return;
        downloading = true;
        String url = StoragePaths.getMediaBase(getContext()) + name + ".mp4";
        new Thread(() -> {
            // Writing to a side file means video.exists() turns true only after a complete copy
            // and the rename.
            File part = new File(video.getPath() + ".part");
            try (InputStream in = new URL(url).openStream()) {
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                part.renameTo(video);
            } catch (IOException e) {
                e.printStackTrace();
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                downloading = false;
                // After a failed download nothing more is reported, so the page stays at loading
                // until it resumes again.
                if (video.exists()) reportState();
            });
        }).start();
    }

    private void report(WallpaperState state) {
        Bundle bundle = new Bundle();
        bundle.putInt(ActivityOpen.INDEX_KEY, position);
        bundle.putSerializable(ActivityOpen.STATE_KEY, state);
        getParentFragmentManager().setFragmentResult(ActivityOpen.REQUEST_KEY, bundle);
    }
}
