/*
 * Puts a list of image paths or URLs into the activity's R.id.grid RecyclerView in three columns.
 * Each cell loads its image through WallpaperItemFragment.loadImageWithCache and reports a tap by
 * adapter position to an IntConsumer. The constructor is private, so show is the only entry point.
 */
package gallery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.function.IntConsumer;

import rallarel.wallpaper.bullet.R;

/**
 * The image grid of the gallery and the saved list; a tap reports the item's position.
 */
public class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<String> images;
    private final IntConsumer onTap;

    private GridAdapter(List<String> images, IntConsumer onTap) {
        this.images = images;
        this.onTap = onTap;
    }

    public static void show(Activity activity, List<String> images, IntConsumer onTap) {
        RecyclerView grid = activity.findViewById(R.id.grid);
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        grid.setAdapter(new GridAdapter(images, onTap));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An anonymous subclass, because RecyclerView.ViewHolder is abstract; the inflated cell
        // must be an ImageView, since onBindViewHolder casts it.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        WallpaperItemFragment.loadImageWithCache(view.getContext(), images.get(position), view);
        // Reads the position when the tap happens rather than the bound one, so the value is the
        // holder's current place in the list.
        view.setOnClickListener(v -> onTap.accept(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
