/*
 * Feeds a RecyclerView of special issues, choosing for each row between a locked card with a price
 * button and an unlocked card with download controls. The constructor copies the issue, price and
 * purchase lists out of an IssueDetailsHolder and fixes the thumbnail size from the screen height.
 * Later calls such as updatePurchases, setDownloadQueue, setIssueStatus and updateDownloadProgress
 * change the shared lists and status strings. getItemViewType reads that state again on every
 * bind, so a row can switch card type. Clicks are logged through CommonUtils.trackAppClick, then
 * routed through onReadClick, onPriceClick or showDescription, each of which fires one Listener
 * callback.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

/**
 * Rows come in two kinds: TYPE_NEW rows offer preview and buy, and TYPE_READ rows offer read and
 * download. The kind is decided per position from gold status, issue status and the unlocked ids.
 */
public class IssueListAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_NEW = 1;
    private final int TYPE_READ = 2;
    private Listener listener;
    private Context context;
    /**
     * issues and prices are parallel lists: the price at index i belongs to the issue at index i.
     */
    private ArrayList issues = new ArrayList<>();
    private ArrayList prices = new ArrayList<>();
    private ArrayList purchasedIssues = new ArrayList<>();
    /**
     * Holds the edition ids whose price was empty at construction. They are kept apart so that
     * updatePurchases can rebuild unlockedIssueIds without losing them.
     */
    private ArrayList pendingIssues= new ArrayList<>();
    /**
     * Holds the purchased ids plus the free ids. Any edition id found here makes its row a
     * TYPE_READ row.
     */
    private ArrayList unlockedIssueIds = new ArrayList<>();
    private ArrayList subscribedIssues  = new ArrayList<>();
    /**
     * Holds the edition ids queued for download. It chooses the pause or download icon and the
     * waiting text in read rows.
     */
    private ArrayList downloadingIds = new ArrayList<>();
    /**
     * Only issueStatus gets an initial value, the empty string. goldStatus and magGoldFlag are set
     * in the constructor.
     */
    private String goldStatus, magGoldFlag,issueStatus="";
    private com.bumptech.glide.RequestManager imageLoader;
    private com.bumptech.glide.request.RequestOptions imageOptions;
    /**
     * Both sizes are computed once in the constructor and applied when each holder is created.
     */
    private int thumbWidth, thumbHeight;
    private UserDetails userDetails;
    private PrefsManager prefs;

    public IssueListAdapter3(Activity context, com.bumptech.glide.RequestManager imageLoader, IssueDetailsHolder issueDetails) {
        this.imageLoader = imageLoader;
        this.context = context;
        this.imageOptions = new com.bumptech.glide.request.RequestOptions().placeholder(R.color.place_holder_grey);
        // addAll copies the elements into the adapter's own lists, so later changes to the
        // holder's lists are not seen here.
        this.issues.addAll(issueDetails.getSpecialIssueList());
        this.purchasedIssues.addAll(issueDetails.getSingleIssuePurchasedList());
        // The unlocked set starts out as the purchased list; the loop below extends it with the
        // free editions.
        this.unlockedIssueIds.addAll(issueDetails.getSingleIssuePurchasedList());
        this.prices.addAll(issueDetails.getSpecialIssuePriceList());
        this.subscribedIssues.addAll(issueDetails.getSubscribedIssueListArray());
        this.goldStatus = issueDetails.getGoldStatus();
        this.magGoldFlag = issueDetails.getMetaData().getMag_gold();

        // Issues without a price are treated as already unlocked
        for(int i=0; i < this.prices.size() ; i++) {
            // The loop runs over prices.size() and indexes issues with the same i, so the price
            // list must not be longer than the issue list. For example, with prices "" and "50",
            // only the first issue's edition id is added to both unlockedIssueIds and
            // pendingIssues.
            if (((SingleIssuePrice)this.prices.get(i)).getPrice().isEmpty()) {
                this.unlockedIssueIds.add(((Issues)this.issues.get(i)).getEditionId());
                this.pendingIssues.add(((Issues)this.issues.get(i)).getEditionId());
            }
        }

        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int deviceHeight = metrics.heightPixels;
        int orientation = 0;

        if (!context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("2"))
                orientation = context.getResources().getConfiguration().orientation;
            else if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("3"))
                orientation = context.getResources().getConfiguration().orientation;
        }

        // Integer division gives a 4:5 thumbnail. With a screen height of 2000 px and screen_type
        // "2", the height is 2000/5 = 400 and the width is 400/5*4 = 320. Any other screen_type
        // gives 2000/4 = 500 high and 500/5*4 = 400 wide.
        if (context.getResources().getString(R.string.screen_type).equals("2") || context.getResources().getString(R.string.screen_type).equals("3")) {
            this.thumbWidth = (deviceHeight / 5) / 5 * 4;
            this.thumbHeight = (deviceHeight / 5);
        } else {
            this.thumbWidth = (deviceHeight / 4) / 5 * 4;
            this.thumbHeight = (deviceHeight / 4);
        }

        this.userDetails = issueDetails.getUserDetails();
        // The prefs are read by isNewUser when a click is routed.
        this.prefs = PrefsManager.getInstance(this.context);
    }

    /**
     * Overwrites the slots from..to-1 of this.prices with elements 0..to-from-1 of the argument.
     * For example, from=2 and to=5 copy arguments 0, 1 and 2 into slots 2, 3 and 4. The call needs
     * to <= this.prices.size() and an argument list of at least to-from items.
     */
    public void replacePrices(ArrayList<SingleIssuePrice> prices, int from, int to) {
        for (int i = 0, j = from; j < to; i++, j++) {
            this.prices.set(j,prices.get(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count comes from issues alone, so every position bound as TYPE_NEW must also have a
        // price at the same index.
        return this.issues.size();
    }

    @Override
    public int getItemViewType(int position) {

        int viewType =TYPE_NEW;
        String currentIssueId = ((Issues)this.issues.get(position)).getEditionId();

        // By precedence this reads as (issueStatus non-null, non-empty and not "0") OR goldStatus
        // "1" OR goldStatus "2" OR the id is unlocked. For example, issueStatus "0", goldStatus
        // "3" and an id that is not unlocked give TYPE_NEW.
        if(this.issueStatus!=null && !this.issueStatus.isEmpty() && !this.issueStatus.equals("0") || this.goldStatus.equalsIgnoreCase("1") || this.goldStatus.equalsIgnoreCase("2") || this.unlockedIssueIds.contains(currentIssueId)) {
            viewType = TYPE_READ;
        }

        return viewType;
    }

    /**
     * Clears the data lists but triggers no redraw. subscribedIssues, downloadingIds and the
     * status strings are left as they are.
     */
    public void reset() {
        this.issues.clear();
        this.prices.clear();
        this.purchasedIssues.clear();
        this.pendingIssues.clear();
        this.unlockedIssueIds.clear();
    }

    /**
     * Every row with a matching edition id is set to "100" and rebound, not just the first match.
     * The "100" value makes the read row show the complete icon.
     */
    public void markDownloaded(String edition) {

        for(int i=0; i< this.issues.size(); i++) {
            if(edition.equals(((Issues)this.issues.get(i)).getEditionId())) {
                ((Issues)this.issues.get(i)).setDownnloadPercentage("100");
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Rebinds matching rows without changing their data, so that changes to downloadingIds or the
     * status strings reach the screen.
     */
    public void refreshItem(String edition) {
        for (int i = 0; i < this.issues.size(); i++) {
            if (edition.equals(((Issues) this.issues.get(i)).getEditionId())) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The type is computed again from the current state, with the same method
        // onCreateViewHolder relied on, so the cast below matches the holder that was created.
        final int type = getItemViewType(position);

        if (type == TYPE_NEW) {

            NewIssueHolder h = (NewIssueHolder) holder;

            // magGoldFlag is fixed at construction, so every row makes the same choice here.
            if(!this.magGoldFlag.equals("1")) {
                h.goldIcon.setVisibility(View.GONE);
            }

            h.title.setText(((Issues) this.issues.get(position)).getEditionName()+" ");
            h.buyButton.setText(((SingleIssuePrice) this.prices.get(position)).getPrice());
            // The thumbnail URL is built from the edition image and the device density bucket.
            // Glide's thumbnail(0.5f) shows a half-size version first, and the grey placeholder
            // shows until either version loads.
            this.imageLoader.load("https://files.publisher.example/"+((Issues)this.issues.get(position)).getEditionImage()+"/thumb/"+ CommonUtils.getDensityBucket(context)+".jpg").thumbnail(0.5f).apply(this.imageOptions).into(h.image);

        } else {

            ReadIssueHolder h = (ReadIssueHolder) holder;

            // The percentage text shows when goldStatus is not "4" and at least one of these
            // holds: issueStatus is null, issueStatus is at most two characters, or goldStatus is
            // "1" or "2". For example, goldStatus "4" hides both the download frame and the text.
            if(!this.goldStatus.equalsIgnoreCase("4") && (this.issueStatus==null || this.issueStatus.length()<=2 || this.goldStatus.equalsIgnoreCase("1") || this.goldStatus.equalsIgnoreCase("2"))) {
                h.percentageText.setVisibility(View.VISIBLE);
            } else {
                h.downloadFrame.setVisibility(View.GONE);
                h.percentageText.setVisibility(View.GONE);
            }

            // A percentage of exactly "100" switches the row to the complete icon and hides the
            // progress controls.
            if(((Issues) this.issues.get(position)).getDownloadPercentage().equals("100")) {
                h.downloadImage.setVisibility(View.GONE);
                h.completeIcon.setVisibility(View.VISIBLE);
                h.progressBar.setVisibility(View.GONE);
                h.percentageText.setVisibility(View.INVISIBLE);
            } else {
                h.progressBar.setVisibility(View.VISIBLE);

                // The try covers the parse below, so a bad percentage string falls back to an
                // empty progress bar instead of failing the bind.
                try{
                    if(this.downloadingIds.contains(((Issues) this.issues.get(position)).getEditionId())) {

                        h.downloadImage.setImageResource(R.drawable.pause);
                    } else {

                        h.downloadImage.setImageResource(R.drawable.download);
                    }

                    // Any value other than "" or "0" is shown as a percentage. "0" counts as
                    // waiting only while the edition is queued; any other case hides the text.
                    if(!((Issues) this.issues.get(position)).getDownloadPercentage().equals("") && !((Issues) this.issues.get(position)).getDownloadPercentage().equals("0")) {
                        h.percentageText.setText("Downloaded " + ((Issues) this.issues.get(position)).getDownloadPercentage() + "%");
                    } else if(((Issues) this.issues.get(position)).getDownloadPercentage().equals("0") && this.downloadingIds.contains(((Issues) this.issues.get(position)).getEditionId())) {
                        h.percentageText.setText("Waiting to download...");
                    } else {
                        h.percentageText.setVisibility(View.INVISIBLE);
                    }

                    // An empty percentage makes parseInt throw, and the catch then sets the
                    // progress to 0.
                    h.progressBar.setProgress(Integer.parseInt(((Issues) this.issues.get(position)).getDownloadPercentage()));
                }catch (Exception e){
                    h.progressBar.setProgress(0);
                    e.printStackTrace();
                }
                h.downloadImage.setVisibility(View.VISIBLE);
                h.progressBar.setVisibility(View.VISIBLE);
                h.completeIcon.setVisibility(View.GONE);
            }

            // The click handler is set again on every bind, replacing the one a recycled view
            // carried, and it keeps the position from this bind. It calls listener without a null
            // check, so setListener must come before any tap.
            h.downloadFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDownloadClick((Issues) issues.get(position), subscribedIssues, purchasedIssues);
                    try {
                        // Comparing constant states tells which icon the view shows. The event is
                        // logged only while the download icon shows, not while the pause icon
                        // does.
                        if (h.downloadImage.getDrawable().getConstantState() == context.getResources().getDrawable(R.drawable.download).getConstantState()) {
                            HashMap<String, String> eventValue = new HashMap<String, String>();
                            eventValue.put("OS", "Android");
                            eventValue.put("Action", "MP - Special Issue - Download Click");
                            eventValue.put("Page", "Magazine Page");
                            CommonUtils.trackAppClick(context, eventValue);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            if(!this.magGoldFlag.equals("1")) {
                h.goldIcon.setVisibility(View.GONE);
            }

            h.readTitle.setText(((Issues) this.issues.get(position)).getEditionName()+" ");
            this.imageLoader.load("https://files.publisher.example/"+((Issues)this.issues.get(position)).getEditionImage()+"/thumb/"+ CommonUtils.getDensityBucket(context)+".jpg").thumbnail(0.5f).apply(this.imageOptions).into(h.readImage);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is chosen by the type that getItemViewType returned for this position.
        if (viewType == TYPE_NEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_new_list_item, parent, false);
            return new NewIssueHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_new_list_read_item, parent, false);
            return new ReadIssueHolder(view);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clearing the Glide request on the thumbnail stops a late image from an earlier row
        // landing in the reused view.
        if (holder != null) {
            if (holder instanceof NewIssueHolder) {
                AppCompatImageView image = ((NewIssueHolder) holder).image;
                if (image != null) {
                    com.bumptech.glide.Glide.with(context).clear(image);
                }

            } else if (holder instanceof ReadIssueHolder) {
                AppCompatImageView image = ((ReadIssueHolder) holder).readImage;
                if (image != null) {
                    com.bumptech.glide.Glide.with(context).clear(image);
                }
            }
        }

        super.onViewRecycled(holder);
    }

    /**
     * Replaces the purchase state from a purchase notice and redraws every row, which can turn
     * locked rows into read rows.
     */
    public void updatePurchases(PurchaseNotifyModel purchaseNotifyModel) {

        this.purchasedIssues.clear();
        this.purchasedIssues.addAll(purchaseNotifyModel.getSingleIssuePurchase());
        this.unlockedIssueIds.clear();
        // The free editions go in first, so they stay unlocked after the purchase list is
        // replaced.
        this.unlockedIssueIds.addAll(this.pendingIssues);
        this.unlockedIssueIds.addAll(this.purchasedIssues);
        this.userDetails = purchaseNotifyModel.getUserDetails();
        this.goldStatus = purchaseNotifyModel.getGoldStatus();
        notifyDataSetChanged();
    }

    /**
     * The given list itself is kept, not a copy, so the caller's later edits show at the next
     * bind. No redraw is triggered here.
     */
    public void setDownloadQueue(ArrayList<String> ids) {
        this.downloadingIds.clear();
        this.downloadingIds = ids;
    }

    /**
     * No redraw happens here; the new status takes effect when rows are next bound.
     */
    public void setIssueStatus(String issueStatus) {
        this.issueStatus = issueStatus;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The "download" extra wins when present; otherwise "process_progress" is stored, even if that
     * is null. Every matching row is updated and rebound.
     */
    public void updateDownloadProgress(Intent intent, String edition) {
        for(int i=0; i< this.issues.size(); i++) {
            if(edition.equals(((Issues)this.issues.get(i)).getEditionId())) {
                try{
                    if(intent.getStringExtra("download")!=null) {
                        ((Issues)this.issues.get(i)).setDownnloadPercentage(intent.getStringExtra("download"));
                        notifyItemChanged(i);
                    } else {
                        ((Issues)this.issues.get(i)).setDownnloadPercentage(intent.getStringExtra("process_progress"));
                        notifyItemChanged(i);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isNewUser() {
        // Only a stored value of "1", in any letter case, counts as a new user; a missing key
        // falls back to "0".
        return this.prefs.getStringWithDefault("isNewUser", "0").equalsIgnoreCase("1") ? true : false;
    }

    private boolean isLoggedIn() {
        // Logged in means user details exist with a user id that is non-null, non-empty and not
        // "0".
        return this.userDetails != null && this.userDetails.getUserID() != null && !this.userDetails.getUserID().isEmpty() && !this.userDetails.getUserID().equalsIgnoreCase("0") ? true : false;
    }

    /**
     * Logs the description tap before handing the edition's name and description to the listener,
     * if one is set.
     */
    private void showDescription(int position) {
        HashMap<String, String> eventValue = new HashMap<String, String>();
        eventValue.put("OS", "Android");
        eventValue.put("Action", "MP - Special Issues - Description");
        eventValue.put("Page", "Magazine Page");
        CommonUtils.trackAppClick(context, eventValue);

        if (listener != null)
            listener.onDescriptionClick(((Issues) issues.get(position)).getEditionName(),((Issues)issues.get(position)).getEditionDescription());
    }

    /**
     * The checks run in order: a new user is sent to onNewUser, a logged-in user gets
     * onPurchaseClick with the price row at the same index, and anyone else gets onLoginRequired.
     * The tap is logged in every case.
     */
    private void onPriceClick(int position) {

        HashMap<String, String> eventValue = new HashMap<String, String>();
        eventValue.put("OS", "Android");
        eventValue.put("Action", "MP - Special Issues - Price Click");
        eventValue.put("Type", "Payment Page");
        eventValue.put("Page", "Magazine Page");
        CommonUtils.trackAppClick(context, eventValue);

        if (isNewUser()) {
            if (this.listener != null)
                listener.onNewUser();
        } else if (isLoggedIn()) {
            if (this.listener != null)
                listener.onPurchaseClick(
                        ((SingleIssuePrice)this.prices.get(position)).isPaymentThroughGoogle(),
                        ((Issues)this.issues.get(position)),
                        ((SingleIssuePrice)this.prices.get(position)).getPrice()
                );
        } else {
            if (this.listener != null)
                listener.onLoginRequired();
        }
    }

    /**
     * Nothing happens without a listener. When goldStatus is neither "1" nor "2", editions that
     * are purchased or free need the new-user and login checks, and any other edition opens at
     * once. When goldStatus is "1" or "2", every edition goes through the same checks.
     */
    private void onReadClick(int position) {
        if (this.listener != null) {

            String editionId = ((Issues) this.issues.get(position)).getEditionId();

            if (!this.goldStatus.equalsIgnoreCase("1") && !this.goldStatus.equalsIgnoreCase("2")) {
                if (this.purchasedIssues.contains(editionId) || this.pendingIssues.contains(editionId)) {
                    if (isNewUser())
                        listener.onNewUser();
                    else if (isLoggedIn()) {
                        listener.onReadIssue(editionId);
                    } else {
                        listener.onLoginRequired();
                    }
                } else {
                    listener.onReadIssue(editionId);
                }
            } else {
                if (isNewUser())
                    listener.onNewUser();
                else if (isLoggedIn()) {
                    listener.onReadIssue(editionId);
                } else {
                    listener.onLoginRequired();
                }
            }
        }
    }

    /**
     * Holder for locked rows. It wires the image, preview, buy and title views to one click
     * handler that dispatches on the view id.
     */
    private class NewIssueHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatTextView title;
        private AppCompatImageView image;
        private AppCompatButton previewButton;
        private AppCompatButton buyButton;
        private FrameLayout goldIcon;

        public NewIssueHolder(View itemView) {
            super(itemView);
            this.title = (AppCompatTextView) itemView.findViewById(R.id.issue_list_item_title);
            this.image = (AppCompatImageView) itemView.findViewById(R.id.issue_list_item_image_view);
            this.previewButton = (AppCompatButton) itemView.findViewById(R.id.issue_list_item_preview);
            this.buyButton = (AppCompatButton) itemView.findViewById(R.id.issue_list_item_buy);
            this.goldIcon = (FrameLayout) itemView.findViewById(R.id.mag_issue_gold_icon);
            this.image.setOnClickListener(this);
            this.previewButton.setOnClickListener(this);
            this.buyButton.setOnClickListener(this);
            this.title.setOnClickListener(this);
            // The title width matches the thumbnail so long names wrap under the image instead of
            // widening the row.
            this.title.setWidth(thumbWidth);
            this.image.setLayoutParams(new FrameLayout.LayoutParams(thumbWidth, thumbHeight));

        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, so it follows any moves made since the bind.
            int position = getAdapterPosition();
            switch (view.getId()) {
                case R.id.issue_list_item_preview:
                    HashMap<String, String> eventValue = new HashMap<String, String>();
                    eventValue.put("OS", "Android");
                    eventValue.put("Action", "MP - Special Issues - Preview");
                    eventValue.put("Type", "Magazine Reader Page");
                    eventValue.put("Page", "Magazine Page");
                    CommonUtils.trackAppClick(context, eventValue);

                    // Preview and image taps share the read routing; only the logged action
                    // differs.
                    onReadClick(position);
                    break;
                case R.id.issue_list_item_image_view:
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("OS", "Android");
                    map.put("Action", "MP - Special Issues - Magazine Click");
                    map.put("Type", "Magazine Reader Page");
                    map.put("Page", "Magazine Page");
                    CommonUtils.trackAppClick(context, map);

                    onReadClick(position);
                    break;
                case R.id.issue_list_item_buy:

                    onPriceClick(position);
                    break;

                case R.id.issue_list_item_title:
                    showDescription(position);
                    break;
            }
        }
    }

    /**
     * Holder for unlocked rows. Image, read button and title clicks go through onClick, while the
     * download frame's handler is set in onBindViewHolder.
     */
    private class ReadIssueHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatImageView readImage;
        private AppCompatButton readButton;
        private AppCompatTextView readTitle;
        private FrameLayout goldIcon,downloadFrame;
        private ImageView completeIcon, downloadImage;
        private ProgressBar progressBar;
        private TextView percentageText;


        public ReadIssueHolder(View itemView) {
            super(itemView);
            this.readImage = (AppCompatImageView)itemView.findViewById(R.id.issue_list_item_read_image_view);
            this.downloadFrame=(FrameLayout)itemView.findViewById(R.id.mFrameDwldlayout);
            this.readImage.setOnClickListener(this);

            this.readTitle = (AppCompatTextView) itemView.findViewById(R.id.issue_list_item_read_title);
            this.readTitle.setOnClickListener(this);

            this.readButton = (AppCompatButton) itemView.findViewById(R.id.issue_list_item_read_button);
            this.goldIcon = (FrameLayout) itemView.findViewById(R.id.mag_issue_gold_icon);
            this.readButton.setOnClickListener(this);

            this.completeIcon = (ImageView) itemView.findViewById(R.id.mDownComplete);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.mDownloadProgress);
            this.percentageText = (TextView) itemView.findViewById(R.id.download_percentage);
            this.downloadImage = (ImageView) itemView.findViewById(R.id.mDownloadImg);

            this.readTitle.setWidth(thumbWidth);
            this.readImage.setLayoutParams(new FrameLayout.LayoutParams(thumbWidth, thumbHeight));
        }

        @Override
        public void onClick(View view) {
            // The position is looked up when the click happens, as in NewIssueHolder.
            int position = getAdapterPosition();
            switch (view.getId()) {
                case R.id.issue_list_item_read_image_view:
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("OS", "Android");
                    map.put("Action", "MP - Special Issues - Magazine Click");
                    map.put("Type", "Magazine Reader Page");
                    map.put("Page", "Magazine Page");
                    CommonUtils.trackAppClick(context, map);

                    onReadClick(position);
                    break;
                case R.id.issue_list_item_read_button:
                    HashMap<String, String> eventValues = new HashMap<String, String>();
                    eventValues.put("OS", "Android");
                    eventValues.put("Action", "MP - Special Issues - Read Click");
                    eventValues.put("Type", "Magazine Reader Page");
                    eventValues.put("Page", "Magazine Page");
                    CommonUtils.trackAppClick(context, eventValues);

                    onReadClick(position);
                    break;
                case R.id.issue_list_item_read_title:
                    showDescription(position);
                    break;
            }

        }
    }

    /**
     * Callbacks through which the adapter hands each user action to its host; the adapter itself
     * starts no purchase, download or reading.
     */
    public interface Listener {
        void onDescriptionClick(String title, String description);

        void onNewUser();

        void onLoginRequired();

        /**
         * Receives the adapter's own subscribed and purchased lists, not copies.
         */
        void onDownloadClick(Issues issue, ArrayList subscribedIssues, ArrayList singleIssuePurchased);

        /**
         * The boolean comes from SingleIssuePrice.isPaymentThroughGoogle for the tapped position.
         */
        void onPurchaseClick(boolean isPaymentThrough, Issues issue, String price);

        void onReadIssue(String editionId);

    }

}
