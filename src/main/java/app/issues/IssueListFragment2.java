/*
 * Lists a magazine's special issues in a vertical RecyclerView and hands every user action (read,
 * buy, sign in, show description, start a download) to the hosting activity, which is cast to
 * IssueListHost. The list is built only when the issue-details loader calls onIssueDetails, so the
 * adapter is null until then and most update methods check for that. Each row is either a price
 * card or a purchased card; the type depends on the owned and free ids and on the gold status. The
 * host then pushes download progress, purchases, prices and user details into the public update
 * methods. These change the edition records and repaint purchased rows that are on screen, found
 * through a map keyed by edition id.
 */
package app.issues;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.WrapperAdapter;
import listeners.IssueListHost;
import app.tasks.IssueDetailsLoader;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.PrefsManager;
import com.talvarex.evrorex.utils.ScrollListenerWrapper;
import com.evrorex.mynewstand.models.GetPriceFromIdentifier;
import com.evrorex.mynewstand.models.IssueDetailsHolder;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.PurchaseNotifyModel;
import com.evrorex.mynewstand.models.SharingProperty;
import com.evrorex.mynewstand.models.SingleIssuePrice;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;

/**
 * Implements the loader's listener so the IssueDetailsLoader created in onCreateView can deliver
 * its result to onIssueDetails.
 */
public class IssueListFragment2 extends Fragment implements IssueDetailsLoader.IssueDetailsListener {
    /**
     * Kept across onCreateView calls, so the inflated view and its list survive when the
     * fragment's view is destroyed and rebuilt.
     */
    private View fragmentView;
    private LinearLayoutManager layoutManager;
    private IssueAdapter adapter;
    private WrapperAdapter wrapperAdapter;
    private RecyclerView recyclerView;
    private IssueListHost host;
    private String magazineId;
    private String goldType;
    /**
     * View type for an unowned issue that shows a price button; purchaseViewType (2) is the owned
     * card with download state.
     */
    private final int mobileViewType = 1;
    private final int purchaseViewType = 2;
    /**
     * Screen size in pixels, captured in onCreateView before any holder exists; the holders size
     * their cards from it.
     */
    private int screenWidth;
    private int screenHeight;
    private UserDetails userDetails;

    private ArrayList specialIssueList;
    private ArrayList singleIssuePurchases;
    private ArrayList priceList;
    /**
     * Searched by edition id in the download callbacks, which store the latest percentage on the
     * matching record; showIssueInfo reads it by row position.
     */
    private ArrayList issueItems;

    private ImageLoader imageLoader;

    /**
     * Starts every list empty and the id as an empty string, so the fragment holds no null lists
     * before onCreate reads the arguments.
     */
    public IssueListFragment2() {
        magazineId = "";
        specialIssueList = new ArrayList();
        singleIssuePurchases = new ArrayList();
        priceList = new ArrayList();
        issueItems = new ArrayList();
    }

    /**
     * Looks the issue up by adapter position; an out-of-range index is caught and logged, so no
     * description is shown rather than the click crashing.
     */
    private void showIssueInfo(int position) {
        if (host != null) {
            // Stays null when the lookup throws, and the null check below then skips the host
            // call.
            Issues issue = null;
            try {
                issue = (Issues) issueItems.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (issue != null) {
                // Passes empty strings for the first two arguments and only the edition's name and
                // description.
                host.showMagazineDescription("", "", issue.getEditionName(), issue.getEditionDescription());
            }
        }

    }


    /**
     * Every host call is guarded because host is cleared in onDestroy, so a click that arrives
     * later does nothing.
     */
    private void requestSignIn() {
        if (host != null) {
            host.openLogin();
        }
    }

    private void buyIssue(String editionId) {
        if (host != null) {
            // Hands the edition id to the host with an empty first argument and "1" as the third.
            host.onPdfRequested("", editionId, "1");
        }
    }

    /**
     * The two keys written here are read back in onCreate; putting them in the arguments Bundle
     * keeps them when the system recreates the fragment.
     */
    public static IssueListFragment2 newInstance(String magazineId, String gold_active) {
        IssueListFragment2 issueListFragment = new IssueListFragment2();
        Bundle args = new Bundle();
        args.putString("magazineId", magazineId);
        args.putString("goldType", gold_active);
        issueListFragment.setArguments(args);
        return issueListFragment;
    }

    private void showPurchaseDialog(String price, Issues issue, boolean isGooglePurchase) {
        if (host != null) {
            host.onPurchaseRequested(price, issue, isGooglePurchase);
        }
    }


    /**
     * Adds a 10dp top gap above the first row and 4dp above every other row, with 4dp below each
     * row. Two neighbouring rows are therefore 4 + 4 = 8dp apart.
     */
    class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * Computed when the decoration is built, which needs getActivity() to be non-null, so it
         * is only created from onIssueDetails while the fragment is added.
         */
        int spacing = (int) CommonUtils.dpToPx(4f, getActivity());

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = (int) CommonUtils.dpToPx(10f, getActivity());
            } else {
                outRect.top = spacing;
            }

            outRect.bottom = spacing;
        }
    }


    /**
     * All list setup happens here rather than in onCreateView, so the list stays empty until the
     * loader delivers a holder. It also stays empty if the fragment is detached or the holder has
     * no special issues.
     */
    @Override
    public void onIssueDetails(IssueDetailsHolder issueDetailsHolder) {
        if (isAdded() && issueDetailsHolder != null && issueDetailsHolder.getSpecialIssueList().size() > 0) {

            if (issueDetailsHolder.getSpecialIssueList().size() > 0) {
                // Stamps the fragment's gold type onto the holder before the adapter is built from
                // it.
                issueDetailsHolder.setGoldType(goldType);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(false);
                recyclerView.setPadding((int) CommonUtils.dpToPx(8f, getActivity()), 0, (int) CommonUtils.dpToPx(8f, getActivity()), 0);
                recyclerView.addItemDecoration(new ItemSpacingDecoration());
                // Hands the fragment's shared imageLoader to the scroll listener, so image loading
                // in the rows is tied to scrolling.
                ScrollListenerWrapper scrollListenerWrapper = new ScrollListenerWrapper(imageLoader, true, true, null);
                recyclerView.addOnScrollListener(scrollListenerWrapper);
                adapter = new IssueAdapter(issueDetailsHolder);
                // The adapter is wrapped, and later refreshes (updatePurchases, setPrices) notify
                // wrapperAdapter rather than adapter itself.
                wrapperAdapter = new WrapperAdapter(adapter);
                recyclerView.setAdapter(wrapperAdapter);

                SharingProperty sProp = issueDetailsHolder.getSharingProperty();
                if (sProp != null && sProp.getPageNo() != null && !sProp.getPageNo().isEmpty() && sProp.getIssueId() != null && !sProp.getIssueId().isEmpty()) {
                    String pageNo = sProp.getPageNo();
                    String editoinId = sProp.getIssueId();
                }

                // Asks the host for prices covering positions 0 up to the list size, marked as
                // special issues.
                if (host != null) {
                    GetPriceFromIdentifier getPriceFromIdentifier = new GetPriceFromIdentifier();
                    getPriceFromIdentifier.setStartPosition(0);
                    getPriceFromIdentifier.setEndPosition(issueDetailsHolder.getSpecialIssueList().size());
                    getPriceFromIdentifier.setSpecialIssue(true);
                    getPriceFromIdentifier.setIssuesArrayList(issueDetailsHolder.getSpecialIssueList());
                    host.onIdentifierReceived(getPriceFromIdentifier);
                }
            }
        }
    }

    /**
     * Only editions with a bound purchased row are in the holders map, so progress for any other
     * edition is ignored here.
     */
    public void updateDownloadProgress(String editionId, String sProgress) {
        if (isAdded()) {
            if (adapter != null) {
                if (adapter.getHolders().containsKey(editionId)) {
                    adapter.showDownloadProgress(editionId, sProgress);
                }
            }
        }
    }

    /**
     * Assumes the activity implements IssueListHost; if it does not, the cast throws
     * ClassCastException while the fragment attaches.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            host = (IssueListHost) getActivity();
        }
    }

    /**
     * Saved state takes priority over the arguments. On restore goldType defaults to "0", but read
     * from arguments it can be null if the key was never set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            magazineId = savedInstanceState.getString("magazineId");
            goldType = savedInstanceState.getString("goldType", "0");
        } else {
            if (getArguments() != null) {
                magazineId = getArguments().getString("magazineId");
                goldType = getArguments().getString("goldType");
            }
        }
        // Created here, before onCreateView, because both the scroll listener and the row binding
        // use it.
        imageLoader = new ImageLoader(getContext());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call; later calls return the same view, so the list and its
        // adapter are not rebuilt.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_issue, container, false);
            recyclerView = (RecyclerView) fragmentView.findViewById(R.id.issue_list_view);
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(RecyclerView.VERTICAL);

            // Read before any holder is created; the card height and padding in the holders are
            // fractions of these values.
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;

            // Built with this fragment as its listener and the magazine id; its results arrive
            // through onIssueDetails.
            IssueDetailsLoader issueDetailsLoader = new IssueDetailsLoader(this, magazineId);
        } else {
            // A view can have only one parent, so the cached view is detached from its old
            // container before it is returned for re-adding.
            if (fragmentView.getParent() != null) {
                ((ViewGroup) fragmentView.getParent()).removeView(fragmentView);
            }
        }
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the host so that callbacks arriving after destruction reach the guarded helpers
        // and do nothing.
        host = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes both values under the keys onCreate reads back.
        outState.putString("magazineId", magazineId);
        outState.putString("goldType", goldType);
    }

    /**
     * The id is matched against edition ids. The adapter row is marked complete, and the
     * fragment's own record for that edition is set to "100".
     */
    public void onDownloadCompleted(String magazineId, ArrayList purchasedIssuesList) {
        if (isAdded()) {
            if (adapter != null) {
                if (adapter.getHolders().containsKey(magazineId)) {
                    adapter.setDownloadingAndShow(magazineId, purchasedIssuesList);
                }
                for (int i = 0; i < issueItems.size(); i++) {
                    if (((Issues) issueItems.get(i)).getEditionId().equalsIgnoreCase(magazineId)) {
                        ((Issues) issueItems.get(i)).setDownnloadPercentage("100");
                        break;
                    }
                }
            }
        }
    }

    /**
     * Stores the new percentage on the matching issueItems record, then repaints the row. When the
     * value is not "100" it also starts a purchase-type request for the edition. When it is "100",
     * the host refreshes issues only if the stored value was not already "100". Example: stored
     * "40", new "100", so the row shows complete and refreshIssues runs. A second "100" finds
     * "100" stored and does not refresh again.
     */
    public void onDownloadProgressChanged(String magazineId, String downloadProgress) {
        if (isAdded()) {
            if (adapter != null) {
                if (adapter.getHolders().containsKey(magazineId)) {
                    // stays "-1" unless the issue is found and a new progress value is given
                    String previousProgress = "-1";
                    // The first matching record ends the search, and only when a non-empty
                    // progress is given.
                    for (Issues issue : (ArrayList<Issues>) issueItems) {
                        if (issue.getEditionId().equalsIgnoreCase(magazineId)) {
                            if (downloadProgress != null && !downloadProgress.isEmpty()) {
                                previousProgress = issue.getDownloadPercentage();
                                issue.setDownnloadPercentage(downloadProgress);
                                break;
                            }
                        }
                    }
                    if (downloadProgress.equalsIgnoreCase("100")) {
                        adapter.showDownloaded(magazineId);
                    } else {
                        adapter.showDownloadProgress(magazineId, downloadProgress);
                    }
                    // Goes through requestPurchase, which chooses purchase type 1, 4 or 5 from
                    // gold status, purchased ids and free ids.
                    if (!downloadProgress.equalsIgnoreCase("100")) {
                        adapter.requestPurchase(magazineId);
                    } else {
                        if (downloadProgress.equalsIgnoreCase("100") && !downloadProgress.equalsIgnoreCase(previousProgress)) {
                            // Uses getActivity() directly instead of the host field, so it is cast
                            // again here.
                            IssueListHost issueListHost = (IssueListHost) getActivity();
                            issueListHost.refreshIssues();
                        }
                    }
                }
            }
        }
    }


    /**
     * Replaces the fragment's own purchase list, while the adapter appends the same ids to its
     * lists and rebinds every row.
     */
    public void onPurchasesUpdated(PurchaseNotifyModel purchaseNotifyModel) {
        if (isAdded()) {
            singleIssuePurchases.clear();
            singleIssuePurchases.addAll(purchaseNotifyModel.getSingleIssuePurchase());
            userDetails = purchaseNotifyModel.getUserDetails();
            adapter.updatePurchases(purchaseNotifyModel);
        }
    }

    /**
     * Shows the waiting state for the edition and replaces the adapter's whole downloading list
     * with the one given.
     */
    public void onDownloadQueued(String magazineId, ArrayList downloadingArraylist) {
        if (isAdded()) {
            if (adapter != null) {
                if (adapter.getHolders().containsKey(magazineId)) {
                    adapter.showWaitingToDownload(magazineId, downloadingArraylist);
                }
            }
        }
    }

    /**
     * Updates the adapter first, then copies a non-empty storage value onto the matching record;
     * the first match stops the search.
     */
    public void onDownloadUpdated(String magazineId, String storage, ArrayList downloadingArrayList) {
        if (isAdded()) {
            if (adapter != null) {
                if (adapter.getHolders().containsKey(magazineId)) {
                    adapter.updateDownloadState(magazineId, storage, downloadingArrayList);
                    for (int i = 0; i < issueItems.size(); i++) {
                        if (((Issues) issueItems.get(i)).getEditionId().equalsIgnoreCase(magazineId)) {
                            if (storage != null && !storage.isEmpty()) {
                                ((Issues) issueItems.get(i)).setDownnloadPercentage(storage);
                            }
                            break;
                        }
                    }

                }
            }
        }
    }


    /**
     * Keeps a copy even before the adapter exists. The adapter is first built from the holder's
     * price list, though, and only picks up these prices through setPrices.
     */
    public void onPricesUpdated(ArrayList price_list) {
        if (isAdded()) {
            priceList.clear();
            priceList.addAll(price_list);
            if (adapter != null) adapter.setPrices(price_list);
        }
    }

    public void onUserDetailsUpdated(UserDetails userDetails) {
        if (isAdded()) {
            this.userDetails = userDetails;
            if (adapter != null) adapter.setUserDetails(userDetails);
        }
    }

    /**
     * Rows come from the holder's special issue list. prices is read by the same position as
     * issues, so prices[i] must belong to issues[i]. Row types, click behaviour and download
     * visuals all come from the id lists kept below.
     */
    class IssueAdapter extends RecyclerView.Adapter {
        /**
         * Maps edition id to the last PurchaseIssueHolder bound for it. The update methods use
         * this map to repaint a row without rebinding it, and each rebind replaces the entry.
         */
        private androidx.collection.ArrayMap holders;
        private ArrayList issues;
        /**
         * Holds owned edition ids plus free ones; any id in it makes the row a purchased card.
         */
        private ArrayList purchasedIds;
        private ArrayList prices;
        /**
         * Editions whose price is empty; these start a type "5" request when clicked.
         */
        private ArrayList freeIssueIds;
        private ArrayList purchasedIssues;
        /**
         * Editions queued or downloading. Each download callback replaces this list wholesale, and
         * onBindViewHolder shows the waiting state for ids in it.
         */
        private ArrayList downloadingIds;
        /**
         * When this equals "1", every row is a purchased card and every download request uses type
         * "1".
         */
        private String goldStatus;
        private UserDetails userDetails;

        public androidx.collection.ArrayMap getHolders() {
            return this.holders;
        }

        IssueAdapter(IssueDetailsHolder issueDetailsHolder) {
            holders = new androidx.collection.ArrayMap<>();
            issues = new ArrayList();
            purchasedIds = new ArrayList();
            prices = new ArrayList();
            freeIssueIds = new ArrayList();
            purchasedIssues = new ArrayList();
            downloadingIds = new ArrayList();
            issues.addAll(issueDetailsHolder.getSpecialIssueList());
            this.purchasedIds.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
            this.purchasedIssues.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
            this.prices.addAll(issueDetailsHolder.getSpecialIssuePriceList());
            this.downloadingIds.addAll(issueDetailsHolder.getDownloadingArrayList());
            this.userDetails = issueDetailsHolder.getUserDetails();
            this.goldStatus = issueDetailsHolder.getGoldStatus();

            // issues without a price are free and treated as already purchased
            for (int i = 0; i < prices.size(); i++) {
                // Relies on prices and issues being aligned. Example: if prices[2] has an empty
                // price, issues[2]'s edition id goes into both purchasedIds and freeIssueIds.
                if (((SingleIssuePrice) prices.get(i)).getPrice().isEmpty()) {
                    this.purchasedIds.add(((Issues) issues.get(i)).getEditionId());
                    this.freeIssueIds.add(((Issues) issues.get(i)).getEditionId());
                }
            }
        }

        /**
         * Replaces the downloading list, stores a non-empty, non-"0" storage value on the matching
         * issue, then repaints the row only if it is on screen.
         */
        public void updateDownloadState(String magazineId, String downloadStorage, ArrayList downloadingArrayList) {
            this.downloadingIds.clear();
            this.downloadingIds.addAll(downloadingArrayList);
            if (holders.containsKey(magazineId)) {
                // Defaults to one past the last index, which is always beyond the last visible
                // position. An edition not found in the list therefore returns at the visibility
                // check.
                int toUpdatePosition = issues.size();
                for (int i = 0; i < issues.size(); i++) {
                    if (((Issues) issues.get(i)).getEditionId().equalsIgnoreCase(magazineId)) {
                        if (downloadStorage != null && !downloadStorage.isEmpty() && !downloadStorage.equals("0")) {
                            ((Issues) issues.get(i)).setDownnloadPercentage(downloadStorage);
                        }
                        toUpdatePosition = i;
                        break;
                    }
                }
                // With nothing laid out, both visible positions are -1, so any index is out of
                // range and the method returns.
                if (toUpdatePosition < layoutManager.findFirstVisibleItemPosition() || toUpdatePosition > layoutManager.findLastVisibleItemPosition())
                    return;
                // A non-empty value is shown as given: "0" as not downloaded, "35" as "35%
                // downloaded". An empty value falls back to the percentage stored on the issue.
                if (downloadStorage != null && !downloadStorage.isEmpty()) {
                    PurchaseIssueHolder holder = (PurchaseIssueHolder) holders.get(magazineId);
                    holder.downloadIcon.setImageResource(R.drawable.download);
                    if (downloadStorage.equalsIgnoreCase("0")) {
                        holder.percentageView.setText(getResources().getString(R.string.notdownloaded));
                    } else {
                        holder.percentageView.setText(downloadStorage + "% " + getResources().getString(R.string.downloaded));
                    }
                } else {
                    PurchaseIssueHolder holder = (PurchaseIssueHolder) holders.get(magazineId);
                    holder.downloadIcon.setImageResource(R.drawable.download);
                    int progress = 0;
                    try {
                        // A missing or non-numeric stored percentage is caught and leaves progress
                        // at 0, which shows "not downloaded".
                        progress = Integer.parseInt(((Issues) issues.get(toUpdatePosition)).getDownloadPercentage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    holder.progressBar.setProgress(progress);
                    if (progress == 0) {
                        holder.percentageView.setText(getResources().getString(R.string.notdownloaded));
                    } else {
                        holder.percentageView.setText(progress + "% " + getResources().getString(R.string.downloaded));
                    }
                }
            }
        }

        /**
         * Card for an unowned issue, with title, description, cover, price button and preview
         * button.
         */
        class MobileIssueHolder extends RecyclerView.ViewHolder {
            LinearLayout mainLayout;
            CardView cardView;
            ImageView coverImage;
            TextView titleView;
            AppCompatTextView descriptionView;
            AppCompatButton priceButton;
            AppCompatButton previewButton;

            public MobileIssueHolder(View itemView) {
                super(itemView);


                cardView = (CardView) itemView.findViewById(R.id.mobile_back_issue_card_view);
                mainLayout = (LinearLayout) itemView.findViewById(R.id.mobile_back_issue_main_layout);
                coverImage = (ImageView) itemView.findViewById(R.id.mobile_back_issue_imageView);
                titleView = (TextView) itemView.findViewById(R.id.mobile_back_issue_issue_title);
                priceButton = (AppCompatButton) itemView.findViewById(R.id.mobile_back_issue_preview_price_view);
                previewButton = (AppCompatButton) itemView.findViewById(R.id.mobile_back_issue_preview_textView);
                descriptionView = (AppCompatTextView) itemView.findViewById(R.id.mobile_back_issue_issue_description);

                // The card is 35% of the screen height at full width. Example: a 2000px-tall
                // screen gives 700px; on a 1080px-wide screen the 2% padding below is (int) 21.6 =
                // 21px.
                cardView.setLayoutParams(new FrameLayout.LayoutParams(-1, (int) (screenHeight * 0.35)));
                cardView.setMinimumHeight((int) (screenHeight * 0.35));

                mainLayout.setPadding((int) (screenWidth * 0.02), (int) (screenWidth * 0.02), (int) (screenWidth * 0.02), (int) (screenWidth * 0.02));
            }
        }

        /**
         * Card for an owned issue, with read button, download icons, progress bar and percentage
         * text; the update methods repaint it through the holders map.
         */
        class PurchaseIssueHolder extends RecyclerView.ViewHolder {
            LinearLayout mainLayout;
            CardView cardView;
            ImageView coverImage;
            TextView titleView;
            AppCompatTextView descriptionView;
            AppCompatButton readButton;
            AppCompatTextView percentageView;
            ProgressBar progressBar;
            FrameLayout progressLayout;
            ImageView downloadIcon;
            ImageView downloadCompleteIcon;

            public PurchaseIssueHolder(View itemView) {
                super(itemView);

                downloadIcon = (ImageView) itemView.findViewById(R.id.tab_back_issue_read_download);
                downloadCompleteIcon = (ImageView) itemView.findViewById(R.id.tab_back_issue_read_download_complete);
                progressLayout = (FrameLayout) itemView.findViewById(R.id.tab_back_issue_read_progress_layout);
                cardView = (CardView) itemView.findViewById(R.id.tab_back_issue_purchase_card_view);
                mainLayout = (LinearLayout) itemView.findViewById(R.id.tab_back_purchase_issue_main_layout);
                coverImage = (ImageView) itemView.findViewById(R.id.tab_back_purchase_issue_imageView);
                titleView = (TextView) itemView.findViewById(R.id.tab_back_purchase_issue_title);
                descriptionView = (AppCompatTextView) itemView.findViewById(R.id.tab_back_purchase_issue_description);
                readButton = (AppCompatButton) itemView.findViewById(R.id.tab_back_issue_read_textView);
                percentageView = (AppCompatTextView) itemView.findViewById(R.id.tab_back_issue_download_percentage);
                progressBar = (ProgressBar) itemView.findViewById(R.id.tab_back_issue_read_progressBar);

                // Sizing matches MobileIssueHolder so both row types have the same height.
                percentageView.setGravity(Gravity.CENTER);

                cardView.setLayoutParams(new FrameLayout.LayoutParams(-1, (int) (screenHeight * 0.35)));
                cardView.setMinimumHeight((int) (screenHeight * 0.35));

                mainLayout.setPadding((int) (screenWidth * 0.02), (int) (screenWidth * 0.02), (int) (screenWidth * 0.02), (int) (screenWidth * 0.02));

            }
        }

        @Override
        public int getItemCount() {
            return issues.size();
        }


        /**
         * A row is a price card only when its id is not owned or free and gold status is not "1".
         * Example: an unowned id with gold "0" gives 1; the same id with gold "1" gives 2.
         */
        @Override
        public int getItemViewType(int index) {
            Issues item = (Issues) issues.get(index);
            // goldStatus must be non-null here, because it comes straight from the holder and
            // equals is called on it.
            return !purchasedIds.contains(item.getEditionId()) && !goldStatus.equals("1") ? mobileViewType : purchaseViewType;
        }

        /**
         * The view type from getItemViewType picks the layout; anything other than
         * purchaseViewType gets the mobile card.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == purchaseViewType) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_tab_back_purchase_item, parent, false);
                return new PurchaseIssueHolder(view);

            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_mobile_back_item, parent, false);
                return new MobileIssueHolder(view);
            }
        }


        /**
         * The issue record is set to "100" even when the row is off screen, so the next bind of
         * that row shows it as complete.
         */
        public void showDownloaded(String magazineId) {

            if (holders.containsKey(magazineId)) {
                int toUpdatePosition = issues.size();
                for (int i = 0; i < issues.size(); i++) {
                    if (((Issues) issues.get(i)).getEditionId().equalsIgnoreCase(magazineId)) {
                        ((Issues) issues.get(i)).setDownnloadPercentage("100");
                        toUpdatePosition = i;
                        break;
                    }
                }
                // Inclusive range check: the cached holder is touched only while its row is
                // visible.
                if (toUpdatePosition >= layoutManager.findFirstVisibleItemPosition() && toUpdatePosition <= layoutManager.findLastVisibleItemPosition()) {
                    PurchaseIssueHolder holder = (PurchaseIssueHolder) holders.get(magazineId);
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.downloadCompleteIcon.setVisibility(View.VISIBLE);
                    holder.percentageView.setText("100%" + " " + getResources().getString(R.string.downloaded));
                }
            }
        }

        /**
         * Replaces the downloading list first, then marks the given edition complete.
         */
        public void setDownloadingAndShow(String magazineId, ArrayList downloadingArraylist) {
            downloadingIds.clear();
            downloadingIds.addAll(downloadingArraylist);
            showDownloaded(magazineId);

        }

        /**
         * Appends the new purchases to both lists without removing duplicates; the contains checks
         * still work. The full rebind below moves newly owned rows to the purchased card type.
         */
        public void updatePurchases(PurchaseNotifyModel purchaseNotifyModel) {
            purchasedIssues.addAll(purchaseNotifyModel.getSingleIssuePurchase());
            purchasedIds.addAll(purchaseNotifyModel.getSingleIssuePurchase());
            userDetails = purchaseNotifyModel.getUserDetails();
            if (wrapperAdapter != null) {
                wrapperAdapter.notifyDataSetChanged();
            }
        }


        /**
         * Unlike the other repaint methods, this one has no visibility check; it updates whatever
         * holder is cached for the id.
         */
        public void showWaitingToDownload(String magazineId, ArrayList downloadingArraylist) {
            downloadingIds.clear();
            downloadingIds.addAll(downloadingArraylist);
            if (holders.containsKey(magazineId)) {
                PurchaseIssueHolder holder = (PurchaseIssueHolder) holders.get(magazineId);
                holder.downloadIcon.setImageResource(R.drawable.downloadstop);
                holder.percentageView.setText(Html.fromHtml("<b><i>" + getResources().getString(R.string.waitingtodownload) + "</i></b>"));
            }
        }

        /**
         * Chooses the request type in priority order: gold "1", then purchased "4", then free "5".
         * An edition in none of these lists, or not in the list at all, starts nothing.
         */
        public void requestPurchase(String magazineId) {
            Issues issue = null;
            for (int i = 0; i < issues.size(); i++) {
                if (((Issues) issues.get(i)).getEditionId().equalsIgnoreCase(magazineId)) {
                    issue = (Issues) issues.get(i);
                    break;
                }
            }
            if (issue != null) {
                if (goldStatus.equals("1")) {
                    // userDetails must be non-null here, because getUserID() is called without a
                    // check.
                    startIssuePurchase(issue, "1", userDetails.getUserID());
                } else if (this.purchasedIssues.contains(issue.getEditionId())) {
                    startIssuePurchase(issue, "4", userDetails.getUserID());
                } else if (this.freeIssueIds.contains(issue.getEditionId())) {
                    startIssuePurchase(issue, "5", userDetails.getUserID());
                }
            }
        }

        /**
         * Acts only on editions that have a bound purchased row and are in the downloading list.
         * An empty or "0" progress returns before anything is stored.
         */
        public void showDownloadProgress(String magazineId, String downloadProgress) {
            if (holders.containsKey(magazineId)) {
                if (downloadingIds.contains(magazineId)) {
                    if (downloadProgress.isEmpty() || downloadProgress.equals("0")) {
                        return;
                    }

                    // Defaults past the end, so an unmatched id returns at the visibility check
                    // below.
                    int toUpdatePosition = issues.size();
                    for (int i = 0; i < issues.size(); i++) {
                        if (((Issues) issues.get(i)).getEditionId().equalsIgnoreCase(magazineId)) {
                            ((Issues) issues.get(i)).setDownnloadPercentage(downloadProgress);
                            toUpdatePosition = i;
                            break;
                        }
                    }

                    if (toUpdatePosition < layoutManager.findFirstVisibleItemPosition() || toUpdatePosition > layoutManager.findLastVisibleItemPosition())
                        return;

                    PurchaseIssueHolder holder = (PurchaseIssueHolder) holders.get(magazineId);
                    if (downloadProgress.equalsIgnoreCase("0") || downloadProgress.isEmpty()) {
                        holder.percentageView.setText(Html.fromHtml("<b><i>" + "0" + "%" + " " + getResources().getString(R.string.downloading) + "</i></b>"));
                        holder.progressBar.setProgress(0);
                    } else if (downloadProgress.equalsIgnoreCase("100")) {
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.downloadCompleteIcon.setVisibility(View.VISIBLE);
                        holder.percentageView.setText("100%" + " " + getResources().getString(R.string.downloaded));
                        holder.progressBar.setProgress(100);
                    } else {
                        int progress = 0;
                        try {
                            // A non-numeric progress is caught and displayed as 0%.
                            progress = Integer.parseInt(downloadProgress);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        holder.percentageView.setText(Html.fromHtml("<b><i>" + progress + "%" + " " + getResources().getString(R.string.downloading) + "</i></b>"));
                        holder.progressBar.setProgress(progress);
                    }
                }

            }
        }

        /**
         * Replaces the whole price list and rebinds every row. wrapperAdapter exists whenever this
         * adapter does, because onIssueDetails creates both together.
         */
        public void setPrices(ArrayList prices) {
            this.prices.clear();
            this.prices.addAll(prices);
            wrapperAdapter.notifyDataSetChanged();
        }

        /**
         * Stored only; the click handlers read it later, when they decide between purchasing and
         * asking for sign-in.
         */
        public void setUserDetails(UserDetails userDetails) {
            this.userDetails = userDetails;
        }

        /**
         * The click listeners capture position and issue at bind time, and showIssueInfo uses that
         * position as an index into the fragment's issueItems.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == mobileViewType) {
                MobileIssueHolder mobileIssueHolder = (MobileIssueHolder) holder;
                final Issues issue = (Issues) issues.get(position);
                mobileIssueHolder.titleView.setText(issue.getEditionName());
                mobileIssueHolder.descriptionView.setText(issue.getEditionDescription());
                // Reads the price by row position, so this assumes the price list has at least as
                // many entries as issues.
                mobileIssueHolder.priceButton.setText(((SingleIssuePrice) prices.get(position)).getPrice());
                imageLoader.loadImage(issue.getHighRes(), mobileIssueHolder.coverImage);

                mobileIssueHolder.descriptionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showIssueInfo(position);
                    }
                });

                mobileIssueHolder.previewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buyIssue(issue.getEditionId());
                    }
                });
                mobileIssueHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buyIssue(issue.getEditionId());
                    }
                });


                mobileIssueHolder.priceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A stored "isNewUser" of "1" shows the auto-login dialog instead of any
                        // purchase. Otherwise a user id that is non-null, non-empty and not "0"
                        // counts as signed in; for any other id the user is sent to sign in.
                        if (PrefsManager.getInstance(getActivity()).getStringWithDefault("isNewUser", "0").equals("1")) {
                            CommonUtils.showAutoLoginDialog(getActivity());
                        } else {
                            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                                // Passes this row's price text and its payment flag along with the
                                // issue.
                                showPurchaseDialog(((SingleIssuePrice) prices.get(position)).getPrice(), issue, ((SingleIssuePrice) prices.get(position)).isPaymentThroughGoogle());
                            } else {
                                requestSignIn();
                            }
                        }

                    }
                });

            } else if (getItemViewType(position) == purchaseViewType) {
                // Owned-issue row: the download visuals come from the downloading list and the
                // percentage stored on the issue.
                PurchaseIssueHolder purchasedIssueHolder = (PurchaseIssueHolder) holder;
                final Issues issue = (Issues) issues.get(position);
                purchasedIssueHolder.titleView.setText(issue.getEditionName());
                purchasedIssueHolder.descriptionView.setText(issue.getEditionDescription());
                purchasedIssueHolder.descriptionView.setMaxLines(5);
                // A queued or downloading issue shows the stop icon and "waiting to download", and
                // the bar is set from the stored percentage.
                if (downloadingIds.contains(issue.getEditionId())) {
                    purchasedIssueHolder.downloadCompleteIcon.setVisibility(View.GONE);
                    purchasedIssueHolder.downloadIcon.setVisibility(View.VISIBLE);
                    purchasedIssueHolder.downloadIcon.setImageResource(R.drawable.downloadstop);
                    int progress = 0;
                    try {
                        progress = Integer.parseInt(issue.getDownloadPercentage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    purchasedIssueHolder.progressBar.setProgress(progress);
                    purchasedIssueHolder.percentageView.setText(Html.fromHtml("<b><i>" + getResources().getString(R.string.waitingtodownload) + "</i></b>"));

                } else {
                    // A stored value other than "0" or empty counts as started. "100" shows
                    // complete; any other value, such as "45", shows "45% downloaded" and a bar at
                    // 45.
                    if (!((Issues) issues.get(position)).getDownloadPercentage().equalsIgnoreCase("0") && !((Issues) issues.get(position)).getDownloadPercentage().isEmpty()) {
                        if (((Issues) issues.get(position)).getDownloadPercentage().equalsIgnoreCase("100")) {
                            purchasedIssueHolder.downloadIcon.setVisibility(View.GONE);
                            purchasedIssueHolder.downloadCompleteIcon.setVisibility(View.VISIBLE);
                            purchasedIssueHolder.progressBar.setVisibility(View.GONE);
                            purchasedIssueHolder.percentageView.setText("100%" + " " + getResources().getString(R.string.downloaded));
                        } else {
                            String downloadString = ((Issues) issues.get(position)).getDownloadPercentage();
                            int downloadProgress = 0;
                            try {
                                // A non-numeric stored percentage is caught and shown as 0%.
                                downloadProgress = Integer.parseInt(downloadString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            purchasedIssueHolder.downloadCompleteIcon.setVisibility(View.GONE);
                            purchasedIssueHolder.downloadIcon.setVisibility(View.VISIBLE);
                            purchasedIssueHolder.progressBar.setVisibility(View.VISIBLE);
                            purchasedIssueHolder.downloadIcon.setImageResource(R.drawable.download);
                            purchasedIssueHolder.percentageView.setText(downloadProgress + "%" + " " + getResources().getString(R.string.downloaded));
                            purchasedIssueHolder.progressBar.setProgress(downloadProgress);
                        }

                    } else {
                        // Resets every view to "not downloaded", because a recycled holder may
                        // still show a previous row's state.
                        purchasedIssueHolder.downloadCompleteIcon.setVisibility(View.GONE);
                        purchasedIssueHolder.downloadIcon.setVisibility(View.VISIBLE);
                        purchasedIssueHolder.progressBar.setVisibility(View.VISIBLE);
                        purchasedIssueHolder.downloadIcon.setImageResource(R.drawable.download);
                        purchasedIssueHolder.percentageView.setText(getResources().getString(R.string.notdownloaded));
                        purchasedIssueHolder.progressBar.setProgress(0);

                    }
                }
                imageLoader.loadImage(issue.getHighRes(), purchasedIssueHolder.coverImage);

                // A tap on the progress area, when signed in, starts the same type-1/4/5 request
                // as requestPurchase; otherwise it asks the user to sign in.
                purchasedIssueHolder.progressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {

                            if (goldStatus.equals("1")) {
                                startIssuePurchase(issue, "1", userDetails.getUserID());
                            } else if (purchasedIssues.contains(issue.getEditionId())) {
                                startIssuePurchase(issue, "4", userDetails.getUserID());
                            } else if (freeIssueIds.contains(issue.getEditionId())) {
                                startIssuePurchase(issue, "5", userDetails.getUserID());
                            }
                        } else {
                            requestSignIn();
                        }
                    }
                });

                purchasedIssueHolder.descriptionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showIssueInfo(position);
                    }
                });

                // The read button and the cover open the issue through buyIssue, but only for a
                // signed-in user, using the same user-id test as above.
                purchasedIssueHolder.readButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            buyIssue(issue.getEditionId());
                        } else {
                            requestSignIn();
                        }


                    }
                });
                purchasedIssueHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            buyIssue(issue.getEditionId());
                        } else {
                            requestSignIn();
                        }
                    }
                });

                // Only purchased rows are put in this map, so the update methods can find and
                // repaint only those rows.
                this.holders.put(issue.getEditionId(), purchasedIssueHolder);
            }
        }
    }

    /**
     * Hands the issue, request type and user id to the host with both flags true; it does nothing
     * once host has been cleared in onDestroy.
     */
    private void startIssuePurchase(Issues issue, String purchaseType, String userId) {
        if (host != null) {
            host.onIssueSelected(issue, purchaseType, userId, true, true);
        }
    }


}
