/*
 * Shows magazine covers in a RecyclerView and opens a magazine's issue screen when a cover is
 * tapped. categoryType chooses the backing list: 0, 3, 4, 5 and 11 read MagData from magazines, 1
 * reads search results from searchMagazines, 2 reads Magazines from magazineList, and any other
 * value shows nothing. setupImageSizes computes one cover size from the screen when the adapter is
 * built, and each view holder applies it. bindMagazine fills in the name, image and gold badge,
 * and sets a click listener that carries the item's id. Recycled rows have their image request
 * cleared.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.evrorex.mynewstand.IssueActivity;
import com.evrorex.mynewstand.MagazineCategoryActivity;
import com.evrorex.mynewstand.models.MagData;
import com.evrorex.mynewstand.models.Magazines;
import com.evrorex.mynewstand.models.SearchMagazinesModel;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MagazineListAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty, so the second constructor still leaves a list here. The first constructor
     * replaces it with the caller's own list, so addMagazines also changes that list.
     */
    private List magazines = new ArrayList();
    private ArrayList searchMagazines;
    private List magazineList;
    /**
     * Cover size shared by all rows. It stays null when no context was given, and then the view
     * holders keep the layout's own sizes.
     */
    private FrameLayout.LayoutParams imageLayoutParams;
    private Context context;
    private int categoryType;
    private ImageLoader imageLoader;
    private String categoryName;
    private DisplayMetrics displayMetrics;

    /**
     * Constructor for categoryType 0, 3, 4, 5 and 11. The context must be an Activity because
     * setupImageSizes casts it.
     */
    public MagazineListAdapter(Context context, List magazines, int categoryType, String categoryName) {
        this.context = context;
        this.magazines = magazines;
        this.categoryType = categoryType;
        setupImageSizes(context);
        imageLoader = new ImageLoader(context);
        this.categoryName = categoryName;
    }

    /**
     * Constructor for search results (type 1) and Magazines lists (type 2). With any other type
     * the adapter reads the empty magazines list and shows nothing.
     */
    public MagazineListAdapter(Context context, ArrayList searchMagazines, ArrayList magazineList, int categoryType, String categoryName) {
        this.context = context;
        this.searchMagazines = searchMagazines;
        this.magazineList = magazineList;
        this.categoryType = categoryType;
        setupImageSizes(context);
        imageLoader = new ImageLoader(context);
        this.categoryName = categoryName;
    }

    @Override
    public MagazineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // MagazineCategoryActivity uses its own row layout, and both layouts must contain every id
        // the view holder looks up.
        if(context instanceof MagazineCategoryActivity)
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.magazine_content_itemnew, parent, false);
        else
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.magazine_content_item, parent, false);
        return new MagazineViewHolder(itemView);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseImage((MagazineViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMagazine((MagazineViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Must use the same type groups as bindMagazine and the click listener, or rows would be
        // counted from one list and bound from another.
        if (categoryType == 0 || categoryType == 3 || categoryType == 4 || categoryType==11 || categoryType==5) {
            return magazines.size();
        } else if (categoryType == 1) {
            return searchMagazines.size();
        } else if (categoryType == 2) {
            return magazineList.size();
        } else {
            return 0;
        }
    }


    public class MagazineViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        CardView cardView;
        ImageView coverImage;
        ImageView goldShadow;
        ImageView goldIcon;

        MagazineViewHolder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.cv);
            nameView = (TextView) v.findViewById(R.id.magazineName);
            coverImage = (ImageView) v.findViewById(R.id.magazineImg);
            goldShadow = (ImageView) v.findViewById(R.id.imageView_Mag_Gold_Shadow);
            goldIcon = (ImageView) v.findViewById(R.id.imageView_Mag_Gold_Icon);

            // In MagazineCategoryActivity the cover fills the row width and takes only the
            // computed height; elsewhere it takes both computed dimensions. The name is set to the
            // computed cover width.
            if (imageLayoutParams != null) {
                if(context instanceof MagazineCategoryActivity){
                    coverImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageLayoutParams.height));
                }
                else {
                    coverImage.setLayoutParams(imageLayoutParams);
                }
                nameView.setLayoutParams(new LinearLayout.LayoutParams(imageLayoutParams.width, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

        }
    }

    /**
     * Appends the items and redraws the whole list. Only rows of the magazines-backed types show
     * the additions.
     */
    public void addMagazines(List magData) {
        magazines.addAll(magData);
        notifyDataSetChanged();
    }

    /**
     * Clearing the Glide request stops an earlier load from landing in a reused row. Any exception
     * from Glide is printed and ignored, and the superclass hook still runs afterwards.
     */
    public void releaseImage(MagazineViewHolder holder) {
        if (holder != null && holder.coverImage != null) {
            try {
                Glide.with(context).clear(holder.coverImage);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        super.onViewRecycled(holder);
    }

    public void bindMagazine(MagazineViewHolder holder, int position) {
        String imageUrl;
        // Gold views are set both ways because rows are reused; leaving one unset would show a
        // previous item's badge.
        if (categoryType == 0 || categoryType == 3 || categoryType == 4 || categoryType == 11 || categoryType==5) {
            if (((MagData) magazines.get(position)).getIsGold().equals("1")) {
                holder.goldShadow.setVisibility(View.VISIBLE);
                holder.goldIcon.setVisibility(View.VISIBLE);
            } else {
                holder.goldShadow.setVisibility(View.GONE);
                holder.goldIcon.setVisibility(View.GONE);
            }
            holder.nameView.setText(((MagData) magazines.get(position)).getMagName());

            // MagData and Magazines hold relative image paths, which are joined to a fixed host
            // here. Search results already hold a full thumbnail address.
            imageUrl = "https://cdn.publisher.example/" + ((MagData) magazines.get(position)).getImgPath();
            imageLoader.loadImage(imageUrl, holder.coverImage);
            holder.cardView.setOnClickListener(new MagazineClickListener(((MagData) magazines.get(position)).getObjectID()));

        } else if (categoryType == 1) {
            // Search rows leave the gold views untouched.
            holder.nameView.setText(((SearchMagazinesModel.Magazines) searchMagazines.get(position)).getMagname());
            imageUrl = (((SearchMagazinesModel.Magazines) searchMagazines.get(position)).getThumb());
            imageLoader.loadImage(imageUrl, holder.coverImage);
            holder.cardView.setOnClickListener(new MagazineClickListener(((SearchMagazinesModel.Magazines) searchMagazines.get(position)).getMagid()));
        } else if (categoryType == 2) {
            if (((Magazines) magazineList.get(position)).getMg().equals("1")) {
                holder.goldShadow.setVisibility(View.VISIBLE);
                holder.goldIcon.setVisibility(View.VISIBLE);
            } else {
                holder.goldShadow.setVisibility(View.GONE);
                holder.goldIcon.setVisibility(View.GONE);
            }
            holder.nameView.setText(((Magazines) magazineList.get(position)).getMn());
            imageUrl = "https://cdn.publisher.example/" + ((Magazines) magazineList.get(position)).getAn_lmi();
            imageLoader.loadImage(imageUrl, holder.coverImage);
            holder.cardView.setOnClickListener(new MagazineClickListener(((Magazines) magazineList.get(position)).getMid()));
        }
    }

    /**
     * Uses the real screen size in pixels, so the context must be an Activity. Portrait covers
     * have a 4:5 shape: on a 1080-pixel-wide screen with screen_type "2" or "3", the width is
     * 1080/4.5 = 240 and the height is (int)(240/4.0)*5 = 300, while other screen types give 308
     * by 385. Landscape sizes come from width and height separately; for example, 1920 by 1080
     * with type "2" gives 295 by 360.
     */
    public void setupImageSizes(Context context) {
        displayMetrics = new DisplayMetrics();
        if(context!=null) {
            CommonUtils.getScreenAspectRatio(context, displayMetrics.heightPixels, displayMetrics.widthPixels);
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            String screen_type = context.getResources().getString(R.string.screen_type);

            if (CommonUtils.getOrientation(context) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                if (screen_type.equals("2") || screen_type.equals("3")) {
                    imageLayoutParams = new FrameLayout.LayoutParams((int) ((displayMetrics.widthPixels) / 4.5), (int) (((displayMetrics.widthPixels) / 4.5) / 4.0) * 5);
                } else
                    imageLayoutParams = new FrameLayout.LayoutParams((int) ((displayMetrics.widthPixels) / 3.5), (int) (((displayMetrics.widthPixels) / 3.5) / 4.0) * 5);
            } else {
                if (screen_type.equals("2") || screen_type.equals("3"))
                    imageLayoutParams = new FrameLayout.LayoutParams((int) ((displayMetrics.widthPixels) / 6.5), (displayMetrics.heightPixels) / 3);
                else
                    imageLayoutParams = new FrameLayout.LayoutParams((int) ((displayMetrics.widthPixels) / 3.5), (int) ((displayMetrics.heightPixels) / 4.5));
            }
        }
    }

    /**
     * Every click opens IssueActivity with the id captured at bind time.
     */
    public class MagazineClickListener implements View.OnClickListener {
        private String magazineId;

        public MagazineClickListener(String magazineId) {
            this.magazineId = magazineId;
        }

        @Override
        public void onClick(View v) {
            // Analytics are sent only for the magazines-backed types and only when a category name
            // was given. The Action value embeds that name.
            if(categoryType==0|| categoryType==3 || categoryType==4 || categoryType==11 || categoryType==5) {
                if(categoryName!=null) {
                    HashMap<String, String> eventValue = new HashMap<String, String>();
                    eventValue.put("OS", "Android");
                    eventValue.put("Action", "CP - " + categoryName + " - Magazine Click");
                    eventValue.put("Page", "Category Page");
                    eventValue.put("Type", "Magazine Page");
                    CommonUtils.trackAppClick(context, eventValue);
                }
            }
            // The adapter's context starts IssueActivity and passes the id under the magazine_id
            // extra key.
            Intent intent = new Intent(context, IssueActivity.class);
            intent.putExtra("magazine_id", magazineId);
            context.startActivity(intent);
        }
    }
}
