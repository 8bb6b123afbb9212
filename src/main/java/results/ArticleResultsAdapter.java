/*
 * Shows a search's article hits in a RecyclerView. Each row is inflated once in
 * onCreateViewHolder, and the holder looks up its views once. onBindViewHolder then fills the row
 * from the list item at that position. A tap hands the listener a copy of the hit list and the
 * row's position at the moment of the tap.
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
import com.evrorex.mynewstand.models.GetDetailedArticles;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The article hits of a search as a list: title, magazine and thumbnail. A tap hands the whole
 * list and the position on, so the reader can page through the hits.
 */
public class ArticleResultsAdapter extends RecyclerView.Adapter<ArticleResultsAdapter.ArticleViewHolder> {

    /** Told which article was tapped, with every hit shown. */
    public interface ArticleClickListener {
        void onArticleClick(ArrayList<GetDetailedArticles.Articles> listItems, int position);
    }

    /**
     * Kept by reference, so changes the caller makes to this list show up only after it calls a
     * notify method on this adapter.
     */
    private final List<GetDetailedArticles.Articles> items;
    private final ArticleClickListener listener;

    public ArticleResultsAdapter(List<GetDetailedArticles.Articles> items, ArticleClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_article, parent, false);
        return new ArticleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        GetDetailedArticles.Articles article = items.get(position);
        holder.title.setText(article.getTitle());
        holder.magazine.setText(article.getMagname());
        // Glide keeps the thumbnail on disk (DiskCacheStrategy.ALL) and shows the grey colour
        // until it loads. Calling into() on a recycled view replaces any load still pending for
        // that view.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.place_holder_grey);
        Glide.with(holder.thumb.getContext()).load(article.getThumb()).apply(options).into(holder.thumb);
        // The listener gets its own copy of the list, so keeping or changing it leaves the
        // adapter's list alone. The position is read when the tap happens, not when the row was
        // bound. For example, a row bound at 3, with two rows above it removed and notified,
        // reports 1.
        holder.itemView.setOnClickListener(v -> listener.onArticleClick(new ArrayList<>(items), holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the three views found once per inflated row, so rebinding a recycled row does no
     * further lookups.
     */
    static class ArticleViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView magazine;
        final ImageView thumb;

        ArticleViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.txt_result_title);
            magazine = view.findViewById(R.id.txt_result_magazine);
            thumb = view.findViewById(R.id.img_result_cover);
        }
    }
}
