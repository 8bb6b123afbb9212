/*
 * Feeds a RecyclerView a fixed list of four rows. Each row is inflated from the navigationadapter
 * layout and filled by bindItem with the same place and address text; the position is passed along
 * but not used.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.yctbooks.R;

public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.NavigationViewHolder> {
    @Override
    public NavigationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigationadapter, parent, false);
       NavigationViewHolder vh = new NavigationViewHolder(view);
        return vh;
    }

    @Override
    public int getItemCount() {
        // The count is a constant and does not depend on any data.
        return 4;
    }

    @Override
    public void onBindViewHolder(NavigationViewHolder holder, int position) {
        bindItem(holder,position);
    }

    /**
     * Holds the two TextViews, looked up once per inflated row, so binding doesn't search the view
     * tree again.
     */
    public class NavigationViewHolder extends RecyclerView.ViewHolder {
        TextView placeView, addressView;

        public NavigationViewHolder(View view) {
            super(view);
            placeView = (TextView) view.findViewById(R.id.place);
            addressView = (TextView) view.findViewById(R.id.address);

        }


    }
    public void bindItem(NavigationViewHolder holder, int position) {
        holder.placeView.setText("Chennai International airport");
        holder.addressView.setText("menambakkam");
    }
}
