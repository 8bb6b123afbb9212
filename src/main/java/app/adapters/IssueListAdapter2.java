/*
 * Backs a RecyclerView grid of magazine issues and picks one of three row layouts for each issue
 * from its unlock state, the account gold status and the plan code. The constructor copies issues
 * and their prices from an IssueDetailsHolder into two lists that share indices. It then builds
 * the free, subscribed, purchased and unlocked edition-id lists that getItemViewType and the click
 * helpers consult. Taps go through showDescription, handleReadClick and handleBuyClick, which log
 * an analytics event and leave the outcome to an IssueActionListener set by the host. The host
 * pushes later changes in through appendIssues, updatePurchases, replacePrices, the
 * download-progress methods and the setters, most of which then notify the RecyclerView so rows
 * rebind.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.models.IssueDetailsHolder;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.PurchaseNotifyModel;
import com.evrorex.mynewstand.models.SingleIssuePrice;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;
import java.util.HashMap;

public class IssueListAdapter2 extends RecyclerView.Adapter {

    /**
     * Cover size in pixels, computed once in the constructor and applied to the title width and
     * cover layout params in each holder's constructor.
     */
    private int thumbWidth, thumbHeight;
    /**
     * Parallel to prices: index i of issues belongs with index i of prices, so any addition or
     * replacement has to keep both lists aligned.
     */
    private ArrayList<Issues> issues;
    Context context;
    ImageLoader imageLoader;
    int lastBoundPosition;
    private ArrayList prices;
    /**
     * Edition ids that are queued or downloading; during binding they select the pause icon and,
     * at 0 percent, the waiting text.
     */
    private ArrayList downloadingIds;
    /**
     * Empty by default. A non-empty code puts reads on the sign-in path, a code other than "0"
     * forces the read layout, and a code longer than two characters hides the download frame
     * unless gold status is 1 or 2.
     */
    private String planCode = "";
    private com.bumptech.glide.RequestManager requestManager;
    private final int viewTypeNew = 1, viewTypeRead = 2, viewTypeGold = 3;
    /**
     * unlockedIds is the union of free, purchased and subscribed ids and decides the read layout;
     * it is only searched with contains, so duplicates in it are harmless. freeIssueIds holds ids
     * whose price text is empty and is kept separately so that updatePurchases can rebuild the
     * union.
     */
    private ArrayList unlockedIds, subscribedIssues, purchasedIssues, freeIssueIds;
    /**
     * magGoldStatus comes from the magazine metadata and only toggles the gold badge, while
     * goldStatus is the account value that updatePurchases replaces.
     */
    private String magGoldStatus;
    private String goldStatus;
    private UserDetails userDetails;
    private PrefsManager prefs;
    /**
     * Null until setListener is called; showDescription, handleReadClick and handleBuyClick skip
     * the callback while it is null.
     */
    private IssueActionListener listener;

    /**
     * When showRecommendationFirstVal is true, index 0 of both holder lists is skipped and the
     * grid starts at the second issue.
     */
    public IssueListAdapter2(Activity context, boolean showRecommendationFirstVal,
                             com.bumptech.glide.RequestManager manager, IssueDetailsHolder magIssueHolder) {

        prices = new ArrayList();
        issues = new ArrayList();
        this.unlockedIds = new ArrayList();
        this.subscribedIssues = new ArrayList();
        this.purchasedIssues = new ArrayList();
        this.freeIssueIds = new ArrayList();
        this.downloadingIds = new ArrayList();
        this.requestManager = manager;
        // Restarts any requests the shared Glide manager had paused.
        requestManager.resumeRequests();
        this.context = context;
        imageLoader = new ImageLoader(context);
        if (showRecommendationFirstVal) {
            // The loop is bounded by the issue list but also indexes the price list, so the
            // holder's price list must be at least as long.
            for (int i = 1; i < magIssueHolder.getIssueList().size(); i++) {
                issues.add(magIssueHolder.getIssueList().get(i));
                prices.add(magIssueHolder.getIssuePriceList().get(i));
            }
        } else {
            issues.addAll(magIssueHolder.getIssueList());
            prices.addAll(magIssueHolder.getIssuePriceList());
        }
        // goldStatus is dereferenced in the view-type, read-click and bind checks, so the holder
        // has to supply a non-null value.
        goldStatus = magIssueHolder.getGoldStatus();
        userDetails = magIssueHolder.getUserDetails();
        magGoldStatus = magIssueHolder.getMetaData().getMag_gold();
        subscribedIssues.addAll(magIssueHolder.getSubscribedIssueListArray());
        purchasedIssues.addAll(magIssueHolder.getSingleIssuePurchasedList());
        // An issue with empty price text counts as free, and its id goes into both unlockedIds and
        // freeIssueIds. This reads issues at the same index, so issues must be at least as long as
        // prices.
        for (int i = 0; i < prices.size(); i++) {
            if (((SingleIssuePrice) prices.get(i)).getPrice().isEmpty()) {
                this.unlockedIds.add(issues.get(i).getEditionId());
                this.freeIssueIds.add(issues.get(i).getEditionId());
            }
        }
        // Purchased and subscribed ids are added after the free ones, so one id can appear more
        // than once.
        this.unlockedIds.addAll(magIssueHolder.getSingleIssuePurchasedList());
        this.unlockedIds.addAll(magIssueHolder.getSubscribedIssueListArray());

        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // Two columns is kept whenever the screen_type resource is none of 1, 2 or 3.
        int columnCount = 2;
        if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            columnCount = 2;
        } else if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                columnCount = 3;
            } else {
                columnCount = 4;
            }
        } else if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                columnCount = 4;
            } else {
                columnCount = 6;
            }
        }

        // For example, a 1080 px wide portrait screen with screen_type 2 gives 1080 / 3 = 360, so
        // covers are 340 px wide and 480 px tall.
        int columnWidth = screenWidth / columnCount;
        // Cover size follows the column count for the screen type and orientation.
        thumbWidth = columnWidth - 20;
        thumbHeight = columnWidth + 120;
        prefs = PrefsManager.getInstance(context);
    }

    /**
     * A missing preference defaults to "0", so only a stored "1" sends read and buy actions to
     * sign-in first.
     */
    private boolean isNewUser() {
        return prefs.getStringWithDefault("isNewUser", "0")
                .equalsIgnoreCase("1");
    }

    /**
     * A user id that is null, empty or "0" counts as logged out.
     */
    private boolean isLoggedIn() {
        return userDetails != null &&
                userDetails.getUserID() != null &&
                !userDetails.getUserID().isEmpty() &&
                !userDetails.getUserID().equalsIgnoreCase("0");
    }

    /**
     * Logs the title tap, then asks the host to show the edition name and description; the first
     * two arguments are always passed as empty strings.
     */
    private void showDescription(int pos) {
        HashMap<String, String> paramsPref = new HashMap<>();
        paramsPref.put("OS", "Android");
        paramsPref.put("Action", "MP - Recent Issue - Description");
        paramsPref.put("Page", "Magazine Page");
        CommonUtils.trackAppClick(context, paramsPref);
        if (listener != null) {
            listener.showIssueDetails("", "",
                    issues.get(pos).getEditionName(),
                    issues.get(pos).getEditionDescription());
        }
    }

    /**
     * Free or subscribed issues, gold status 1, 2 or 4, or any non-empty plan code take the gated
     * path: new users are sent to sign-in, logged-in users read, and everyone else gets the
     * purchase prompt. Any other issue goes straight to onReadRequested without these checks. A
     * plan code of "0" counts as non-empty here, although getItemViewType ignores it.
     */
    private void handleReadClick(int pos) {
        if (listener == null) return;
        String editionId = issues.get(pos).getEditionId();
        if (freeIssueIds.contains(editionId)
                || subscribedIssues.contains(editionId)
                || goldStatus.equalsIgnoreCase("1")
                || goldStatus.equalsIgnoreCase("2")
                || goldStatus.equalsIgnoreCase("4")
                || (planCode != null && !planCode.isEmpty())) {
            if (isNewUser()) {
                listener.onSignInRequired();
            } else if (isLoggedIn()) {
                listener.onReadRequested(editionId);
            } else {
                listener.onPurchaseRequired();
            }
        } else {
            listener.onReadRequested(editionId);
        }
    }

    /**
     * The tap is logged before the null check, so it is recorded even with no listener. A position
     * at or past the end of prices falls through to onPurchaseRequired rather than onBuyRequested.
     */
    private void handleBuyClick(int pos) {
        HashMap<String, String> params = new HashMap<>();
        params.put("OS", "Android");
        params.put("Action", "MP - Recent Issue - Price Click");
        params.put("Type", "Payment Page");
        params.put("Page", "Magazine Page");
        CommonUtils.trackAppClick(context, params);
        if (listener == null) return;
        if (isNewUser()) {
            listener.onSignInRequired();
        } else if (isLoggedIn() && pos < prices.size()) {
            listener.onBuyRequested(
                    ((SingleIssuePrice) prices.get(pos)).isPaymentThroughGoogle(),
                    issues.get(pos),
                    ((SingleIssuePrice) prices.get(pos)).getPrice());
        } else {
            listener.onPurchaseRequired();
        }
    }


    @Override
    public int getItemCount() {
        return issues.size();
    }

    /**
     * The order of checks matters because the read layout wins first. Example: goldStatus "3", an
     * empty planCode and an id missing from unlockedIds give viewTypeGold; once updatePurchases
     * adds that id, the same row becomes viewTypeRead. Any other status gives the buy layout.
     */
    @Override
    public int getItemViewType(int position) {
        String editionId = issues.get(position).getEditionId();
        if ((planCode != null && !planCode.isEmpty() && !planCode.equals("0"))
                || goldStatus.equalsIgnoreCase("1")
                || goldStatus.equalsIgnoreCase("2")
                || goldStatus.equalsIgnoreCase("4")
                || unlockedIds.contains(editionId)) {
            return viewTypeRead;
        } else if (goldStatus.equalsIgnoreCase("3")) {
            return viewTypeGold;
        }
        return viewTypeNew;
    }


    /**
     * Makes no notify call and leaves downloadingIds untouched.
     */
    public void clearData() {
        prices.clear();
        issues.clear();
        unlockedIds.clear();
        subscribedIssues.clear();
        purchasedIssues.clear();
        freeIssueIds.clear();
    }

    /**
     * "100" is the value onBindViewHolder treats as finished; every row with a matching id is
     * rebound.
     */
    public void markDownloadComplete(String editionId) {
        for (int i = 0; i < issues.size(); i++) {
            if (editionId.equals(issues.get(i).getEditionId())) {
                issues.get(i).setDownnloadPercentage("100");
                notifyItemChanged(i);
            }
        }
    }

    /**
     * newIssues and newPrices must line up index by index. newUnlockedIds is added as given, and
     * new issues with an empty price are then also marked unlocked and free. Only the added range
     * is announced: with 10 existing and 5 new issues, rows 10 to 14 are inserted.
     */
    public void appendIssues(ArrayList newIssues, ArrayList newUnlockedIds, ArrayList newPrices) {
        int previousSize = issues.size();
        issues.addAll(newIssues);
        unlockedIds.addAll(newUnlockedIds);
        prices.addAll(newPrices);
        for (int i = 0; i < newPrices.size(); i++) {
            if (((SingleIssuePrice) newPrices.get(i)).getPrice().isEmpty()) {
                this.unlockedIds.add(((Issues) newIssues.get(i)).getEditionId());
                this.freeIssueIds.add(((Issues) newIssues.get(i)).getEditionId());
            }
        }
        notifyItemRangeInserted(previousSize, issues.size() - previousSize);
    }

    /**
     * Rebinds every row whose edition id matches, so a changed state for that id is picked up.
     */
    public void refreshIssueRow(String id) {
        for (int i = 0; i < issues.size(); i++) {
            if (id.equals(issues.get(i).getEditionId())) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * The view type is worked out again from the current state to choose the holder cast, so the
     * cast relies on the type not having changed since this holder was created for the position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        lastBoundPosition = position;

        if (getItemViewType(position) == viewTypeNew) {
            ((NewIssueHolder) holder).titleView
                    .setText(issues.get(position).getEditionName() + " ");
            ((NewIssueHolder) holder).buyButton
                    .setText(((SingleIssuePrice) prices.get(position)).getPrice() + "");
            // The cover URL joins the edition image key with a density bucket from CommonUtils, so
            // each screen density requests its own thumbnail.
            imageLoader.loadImage("https://files.publisher.example/"
                            + issues.get(position).getEditionImage() + "/thumb/"
                            + CommonUtils.getDensityBucket(context) + ".jpg",
                    ((NewIssueHolder) holder).coverImage);
            // Hides the gold badge when the magazine metadata flag is not "1".
            if (!magGoldStatus.equals("1")) {
                ((NewIssueHolder) holder).goldIcon.setVisibility(View.GONE);
            }
        } else if (getItemViewType(position) == viewTypeGold) {
            ((GoldPreviewHolder) holder).titleView
                    .setText(issues.get(position).getEditionName() + " ");
            imageLoader.loadImage("https://files.publisher.example/"
                            + issues.get(position).getEditionImage() + "/thumb/"
                            + CommonUtils.getDensityBucket(context) + ".jpg",
                    ((GoldPreviewHolder) holder).coverImage);
        } else {
            // Gold status 4 hides the download frame. A plan code longer than two characters does
            // the same unless gold status is 1 or 2. Otherwise the percentage text is shown, and
            // the progress branch below may hide it again.
            if (goldStatus.equalsIgnoreCase("4")) {
                ((ReadItemHolder) holder).downloadFrame.setVisibility(View.GONE);
                ((ReadItemHolder) holder).percentText.setVisibility(View.INVISIBLE);
            } else if (planCode != null && planCode.length() > 2
                    && (!goldStatus.equalsIgnoreCase("1") && !goldStatus.equalsIgnoreCase("2"))) {
                ((ReadItemHolder) holder).downloadFrame.setVisibility(View.GONE);
                ((ReadItemHolder) holder).percentText.setVisibility(View.INVISIBLE);
            } else {
                ((ReadItemHolder) holder).percentText.setVisibility(View.VISIBLE);
            }
            // Only the exact string "100" switches to the completion icon; any other value keeps
            // the download controls visible.
            if (issues.get(position).getDownloadPercentage().equals("100")) {
                ((ReadItemHolder) holder).downloadIcon.setVisibility(View.GONE);
                ((ReadItemHolder) holder).completeIcon.setVisibility(View.VISIBLE);
                ((ReadItemHolder) holder).percentText.setVisibility(View.INVISIBLE);
                ((ReadItemHolder) holder).progressBar.setVisibility(View.GONE);
            } else {
                // parseInt throws on an empty or non-numeric percentage, and the catch resets the
                // bar to 0. Example: "" matches neither text branch, so the text is hidden;
                // parseInt("") then throws and the bar shows 0.
                try {

                    // A queued or active download shows the pause icon instead of the download
                    // icon.
                    if (downloadingIds.contains(issues.get(position).getEditionId()))
                        ((ReadItemHolder) holder).downloadIcon.setImageResource(R.drawable.pause);
                    else
                        ((ReadItemHolder) holder).downloadIcon.setImageResource(R.drawable.download);

                    // Any value other than "" or "0" is shown as "Downloaded N%". A "0" shows the
                    // waiting text only while the id is in downloadingIds.
                    if (!issues.get(position).getDownloadPercentage().equals("")
                            && !issues.get(position).getDownloadPercentage().equals("0")) {
                        ((ReadItemHolder) holder).percentText.setText("Downloaded " + issues.get(position).getDownloadPercentage() + "%");
                    } else if (issues.get(position).getDownloadPercentage().equals("0")
                            && downloadingIds.contains(issues.get(position).getEditionId())) {
                        ((ReadItemHolder) holder).percentText.setText("Waiting to download...");
                    } else {
                        ((ReadItemHolder) holder).percentText.setVisibility(View.INVISIBLE);
                    }

                    ((ReadItemHolder) holder).progressBar
                            .setProgress(Integer.parseInt(issues.get(position)
                                    .getDownloadPercentage()));
                } catch (Exception e) {
                    ((ReadItemHolder) holder).progressBar.setProgress(0);
                    e.printStackTrace();
                }
                ((ReadItemHolder) holder).downloadIcon.setVisibility(View.VISIBLE);
                ((ReadItemHolder) holder).progressBar.setVisibility(View.VISIBLE);
                ((ReadItemHolder) holder).completeIcon.setVisibility(View.GONE);
            }


            ((ReadItemHolder) holder).downloadFrame.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Hands the host this row's issue together with the adapter's own subscription
                    // and purchase lists.
                    listener.onDownloadRequested(issues.get(position), subscribedIssues, purchasedIssues);
                    // The tap is logged only when the icon currently shows the download drawable,
                    // which is found by comparing constant states, so a tap on the pause icon is
                    // not counted.
                    try {
                        Drawable.ConstantState constantState =
                                ((ReadItemHolder) holder).downloadIcon.getDrawable().getConstantState();
                        if (constantState == context.getResources()
                                .getDrawable(R.drawable.download).getConstantState()) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("OS", "Android");
                            params.put("Action", "MP - Recent Issue - Download Click");
                            params.put("Page", "Magazine Page");
                            CommonUtils.trackAppClick(context, params);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ((ReadItemHolder) holder).titleView
                    .setText(issues.get(position).getEditionName() + " ");
            // Same metadata check as the buy layout: the badge is hidden unless the flag is "1".
            if (!magGoldStatus.equals("1")) {
                ((ReadItemHolder) holder).goldIcon.setVisibility(View.GONE);
            }

            imageLoader.loadImage("https://files.publisher.example/"
                            + issues.get(position).getEditionImage() + "/thumb/"
                            + CommonUtils.getDensityBucket(context) + ".jpg",
                    ((ReadItemHolder) holder).coverImage);
        }

    }

    /**
     * Any view type other than new or gold inflates the read layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeNew) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.issue_new_list_item, parent, false);
            return new NewIssueHolder(view);
        } else if (viewType == viewTypeGold) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.issue_new_list_gold_lite_preview, parent, false);
            return new GoldPreviewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.issue_new_list_read_item, parent, false);
            return new ReadItemHolder(view);
        }
    }

    /**
     * Holder for the buy layout; taps on the title, cover, preview and buy views all reach
     * onClick, which switches on the view id.
     */
    private class NewIssueHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public NewIssueHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.issue_list_item_title);
            coverImage = itemView.findViewById(R.id.issue_list_item_image_view);
            previewButton = itemView.findViewById(R.id.issue_list_item_preview);
            buyButton = itemView.findViewById(R.id.issue_list_item_buy);
            goldIcon = itemView.findViewById(R.id.mag_issue_gold_icon);

            coverImage.setOnClickListener(this);
            previewButton.setOnClickListener(this);
            buyButton.setOnClickListener(this);
            titleView.setOnClickListener(this);
            // Title width and cover size use the thumb dimensions fixed in the adapter
            // constructor.
            titleView.setWidth(thumbWidth);
            coverImage.setLayoutParams(new FrameLayout.LayoutParams(thumbWidth,
                    thumbHeight));
        }

        private AppCompatTextView titleView;
        private AppCompatImageView coverImage;
        private AppCompatButton previewButton, buyButton;
        private FrameLayout goldIcon;

        /**
         * Cover and preview taps log different actions but both end in handleReadClick; the title
         * shows the description and the buy button goes to handleBuyClick.
         */
        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
            switch (v.getId()) {
                case R.id.issue_list_item_title:
                    showDescription(position);
                    break;
                case R.id.issue_list_item_image_view:
                    HashMap<String, String> paramsPref = new HashMap<>();
                    paramsPref.put("OS", "Android");
                    paramsPref.put("Action", "MP - Recent Issue - Magazine Click");
                    paramsPref.put("Type", "Magazine Reader Page");
                    paramsPref.put("Page", "Magazine Page");
                    CommonUtils.trackAppClick(context, paramsPref);
                    handleReadClick(position);
                    break;
                case R.id.issue_list_item_preview:
                    HashMap<String, String> pref = new HashMap<>();
                    pref.put("OS", "Android");
                    pref.put("Action", "MP - Recent Issue - Preview");
                    pref.put("Type", "Magazine Reader Page");
                    pref.put("Page", "Magazine Page");
                    CommonUtils.trackAppClick(context, pref);
                    handleReadClick(position);
                    break;
                case R.id.issue_list_item_buy:
                    handleBuyClick(position);
                    break;
            }
        }
    }

    /**
     * Gold preview layout with the same view ids as the read layout but without download controls;
     * every tap target except the title leads to handleReadClick.
     */
    private class GoldPreviewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public GoldPreviewHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.issue_list_item_read_image_view);
            titleView = itemView.findViewById(R.id.issue_list_item_read_title);
            readButton = itemView.findViewById(R.id.issue_list_item_read_button);

            titleView.setOnClickListener(this);
            coverImage.setOnClickListener(this);
            readButton.setOnClickListener(this);
            titleView.setWidth(thumbWidth);
            coverImage.setLayoutParams(new FrameLayout.LayoutParams(thumbWidth,
                    thumbHeight));
        }

        private AppCompatTextView titleView;
        private AppCompatImageView coverImage;
        private AppCompatButton readButton;


        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
            switch (v.getId()) {
                case R.id.issue_list_item_read_title:
                    showDescription(position);
                    break;
                case R.id.issue_list_item_read_image_view:
                    HashMap<String, String> paramsPref = new HashMap<>();
                    paramsPref.put("OS", "Android");
                    paramsPref.put("Action", "MP - Recent Issue - Magazine Click");
                    paramsPref.put("Type", "Magazine Reader Page");
                    paramsPref.put("Page", "Magazine Page");
                    CommonUtils.trackAppClick(context, paramsPref);
                    handleReadClick(position);
                    break;
                case R.id.issue_list_item_read_button:
                    HashMap<String, String> params = new HashMap<>();
                    params.put("OS", "Android");
                    params.put("Action", "MP - Recent Issue - Read Click");
                    params.put("Type", "Magazine Reader Page");
                    params.put("Page", "Magazine Page");
                    CommonUtils.trackAppClick(context, params);
                    handleReadClick(position);
                    break;
            }
        }
    }

    /**
     * Read layout with the download frame, progress bar and completion icon; the download frame's
     * click listener is set in onBindViewHolder, not here.
     */
    private class ReadItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ReadItemHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.issue_list_item_read_image_view);
            titleView = itemView.findViewById(R.id.issue_list_item_read_title);
            readButton = itemView.findViewById(R.id.issue_list_item_read_button);
            downloadFrame = itemView.findViewById(R.id.mFrameDwldlayout);
            downloadIcon = itemView.findViewById(R.id.mDownloadImg);
            completeIcon = itemView.findViewById(R.id.mDownComplete);
            progressBar = itemView.findViewById(R.id.mDownloadProgress);
            percentText = itemView.findViewById(R.id.download_percentage);
            goldIcon = itemView.findViewById(R.id.mag_issue_gold_icon);

            titleView.setOnClickListener(this);
            coverImage.setOnClickListener(this);
            readButton.setOnClickListener(this);
            titleView.setWidth(thumbWidth);
            coverImage.setLayoutParams(new FrameLayout.LayoutParams(thumbWidth,
                    thumbHeight));
        }

        private AppCompatTextView titleView;
        private AppCompatImageView coverImage;
        private AppCompatButton readButton;
        private FrameLayout downloadFrame;
        private ImageView completeIcon, downloadIcon;
        private ProgressBar progressBar;
        private TextView percentText;
        private FrameLayout goldIcon;

        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
            switch (v.getId()) {
                case R.id.issue_list_item_read_title:
                    showDescription(position);
                    break;
                case R.id.issue_list_item_read_image_view:
                    HashMap<String, String> paramsPref = new HashMap<>();
                    paramsPref.put("OS", "Android");
                    paramsPref.put("Action", "MP - Recent Issue - Magazine Click");
                    paramsPref.put("Type", "Magazine Reader Page");
                    paramsPref.put("Page", "Magazine Page");
                    CommonUtils.trackAppClick(context, paramsPref);
                    handleReadClick(position);
                    break;
                case R.id.issue_list_item_read_button:
                    HashMap<String, String> params = new HashMap<>();
                    params.put("OS", "Android");
                    params.put("Action", "MP - Recent Issue - Read Click");
                    params.put("Type", "Magazine Reader Page");
                    params.put("Page", "Magazine Page");
                    CommonUtils.trackAppClick(context, params);
                    handleReadClick(position);
                    break;
            }
        }
    }

    /**
     * Clears the Glide request on the cover of buy and read rows before the view is reused; gold
     * preview holders go straight to the super call.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder != null) {
            if (holder instanceof NewIssueHolder) {
                AppCompatImageView image = ((NewIssueHolder) holder).coverImage;
                if (image != null) {
                    Glide.with(context).clear(image);
                }
            } else if (holder instanceof ReadItemHolder) {
                AppCompatImageView image = ((ReadItemHolder) holder).coverImage;
                if (image != null) {
                    Glide.with(context).clear(image);
                }
            }
        }
        super.onViewRecycled(holder);
    }

    /**
     * Replaces the subscription and purchase lists and rebuilds unlockedIds from them plus
     * freeIssueIds, so ids added only through appendIssues' newUnlockedIds are dropped. A full
     * notify follows because any row's view type may change.
     */
    public void updatePurchases(PurchaseNotifyModel model) {
        subscribedIssues.clear();
        purchasedIssues.clear();
        subscribedIssues.addAll(model.getSubscribedIssueList());
        purchasedIssues.addAll(model.getSingleIssuePurchase());
        unlockedIds.clear();
        unlockedIds.addAll(purchasedIssues);
        unlockedIds.addAll(subscribedIssues);
        unlockedIds.addAll(freeIssueIds);
        userDetails = model.getUserDetails();
        goldStatus = model.getGoldStatus();
        notifyDataSetChanged();
    }

    /**
     * Clears the previous list and then adopts the caller's list; no notify is made, so the icons
     * change on the next bind.
     */
    public void setDownloadingIds(ArrayList ids) {
        downloadingIds.clear();
        downloadingIds = ids;
    }

    /**
     * Stored without a notify call, so visible rows use the new code only when they next rebind.
     */
    public void setPlanCode(String code) {
        planCode = code;
    }

    public void setListener(IssueActionListener l) {
        listener = l;
    }

    /** Callbacks from the adapter to its host. */
    public interface IssueActionListener {
        void onReadRequested(String editionId);
        void onBuyRequested(boolean viaGoogle, Issues issue, String priceText);
        /**
         * Receives the adapter's own list fields, not new lists.
         */
        void onDownloadRequested(Issues issue, ArrayList subscriptions, ArrayList purchases);
        /**
         * Raised ahead of every other outcome for new users; onPurchaseRequired covers users who
         * are not logged in and buy positions with no price entry.
         */
        void onSignInRequired();
        void onPurchaseRequired();
        void showIssueDetails(String goldStatus, String magName, String title, String description);
    }

    /**
     * Uses the "download" extra when present and otherwise "process_progress". The string becomes
     * the issue's percentage, which the bind parses, so a non-numeric value leaves the bar at 0.
     */
    public void updateDownloadProgress(Intent intent, String editionId) {
        for (int i = 0; i < issues.size(); i++) {
            if (editionId.equals(issues.get(i).getEditionId())) {
                try {
                    if (intent.getStringExtra("download") != null) {
                        issues.get(i).setDownnloadPercentage(intent.getStringExtra("download"));
                        notifyItemChanged(i);
                    } else {
                        issues.get(i).setDownnloadPercentage(intent.getStringExtra("process_progress"));
                        notifyItemChanged(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Overwrites prices from startIdx up to, but not including, endIdx with newPrices in order,
     * skipping slots past the end of either list. Example: startIdx 4, endIdx 7 and two new prices
     * replace indices 4 and 5 and leave 6 unchanged. freeIssueIds and unlockedIds are not
     * recomputed from the new prices.
     */
    public void replacePrices(ArrayList newPrices, int startIdx, int endIdx) {
        int priceIdx = 0;
        for (int i = startIdx; i < endIdx; i++) {
            if (prices.size() > i && newPrices.size() > priceIdx) {
                prices.set(i, (SingleIssuePrice) newPrices.get(priceIdx));
                priceIdx++;
            }
        }
        notifyDataSetChanged();
    }
}
