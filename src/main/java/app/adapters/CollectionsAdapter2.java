/*
 * Displays the selected collections in a RecyclerView, one inflated row per entry, and reports
 * taps on rows back through CollectionSelectionListener. The list is raw, so each element is cast
 * to CollectionsData when it is bound. An entry flagged as first gets no close icon and its taps
 * are ignored. Every other row shows the icon and passes its collection and adapter position to
 * the listener.
 */
package app.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.mynewstand.models.CollectionsData;
import com.evrorex.yctbooks.R;

import java.util.List;

public class CollectionsAdapter2 extends RecyclerView.Adapter<CollectionsAdapter2.CollectionViewHolder> {

    private List collections;
    private Context context;
    private CollectionSelectionListener listener;

    /**
     * Implemented by the caller to react when a removable row is tapped; it is never called for
     * the entry whose isFirst() is true.
     */
    public interface CollectionSelectionListener {
        void onCollectionSelected(CollectionsData collection, int position);
    }
    public CollectionsAdapter2(List collections, Context context, CollectionSelectionListener listener) {
        this.collections = collections;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.collections_selected_list, parent, false);
        return new CollectionViewHolder(itemView);
    }

    public void bindItem(CollectionViewHolder holder, final int position) {
        // Every element must be a CollectionsData, or this cast throws when the row is bound.
        final CollectionsData collection = (CollectionsData) collections.get(position);
        // Both branches set the visibility, so a recycled holder never keeps the close icon state
        // of the row it showed before.
        if (collection.isFirst()) {
            holder.closeButton.setVisibility(View.GONE);
        } else {
            holder.closeButton.setVisibility(View.VISIBLE);
        }

        // Upper-cases only the first character, e.g. "sports" becomes "Sports"; the name must have
        // at least one character, or substring throws.
        String collectionname = collection.getName().substring(0, 1).toUpperCase() + collection.getName().substring(1);
        // The name is parsed as HTML, so markup or entities in it are rendered rather than shown
        // literally.
        holder.nameView.setText(Html.fromHtml(collectionname));

        // A new listener is set on every bind, so a recycled holder reports the collection it now
        // shows; the position passed on is the one captured at bind time.
        holder.selectedLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null && !collection.isFirst()) {
                    listener.onCollectionSelected(collection, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    @Override
    public void onBindViewHolder(CollectionViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public class CollectionViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private LinearLayout selectedLayout;
        private ImageView closeButton;

        public CollectionViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.txt_colllection_name);
            selectedLayout = (LinearLayout) itemView.findViewById(R.id.layout_selected_collections);
            closeButton = (ImageView) itemView.findViewById(R.id.img_close);
        }

    }
}
