/*
 * Displays collection entries in a RecyclerView, one row per item, tinting each row's background
 * by the item's belongsTo value and passing row taps to a listener. onCreateViewHolder inflates
 * the row layout and wraps it in CollectionViewHolder; onBindViewHolder casts the holder and hands
 * off to bindCollection, which reads the item at that position. The constructor keeps the caller's
 * list by reference rather than copying it.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.mynewstand.models.CollectionsData;
import com.evrorex.yctbooks.R;

import java.util.List;

public class CollectionsAdapter extends RecyclerView.Adapter {

    private List collections;
    private Context context;
    private CollectionClickListener listener;

    public CollectionsAdapter(List collections, Context context,
                              CollectionClickListener listener) {
        this.collections = collections;
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null or empty belongsTo gets the collection colour. "cat" and "lang", compared
     * case-insensitively, get the magazine and article colours. Any other value leaves the
     * background drawable's colour unchanged.
     */
    public void bindCollection(CollectionViewHolder viewHolder, final int position) {
        final CollectionsData collectionsData = ((CollectionsData) collections.get(position));
        if (collectionsData.getBelongsTo() == null || collectionsData.getBelongsTo().equalsIgnoreCase("")) {
            ((GradientDrawable) viewHolder.layout.getBackground())
                    .setColor(context.getResources().getColor(
                            R.color.collectionColor));
        } else {
            if (collectionsData.getBelongsTo() != null
                    && collectionsData.getBelongsTo().equalsIgnoreCase(
                    "cat")) {
                ((GradientDrawable) viewHolder.layout.getBackground())
                        .setColor(context.getResources().getColor(
                                R.color.magazineColor));

            } else if (collectionsData.getBelongsTo() != null
                    && collectionsData.getBelongsTo()
                    .equalsIgnoreCase("lang")) {
                ((GradientDrawable) viewHolder.layout.getBackground())
                        .setColor(context.getResources().getColor(
                                R.color.articleColor));

            }
        }

        // Upper-cases only the first character, so "news" becomes "News". An empty name makes
        // substring(0, 1) throw StringIndexOutOfBoundsException, and a null name throws
        // NullPointerException.
        String name = collectionsData.getName().substring(0, 1).toUpperCase()
                + collectionsData.getName().substring(1);
        // Html.fromHtml interprets markup in the name, so an entity such as &amp; is shown as its
        // character.
        viewHolder.nameView.setText(Html.fromHtml((name)));

        // The listener is checked at click time and receives the item and the position captured
        // when this row was bound.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCollectionClicked(collectionsData, position);
                }
            }
        });
    }

    /**
     * The layout's background must be a GradientDrawable, or the casts in bindCollection throw
     * ClassCastException.
     */
    public class CollectionViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private LinearLayout layout;

        public CollectionViewHolder(View view) {
            super(view);
            nameView = (TextView) view
                    .findViewById(R.id.txt_colllection_name);
            layout = (LinearLayout) view
                    .findViewById(R.id.layout_collections);
        }
    }

    // Create new views
    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.collections_list, parent, false);
        return new CollectionViewHolder(view);
    }

    // Replace the contents of a view
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CollectionViewHolder viewHolder = (CollectionViewHolder) holder;
        bindCollection(viewHolder, position);

    }

    // Return the size of your dataset
    @Override
    public int getItemCount() {
        return collections.size();
    }

    /**
     * Returns the position as the view type, so each row gets its own type number;
     * onCreateViewHolder ignores viewType and inflates the same layout for every row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Implemented by the caller to react to a tapped collection.
     */
    public interface CollectionClickListener {
        void onCollectionClicked(CollectionsData collectionsData, int position);
    }
}
