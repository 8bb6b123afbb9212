/*
 * Fills a grid of magazine covers and names from a list of MagHit objects. Rows are inflated in
 * onCreateViewHolder, and their views are found once by the holder. onBindViewHolder then sets the
 * name, loads or clears the cover, and wires the tap for the hit at that position. The adapter
 * never changes the list itself, and row count follows the list's size.
 */
package results;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evrorex.mynewstand.search.model.MagHit;
import com.evrorex.yctbooks.R;

import java.util.List;

/**
 * The magazine hits of a search as a grid of covers with their names. The list is the caller's
 * own: the caller changes it and notifies this adapter.
 */
public class MagazineResultsAdapter extends RecyclerView.Adapter<MagazineResultsAdapter.MagazineViewHolder> {

    /** Told which magazine was tapped. */
    public interface MagazineClickListener {
        void onMagazineClick(String editionId, String title, boolean clickedFromHistory);
    }

    private final List<MagHit> items;
    private final MagazineClickListener listener;

    public MagazineResultsAdapter(List<MagHit> items, MagazineClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public MagazineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_magazine, parent, false);
        return new MagazineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MagazineViewHolder holder, int position) {
        final MagHit hit = items.get(position);
        holder.title.setText(hit.getMagName());
        // A hit with no image path clears the cover. Without this, a recycled cell would keep
        // showing the previous magazine's picture.
        if (hit.getImgPath() != null) {
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.place_holder_grey);
            // The image path is appended to a fixed base URL. Results are cached on disk, with a
            // grey placeholder shown while loading.
            Glide.with(holder.cover.getContext()).load("https://cdn.example/" + hit.getImgPath()).apply(options).into(holder.cover);
        } else {
            Glide.with(holder.cover.getContext()).clear(holder.cover);
        }
        // The hit is captured at bind time, so the tap sends that hit's objectID as the edition
        // id, with its name. clickedFromHistory is always false from this adapter.
        holder.itemView.setOnClickListener(v -> listener.onMagazineClick(hit.getObjectID(), hit.getMagName(), false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class MagazineViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;

        MagazineViewHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.img_result_cover);
            title = view.findViewById(R.id.txt_result_title);
        }
    }
}
