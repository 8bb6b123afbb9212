/*
 * Shows a grid of favorite magazines, each as a cover image with its name, and opens that
 * magazine's issue screen when a cover is tapped. The constructor computes one shared cover size
 * from the display before any holder exists, and each holder applies that size to its cover and
 * badge views when it is built. Binding sets the name, loads the cover by magazine id, and
 * attaches a click handler that sends an analytics event, writes a preference flag and starts
 * IssueActivity with the magazine id.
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
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.IssueActivity;
import com.evrorex.mynewstand.models.Magazines;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter {

    /**
     * Assigned by reference in the constructor, not copied; items must be Magazines, because
     * binding casts them.
     */
    private List magazines = new ArrayList<>();
    private DisplayMetrics metrics;
    private String screenType;
    private Context context;
    /**
     * One params object is shared by the cover and badge views of every holder. It stays null when
     * no branch of updateLayoutMetrics sets it, and holders then keep the sizes from the layout
     * file.
     */
    private FrameLayout.LayoutParams itemLayoutParams;
    private ImageLoader imageLoader;
    private String sourceTag;
    private int padding;
    LayoutInflater inflater;

    public FavoritesAdapter(Context context, List magazines, String sourceTag) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Read before updateLayoutMetrics runs, because that method compares it against "2" and
        // "3" to choose the column count.
        screenType = context.getResources().getString(R.string.screen_type);
        // Must run before any holder is built, since holders read itemLayoutParams only in their
        // constructor.
        updateLayoutMetrics(context);
        imageLoader = new ImageLoader(context);
        this.magazines = magazines;
        this.sourceTag = sourceTag;
    }

    public class FavoritesViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private TextView nameText;
        private ImageView goldBadge;

        public FavoritesViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.img);
            // FIT_XY stretches the cover to the fixed box from itemLayoutParams and does not keep
            // the image's own aspect ratio.
            coverImage.setAdjustViewBounds(true);
            coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
            goldBadge = (ImageView) itemView.findViewById(R.id.mag_Gold);
            goldBadge.setAdjustViewBounds(true);
            goldBadge.setScaleType(ImageView.ScaleType.FIT_CENTER);
            nameText = (TextView) itemView.findViewById(R.id.home_grid_mag_name);
            // The selected state is what lets a TextView with marquee ellipsizing scroll its text;
            // whether it scrolls depends on the layout.
            nameText.setSelected(true);
            // Params are applied once per holder, so a later call to updateLayoutMetrics resizes
            // only holders created after it.
            if (itemLayoutParams != null) {
                coverImage.setLayoutParams(itemLayoutParams);
                goldBadge.setLayoutParams(itemLayoutParams);
            }
        }
    }

    /**
     * The click handler captures position, so if the list changes without a rebind, a tap reads
     * the old index.
     */
    public void bindMagazine(FavoritesViewHolder holder, final int position) {
        holder.nameText.setText(((Magazines)magazines.get(position)).getMn());

        imageLoader.loadImageIndexed("https://images.example/static/mag/" +
                ((Magazines)magazines.get(position)).getMid(), holder.coverImage, 0);

        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, String> data = new HashMap<>();
                data.put("OS", "Android");
                data.put("Type", "Magazine");
                data.put("Section", "My Favorites");
                data.put("Page", "Favorites");
                CommonUtils.trackAppClick(context, data);

                PrefsManager prefsManager = PrefsManager.getInstance(context);
                prefsManager.setFlag("collection_store_instance", false);
                Intent intent = new Intent(context, IssueActivity.class);
                // The empty-string concatenation turns getMid's value into the string extra.
                intent.putExtra("magazine_id", "" + ((Magazines) magazines.get(position)).getMid());
                context.startActivity(intent);

            }
        });
    }

    @Override
    public FavoritesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with parent so the root gets parent-based layout params, but not attached,
        // which RecyclerView requires.
        View layoutView = inflater.inflate(R.layout.purchasescreen, parent, false);
        FavoritesViewHolder viewHolder = new FavoritesViewHolder(layoutView);
        return viewHolder;
    }

    // Sizes the cover images so a fixed number of columns fits the screen type and orientation.
    public void updateLayoutMetrics(Context context) {
        metrics = new DisplayMetrics();

        float aspectRatio = 0.0f;
        if (context != null) {
            aspectRatio = CommonUtils.getScreenAspectRatio(context, metrics.heightPixels, metrics.widthPixels);
        }

        // The context must be an Activity or this cast throws ClassCastException; display metrics
        // come from its window's default display.
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (CommonUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
            if (screenType.equals("2") || screenType.equals("3")) {
                // Four columns, each width/4.5 wide. Example with a 1080 by 1920 display: item 240
                // by 369, spaces 960, padding (1080-960)/8 = 15.
                itemLayoutParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 4.5), (int) (metrics.heightPixels / 5.2));
                double spaces = metrics.widthPixels / 4.5 * 4.0;
                padding = (int) ((metrics.widthPixels - spaces) / 8.0);

            } else {
                // Other screen types use three columns of width/3.5. An aspect ratio above 1.7
                // gives a shorter item, height/4.8 instead of height/4.2. Example width 1050: item
                // 300 wide, spaces 900, padding 25.
                if (aspectRatio > 1.7) {
                    itemLayoutParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 3.5), (int) (metrics.heightPixels / 4.8));
                } else {
                    itemLayoutParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 3.5), (int) (metrics.heightPixels / 4.2));
                }
                double spaces = metrics.widthPixels / 3.5 * 3.0;
                padding = (int) ((metrics.widthPixels - spaces) / 6.0);
            }
        } else {
            // Landscape sizes are set only for screen types "2" and "3", six columns of width/6.5
            // and height/3. Other types leave itemLayoutParams as it was.
            if (screenType.equals("2") || screenType.equals("3")){
                double spaces = metrics.widthPixels / 6.5 * 6.0;
                padding = (int) ((metrics.widthPixels - spaces) / 12.0);
                itemLayoutParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 6.5), (metrics.heightPixels / 3));
            }
        }
    }

    @Override
    public int getItemCount() {
        return magazines.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates FavoritesViewHolder.
        bindMagazine((FavoritesViewHolder) holder,position);
    }
}
