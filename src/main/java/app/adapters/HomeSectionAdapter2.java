/*
 * Builds the rows of one home-page section in a RecyclerView, turning the section's items
 * (magazines, articles, reader clips, categories, banners, bookmarks or an add-interest tile) into
 * views with click handlers. The constructor sizes covers and bookmark pages from the screen,
 * opens the local database to read the user record, and reads display preferences.
 * onCreateViewHolder picks a layout from the section's single view type, and onBindViewHolder
 * fills it by testing the item's class. Most clicks log an analytics map through CommonUtils and
 * start another activity, usually for a result, so the context must be an Activity and, on several
 * paths, a HomeActivity.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.CrashReporter;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.PrefsManager;
import com.google.gson.Gson;
import com.evrorex.mynewstand.HomeActivity;
import com.evrorex.mynewstand.IssueActivity;
import com.evrorex.mynewstand.LibraryMagazineActivity;
import com.evrorex.mynewstand.MagazineCategoryActivity;
import com.evrorex.mynewstand.MagazineCategoryDetailActivity;
import com.evrorex.mynewstand.MainActivity1;
import com.evrorex.mynewstand.goldpayment.GoldPaymentActivity;
import com.evrorex.mynewstand.loginnew.LoginNewActivity;
import com.evrorex.mynewstand.models.BannersNew;
import com.evrorex.mynewstand.models.Bookmarks;
import com.evrorex.mynewstand.models.Category;
import com.evrorex.mynewstand.models.GetDetailedArticles;
import com.evrorex.mynewstand.models.HomeSection;
import com.evrorex.mynewstand.models.MagData;
import com.evrorex.mynewstand.models.ReaderClips;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.pdf.PDFActivity;
import com.evrorex.mynewstand.pdf.WebPageActivity;
import com.evrorex.mynewstand.search.model.PopularKeywords;
import com.evrorex.mynewstand.trendingclips.ClipProfileActivity;
import com.evrorex.mynewstand.trendingclips.TrendingClipsReaderActivity;
import com.evrorex.mynewstand.views.MyInterestPopUp;
import com.evrorex.yctbooks.R;

import storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Adapter over a single HomeSection. The adapter uses the raw RecyclerView.Adapter type, so
 * onBindViewHolder casts each holder to its concrete class, and that cast only works when the
 * section's view type matches the class of its items.
 */
public class HomeSectionAdapter2 extends RecyclerView.Adapter {

    /**
     * User record read from the local database in the constructor. Each Continue Reading click
     * reads it again, so a login made after the adapter was built is seen there.
     */
    private UserDetails userDetails;
    private RelativeLayout.LayoutParams smallCardParams;
    /**
     * Screen-derived sizes. initLayoutParams sets the cover and gold icon sizes. initClipParams
     * sets the clip image size, and clipParams stays null until the first clip holder is created.
     */
    private FrameLayout.LayoutParams coverParams, goldIconParams, clipParams;
    /**
     * Opened in the constructor and left open for the adapter's lifetime. The Continue Reading
     * click creates a new helper only if this field is null.
     */
    private DatabaseHelper accountManager;
    /**
     * Source of the section title, which selects the cover loading mode and the analytics action
     * names.
     */
    HomeSection section;
    /**
     * Item list taken from the section in the constructor. The class of each element decides which
     * bind branch runs, and the article and clip clicks hand the whole list on to the next screen.
     */
    ArrayList sectionItems;
    private Context context;
    /**
     * View type supplied by the caller. getItemViewType returns it for every position, so each
     * adapter renders only one kind of row.
     */
    private int viewType;
    ImageLoader imageLoader;
    private LinearLayout.LayoutParams bookmarkParams;
    /**
     * Value of the "filteredMagazines" preference. When it is "2", non-gold magazine rows are
     * hidden.
     */
    private String filteredIds;
    private List colorList = new ArrayList();
    /**
     * Millisecond timestamp kept as text and passed as the signature when My Favorites covers are
     * loaded. The constructor renews it at most about once a day.
     */
    private String favoriteLut;


    /**
     * Requires an Activity context, because initLayoutParams casts it to read the display metrics.
     * Layout sizes are computed first, so they exist before any holder is created.
     */
    public HomeSectionAdapter2(HomeSection section, Context context, int viewType) {
        this.context = context;
        initLayoutParams(context);
        this.section = section;
        this.sectionItems = section.getSectionDataArrayList();
        this.viewType = viewType;
        imageLoader = new ImageLoader(context);
        // The helper is opened before the user record is read from it.
        accountManager = new DatabaseHelper(context);
        accountManager.open();
        userDetails = accountManager.getUserDetails();
        if (PrefsManager.getInstance(context).getStringOrEmpty("filteredMagazines") != null) {
            filteredIds = PrefsManager.getInstance(context).getStringOrEmpty("filteredMagazines");
        }
        // Six colour resource ids are added to colorList in a fixed order.
        colorList.add(R.color.magazineAscentColor);
        colorList.add(R.color.magazineColor);
        colorList.add(R.color.articleColor);
        colorList.add(R.color.collectionAscentColor);
        colorList.add(R.color.collectionColor);
        colorList.add(R.color.newsColor);
        // Reads the last favourites refresh time, defaulting to now. If the stored time is more
        // than 86,400,000 ms (one day) old, now is saved and used instead. For example, a value
        // from 25 hours ago is replaced, while one from 23 hours ago is kept.
        favoriteLut = PrefsManager.getInstance(context).getStringWithDefault("favorite_lut", String.valueOf(System.currentTimeMillis()));
        if (Long.valueOf(System.currentTimeMillis()) - Long.valueOf(favoriteLut) > 1000*60*60*24) {
            PrefsManager.getInstance(context).putLong("favorite_lut", System.currentTimeMillis());
            favoriteLut = String.valueOf(System.currentTimeMillis());
        }
    }


    /**
     * The item at the position is fetched but plays no part in the result. Every position reports
     * the constructor's viewType, and a position outside the list throws from the list lookup.
     */
    @Override
    public int getItemViewType(int position) {
        Object object = sectionItems.get(position);
        return viewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 1, 9 and 12 share the magazine cover layout. Every other number has its own
        // layout, or falls to the last branch.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1 || viewType == 9 || viewType == 12) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.homefragment_sectionadapter, parent, false);
            holder = new SectionItemViewHolder(view);

        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.articles_for_you_new, parent, false);
            holder = new ArticleViewHolder(view);
        } else if (viewType == 10) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popular_categories_new, parent, false);
            holder = new CategoryViewHolder(view);
        } else if (viewType == 5) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_more_interest_new, parent, false);
            holder = new AddInterestViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banners_layout, parent, false);
            holder = new BannerViewHolder(view);
        } else if (viewType == 15) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trending_clips, parent, false);
            // The clip size must be computed before the holder is built, because
            // TrendingClipViewHolder applies clipParams in its constructor. Skipping this call
            // would leave clip images at their layout size.
            initClipParams(context, view);
            holder = new TrendingClipViewHolder(view);
        } else if (viewType == 13) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_bookmark, parent, false);
            holder = new BookmarkViewHolder(view);
        } else {
            // Any unlisted type gets a bare View wrapped in a SectionItemViewHolder. That view has
            // no children, so all of its findViewById lookups return null.
            holder = new SectionItemViewHolder(new View(parent.getContext()));
        }

        return holder;
    }


    /**
     * Binding first handles type 5 by holder type. It then tests the item class in this order:
     * MagData, article, ReaderClips, Category, PopularKeywords and BannersNew. Only after those
     * does it reach type 13 for bookmarks. Each branch casts the holder, so for example a MagData
     * item needs a section of type 1, 9 or 12.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder.getItemViewType() == 5) {
            {

                // Add-interest items are HomeSection objects, and their title becomes the tile
                // label.
                Object object = sectionItems.get(position);
                HomeSection interestItem = HomeSection.class.cast(object);
                AddInterestViewHolder addInterestHolder = (AddInterestViewHolder) holder;
                addInterestHolder.interestLabel.setText(interestItem.getTitle());
                addInterestHolder.interestLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("OS", "Android");
                        map.put("Type", "My Interests Page");
                        map.put("Action", "HP - Add More Interest");
                        map.put("Page", "Home Page");
                        CommonUtils.trackAppClick(getContext(), map);
                        // The interest picker opens only when the device is connected, and its
                        // result returns to the activity under request code 190. Without a
                        // connection a toast is shown instead.
                        if (CommonUtils.isMobileOrWifiConnected(context)) {
                            Intent i = new Intent(context, MyInterestPopUp.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ((Activity) context).startActivityForResult(i, 190);
                        } else
                            Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        } else if (sectionItems.get(position) instanceof MagData) {
            Object object = sectionItems.get(position);
            SectionItemViewHolder itemHolder = (SectionItemViewHolder) holder;
            MagData magData = MagData.class.cast(object);
            // The cover source depends on the exact section title. Recently Visited loads without
            // the cache, My Favorites uses the daily favoriteLut signature, and every other
            // section uses the plain cached load. In each case the image path is appended to a
            // base URL.
            if (section.getTitle().equals("Recently Visited"))
                imageLoader.loadImageNoCache("https://rse.zinestand.example/static/mag/" + magData.getImgPath(), itemHolder.coverImage);
            else if (section.getTitle().equals("My Favorites"))
                imageLoader.loadImageWithSignature("https://cdn.zinestand.example/" + magData.getImgPath(), itemHolder.coverImage, favoriteLut);
            else
                imageLoader.loadImage("https://cdn.zinestand.example/" + magData.getImgPath(), itemHolder.coverImage);
            String objectid = magData.getObjectID();
            String magname = magData.getMagName();
            String issueid = magData.getIssueId();
            // initLayoutParams sets coverParams and goldIconParams in every orientation branch.
            // Each bound cover and gold frame therefore takes the size computed once in the
            // constructor.
            if (coverParams != null) {
                itemHolder.coverImage.setLayoutParams(coverParams);
                itemHolder.getGoldIconFrame().setLayoutParams(goldIconParams);
            }
            // For non-gold items the gold frame is hidden, and when the "filteredMagazines"
            // preference is "2" the whole item is hidden as well. Gold items show the gold frame
            // and the item.
            if (!magData.getIsGold().equals("1")) {
                itemHolder.getGoldIconFrame().setVisibility(View.GONE);
                if (filteredIds.equals("2"))
                    itemHolder.itemView.setVisibility(View.GONE);
                else
                    itemHolder.itemView.setVisibility(View.VISIBLE);

            } else {
                itemHolder.getGoldIconFrame().setVisibility(View.VISIBLE);
                itemHolder.itemView.setVisibility(View.VISIBLE);
            }
            // This final reference lets the click listener reach the cover, shadow and gold views
            // for the shared-element transition.
            final SectionItemViewHolder finalHolder = itemHolder;
            itemHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continue Reading opens the reader directly. Every other section first logs a
                    // section-specific action and then opens IssueActivity.
                    if (section.getTitle().equalsIgnoreCase("Continue Reading")) {
                        if (accountManager == null)
                            accountManager = new DatabaseHelper(getContext());
                        userDetails = accountManager.getUserDetails();
                        // Current time in seconds, because the stored smartzone validity is
                        // compared against it.
                        long currentTime = (System.currentTimeMillis() / 1000);
                        long smartzoneValidUntil;
                        String smartzoneValidity = PrefsManager.getInstance(getContext()).getStringOrEmpty("smartzone_name");
                        smartzoneValidUntil = PrefsManager.getInstance(getContext()).getLong("smartzone_valdity");

                        // Login opens under request code 111 instead of the reader when three
                        // things hold: the smartzone name test passes, the stored validity is
                        // still ahead of now, and the user ID is null, empty or "0".
                        if (smartzoneValidity != "" && smartzoneValidUntil > currentTime && (userDetails.getUserID() == null || userDetails.getUserID().equals("") || userDetails.getUserID().equals("0"))) {
                            Intent intent = new Intent(getContext(), LoginNewActivity.class);
                            ((HomeActivity) getContext()).startActivityForResult(intent, 111);
                        } else {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("OS", "Android");
                            map.put("Type", "Magazine Reader Page");
                            map.put("Action", "HP - Continue Reading - Magazine Click");
                            map.put("Page", "Home Page");
                            CommonUtils.trackAppClick(getContext(), map);
                            // The reader receives the magazine name, magazine id and edition id.
                            // Because the edition id is concatenated onto an empty string, a null
                            // id arrives as the text "null".
                            Intent intent = new Intent(getContext(), PDFActivity.class);
                            intent.putExtra("magazineName", magname);
                            intent.putExtra("magazineId", objectid);
                            intent.putExtra("editionId", "" + issueid);
                            intent.putExtra("comingFrom", "onmydevice");
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ((HomeActivity) getContext()).startActivityForResult(intent, 145);
                        }
                    } else {
                        // These title checks ignore case, while the cover choice during binding
                        // uses exact equals. A title of "recently visited" is therefore logged as
                        // Recently Visited but loaded through the cached path.
                        if (section.getTitle().equalsIgnoreCase("Recently Visited")) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("OS", "Android");
                            map.put("Type", "Magazine Page");
                            map.put("Action", "HP - Recently Visited - Magazine Click");
                            map.put("Page", "Home Page");
                            CommonUtils.trackAppClick(getContext(), map);
                        } else if (section.getTitle().equalsIgnoreCase("My Favorites")) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("OS", "Android");
                            map.put("Type", "Magazine Page");
                            map.put("Action", "HP - My Favorites");
                            map.put("Page", "Home Page");
                            CommonUtils.trackAppClick(getContext(), map);
                        } else if (getItemViewType(position) == 1) {
                            if (section.getTitle().equalsIgnoreCase("POPULAR ON EVROREX")) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("OS", "Android");
                                map.put("Type", "Magazine Page");
                                map.put("Action", "HP - Popular Magazines - Magazine Click");
                                map.put("Page", "Home Page");
                                CommonUtils.trackAppClick(getContext(), map);
                            } else if (section.getTitle().equalsIgnoreCase("NEW ARRIVALS")) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("OS", "Android");
                                map.put("Type", "Magazine Page");
                                map.put("Action", "HP - New Arrivals - Magazine Click");
                                map.put("Page", "Home Page");
                                CommonUtils.trackAppClick(getContext(), map);
                            } else {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("OS", "Android");
                                map.put("Type", "Magazine Page");
                                map.put("Action", "HP - Category - Magazine Click -" + section.getTitle() + " ");
                                map.put("Page", "Home Page");
                                CommonUtils.trackAppClick(getContext(), map);
                            }
                        } else if (getItemViewType(position) == 9) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("OS", "Android");
                            map.put("Type", "Magazine Page");
                            map.put("Action", "HP - Similar Magazines - Magazine Click");
                            map.put("Page", "Home Page");
                            CommonUtils.trackAppClick(getContext(), map);
                        }
                        Intent intent = new Intent(getContext(), IssueActivity.class);
                        intent.putExtra("magazine_id", objectid);
                        // Inside HomeActivity, the cover, shadow and gold views become shared
                        // elements named "sectionimage", "interest_shadow" and "mag_gold", and the
                        // result returns under code 104. Any other host starts IssueActivity
                        // plainly, without a result.
                        if (getContext() instanceof HomeActivity) {
                            Pair<View, String> image = Pair.create(finalHolder.coverImage, "sectionimage");
                            Pair<View, String> shadow = Pair.create(finalHolder.interestShadow, "interest_shadow");
                            Pair<View, String> goldIcon = Pair.create(finalHolder.goldImage, "mag_gold");
                            ActivityOptionsCompat options;

                            options = ActivityOptionsCompat.makeSceneTransitionAnimation((HomeActivity) getContext(), image, shadow, goldIcon);
                            ((HomeActivity) getContext()).startActivityForResult(intent, 104, options.toBundle());
                        } else {
                            getContext().startActivity(intent);

                        }
                    }

                }
            });
        } else if (sectionItems.get(position) instanceof GetDetailedArticles.Articles) {
            // Article rows show the title, the magazine name as the content line, the read time
            // formatted by CommonUtils, and the thumbnail.
            GetDetailedArticles.Articles article = GetDetailedArticles.Articles.class.cast(sectionItems.get(position));
            ArticleViewHolder itemHolder = (ArticleViewHolder) holder;
            itemHolder.title.setText(article.getTitle());
            itemHolder.content.setText(article.getMagname());
            itemHolder.duration.setText(CommonUtils.readTimeMinutes(article.getTime_read()));
            imageLoader.loadImage(article.getThumb(), itemHolder.image);
            itemHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When "isNewUser" is "1", the auto-login dialog is shown and no article
                    // opens.
                    if (PrefsManager.getInstance(getContext()).getStringOrEmpty("isNewUser").equals("1")) {
                        CommonUtils.showAutoLoginDialog(getContext());
                    } else if (article.getArtid() != null && !article.getArtid().equals("") && article.getArtid() != null && sectionItems.size() > 0) {
                        if (section.getTitle().equalsIgnoreCase("Recommended Reads")) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("OS", "Android");
                            map.put("Action", "HP - Topics You Follow");
                            map.put("Page", "Home Page");
                            CommonUtils.trackAppClick(getContext(), map);
                        } else {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("OS", "Android");
                            map.put("Type", "Article Reader Page");
                            map.put("Action", "HP - Articles For You - Article Click");
                            map.put("Page", "Home Page");
                            CommonUtils.trackAppClick(getContext(), map);
                        }
                        // The whole section list and the tapped index are passed on, so the reader
                        // can page to neighbouring articles. This requires the list and its
                        // elements to be serializable as an intent extra.
                        Intent intent = new Intent(getContext(), MainActivity1.class);
                        intent.putExtra("articlemodel", sectionItems);
                        intent.putExtra("position", position);
                        intent.putExtra("from", "articles");
                        ((HomeActivity) getContext()).startActivityForResult(intent, 145);
                        ((HomeActivity) getContext()).overridePendingTransition(R.anim.enter, R.anim.exit);
                    } else {
                        if (getContext() instanceof HomeActivity) {
                            ((HomeActivity) getContext()).onSyncStarted();
                        }
                    }


                }
            });
        } else if (sectionItems.get(position) instanceof ReaderClips) {
            ReaderClips clip = ReaderClips.class.cast(sectionItems.get(position));
            TrendingClipViewHolder trendingClipHolder = (TrendingClipViewHolder) holder;
            // The nickname is shown with an "@" prefix.
            trendingClipHolder.nickName.setText("@" + clip.getNickname());
            // A present colour code is parsed by Color.parseColor, which throws on text it cannot
            // read. A null or empty code falls back to the grey resource. Either colour fills the
            // placeholder while the clip image loads.
            int color = clip.getColor_code() != null && !clip.getColor_code().equals("") ? Color.parseColor(clip.getColor_code()) : ContextCompat.getColor(context, R.color.grey);

            // Integer.MIN_VALUE is Glide's original-size marker, so the clip is decoded at its
            // source size. It is also cached on disk in all forms.
            RequestOptions placeholder = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(new ColorDrawable(color))
                    .override(Integer.MIN_VALUE, Integer.MIN_VALUE);
            Glide.with(context).load(clip.getImage()).apply(placeholder).into(trendingClipHolder.clipImage);
            // The profile thumbnail is circle-cropped, with a half-size version loaded first.
            // While loading it shows the default profile drawable.
            BaseRequestOptions profileViewPlaceHolder = new RequestOptions().placeholder(R.drawable.profile_android);
            profileViewPlaceHolder.circleCrop();
            Glide.with(context).load(clip.getProfile_thumb()).thumbnail(0.5f).apply(profileViewPlaceHolder).into(trendingClipHolder.userImage);
            // The posted time is in seconds since the epoch. When it is missing, the text view
            // is cleared. A non-numeric value makes Long.parseLong
            // throw.
            if (clip.getAd() != null && !clip.getAd().equalsIgnoreCase("")) {
                trendingClipHolder.postedTime.setText(formatTimeAgo(Long.parseLong(clip.getAd())));
            } else {
                trendingClipHolder.postedTime.setText("");
            }

            trendingClipHolder.clipCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Type", "Clips Page");
                    map.put("Action", "HP - Zinestand Connect Clips Click");
                    map.put("Page", "Home Page");
                    CommonUtils.trackAppClick(getContext(), map);
                    // Every section item is cast into a typed list, so a section that mixes in
                    // anything other than ReaderClips throws ClassCastException here.
                    ArrayList<ReaderClips> trendingClipsList = new ArrayList<>();
                    for (Object item : sectionItems) {
                        ReaderClips clipData = ReaderClips.class.cast(item);
                        trendingClipsList.add(clipData);
                    }

                    Intent intent = new Intent(getContext(), TrendingClipsReaderActivity.class);
                    intent.putExtra("item_position", position);
                    intent.putExtra("isPagination", true);
                    intent.putExtra("from", "home");
                    // The paging values come from the clip at holder.getAdapterPosition(), the
                    // holder's current position. item_position, by contrast, uses the position
                    // captured when the row was bound.
                    intent.putExtra("page", trendingClipsList.get(holder.getAdapterPosition()).getTempPage());
                    intent.putExtra("next_page", trendingClipsList.get(holder.getAdapterPosition()).getTmpNextPage());
                    // total_pages is always 0, and total_records is the number of clips in this
                    // section.
                    intent.putExtra("total_pages", 0);
                    intent.putExtra("total_records", trendingClipsList.size());
                    intent.putParcelableArrayListExtra("trending_clips", trendingClipsList);
                    ((Activity) getContext()).startActivityForResult(intent, HomeActivity.searchRequestCode);
                    ((Activity) getContext()).overridePendingTransition(R.anim.enter, R.anim.exit);

                }
            });
            trendingClipHolder.profileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Type", "Connect Profile page");
                    map.put("Action", "HP - Zinestand Connect - Profile Click");
                    map.put("Page", "Home Page");
                    CommonUtils.trackAppClick(getContext(), map);
                    // The clip author's profile is opened by nickname, without waiting for a
                    // result.
                    Intent intent = new Intent(getContext(), ClipProfileActivity.class);
                    intent.putExtra("nick_name", clip.getNickname());
                    getContext().startActivity(intent);
                    ((Activity) getContext()).overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            });
        } else if (sectionItems.get(position) instanceof Category) {
            // Category rows show the name and image, and a tap anywhere on the row opens the
            // category.
            Category cat = Category.class.cast(sectionItems.get(position));
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            categoryViewHolder.title.setText(cat.getName());
            imageLoader.loadImage(cat.getImage(), categoryViewHolder.image);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Type", "Category Page");
                    map.put("Action", "HP - Popular Categories - Category Click");
                    map.put("Page", "Home Page");
                    CommonUtils.trackAppClick(getContext(), map);
                    // The tapped item is converted to JSON with Gson and its "name" field read
                    // back, so the serialized Category must contain a field with that exact name.
                    // Any failure, such as a missing field, is printed and nothing opens.
                    try {
                        Gson gson = new Gson();
                        String myJson = gson.toJson(sectionItems.get(position));
                        JSONObject obj = new JSONObject(myJson);
                        String catname = obj.getString("name");
                        // The detail screen receives the category name and the row position.
                        getContext().startActivity(new Intent(getContext(), MagazineCategoryDetailActivity.class).putExtra("categoryname", catname).putExtra("position",position));
                        ((Activity) getContext()).overridePendingTransition(R.anim.enter, R.anim.exit);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else if (sectionItems.get(position) instanceof PopularKeywords) {
            // Keywords have nothing to bind here.

        } else if (sectionItems.get(position) instanceof BannersNew) {
            // The banner card is sized from the screen. Its width is width/2 + height/6 and its
            // height is height/4 + 20 px. For example, 1080×2160 gives 540+360 = 900 wide and
            // 540+20 = 560 high.
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            BannersNew banner = BannersNew.class.cast(sectionItems.get(position));
            // Requires an Activity context to reach the window manager, and the display is queried
            // again on every banner bind.
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width / 2 + (height / 6),
                    height / 4 + 20);
            bannerViewHolder.bannerCard.setLayoutParams(params);
            // Compat padding is turned on while elevation is set to zero, so the card keeps its
            // padding without a shadow.
            bannerViewHolder.bannerCard.setUseCompatPadding(true);
            bannerViewHolder.bannerCard.setCardElevation(0);
            bannerViewHolder.bannerCard.setRadius(10.0f);
            // Only the third image path of the banner is loaded.
            imageLoader.loadImage(banner.getImagePath3(), bannerViewHolder.bannerImage);
            bannerViewHolder.bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The two analytics branches differ only in the action: a banner named "Free
                    // Trial" logs its own action, and every other banner logs the general one.
                    final String type = banner.getType();
                    final String bannerID = banner.getUnit_id();
                    String bannerName = banner.getBannerName();
                    if (bannerName != null && bannerName.equals("Free Trial")) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("OS", "Android");
                        map.put("Type", " Gold Subscription Page");
                        map.put("Action", "HP - MG Free Trial Banner");
                        map.put("Page", "Home Page");
                        CommonUtils.trackAppClick(getContext(), map);
                    } else {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("OS", "Android");
                        map.put("Type", " Gold Subscription Page");
                        map.put("Action", "HP - MG Banner");
                        map.put("Page", "Home Page");
                        CommonUtils.trackAppClick(getContext(), map);
                    }
                    // The banner type decides the target. "2" opens the issue page with the unit
                    // id as the magazine id, and "1" opens the category list with flag 4. "3" or
                    // "5" opens the payment screen with empty magazine fields, and "6" opens a web
                    // page whose URL is the unit id. "11" opens a library using the banner id
                    // rather than the unit id. Any other type only logs the click.
                    if (type.equals("2")) {
                        Intent intent = new Intent(getContext(), IssueActivity.class);
                        intent.putExtra("magazine_id", bannerID);
                        intent.putExtra("magazine_name", bannerName);
                        // A failure in banner tracking is sent to CrashReporter, and the issue
                        // page still opens afterwards.
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("Name", "MagazineBanner");
                            map.put("ID", bannerID);
                            map.put("Type", "Magazine");
                            map.put("OS", "Android");
                            CommonUtils.trackBannerClick(getContext(), map);

                        } catch (Exception e) {
                            CrashReporter.logException(e);
                        }
                        ((Activity) getContext()).startActivityForResult(intent, 104);
                    } else if (type.equals("1")) {
                        Intent intent = new Intent(getContext(), MagazineCategoryActivity.class);
                        intent.putExtra("categoryname", bannerName);
                        intent.putExtra("categoryid", bannerID);
                        intent.putExtra("flag", 4);
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("Name", "MagazineCategoryBanner");
                            map.put("ID", bannerID);
                            map.put("Type", "Category");
                            map.put("OS", "Android");
                            CommonUtils.trackBannerClick(getContext(), map);
                        } catch (Exception e) {
                            CrashReporter.logException(e);
                        }
                        ((Activity) getContext()).startActivityForResult(intent, 104);
                    } else if (type.equals("3") || type.equals("5")) {
                        // Here the payment screen is started before tracking, inside the same try
                        // block. A tracking failure is therefore only printed, after the screen
                        // has already been launched.
                        try {
                            Intent i = new Intent(getContext(), GoldPaymentActivity.class);
                            i.putExtra("isFromIssueActivity", "no");
                            i.putExtra("magazineId", "");
                            i.putExtra("magazineName", "");
                            ((Activity) getContext()).startActivityForResult(i, 55);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("Name", "ZinestandGold");
                            map.put("ID", bannerID);
                            map.put("Type", "Magazine");
                            map.put("OS", "Android");
                            CommonUtils.trackBannerClick(getContext(), map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (type.equals("6")) {
                        Intent intent = new Intent(getContext(), WebPageActivity.class);
                        intent.putExtra("url", bannerID);
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("Name", "MagazineWebLinkBanner");
                            map.put("ID", bannerID);
                            map.put("Type", "Link");
                            map.put("OS", "Android");
                            CommonUtils.trackBannerClick(getContext(), map);
                        } catch (Exception e) {
                            CrashReporter.logException(e);
                        }

                        getContext().startActivity(intent);
                    } else if (type.equals("11")) {
                        // Library banners pass the banner id, the banner name and the type "11"
                        // itself, and log the click with the library name.
                        String libraryID = banner.getBannerID();
                        String libraryName = bannerName;
                        String libraryType = type;
                        ((Activity) getContext()).startActivityForResult(new Intent(getContext(), LibraryMagazineActivity.class).putExtra("libraryId", libraryID).putExtra("libraryName", libraryName).putExtra("libraryType", libraryType), 104);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("Name", libraryName);
                        map.put("ID", libraryID);
                        map.put("Type", "Library");
                        map.put("OS", "Android");
                        CommonUtils.trackBannerClick(getContext(), map);
                    }

                }
            });

        } else if (holder.getItemViewType() == 13) {
            // Bookmark rows show the two-page spread around the bookmarked page, using page images
            // stored on the device.
            Bookmarks bookmark = Bookmarks.class.cast(sectionItems.get(position));
            BookmarkViewHolder bookmarkHolder = (BookmarkViewHolder) holder;
            sectionItems.get(position);
            // Show the two-page spread that contains the bookmarked page
            String[] pages = bookmark.getPi().split("-");
            int leftPage;
            int rightPage;
            pages[0] = pages[0].trim();
            // The first number in "pi" picks the spread. An even page p gives pages p-1 and p,
            // while an odd page p gives p-2 and p-1. For example, "8-9" gives 7 and 8, and "9"
            // also gives 7 and 8. A non-numeric first part makes parseInt throw.
            if (Integer.parseInt(pages[0]) % 2 == 0) {
                leftPage = Integer.parseInt(pages[0]) - 1;
                rightPage = Integer.parseInt(pages[0]);
            } else {
                leftPage = Integer.parseInt(pages[0]) - 2;
                rightPage = Integer.parseInt(pages[0]) - 1;
            }
            // The local file URI is built from the storage root, the magazine id twice, the issue
            // id, and the page number with a "_1" suffix.
            String leftPath = "file://" + EvrorexApp.storagePath + "/" + bookmark.getMid() + "/" + bookmark.getMid() + "/" + bookmark.getIss_id() + "/"
                    + Integer.toString(leftPage) + "_1";
            String rightPath = "file://" + EvrorexApp.storagePath + "/" + bookmark.getMid() + "/" + bookmark.getMid() + "/" + bookmark.getIss_id() + "/"
                    + Integer.toString(rightPage) + "_1";
            imageLoader.loadImage(leftPath, bookmarkHolder.leftImage);
            imageLoader.loadImage(rightPath, bookmarkHolder.rightImage);
            bookmarkHolder.bookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Type", "Magazine Reader Page");
                    map.put("Action", "HP - My Bookmarks");
                    map.put("Page", "Home Page");
                    CommonUtils.trackAppClick(getContext(), map);
                    // On click, "pi" is parsed again and the trimmed first page is passed as text
                    // in "pNo", together with the magazine and issue ids. The result returns under
                    // code 104.
                    String[] bookmarkPages = bookmark.getPi().split("-");
                    bookmarkPages[0] = bookmarkPages[0].trim();
                    Intent intent = new Intent(getContext(), IssueActivity.class);
                    intent.putExtra("geoBlock", false);
                    intent.putExtra("magazine_id", "" + bookmark.getMid());
                    intent.putExtra("issueId", "" + bookmark.getIss_id());
                    intent.putExtra("pNo", bookmarkPages[0]);
                    intent.putExtra("Homesecreen_boomark", true);
                    ((Activity) getContext()).startActivityForResult(intent, 104);
                }
            });
        }

    }

    /**
     * The row count is the size of the section list, even when some magazine rows are hidden by
     * the filter.
     */
    @Override
    public int getItemCount() {
        return sectionItems.size();
    }


    /**
     * Holder for magazine covers. Ids missing from the layout, as in the bare fallback view, leave
     * these fields null.
     */
    public class SectionItemViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        ImageView interestShadow;
        ImageView goldImage;
        private FrameLayout goldIconFrame;

        public SectionItemViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.topIssue_mobile_imageView);
            interestShadow = itemView.findViewById(R.id.interest_shadow);
            goldImage = itemView.findViewById(R.id.mag_gold);
            goldIconFrame = itemView.findViewById(R.id.mag_issue_gold_icon);
        }

        public FrameLayout getGoldIconFrame() {
            return goldIconFrame;
        }
    }

    /**
     * Holds the banner image and the card whose size is set during binding.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder {
        private ImageView bannerImage;
        private CardView bannerCard;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            bannerImage = itemView.findViewById(R.id.img_banner);
            bannerCard = itemView.findViewById(R.id.banners_card_view);
        }
    }

    /**
     * Holds the article thumbnail, title, magazine name and read-time views.
     */
    public class ArticleViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView content;
        private TextView duration;

        public ArticleViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.article_image);
            title = itemView.findViewById(R.id.article_title);
            content = itemView.findViewById(R.id.article_content);
            duration = itemView.findViewById(R.id.article_duration);
        }
    }

    /**
     * Holder for a reader clip. clipParams is applied in the constructor, which relies on
     * onCreateViewHolder having called initClipParams first, and the author image is always made
     * visible.
     */
    public class TrendingClipViewHolder extends RecyclerView.ViewHolder {

        private TextView postedTime;
        private ImageView clipImage, userImage;
        private TextView nickName;
        private RelativeLayout profileLayout;
        private LinearLayout clipLayout;
        private CardView clipCard;

        public TrendingClipViewHolder(@NonNull View itemView) {
            super(itemView);
            clipImage = itemView.findViewById(R.id.img_trending_clip);
            userImage = itemView.findViewById(R.id.img_trending_clip_user);
            userImage.setVisibility(View.VISIBLE);
            clipCard = itemView.findViewById(R.id.trending_clips_cardView);
            nickName = itemView.findViewById(R.id.txt_trending_clip_nick_name);
            postedTime = itemView.findViewById(R.id.txt_trending_clip_posted_time);
            profileLayout = itemView.findViewById(R.id.layout_open_profile);
            clipLayout = itemView.findViewById(R.id.layout_with_clip);
            if (clipParams != null)
                clipImage.setLayoutParams(clipParams);
        }
    }

    /**
     * Holds the add-interest tile and its label.
     */
    public class AddInterestViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout interestLayout;
        private TextView interestLabel;

        public AddInterestViewHolder(@NonNull View itemView) {
            super(itemView);
            interestLayout = itemView.findViewById(R.id.add_interest);
            interestLabel = itemView.findViewById(R.id.addinterest);
        }

    }

    /**
     * Holds the category image and title. Clicks are attached to the whole item view, not to
     * categoryLayout.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;
        private RelativeLayout categoryLayout;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.popular_cat_image);
            title = itemView.findViewById(R.id.popular_cat_title);
            categoryLayout = itemView.findViewById(R.id.popular_cat_lay);

        }
    }


    /**
     * Holder for the two bookmark page images. bookmarkParams is set only in the orientation-1
     * branch of initLayoutParams, so in any other orientation the images keep their layout sizes.
     */
    public class BookmarkViewHolder extends RecyclerView.ViewHolder {
        private ImageView leftImage, rightImage;
        private LinearLayout bookmarkLayout;

        public BookmarkViewHolder(@NonNull View itemView) {
            super(itemView);

            leftImage = itemView.findViewById(R.id.leftimage);
            rightImage = itemView.findViewById(R.id.rightimage);
            bookmarkLayout = itemView.findViewById(R.id.bookmark_layout);
            if (bookmarkParams != null){
                leftImage.setLayoutParams(bookmarkParams);
                rightImage.setLayoutParams(bookmarkParams);
            }

        }
    }


    /**
     * Reads the real display metrics, which requires an Activity, and computes the cover, gold
     * icon, small card and bookmark sizes. Every size comes from the screen size, except the gold
     * icon height, which is fixed at 120 px.
     */
    public void initLayoutParams(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (context != null) {
            CommonUtils.getScreenAspectRatio(context, displayMetrics.heightPixels, displayMetrics.widthPixels);
        }
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        String screenType = context.getResources().getString(R.string.screen_type);

        // Item sizes depend on the orientation and the screen type
        if (CommonUtils.getOrientation(context) == 1) {
            if (!screenType.equals("2") && !screenType.equals("3")) {
                coverParams = new FrameLayout.LayoutParams(displayMetrics.heightPixels / 4 / 5 * 4, displayMetrics.heightPixels / 4);
                // The gold icon band is 120 px tall and pinned to the bottom of the cover frame.
                goldIconParams = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 2.8), 120);
                smallCardParams = new RelativeLayout.LayoutParams((int) (displayMetrics.widthPixels / 4.2), (int) (displayMetrics.heightPixels / 4.2));
                goldIconParams.gravity = Gravity.BOTTOM;
                bookmarkParams = new LinearLayout.LayoutParams((int) (displayMetrics.widthPixels/2.8),(int)( displayMetrics.heightPixels/3.3));

            } else {
                coverParams = new FrameLayout.LayoutParams(displayMetrics.heightPixels / 5 / 5 * 4, displayMetrics.heightPixels / 5);
                goldIconParams = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 4.5), 120);
                smallCardParams = new RelativeLayout.LayoutParams((int) (displayMetrics.widthPixels / 5.2), (int) (displayMetrics.heightPixels / 5.2));
                goldIconParams.gravity = Gravity.BOTTOM;
                bookmarkParams = new LinearLayout.LayoutParams((int) (displayMetrics.widthPixels/3.8),(int)( displayMetrics.heightPixels/4.2));
            }
        } else {
            // For any other orientation only the cover and gold icon are sized, leaving
            // smallCardParams and bookmarkParams null. For example, 2160×1080 gives a cover
            // (int)(2160/6.5) = 332 wide and 1080/3 = 360 tall.
            coverParams = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 6.5), displayMetrics.heightPixels / 3);
            goldIconParams = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 6.5), 120);
            goldIconParams.gravity = Gravity.BOTTOM;
        }

    }


    /**
     * The clip image height is a fraction of the screen height, while its width wraps the content.
     * For orientation 1 on types other than "2" and "3", an aspect ratio above 1.7 uses height/3.4
     * and any other ratio uses height/3.0. For example, a height of 2000 gives 588 or 666 px. This
     * runs on every clip holder creation and replaces clipParams each time.
     */
    public void initClipParams(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        float asRatio = CommonUtils.getScreenAspectRatio(context, displayMetrics.heightPixels, displayMetrics.widthPixels);
        if (context != null) {
            view.setMinimumWidth(displayMetrics.widthPixels / 2);
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            String screenType = context.getResources().getString(R.string.screen_type);
            if (CommonUtils.getOrientation(context) == 1) {
                if (screenType.equals("2") || screenType.equals("3")) {
                    // Screen types "2" and "3" use height/3.5 in orientation 1 and height/1.3
                    // otherwise.
                    clipParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int) (displayMetrics.heightPixels / 3.5));
                } else {
                    if (asRatio > 1.7) {
                        clipParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int) (displayMetrics.heightPixels / 3.4));
                    } else {
                        clipParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int) (displayMetrics.heightPixels / 3.0));
                    }
                }
            } else {
                if (screenType.equals("2") || screenType.equals("3")) {
                    clipParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int) (displayMetrics.heightPixels / 1.3));
                } else
                    clipParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int) (displayMetrics.heightPixels / 2.8));
            }
        }

    }


    /**
     * Context captured in the constructor, which the click handlers use for analytics and for
     * starting activities.
     */
    private Context getContext() {
        return context;
    }


    /**
     * Takes seconds since the epoch and labels the elapsed time. The divisions are integer
     * divisions, so the results are truncated. For example, 119 s gives 1 min ("1 min ago"), 3599
     * s gives "59 mins ago" and 7200 s gives "2 hrs ago". A time in the future has a negative
     * difference and shows "just now".
     */
    private String formatTimeAgo(long ts) {
        Calendar cal = Calendar.getInstance();
        long timeslice = (cal.getTimeInMillis() / 1000) - ts;
        String newTs = "";
        int min = Math.round(timeslice / 60);
        int hrs = Math.round(timeslice / 3600);
        int days = Math.round(timeslice / 86400);
        if (timeslice < 60) {
            newTs = "just now";
        } else if (min < 60) {
            if (min == 1) {
                newTs = "1 min ago";
            } else {
                newTs = min + " mins ago";
            }
        } else if (hrs < 24) {
            if (hrs == 1) {
                newTs = "1 hr ago";
            } else {
                newTs = hrs + " hrs ago";
            }
        } else if (days <= 1) {
            newTs = "1 day ago";
        } else if (days < 7) {
            newTs = days + " days ago";
        } else if (days < 14) {
            newTs = "1 week ago";
        } else if (days < 21) {
            newTs = "2 weeks ago";
        } else if (days < 31) {
            newTs = "3 weeks ago";
        } else if (days < 61) {
            newTs = "1 month ago";
        } else if (days < 91) {
            newTs = "2 month ago";
        } else if (days < 120) {
            newTs = "3 month ago";
        } else {

            // At 120 days or more, the label is the two-digit month and four-digit year. The
            // timestamp is multiplied by 1000 because DateFormat.format expects milliseconds.
            newTs = DateFormat.format("MM yyyy", ts * 1000).toString();

        }

        return newTs;
    }


}
