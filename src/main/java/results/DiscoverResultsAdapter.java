package results;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.yctbooks.R;

import java.util.List;
import java.util.Map;

/**
 * The Discover tab: one row per page of results (a titled group of magazines, as the search
 * service sends it, parsed by Gson into maps). Each magazine in a row is a line that opens the
 * reader at the page the group names.
 */
public class DiscoverResultsAdapter extends RecyclerView.Adapter<DiscoverResultsAdapter.PageViewHolder> {

    /** Told which magazine of a discover page was tapped. */
    public interface DiscoverListener {
        void onDiscoverItemClick(String magazineId, String magazineName, String editionId, String page);
    }

    private final String storeName;
    private final List items;
    private final DiscoverListener listener;
    private String searchQuery = "";

    public DiscoverResultsAdapter(String storeName, List items, DiscoverListener listener) {
        this.storeName = storeName;
        this.items = items;
        this.listener = listener;
    }

    /** The query the rows were found for; shown under each row's title. */
    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
        notifyDataSetChanged();
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_discover, parent, false);
        return new PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        Map page = (Map) items.get(position);
        holder.title.setText(text(page.get("title")));
        holder.query.setText(searchQuery.isEmpty() ? storeName : searchQuery);
        holder.magazines.removeAllViews();
        Object hits = page.get("hits");
        if (hits instanceof List) {
            for (Object hit : (List) hits) {
                final Map magazine = (Map) hit;
                TextView line = (TextView) LayoutInflater.from(holder.itemView.getContext())
                        .inflate(R.layout.search_result_discover_line, holder.magazines, false);
                line.setText(text(magazine.get("magName")));
                line.setOnClickListener(v -> listener.onDiscoverItemClick(text(magazine.get("objectID")),
                        text(magazine.get("magName")), text(magazine.get("issueId")),
                        magazine.get("page") == null ? "1" : text(magazine.get("page"))));
                holder.magazines.addView(line);
            }
        }
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class PageViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView query;
        final LinearLayout magazines;

        PageViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.txt_result_title);
            query = view.findViewById(R.id.txt_result_query);
            magazines = view.findViewById(R.id.layout_result_magazines);
        }
    }
}
