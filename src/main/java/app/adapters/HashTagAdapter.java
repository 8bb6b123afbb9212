/*
 * Lists search results that are either user nicknames or hashtags, marks each row with "@" or "#",
 * and sends a tap to the matching screen. Binding reads the item's type twice: once to choose the
 * symbol, and again in the click handler to choose between the profile activity and the
 * hashtag-details activity. Each branch first sends its own analytics event. The context must be
 * an Activity, because each tap casts it to override the transition animation.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.utils.CommonUtils;
import com.evrorex.mynewstand.models.HashTagModel;
import com.evrorex.mynewstand.trendingclips.ClipProfileActivity;
import com.evrorex.mynewstand.trendingclips.HashTagDetailsActivity;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HashTagAdapter extends RecyclerView.Adapter {

    /**
     * Assigned by reference in the constructor; items must be HashTagModel, because binding casts
     * them.
     */
    private List hashTags = new ArrayList<>();
    Context context;

    public HashTagAdapter(List hashTags, Context context) {
        this.hashTags = hashTags;
        this.context = context;
    }

    public void bindHashTag(HashTagViewHolder holder, int position) {
        final HashTagModel hashTag = (HashTagModel) hashTags.get(position);
        // Only the exact type "user" gets "@". Every other value, including unknown types, is
        // shown as a hashtag, and a null type throws here.
        if (hashTag.getType().equals("user")){
            holder.symbolText.setText("@");
        } else {
            holder.symbolText.setText("#");
        }
        // Newlines become spaces so a multi-line name shows on one line; the stored name is
        // unchanged and is what the click sends.
        holder.contentText.setText(hashTag.getName().replaceAll("\n"," "));
        // The count area is hidden on every row, so countText is never filled by this adapter.
        holder.tagCountLayout.setVisibility(View.GONE);

        holder.wholeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hashTag.getType().equals("user")) {


                    HashMap<String, String> data = new HashMap<>();
                    data.put("OS", "Android");
                    data.put("Action", "Seach Page - Hashtag - Clips Profile Click");
                    data.put("Page", "Search Page");
                    data.put("Type", "Clips Profile Page");
                    CommonUtils.trackAppClick(context, data);

                    Intent intent = new Intent(context, ClipProfileActivity.class);
                    // The name goes out unmodified, newlines included, unlike the displayed text.
                    intent.putExtra("nick_name",hashTag.getName());
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(R.anim.enter,R.anim.exit);

                } else {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("OS", "Android");
                    data.put("Action", "Seach Page - Hashtag - Clips Hastag Click");
                    data.put("Page", "Search Page");
                    data.put("Type", "Clips Hashtag Page");
                    CommonUtils.trackAppClick(context, data);

                    Intent intent = new Intent(context, HashTagDetailsActivity.class);
                    intent.putExtra("hashtag",hashTag.getName());
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(R.anim.enter,R.anim.exit);
                }
            }
        });
    }

    @Override
    public HashTagAdapter.HashTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated from the parent's context and not attached, as RecyclerView requires for new
        // rows.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_page_hashtag_adapter, parent, false);
        HashTagViewHolder hashTagViewHolder = new HashTagViewHolder(layoutView);
        return hashTagViewHolder;
    }

    @Override
    public int getItemCount() {
        return hashTags.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates HashTagViewHolder.
        bindHashTag((HashTagAdapter.HashTagViewHolder) holder, position);
    }

    public class HashTagViewHolder extends RecyclerView.ViewHolder {
        private TextView symbolText;
        private TextView contentText;
        private TextView countText;
        private RelativeLayout wholeLayout;
        private View divider;
        private LinearLayout tagCountLayout;

        /**
         * Views are looked up once per holder, so rebinding a recycled row does not repeat
         * findViewById.
         */
        public HashTagViewHolder(View itemView) {
            super(itemView);
            symbolText = (TextView) itemView.findViewById(R.id.hash_txt);
            contentText = (TextView) itemView.findViewById(R.id.content_txt);
            countText = (TextView) itemView.findViewById(R.id.txt_count);
            wholeLayout = (RelativeLayout) itemView.findViewById(R.id.whole_layout);
            divider = itemView.findViewById(R.id.divider);
            tagCountLayout = (LinearLayout) itemView.findViewById(R.id.tag_count_layout);
        }
    }
}
