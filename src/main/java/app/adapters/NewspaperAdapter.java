/*
 * Shows newspaper covers in a RecyclerView, sizes every cover once from the screen metrics at
 * construction and loads each image through ImageLoader. Binding sets the title and toggles the
 * gold badge and shadow. It also wires a cover tap that logs a tracking event and opens
 * IssueActivity for that newspaper's object id. New items are appended with addMagazines, which
 * then refreshes the whole list.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.evrorex.mynewstand.IssueActivity;
import com.evrorex.mynewstand.models.MagData;
import com.evrorex.mynewstand.views.MImageView;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewspaperAdapter extends RecyclerView.Adapter<NewspaperAdapter.NewspaperViewHolder> {
    /**
     * The constructor replaces this list with the caller's own, so the adapter and its caller
     * share one list object.
     */
    private List<MagData> magazines = new ArrayList<>();
    private ImageLoader imageLoader;
    /**
     * Computed once in computeItemLayoutParams and shared by every holder; stays null when the
     * context is null.
     */
    private FrameLayout.LayoutParams itemLayoutParams;
    private DisplayMetrics metrics;
    private Context context;

    public NewspaperAdapter(List<MagData> magazines, Context context) {
        this.magazines = magazines;
        imageLoader = new ImageLoader(context);
        this.context = context;
        computeItemLayoutParams(context);
    }

    @Override
    public NewspaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_newspaper, parent, false);
        return new NewspaperViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NewspaperViewHolder holder, int position) {
        bindMagazine(holder, position);
    }

    @Override
    public int getItemCount() {
        return magazines.size();
    }

    public class NewspaperViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        MImageView coverImage;
        ImageView goldShadow, goldIcon;

        public NewspaperViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.newspaper_magazineImg);
            goldShadow = itemView.findViewById(R.id.newspaper_imageView_Mag_Gold_Shadow);
            goldIcon = itemView.findViewById(R.id.newspaper_imageView_Mag_Gold_Icon);
            nameView = itemView.findViewById(R.id.newspaper_magazineName);
            // When no layout params were computed, holders keep the cover size given by the layout
            // file.
            if (itemLayoutParams != null) coverImage.setLayoutParams(itemLayoutParams);
        }
    }

    public void bindMagazine(NewspaperViewHolder holder, int position) {
        holder.nameView.setText(magazines.get(position).getMagName());
        // The image path is appended to a fixed base address before loading.
        imageLoader.loadImage("https://cdn.publisher.example/" + magazines.get(position).getImgPath(), holder.coverImage);
        // Read when the row is bound, so a tap opens the item that was shown at that time.
        String objectId = magazines.get(position).getObjectID();


        // Only the exact string "1" shows the gold badge; any other value hides both views, which
        // also clears them on a recycled holder.
        if (magazines.get(position).getIsGold().equals("1")) {
            holder.goldShadow.setVisibility(View.VISIBLE);
            holder.goldIcon.setVisibility(View.VISIBLE);
        } else {
            holder.goldShadow.setVisibility(View.GONE);
            holder.goldIcon.setVisibility(View.GONE);
        }
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> trackDataHash = new HashMap<>();
                trackDataHash.put("OS", "Android");
                trackDataHash.put("Type", "Newspaper View Page");
                trackDataHash.put("Action", "NP - Newspaper Click");
                trackDataHash.put("Page", "Newspaper Page");

                // The click is tracked before the issue screen is started.
                CommonUtils.trackAppClick(context, trackDataHash);
                Intent bVlogin = new Intent(context, IssueActivity.class);
                bVlogin.putExtra("magazine_id", objectId);
                context.startActivity(bVlogin);
            }
        });
    }

    public void computeItemLayoutParams(Context context) {
        metrics = new DisplayMetrics();
        if (context != null) {
            CommonUtils.getScreenAspectRatio(context, metrics.heightPixels, metrics.widthPixels);
            // The context must be an Activity, because its window manager supplies the display
            // size; any other context makes this cast throw.
            Activity activity = (Activity) context;
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            String screenType = context.getResources().getString(R.string.screen_type);

            // In portrait the height follows the width at a 4:5 ratio. For example, a 1080 px wide
            // phone gets 1080/3.5 = 308 px wide and (int)77.14*5 = 385 px high, while a tablet of
            // the same width gets 240 by 300.
            if (CommonUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                if (screenType.equals("2")
                        || screenType.equals("3")) {
                    //tablets
                    itemLayoutParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 4.5), (int) (metrics.widthPixels / 4.5 / 4.0) * 5);
                } else {
                    //other devices
                    itemLayoutParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 3.5), (int) (metrics.widthPixels / 3.5 / 4.0) * 5);
                }
            } else {
                // In landscape the height comes from the screen height instead. For example, a
                // 1920 by 1200 tablet gets 1920/6.5 = 295 px wide and 1200/3 = 400 px high, while
                // other devices use width/3.5 and height/4.5.
                if (screenType.equals("2")
                        || screenType.equals("3")) {
                    //tablets
                    itemLayoutParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 6.5), (int) (metrics.heightPixels / 3));
                } else {
                    //other devices
                    itemLayoutParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 3.5), (int) (metrics.heightPixels / 4.5));
                }
            }
        }
    }

    /**
     * Appends to the shared list, so the caller's list grows too, and then rebinds every row
     * rather than only the new ones.
     */
    public void addMagazines(List<MagData> newMagazines) {
        this.magazines.addAll(newMagazines);
        notifyDataSetChanged();
    }
}
