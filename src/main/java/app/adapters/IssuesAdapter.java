/*
 * Shows special issues as a RecyclerView grid with two card kinds: a locked card with a price
 * button, and a readable card with download progress. The constructor copies issues, prices and
 * purchase lists from an IssueDetailsHolder, marks issues with an empty price as free, and sizes
 * cards from the screen width and a column count. getItemViewType picks the card kind from the
 * purchase flag, gold status and unlocked ids. The view holders send taps to handleReadClick,
 * handlePriceClick or showDescription, which log analytics and call the IssueActionListener.
 * issues and prices are parallel lists indexed by adapter position; later changes arrive through
 * updatePurchases, updateDownloadProgress, markDownloaded and replacePrices.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.models.IssueDetailsHolder;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.PurchaseNotifyModel;
import com.evrorex.mynewstand.models.SingleIssuePrice;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;
import java.util.HashMap;

public class IssuesAdapter extends RecyclerView.Adapter {
    /**
     * Issues indexed by adapter position. prices holds the SingleIssuePrice for the same position,
     * so both lists must keep the same order.
     */
    private ArrayList issues;
    private ArrayList prices;
    /**
     * Edition ids that get the readable card: purchased ids plus free ids, rebuilt this way by
     * updatePurchases.
     */
    private ArrayList unlockedIssueIds;
    /**
     * Ids currently downloading. A match shows the pause icon and allows the waiting text on an
     * issue at "0" percent.
     */
    private ArrayList downloadingIds;
    private ArrayList subscribedIssues;
    private ArrayList purchasedIssues;
    /**
     * Ids whose price string was empty at construction; these are never recomputed afterwards.
     */
    private ArrayList freeEditionIds;
    private IssueActionListener listener;

    private com.bumptech.glide.RequestManager imageLoader;
    private com.bumptech.glide.request.RequestOptions imageOptions;
    /**
     * Card size in pixels, derived from the screen width in the constructor and applied once in
     * each holder's constructor.
     */
    private int itemWidth, itemHeight;
    private Context context;
    /**
     * goldStatus "1" or "2" makes every card readable, and "4" hides the download controls.
     * goldMeta "1" leaves the gold icon as inflated, and any other value hides it.
     */
    private String goldStatus, goldMeta;

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int newItemType = 1;
    private final int readItemType = 2;
    /**
     * A non-null flag that is neither empty nor "0" makes every card readable. One longer than two
     * characters also hides the download controls unless goldStatus is "1" or "2".
     */
    private String purchaseFlag = "";
    private PrefsManager preferences;
    private UserDetails userDetails;

    /**
     * Sets "100" on every issue with this id and redraws it, so its card shows the complete icon.
     * A null id throws NullPointerException.
     */
    public void markDownloaded(String id) {
        for (int i = 0; i < issues.size(); i++) {
            if (id.equals(((Issues) issues.get(i)).getEditionId())) {
                ((Issues) issues.get(i)).setDownnloadPercentage("100");
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Redraws matching rows from their current data without changing anything.
     */
    public void refreshItem(String id) {
        for (int i = 0; i < issues.size(); i++) {
            if (id.equals(((Issues) issues.get(i)).getEditionId())) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Empties the data lists but not subscribedIssues or downloadingIds. Nothing is notified here;
     * the RecyclerView learns of the change only when the caller notifies it.
     */
    public void clearItems() {
        issues.clear();
        prices.clear();
        purchasedIssues.clear();
        freeEditionIds.clear();
        unlockedIssueIds.clear();
    }

    /**
     * context must be an Activity, because the window manager is read for the screen width.
     * getMetaData() must be non-null here, or reading the gold flag throws.
     */
    public IssuesAdapter(Activity context,
                         com.bumptech.glide.RequestManager imageLoader, IssueDetailsHolder issueDetailsHolder) {
        this.issues = new ArrayList<>();
        this.prices = new ArrayList<>();
        this.purchasedIssues = new ArrayList<>();
        freeEditionIds = new ArrayList<>();
        this.unlockedIssueIds = new ArrayList<>();
        this.subscribedIssues = new ArrayList<>();
        downloadingIds = new ArrayList<>();

        this.imageLoader = imageLoader;
        this.context = context;
        imageOptions = new com.bumptech.glide.request.RequestOptions().placeholder(R.color.place_holder_grey);

        issues.addAll(issueDetailsHolder.getSpecialIssueList());
        purchasedIssues.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
        // Starts as the purchased ids; free ids are appended by the loop below.
        unlockedIssueIds.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
        prices.addAll(issueDetailsHolder.getSpecialIssuePriceList());
        subscribedIssues.addAll(issueDetailsHolder.getSubscribedIssueListArray());
        goldStatus = issueDetailsHolder.getGoldStatus();
        goldMeta = issueDetailsHolder.getMetaData().getMag_gold();
        // Uses each price index as an issue index, so prices must not be longer than issues. For
        // example, prices ["", "2.99"] mark only issue 0 as free and unlocked.
        for (int i = 0; i < prices.size(); i++) {
            if (((SingleIssuePrice) prices.get(i)).getPrice().isEmpty()) {
                unlockedIssueIds.add(((Issues)issues.get(i)).getEditionId());
                freeEditionIds.add(((Issues)issues.get(i)).getEditionId());
            }
        }

        // column count depends on the screen type and orientation
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // screen_type "1", or any value other than "2" or "3", keeps 2 columns. "2" gives 3
        // columns in portrait and 4 in landscape; "3" gives 4 in portrait and 6 in landscape.
        int colCount = 2;
        if (!context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {

            if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {

                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    colCount = 3;
                } else {
                    colCount = 4;
                }
            } else if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
                if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    colCount = 6;
                } else {
                    colCount = 4;
                }
            }
        }
        // For example, a 1080-pixel-wide display with 3 columns gives columnWidth 360, a card
        // width of 340 and an image height of 480. Integer division drops any remainder.
        int columnWidth = width / colCount;
        itemWidth = columnWidth - 20;
        itemHeight = columnWidth + 120;

        userDetails = issueDetailsHolder.getUserDetails();
        // The shared preferences instance that isNewUser reads.
        preferences = PrefsManager.getInstance(context);
    }

    /**
     * True only when the stored value is "1"; a missing key defaults to "0", which counts as
     * false.
     */
    private boolean isNewUser() {
        return preferences.getStringWithDefault("isNewUser", "0").equalsIgnoreCase("1");
    }

    /**
     * Needs a user whose id is present, non-empty and not "0".
     */
    private boolean isLoggedIn() {
        return userDetails != null
                && userDetails.getUserID() != null
                && !userDetails.getUserID().isEmpty()
                && !userDetails.getUserID().equalsIgnoreCase("0");
    }

    /**
     * If goldStatus is not "1" or "2" and the edition is neither purchased nor free, the read
     * request goes straight to the listener with no sign-in check. Otherwise a new user is sent to
     * sign-up, a logged-in user reads, and anyone else is asked to log in. With no listener set,
     * nothing happens.
     */
    private void handleReadClick(int position) {
        if (listener != null) {
            String editionId = ((Issues) issues.get(position)).getEditionId();
            if (!goldStatus.equalsIgnoreCase("1")
                    && !goldStatus.equalsIgnoreCase("2")
                    && !purchasedIssues.contains(editionId)
                    && !freeEditionIds.contains(editionId)) {
                listener.onReadRequested(editionId);
            } else if (isNewUser()) {
                listener.onSignupRequired();
            } else if (isLoggedIn()) {
                listener.onReadRequested(editionId);
            } else {
                listener.onLoginRequired();
            }
        }
    }

    /**
     * The analytics event is sent even when no listener is set. A logged-in user gets a purchase
     * request with the issue, the price string at the same position and that price's Google
     * payment flag.
     */
    private void handlePriceClick(int position) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("OS", "Android");
        data.put("Action", "MP - Special Issues - Price Click");
        data.put("Type", "Payment Page");
        data.put("Page", "Magazine Page");
        CommonUtils.trackAppClick(context, data);

        if (isNewUser()) {
            if (listener != null) {
                listener.onSignupRequired();
            }
        } else if (isLoggedIn()) {
            if (listener != null) {
                listener.onPurchaseRequested(((SingleIssuePrice) prices.get(position)).isPaymentThroughGoogle(),
                        (Issues) issues.get(position),
                        ((SingleIssuePrice) prices.get(position)).getPrice());
            }
        } else {
            if (listener != null) {
                listener.onLoginRequired();
            }
        }

    }

    /**
     * Logs the tap, then passes the issue's name and description to the listener.
     */
    private void showDescription(int position) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("OS", "Android");
        data.put("Action", "MP - Special Issues - Description");
        data.put("Page", "Magazine Page");
        CommonUtils.trackAppClick(context, data);
        if (listener != null) {
            listener.onIssueDescription(((Issues) issues.get(position)).getEditionName(), ((Issues) issues.get(position)).getEditionDescription());
        }
    }

    /**
     * The count comes from issues alone, so prices must have an entry for every position that gets
     * a locked card.
     */
    public int getItemCount() {
        return issues.size();
    }

    /**
     * With purchaseFlag "" and goldStatus "0", an issue whose id is in unlockedIssueIds gets
     * readItemType (2) and any other gets newItemType (1). goldStatus must be non-null at this
     * point.
     */
    @Override
    public int getItemViewType(int position) {
        String editionId = ((Issues) issues.get(position)).getEditionId();
        if ((purchaseFlag != null
                && !purchaseFlag.isEmpty()
                && !purchaseFlag.equals("0")) ||
                goldStatus.equalsIgnoreCase("1")
                || goldStatus.equalsIgnoreCase("2")
                || unlockedIssueIds.contains(editionId)) {
            return readItemType;
        } else {
            return newItemType;
        }
    }

    /**
     * Locked card. It registers itself as the click listener for the image, preview, buy and title
     * views, and takes its size from itemWidth and itemHeight.
     */
    private class IssueViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        private AppCompatTextView titleView;
        private AppCompatImageView imageView;
        private AppCompatButton previewButton, buyButton;
        private FrameLayout goldIcon;

        public IssueViewHolder(View view) {
            super(view);
            titleView = (AppCompatTextView) view.findViewById(R.id.issue_list_item_title);
            imageView = (AppCompatImageView) view.findViewById(R.id.issue_list_item_image_view);
            previewButton = (AppCompatButton) view.findViewById(R.id.issue_list_item_preview);
            buyButton = (AppCompatButton) view.findViewById(R.id.issue_list_item_buy);
            goldIcon = (FrameLayout) view.findViewById(R.id.mag_issue_gold_icon);
            imageView.setOnClickListener(this);
            previewButton.setOnClickListener(this);
            buyButton.setOnClickListener(this);
            titleView.setOnClickListener(this);

            titleView.setWidth(itemWidth);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it reflects where the item sits in the
            // adapter now rather than when it was bound.
            int position = getAdapterPosition();
            // A title tap shows the description. Image and preview taps log different analytics
            // actions but both go through handleReadClick. Buy goes to handlePriceClick.
            switch (v.getId()) {
                case R.id.issue_list_item_title:
                    showDescription(position);
                    break;
                case R.id.issue_list_item_image_view: {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("OS", "Android");
                    data.put("Action", "MP - Special Issues - Magazine Click");
                    data.put("Type", "Magazine Reader Page");
                    data.put("Page", "Magazine Page");
                    CommonUtils.trackAppClick(context, data);
                    handleReadClick(position);
                }
                break;
                case R.id.issue_list_item_preview: {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("OS", "Android");
                    data.put("Action", "MP - Special Issues - Preview");
                    data.put("Type", "Magazine Reader Page");
                    data.put("Page", "Magazine Page");
                    CommonUtils.trackAppClick(context, data);
                    handleReadClick(position);
                }
                break;
                case R.id.issue_list_item_buy:
                    handlePriceClick(position);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Readable card with a read button, download frame, progress bar, percentage text and complete
     * icon. The download frame's click listener is attached at bind time, not here.
     */
    private class ReadIssueViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        private AppCompatTextView titleView;
        private AppCompatImageView imageView;
        private AppCompatButton readButton;
        private FrameLayout downloadFrame;
        private ImageView completeIcon;
        private ProgressBar progressBar;
        private ImageView downloadIcon;
        private TextView percentageView;
        private FrameLayout goldIcon;

        public ReadIssueViewHolder(View view) {
            super(view);
            imageView = (AppCompatImageView) view.findViewById(R.id.issue_list_item_read_image_view);
            downloadFrame = (FrameLayout) view.findViewById(R.id.mFrameDwldlayout);
            imageView.setOnClickListener(this);
            titleView = (AppCompatTextView) view.findViewById(R.id.issue_list_item_read_title);
            titleView.setOnClickListener(this);
            readButton = (AppCompatButton) view.findViewById(R.id.issue_list_item_read_button);
            goldIcon = (FrameLayout) view.findViewById(R.id.mag_issue_gold_icon);
            readButton.setOnClickListener(this);
            completeIcon = (ImageView) view.findViewById(R.id.mDownComplete);
            progressBar = (ProgressBar) view.findViewById(R.id.mDownloadProgress);
            percentageView = (TextView) view.findViewById(R.id.download_percentage);
            downloadIcon = (ImageView) view.findViewById(R.id.mDownloadImg);


            titleView.setWidth(itemWidth);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));

        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A title tap shows the description. Image and read-button taps log different actions
            // and both go through handleReadClick.
            switch (v.getId()) {
                case R.id.issue_list_item_read_title:
                    showDescription(position);
                    break;
                case R.id.issue_list_item_read_image_view: {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("OS", "Android");
                    data.put("Action", "MP - Special Issues - Magazine Click");
                    data.put("Type", "Magazine Reader Page");
                    data.put("Page", "Magazine Page");
                    CommonUtils.trackAppClick(context, data);
                    handleReadClick(position);
                }
                break;
                case R.id.issue_list_item_read_button: {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("OS", "Android");
                    data.put("Action", "MP - Special Issues - Read Click");
                    data.put("Type", "Magazine Reader Page");
                    data.put("Page", "Magazine Page");
                    CommonUtils.trackAppClick(context, data);
                    handleReadClick(position);
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Re-evaluates getItemViewType to choose the cast, which matches the holder only while the
     * type equals the one used when the holder was created.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mHolder, final int position) {

        if (getItemViewType(position) == newItemType) {
            final IssueViewHolder issueViewHolder = (IssueViewHolder) mHolder;
            // The gold icon keeps its inflated visibility when goldMeta is "1" and is hidden
            // otherwise.
            if (!goldMeta.equals("1"))
                issueViewHolder.goldIcon.setVisibility(View.GONE);
            issueViewHolder.titleView.setText(((Issues) issues.get(position)).getEditionName() + " ");

            // The buy button shows the raw price string for this position. Free issues never reach
            // this branch, because their ids are always in unlockedIssueIds.
            issueViewHolder.buyButton.setText(((SingleIssuePrice) prices.get(position)).getPrice());

            // The image URL is built from the edition image and the device's density bucket. Glide
            // shows a half-size thumbnail and the grey placeholder while the full image loads.
            imageLoader.load("https://files.newsstand.example/" + ((Issues) issues.get(position)).getEditionImage() +
                    "/thumb/" + CommonUtils.getDensityBucket(context) + ".jpg").thumbnail(0.5f).apply(imageOptions)
                    .into(issueViewHolder.imageView);
        } else {
            final ReadIssueViewHolder readViewHolder = (ReadIssueViewHolder) mHolder;
            // goldStatus "4" hides the download frame and the percentage. A purchase flag longer
            // than two characters without goldStatus "1" or "2" hides them too. Otherwise the
            // percentage text is shown.
            if (!goldStatus.equalsIgnoreCase("4")) {
                if (purchaseFlag != null
                        && purchaseFlag.length() > 2 &&
                        !goldStatus.equalsIgnoreCase("1")
                        && !goldStatus.equalsIgnoreCase("2")) {
                    readViewHolder.downloadFrame.setVisibility(View.GONE);
                    readViewHolder.percentageView.setVisibility(View.GONE);
                } else {
                    readViewHolder.percentageView.setVisibility(View.VISIBLE);
                }
            } else {
                readViewHolder.downloadFrame.setVisibility(View.GONE);
                readViewHolder.percentageView.setVisibility(View.GONE);
            }
            // "100" means the download is complete: show the complete icon and hide the download
            // icon, progress bar and percentage.
            if (((Issues) issues.get(position)).getDownloadPercentage().equals("100")) {
                readViewHolder.downloadIcon.setVisibility(View.GONE);
                readViewHolder.completeIcon.setVisibility(View.VISIBLE);
                readViewHolder.progressBar.setVisibility(View.GONE);
                readViewHolder.percentageView.setVisibility(View.INVISIBLE);
            } else {
                readViewHolder.progressBar.setVisibility(View.VISIBLE);

                // parseInt throws on an empty or non-numeric percentage. The catch lets the
                // visibility updates below still run, and the progress bar is set to 0.
                try {
                    // Shows the pause icon for ids being downloaded and the download icon
                    // otherwise; the frame's click handler below compares against this drawable.
                    if (downloadingIds.contains(((Issues) issues.get(position)).getEditionId()))
                        readViewHolder.downloadIcon.setImageResource(R.drawable.pause);
                    else
                        readViewHolder.downloadIcon.setImageResource(R.drawable.download);

                    // For example, "45" shows "Downloaded 45%". "0" with the id in downloadingIds
                    // shows the waiting text. "", or "0" while not downloading, hides the text.
                    if (!((Issues) issues.get(position)).getDownloadPercentage().equals("") &&
                            (!((Issues) issues.get(position)).getDownloadPercentage().equals("0"))) {
                        readViewHolder.percentageView.setText("Downloaded " +
                                ((Issues) issues.get(position)).getDownloadPercentage() + "%");

                    } else if (((Issues) issues.get(position)).getDownloadPercentage().equals("0")
                            && downloadingIds.contains(((Issues) issues.get(position)).getEditionId())) {
                        readViewHolder.percentageView.setText("Waiting to download...");
                    } else {
                        readViewHolder.percentageView.setVisibility(View.INVISIBLE);
                    }
                    readViewHolder.progressBar
                            .setProgress(Integer.parseInt(((Issues) issues.get(position))
                                    .getDownloadPercentage()));
                } catch (Exception e) {
                    readViewHolder.progressBar.setProgress(0);
                    e.printStackTrace();
                }
                // These run whether or not the try block threw, so an unfinished issue always
                // shows the download icon and progress bar.
                readViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                readViewHolder.progressBar.setVisibility(View.VISIBLE);
                readViewHolder.completeIcon.setVisibility(View.GONE);
            }
            // The listener is called without a null check, so setListener must have been called
            // before a download frame can be tapped. The position is the one captured at this
            // bind.
            readViewHolder.downloadFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDownloadRequested((Issues) issues.get(position),
                            subscribedIssues, purchasedIssues);
                    try {
                        // Drawables loaded from the same resource normally share a ConstantState,
                        // so this identity check tells whether the download icon is showing. The
                        // download-click event is logged only then, not when the pause icon is
                        // showing.
                        if (readViewHolder.downloadIcon.getDrawable().getConstantState() ==
                                context.getResources().getDrawable(R.drawable.download).getConstantState()) {
                            HashMap<String, Object> data = new HashMap<>();
                            data.put("OS", "Android");
                            data.put("Action", "MP - Special Issue - Download Click");
                            data.put("Page", "Magazine Page");
                            CommonUtils.trackAppClick(context, data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            if (!goldMeta.equals("1"))
                readViewHolder.goldIcon.setVisibility(View.GONE);
            readViewHolder.titleView.setText(((Issues) issues.get(position)).getEditionName() + " ");

            imageLoader.load("https://files.newsstand.example/" + ((Issues) issues.get(position)).getEditionImage() +
                    "/thumb/" + CommonUtils.getDensityBucket(context) + ".jpg").thumbnail(0.5f).apply(imageOptions)
                    .into(readViewHolder.imageView);

        }
    }

    /**
     * newItemType inflates the locked layout; any other type inflates the readable layout.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        if (viewType == newItemType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_new_list_item, parent, false);
            return new IssueViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_new_list_read_item, parent, false);
            return new ReadIssueViewHolder(itemView);
        }
    }

    /**
     * Clears any pending or finished Glide load on the recycled image, so a late result does not
     * appear in a reused card.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder != null) {
            if (holder instanceof IssueViewHolder) {
                IssueViewHolder issueViewHolder = (IssueViewHolder) holder;
                if (issueViewHolder.imageView != null) {
                    Glide.with(context).clear(issueViewHolder.imageView);
                }
            } else if (holder instanceof ReadIssueViewHolder) {
                ReadIssueViewHolder readIssueViewHolder = (ReadIssueViewHolder) holder;
                if (readIssueViewHolder.imageView != null) {
                    Glide.with(context).clear(readIssueViewHolder.imageView);
                }
            }
        }
        super.onViewRecycled(holder);
    }

    /**
     * Replaces the purchased ids and rebuilds the unlocked ids as free ids plus the new purchases,
     * so ids missing from the new model stop counting as unlocked. Free ids stay as computed at
     * construction. Then it updates the user and gold status and redraws every row.
     */
    public void updatePurchases(PurchaseNotifyModel purchaseNotifyModel) {
        purchasedIssues.clear();
        purchasedIssues.addAll(purchaseNotifyModel.getSingleIssuePurchase());
        unlockedIssueIds.clear();
        unlockedIssueIds.addAll(freeEditionIds);
        unlockedIssueIds.addAll(purchasedIssues);
        userDetails = purchaseNotifyModel.getUserDetails();
        goldStatus = purchaseNotifyModel.getGoldStatus();
        notifyDataSetChanged();
    }

    /**
     * Empties the list held until now, then keeps the caller's list by reference, so the caller's
     * later changes are seen at the next bind. No redraw is requested.
     */
    public void setDownloadingIds(ArrayList downloadingIds) {
        this.downloadingIds.clear();
        this.downloadingIds = downloadingIds;
    }

    /**
     * No redraw is requested; the flag takes effect the next time getItemViewType runs.
     */
    public void setPurchaseFlag(String flag) {
        purchaseFlag = flag;
    }

    /**
     * Must be set before any download frame is tapped; the other handlers check it for null.
     */
    public void setListener(IssueActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks through which the adapter asks its host to download, sign up, log in, purchase,
     * read or show a description.
     */
    public interface IssueActionListener {
        void onDownloadRequested(Issues issueId, ArrayList subscribedIds, ArrayList purchaseIds);

        void onSignupRequired();

        void onLoginRequired();

        void onPurchaseRequested(boolean isGooglePurchase, Issues issue, String price);

        void onReadRequested(String editionId);

        void onIssueDescription(String name, String description);
    }

    /**
     * Stores the "download" extra when present, otherwise "process_progress", on every issue
     * matching the edition, then redraws it. The bind step shows the value as text and parses it
     * for the progress bar.
     */
    public void updateDownloadProgress(Intent intent, String edition) {
        for (int i = 0; i < issues.size(); i++) {
            if (edition.equals(((Issues) issues.get(i))
                    .getEditionId())) {
                try {
                    if (intent.getStringExtra("download") != null) {
                        ((Issues) issues.get(i)).setDownnloadPercentage(intent
                                .getStringExtra("download"));

                        notifyItemChanged(i);
                    } else {
                        ((Issues) issues.get(i))
                                .setDownnloadPercentage(intent
                                        .getStringExtra("process_progress"));

                        notifyItemChanged(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Overwrites prices from startPosition up to, but not including, endPosition, reading
     * newPrices from index 0. For example, start 4 and end 7 copy newPrices[0..2] into
     * prices[4..6]. Every index must exist in both lists, or get or set throws
     * IndexOutOfBoundsException. All rows are redrawn afterwards.
     */
    public void replacePrices(ArrayList newPrices, int startPosition, int endPosition) {
        for (int i = startPosition, j = 0; i < endPosition; i++, j++) {
            prices.set(i, (SingleIssuePrice) newPrices.get(j));
        }
        IssuesAdapter.this.notifyDataSetChanged();
    }
}
