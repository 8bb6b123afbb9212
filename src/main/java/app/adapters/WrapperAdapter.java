/*
 * Sits between a RecyclerView and an inner adapter: creating and binding views, counts, view types
 * and ids are passed to the inner adapter, and each change event from the inner adapter is sent on
 * as this adapter's own so the list refreshes. After each bind, a row fades in if its position is
 * higher than any bound before. Recycling cancels that fade.
 */
package app.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps a list's adapter: passes everything on to it and fades each row in the first time it is
 * shown (over the duration set, 300 ms unless told otherwise).
 */
public class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * Fade length in milliseconds, read at each bind, so setDuration only affects fades started
     * afterwards.
     */
    private long duration = 300;
    /**
     * Highest position faded so far; -1 lets position 0 fade on the first bind. It is never
     * lowered, even when items are removed or the data is reset.
     */
    private int lastAnimated = -1;

    @SuppressWarnings("unchecked")
    public WrapperAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        this.adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
        // RecyclerView refuses setHasStableIds once the adapter has observers, so the inner
        // adapter's setting is copied here, before the wrapper is attached to a list.
        setHasStableIds(adapter.hasStableIds());
        this.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start, count);
            }

            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                notifyItemRangeChanged(start, count, payload);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start, count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyDataSetChanged();
            }
        });
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
        // With positions 0 to 5 bound while scrolling down, each one fades in. Scrolling back to 3
        // shows it at full alpha at once, and scrolling on to 6 fades it because 6 > 5.
        if (position > lastAnimated) {
            lastAnimated = position;
            holder.itemView.setAlpha(0f);
            holder.itemView.animate().alpha(1f).setDuration(duration).start();
        } else {
            holder.itemView.setAlpha(1f);
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // A recycled view may be mid-fade; cancelling the fade and resetting alpha stops a partly
        // transparent view from being reused for another row.
        holder.itemView.animate().cancel();
        holder.itemView.setAlpha(1f);
        adapter.onViewRecycled(holder);
    }
}
