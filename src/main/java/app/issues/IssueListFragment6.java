/*
 * Shows a magazine's issues as a scrolling grid and routes every tap, purchase, download and
 * paging event to the host activity. onCreateView inflates the layout once and starts an
 * IssueDetailsTask. When its result arrives in onIssueDetailsLoaded, the fragment fills its own
 * lists, builds a GridLayoutManager (2 columns in portrait, 3 in landscape), the span lookup, the
 * spacing decoration, the paging scroll listener and the IssueAdapter, then asks the host for
 * prices. After that the host calls the public methods (addIssues, updateIssuePrices, the download
 * callbacks, onPurchaseUpdated), which update both the fragment's lists and the adapter's own
 * copies. The showingGoldBanner and geoBasedGold flags are shared by the adapter, the span lookup
 * and the decoration, and they shift adapter positions by one.
 */
package app.issues;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import listeners.IssueListHost;
import app.tasks.IssueDetailsTask;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.PrefsManager;
import com.talvarex.evrorex.utils.ScrollListenerWrapper;
import com.evrorex.mynewstand.IssueActivity;
import com.evrorex.mynewstand.models.GetMagazineData;
import com.evrorex.mynewstand.models.GetPriceFromIdentifier;
import com.evrorex.mynewstand.models.IssueDetailsHolder;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.PurchaseNotifyModel;
import com.evrorex.mynewstand.models.SingleIssuePrice;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;

/**
 * Implementing IssueDetailsTask.IssueDetailsListener lets the task created in onCreateView hand
 * its loaded IssueDetailsHolder back through onIssueDetailsLoaded.
 */
public class IssueListFragment6 extends Fragment implements IssueDetailsTask.IssueDetailsListener {
    /**
     * The inflated root is kept across onCreateView calls, so the list, the adapter and the task
     * are built only the first time the view is requested.
     */
    private View rootView;
    /**
     * magazineId is passed to the task. A non-empty libraryId switches the adapter into a
     * read-only mode that hides purchase and preview controls and treats every issue as readable.
     */
    private String magazineId, libraryId;
    private ImageLoader imageLoader;
    private RecyclerView recyclerView;
    private GetMagazineData magazineData;
    private GridLayoutManager gridLayoutManager;
    private UserDetails userDetails;
    /**
     * The host activity, cast in onAttach and cleared in onDetach. Every forwarding helper below
     * reads it into a local and checks for null, so events that arrive after detach are dropped.
     */
    private IssueListHost listener;
    /**
     * Read by IssueSpacingDecoration to pick the 2-column or 3-column inset pattern. It is set in
     * onCreate and updated in onConfigurationChanged.
     */
    private boolean portrait;
    /**
     * Guards the scroll listener so only one page request is outstanding. It is set when a request
     * is sent and cleared at the end of addIssues.
     */
    private boolean loadingMore;
    /**
     * Taken from DisplayMetrics, but swapped in landscape (screenWidth takes heightPixels), so
     * both keep their portrait meaning. View holder constructors size cards from them, so they
     * must be set before the adapter creates any holder.
     */
    private int screenWidth, screenHeight;
    /**
     * When true, adapter position 0 is a gold banner row and every issue row moves down by one. It
     * is set in onIssueDetailsLoaded and cleared by the adapter once a gold status arrives.
     */
    private boolean showingGoldBanner;
    /**
     * When true, adapter position 0 is a geo strip row and the adapter treats all issues as
     * readable. It takes precedence over the banner in getItemViewType.
     */
    private boolean geoBasedGold;
    /**
     * goldStatus starts at "0". The adapter treats "1" and "2" as full gold access and "3" as the
     * lite variant.
     */
    private String goldMessage,goldType,goldStatus="0";

    /**
     * These are the values returned by getItemViewType and switched on in onCreateViewHolder. Back
     * rows are unpurchased issues with a price button; Purchased rows have read and download
     * controls.
     */
    private final int viewTypeTop = 0, viewTypeBack = 1, viewTypePurchased = 2, viewTypeGoldBanner = 3,viewTypeGeo = 4;
    private IssueAdapter adapter;
    private boolean favourite = false;

    /**
     * Raw lists cast at each use. issues and issuePrices are aligned by index: the price at index
     * i belongs to the issue at index i.
     */
    private ArrayList issues;
    private ArrayList subscribedIssues;
    private ArrayList singleIssuePurchases;
    private ArrayList issuePrices;
    /**
     * Filled with the ids being downloaded when details load; the adapter keeps its own copy,
     * which the download callbacks replace.
     */
    private ArrayList downloadingIssueIds;

    /**
     * Deep-link target from the arguments. After loading, the issue is looked up, the host is
     * notified, and both are cleared so the jump happens once.
     */
    private String issueId = "",pageNo = "";


    /**
     * All lists start empty, so host callbacks that call addAll on them work even before details
     * have loaded. The gold texts start empty rather than null.
     */
    public IssueListFragment6() {
        issues = new ArrayList<>();
        subscribedIssues = new ArrayList<>();
        issuePrices = new ArrayList<>();
        downloadingIssueIds = new ArrayList<>();
        singleIssuePurchases = new ArrayList<>();
        libraryId ="";
        goldMessage = "";
        goldType = "";
    }

    /**
     * Asks the host to run its cross-fade. This is called after loading when there is no deep-link
     * target, or when the target issue was not found.
     */
    private void hideLoader() {
        IssueListHost listener = this.listener;
        if (listener != null) {
            listener.crossFadeViews();
        }
    }

    /**
     * An out-of-range position is caught and ends with no callback. Only position 0 passes the
     * magazine name and description; other positions send empty strings for those and only their
     * edition name and description.
     */
    private void showIssueDetails(int position) {
        IssueListHost listener = this.listener;
        if (listener != null) {
            String title = "";
            String description = "";
            Issues issue;
            try {
                issue = (Issues) issues.get(position);
            } catch (Exception e) {
                e.printStackTrace();
                issue = null;
            }
            if (issue != null) {
                if (position == 0) {
                    title = magazineData.getMag_Name();
                    description = magazineData.getMag_description();
                }
                listener.showMagazineDescription(title, description, issue.getEditionName(), issue.getEditionDescription());
            }
        }
    }

    /**
     * Case-insensitive linear scan that returns the match index as a string, or "-1" for a null or
     * empty list or no match. For example, ids A, B, C and eid "b" return "1". The result is
     * parsed back to an int in the deep-link task.
     */
    private String searchIssueIndex(ArrayList issuesList, String eid) {
        if (issuesList != null && issuesList.size() > 0) {
            for (int i = 0; i < issuesList.size(); i++) {
                Issues issue = (Issues) issuesList.get(i);
                if (issue.getEditionId().equalsIgnoreCase(eid)) {
                    return "" + i;
                }
            }
        }

        return "-1";
    }

    private void requestLogin() {
        IssueListHost listener = this.listener;
        if (listener != null) {
            listener.openLogin();
        }
    }

    /**
     * An empty string always goes as the first argument; the host receives only the edition id and
     * the page argument.
     */
    private void requestReader(String eid, String pageNo) {
        IssueListHost listener = this.listener;
        if (listener != null) {
            listener.onPdfRequested("", eid, pageNo);
        }
    }

    /**
     * The order changes on the way through: the host gets eid, pageNo, position. The deep-link
     * task supplies pageNo and eid from the arguments and position from searchIssueIndex.
     */
    private void notifyPurchase(String pageNo, String eid, String position) {
        IssueListHost listener = this.listener;
        if (listener != null) {
            listener.onBookmarkRequested(eid, pageNo, position);
        }
    }

    /**
     * The four values are read back in onCreate. Only magazineId and libraryId are also written to
     * saved state, so a recreated fragment does not repeat the deep-link jump.
     */
    public static IssueListFragment6 newInstance(String magazineId, String libraryId, String eid, String pageNo) {
        IssueListFragment6 fragment = new IssueListFragment6();
        Bundle args = new Bundle();
        args.putString("magazineId", magazineId);
        args.putString("libraryId", libraryId);
        args.putString("issueId", eid);
        args.putString("pageNo", pageNo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used by the favourite button. It sends the current favourite flag and the user's UUID, and
     * the host acts on them through onRecordResult.
     */
    private void setProgress(boolean progress, String libraryId) {
        IssueListHost listener = this.listener;
        if (listener != null) {
            listener.onRecordResult(progress, libraryId);
        }
    }

    /**
     * The cast requires the host to be an IssueActivity. The id picks the share target; the top
     * row's four share layouts pass 1 to 4.
     */
    private void shareOnPlatform(String imageUrl, String editionId, int id) {
        IssueActivity activity = (IssueActivity) getActivity();
        if (activity != null) {
            activity.share(imageUrl, editionId, id);
        }
    }

    /**
     * Header rows span the full width and each issue takes one column. With span count 2 and a
     * banner shown, positions 0 and 1 each fill a row and positions 2 and 3 share the next one.
     * The lookup reads both flags every time it is asked, so it follows later flag changes.
     */
    private void setupSpanLookup() {
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // When a banner or geo row occupies position 0, the top issue sits at position 1
                // and also needs the full width.
                if (showingGoldBanner || geoBasedGold) {
                    return (position == 0 || position == 1) ? gridLayoutManager.getSpanCount() : 1;
                } else {
                    return (position == 0) ? gridLayoutManager.getSpanCount() : 1;
                }
            }
        });
    }
    /**
     * Only the CDN version and the gold value reach the host; the subscribe buttons pass the
     * magazine's Mag_gold value in as goldStatus.
     */
    private void showSubscribePrompt(String cdnversion,String goldStatus,String issueId) {
        IssueListHost listener = this.listener;
        if (listener != null) {
            listener.onSubscriptionPricesRequested(cdnversion, goldStatus);
        }
    }

    /**
     * price is the display string from SingleIssuePrice, and paymentThroughGoogle comes from the
     * same entry, so the host can pick the payment route.
     */
    private void startSingleIssuePurchase(String price, Issues issue,boolean paymentThroughGoogle) {
        IssueListHost listener = this.listener;
        if (listener != null) {
            listener.onPurchaseRequested(price, issue,paymentThroughGoogle);
        }
    }
    /**
     * issueType is one of the codes "1" to "5" chosen by the callers from gold status and
     * ownership. The two trailing flags are fixed at false and true for every call from this
     * class.
     */
    private void showIssueOffer(Issues issue, String issueType, String userId) {
        IssueListHost listener = this.listener;
        if (listener != null) {
            listener.onIssueSelected(issue, issueType,userId, false, true);
        }
    }

    /**
     * Appends a page of issues. startPosition is captured before appending, so the price request
     * covers only the new rows: with 10 issues loaded and 5 added, the range is 10 to 15. The
     * adapter gets the same lists and keeps its own copies. Clearing loadingMore last lets the
     * scroll listener ask for the next page. If the fragment is not added, nothing changes and
     * loadingMore stays set.
     */
    public void addIssues(ArrayList issuesList, ArrayList subscribedIssueList, ArrayList issuePriceList) {
        if (isAdded()) {
            int startPosition = issues.size();
            subscribedIssues.addAll(subscribedIssueList);
            issuePrices.addAll(issuePriceList);
            issues.addAll(issuesList);

            if (adapter != null) {
                adapter.addIssues(issuesList, subscribedIssueList, issuePriceList);
            }

            // The identifier object carries the index range of the new rows. updateIssuePrices
            // takes the same start and end form to place the returned prices.
            GetPriceFromIdentifier priceFromIdentifier = new GetPriceFromIdentifier();
            priceFromIdentifier.setStartPosition(startPosition);
            priceFromIdentifier.setEndPosition(issues.size());
            priceFromIdentifier.setSpecialIssue(false);
            priceFromIdentifier.setIssuesArrayList(issuesList);

            IssueListHost listener = this.listener;
            if (listener != null) {
                listener.onIdentifierReceived(priceFromIdentifier);
            }

            loadingMore = false;
        }
    }

    /**
     * Acts only when the adapter has cached a holder for this edition id, meaning the row has been
     * bound at least once.
     */
    public void updateDownloadProgress(String issueId, String progress) {
        if (isAdded()) {
            if (adapter != null && adapter.getViewHolderCache().containsKey(issueId)) {
                adapter.updateDownloadPercentage(issueId, progress);
            }
        }
    }

    /**
     * The adapter updates its downloading list and the row first. Then the matching issue is
     * marked "100". The fragment and the adapter hold the same Issues objects (both addAll from
     * the same lists), so this value is also what the adapter reads on the next bind.
     */
    public void onDownloadFinished(String issueId, ArrayList downloadingArrayList) {
        if (isAdded()) {
            if (adapter != null) {
                if (adapter.getViewHolderCache().containsKey(issueId)) {
                    adapter.onDownloadComplete(issueId, downloadingArrayList);
                }

                for (int i = 0; i < issues.size(); i++) {
                    if (((Issues) issues.get(i)).getEditionId().equalsIgnoreCase(issueId)) {
                        ((Issues) issues.get(i)).setDownnloadPercentage("100");
                        break;
                    }
                }
            }
        }
    }

    /**
     * Saves the old percentage before writing the new one, so a completion can be told apart from
     * a repeat. At "100" the row switches to the done state; otherwise the percentage row is
     * updated and the issue is passed to onIssueSelected.
     */
    public void onDownloadPercentChanged(String issueId, String progress) {
        if (isAdded()) {
            if (adapter != null && adapter.getViewHolderCache().containsKey(issueId)) {
                int position;
                String previousProgress = "-1";
                for (position = 0; position < issues.size(); position++) {
                    if (((Issues) issues.get(position)).getEditionId().equalsIgnoreCase(issueId)) {
                        previousProgress = ((Issues) issues.get(position)).getDownloadPercentage();
                        ((Issues) issues.get(position)).setDownnloadPercentage(progress);
                        break;
                    }
                }

                // The string "100" is the completion marker used throughout; any other non-empty
                // value is shown as a partial percentage.
                if (progress.equalsIgnoreCase("100")) {
                    adapter.markDownloaded(issueId);
                } else {
                    adapter.updateDownloadPercentage(issueId, progress);
                }

                if (!progress.equalsIgnoreCase("100")) {
                    adapter.onIssueSelected(issueId);
                } else {
                    // The host refreshes only on the change into 100. From "85" to "100" it
                    // refreshes; from "100" to "100" it does not. If the issue was not found,
                    // previousProgress stays "-1", so a "100" still triggers the refresh.
                    if (progress.equalsIgnoreCase("100") && !progress.equalsIgnoreCase(previousProgress)) {
                        if (listener != null) {
                            listener.refreshIssues();
                        }
                    }
                }
            }
        }
    }

    /**
     * The adapter changes only the top row's favourite icon, looked up through its holder cache.
     */
    public void setFavourite(boolean favourite) {
        if (isAdded()) {
            adapter.setFavourite(favourite);
        }
    }


    /**
     * The fragment's copy is stored even without an adapter. The adapter's version also updates
     * the banner flag and rebinds the rows.
     */
    public void setGoldStatus(String goldStatus) {
        if (isAdded()) {
            this.goldStatus = goldStatus;
            if (adapter!=null) {
                adapter.setGoldStatus(goldStatus);
                }

        }
    }

    /**
     * New purchase ids are appended without removing duplicates, and user details, favourite and
     * gold status are replaced. The adapter merges the same model into its own lists and rebinds.
     */
    public void onPurchaseUpdated(PurchaseNotifyModel purchaseNotifyModel) {
        if (isAdded()) {
            subscribedIssues.addAll(purchaseNotifyModel.getSubscribedIssueList());
            singleIssuePurchases.addAll(purchaseNotifyModel.getSingleIssuePurchase());
            userDetails = purchaseNotifyModel.getUserDetails();
            favourite = purchaseNotifyModel.isFavourite();
            goldStatus = purchaseNotifyModel.getGoldStatus();
            if (adapter != null) {

                adapter.updatePurchases(purchaseNotifyModel);
            }
        }
    }

    /**
     * The adapter replaces its downloading list and shows the waiting state on the row, if that
     * row has been bound.
     */
    public void onDownloadQueued(String issueId, ArrayList downloadingList) {
        if (isAdded()) {
            if (adapter != null && adapter.getViewHolderCache().containsKey(issueId)) {
                adapter.markDownloadQueued(issueId, downloadingList);
            }
        }
    }

    /**
     * The adapter writes progress only when it is non-empty and not "0". The loop below then
     * writes it unconditionally into the same shared Issues object, so the stored value ends up as
     * the progress passed in.
     */
    public void onDownloadStateChanged(String issueId, String progress, ArrayList downloadingList) {
        if (isAdded()) {
            if (adapter != null && adapter.getViewHolderCache().containsKey(issueId)) {
                adapter.updateDownloadState(issueId, progress, downloadingList);
                for (int i = 0; i < issues.size(); i++) {
                    if (((Issues) issues.get(i)).getEditionId().equalsIgnoreCase(issueId)) {
                        ((Issues) issues.get(i)).setDownnloadPercentage(progress);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Copies priceList into slots start to end-1, stopping early if priceList runs out. With start
     * 10, end 15 and three prices, slots 10, 11 and 12 change. set only replaces existing entries,
     * so the range must already be filled by onIssueDetailsLoaded or addIssues. The adapter then
     * applies the same range to its own price list.
     */
    public synchronized void updateIssuePrices(ArrayList priceList, int start, int end) {
        if (isAdded()) {
            ArrayList issuePrices = this.issuePrices;
            if (issuePrices != null && issuePrices.size() > 0) {
                int index = 0;
                for (int i = start; i < end; i++) {
                    if (index < priceList.size()) {
                        this.issuePrices.set(i, (SingleIssuePrice) priceList.get(index));
                        index++;
                    }
                }
            }
            if (adapter != null) {
                adapter.replacePrices(priceList, start, end);
            }
        }
    }

    /**
     * The adapter's copy is what its click handlers check for a logged-in user, so both must be
     * updated.
     */
    public void updateUserDetails(UserDetails userDetails) {
        if (isAdded()) {
            this.userDetails = userDetails;
            if (adapter != null) {
                adapter.updateUserDetails(userDetails);
            }
        }
    }

    /**
     * Binds the grid rows from its own copies of the loaded lists and decides for each row whether
     * it is a header, a priced back issue or a readable issue. The host's download and purchase
     * callbacks reach bound rows through viewHolderCache and change them in place instead of
     * rebinding.
     */
    class IssueAdapter extends RecyclerView.Adapter {

        private ArrayList issues;
        /**
         * Union of single-purchase, subscribed and unpriced edition ids. An id in this list, or
         * gold access, or library mode makes a row readable instead of a Back row.
         */
        private ArrayList purchasedIssueIds;
        /**
         * Ids whose price string is empty. They are treated as already owned and open the offer
         * flow with code "5".
         */
        private ArrayList unpricedIssueIds;
        private ArrayList subscribedIssueIds;
        private ArrayList singlePurchaseIds;
        private ArrayList issuePrices;
        private ArrayList downloadingIds;
        private GetMagazineData magazineData;
        private boolean favourite;
        private UserDetails userDetails;
        /**
         * Maps edition id to the holder last bound for it. Entries are replaced on each bind and
         * never removed, so the update methods check that the row is in the visible range before
         * touching a cached holder.
         */
        private ArrayMap viewHolderCache = new ArrayMap();
        /**
         * True for gold status "1" or "2", or for geo users. When it is set, every row binds as
         * readable.
         */
        private boolean goldAccess;
        private String goldStatus = "0";
        /**
         * A non-empty value puts rows in the read-only library layout and hides purchase controls.
         */
        private final String libraryId;
        private String goldMessage;
        private String goldType;

        /**
         * Copies the holder's lists, then scans the prices. Any index whose price is empty adds
         * the issue at the same index to both the purchased and unpriced lists, so prices and
         * issues must be aligned. For example, prices "10", "", "20" make issue 1 free.
         */
        IssueAdapter(IssueDetailsHolder issueDetailsHolder) {
            this.issues = new ArrayList<>();
            this.purchasedIssueIds = new ArrayList<>();
            this.unpricedIssueIds = new ArrayList<>();
            this.subscribedIssueIds = new ArrayList<>();
            this.singlePurchaseIds = new ArrayList<>();
            this.issuePrices = new ArrayList<>();
            this.downloadingIds = new ArrayList<>();
            magazineData = issueDetailsHolder.getMetaData();
            issues.addAll(issueDetailsHolder.getIssueList());
            purchasedIssueIds.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
            purchasedIssueIds.addAll(issueDetailsHolder.getSubscribedIssueListArray());
            subscribedIssueIds.addAll(issueDetailsHolder.getSubscribedIssueListArray());
            singlePurchaseIds.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
            issuePrices.addAll(issueDetailsHolder.getIssuePriceList());

            for (int i = 0; i < issuePrices.size(); i++) {
                if (((SingleIssuePrice) issuePrices.get(i)).getPrice().isEmpty()) {
                    purchasedIssueIds.add(((Issues) issues.get(i)).getEditionId());
                    unpricedIssueIds.add(((Issues) issues.get(i)).getEditionId());
                }
            }

            userDetails = issueDetailsHolder.getUserDetails();
            favourite = issueDetailsHolder.isFavourite();
            downloadingIds.addAll(issueDetailsHolder.getDownloadingArrayList());
            // Status "1" or "2" grants access. Status "3" records the lite variant without access.
            // Otherwise the fragment's geoBasedGold, set in onIssueDetailsLoaded before this
            // adapter is built, grants access as status "1".
            if(issueDetailsHolder.getGoldStatus().equalsIgnoreCase("1")|| issueDetailsHolder.getGoldStatus().equalsIgnoreCase("2")){
                goldAccess = true;
                goldStatus = issueDetailsHolder.getGoldStatus();
            }else if(issueDetailsHolder.getGoldStatus().equalsIgnoreCase("3")){
                goldStatus = "3";
            }else if(geoBasedGold) {
                goldAccess = true;
                goldStatus = "1";
                geoBasedGold = true;
            }
            libraryId = issueDetailsHolder.getLibraryId();
            goldMessage = issueDetailsHolder.getGoldMessage();
            goldType = issueDetailsHolder.getGoldType();
        }

        /**
         * A null value, an empty string and the literal text "null" all count as having no notes.
         */
        private boolean hasMagazineNotes() {
            return magazineData.getMag_Notes() != null && !magazineData.getMag_Notes().isEmpty() && !magazineData.getMag_Notes().equalsIgnoreCase("null");
        }

        /**
         * The magazine offers a subscription only when its flag is exactly "1"; other values hide
         * the subscribe controls.
         */
        private boolean hasSubscription() {
            return magazineData.getIsSubAvailable().equalsIgnoreCase("1");
        }

        /**
         * Acts only on a bound row, and only if the issue is downloading with progress other than
         * empty or "0", or if in library mode, where any progress is shown. The stored percentage
         * is updated first, so a later rebind shows the same value.
         */
        public void updateDownloadPercentage(String issueId, String progress) {
            if (viewHolderCache.containsKey(issueId)) {
                if ((downloadingIds.contains(issueId) && !progress.isEmpty() && !progress.equals("0")) || !libraryId.isEmpty()) {


                    // If no issue matches, position ends at issues.size() and the view update
                    // below depends on that index against the visible range.
                    int position = 0, percent = 0;
                    for (position = 0; position < issues.size(); position++) {
                        if (((Issues) issues.get(position)).getEditionId().equalsIgnoreCase(issueId)) {
                            ((Issues) issues.get(position)).setDownnloadPercentage(progress);
                            break;
                        }
                    }

                    // Off-screen rows are not touched, because their cached holder may already
                    // have been reused for another row. Their stored percentage is still updated
                    // above.
                    if (position >= gridLayoutManager.findFirstVisibleItemPosition() && position <= gridLayoutManager.findLastVisibleItemPosition()) {
                        // Index 0 is the top issue with a TopIssueViewHolder; every other cached
                        // row is a PurchasedIssueViewHolder.
                        if (position == 0) {
                            TopIssueViewHolder viewHolder = (TopIssueViewHolder) viewHolderCache.get(issueId);

                            //region download complete
                            if (progress.equalsIgnoreCase("100")) {
                                viewHolder.downloadIcon.setVisibility(View.GONE);
                                viewHolder.progressBar.setVisibility(View.GONE);
                                viewHolder.completeIcon.setVisibility(View.VISIBLE);
                                viewHolder.downloadPercentageText.setText(100 + "% " + getResources().getString(R.string.downloaded));
                                return;
                            }
                            //endregion download complete

                            //region download start or progress
                            if (progress.equalsIgnoreCase("0") || progress.isEmpty()) {
                                if (libraryId.isEmpty()) {
                                    viewHolder.downloadPercentageText.setText(Html.fromHtml("<b>" + "<i>" + 0 + "% " + getResources().getString(R.string.downloading) + "</i>" + "</b>"));
                                    viewHolder.progressBar.setProgress(0);
                                } else {
                                    viewHolder.downloadPercentageText.setText(getResources().getString(R.string.notdownloaded));
                                }
                            } else {
                                // If parsing fails, percent stays 0. For example, "42" gives the
                                // downloading text "42%" and a bar at 42 outside library mode, or
                                // "42% downloaded" inside it.
                                try {
                                    percent = Integer.parseInt(progress);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (libraryId.isEmpty()) {
                                    viewHolder.downloadPercentageText.setText(Html.fromHtml("<b>" + "<i>" + percent + "% " + getResources().getString(R.string.downloading) + "</i>" + "</b>"));
                                    viewHolder.progressBar.setProgress(percent);
                                } else {
                                    viewHolder.downloadPercentageText.setText(percent + "% " + getResources().getString(R.string.downloaded));
                                }

                            }
                            //endregion download start or progress
                        } else {
                            // The same three cases as the top row, but this row's done icon is
                            // downloadCompleteIcon. In library mode only the text changes.
                            PurchasedIssueViewHolder viewHolder = (PurchasedIssueViewHolder) viewHolderCache.get(issueId);

                            //region download complete
                            if (progress.equalsIgnoreCase("100")) {
                                if (libraryId.isEmpty()) {
                                    viewHolder.downloadIcon.setVisibility(View.GONE);
                                    viewHolder.progressBar.setVisibility(View.GONE);
                                    viewHolder.downloadCompleteIcon.setVisibility(View.VISIBLE);
                                    viewHolder.downloadPercentageText.setText(100 + "% " + getResources().getString(R.string.downloaded));
                                } else {
                                    viewHolder.downloadPercentageText.setText(100 + "% " + getResources().getString(R.string.downloaded));
                                }
                                return;
                            }
                            //endregion download complete

                            //region download start or progress
                            if (progress.equalsIgnoreCase("0") || progress.isEmpty()) {
                                if (libraryId.isEmpty()) {
                                    viewHolder.downloadPercentageText.setText(Html.fromHtml("<b>" + "<i>" + 0 + "% " + getResources().getString(R.string.downloading) + "</i>" + "</b>"));
                                    viewHolder.progressBar.setProgress(0);
                                } else {
                                    viewHolder.downloadPercentageText.setText(getResources().getString(R.string.notdownloaded));
                                }
                            } else {
                                try {
                                    percent = Integer.parseInt(progress);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (libraryId.isEmpty()) {
                                    viewHolder.downloadPercentageText.setText(Html.fromHtml("<b>" + "<i>" + percent + "% " + getResources().getString(R.string.downloading) + "</i>" + "</b>"));
                                    viewHolder.progressBar.setProgress(percent);
                                } else {
                                    viewHolder.downloadPercentageText.setText(percent + "% " + getResources().getString(R.string.downloaded));
                                }
                            }
                            //endregion download start or progress
                        }
                    }
                }
            }
        }

        /**
         * Overwrites prices from index start with priceList taken from its beginning, so start 10
         * to 15 takes priceList entries 0 to 4. Then all rows rebind so the price buttons show the
         * new text.
         */
        public void replacePrices(ArrayList priceList, int start, int end) {
            int downCount = 0;
            for (int i = start; i < end; i++) {
                issuePrices.set(i, (SingleIssuePrice) priceList.get(downCount));
                downCount++;
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        public void updateUserDetails(UserDetails userDetails) {
            this.userDetails = userDetails;
        }

        /**
         * One extra row is counted when a banner or geo strip takes position 0.
         */
        @Override
        public int getItemCount() {
            if(showingGoldBanner||geoBasedGold){
                return issues.size() + 1;
            }else{
            return issues.size();
            }
        }

        /**
         * Maps an adapter position to a row type. In geo mode every issue row is Purchased. With a
         * banner, position p shows the issue at p-1, so position 3 shows the issue at index 2. A
         * row is Back only without gold access, without the id in purchasedIssueIds and outside
         * library mode.
         */
        @Override
        public int getItemViewType(int position) {
            if(geoBasedGold){
                if (position == 0) {
                    return viewTypeGeo;
                } else if (position == 1){
                    return viewTypeTop;
                }else {
                    return viewTypePurchased;
                }
            }else if(showingGoldBanner){
                // Position 0 is the banner and has no issue, so the lookup is skipped there to
                // avoid index -1.
                Issues currentIssue = (position != 0)?(Issues) issues.get(position - 1):null;
                if (position == 0) {
                    return viewTypeGoldBanner;
                } else if (position == 1){
                    return viewTypeTop;
                }else {
                    if (!goldAccess && !purchasedIssueIds.contains(currentIssue.getEditionId())&&libraryId.isEmpty()) {
                        return viewTypeBack;
                    } else {
                        return viewTypePurchased;
                    }
                }
            } else {
                Issues currentIssue = (Issues) issues.get(position);
                if (position == 0) {
                    return viewTypeTop;
                } else {
                    if (!goldAccess && !purchasedIssueIds.contains(currentIssue.getEditionId())&&libraryId.isEmpty()) {
                        return viewTypeBack;
                    } else {
                        return viewTypePurchased;
                    }
                }
            }
        }

        /**
         * Exposed so the fragment's callbacks can check whether a row has been bound before asking
         * for an update.
         */
        public ArrayMap getViewHolderCache() {
            return viewHolderCache;
        }

        /**
         * Binds by type and turns the adapter position into an issue index. index is final because
         * the click listeners capture it.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == viewTypeBack) {
                // Back rows never occur in geo mode, so only the banner shift applies here.
                if(showingGoldBanner){
                    position--;
                }
                final int index = position;

                BackIssueViewHolder backIssueViewHolder = (BackIssueViewHolder) holder;
                final Issues issue = (Issues) issues.get(index);

                backIssueViewHolder.titleText.setText(issue.getEditionName());
                backIssueViewHolder.descriptionText.setText(issue.getEditionDescription());
                // Takes the price at the same index as the issue, relying on the parallel lists.
                backIssueViewHolder.previewPriceButton.setText(((SingleIssuePrice) issuePrices.get(index)).getPrice());
                // Lite users see the lite preview layout instead of the preview layout with its
                // price button.
                if(goldStatus.equalsIgnoreCase("3")){
                    backIssueViewHolder.previewLayout.setVisibility(View.GONE);
                    backIssueViewHolder.goldLiteLayout.setVisibility(View.VISIBLE);
                }
                imageLoader.loadImage(issue.getHighRes(), backIssueViewHolder.coverImage);

                backIssueViewHolder.descriptionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showIssueDetails(index);
                    }
                });

                backIssueViewHolder.previewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The issue index goes as the page argument to the reader.
                        requestReader(issue.getEditionId(), "" + index);
                    }
                });

                backIssueViewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestReader(issue.getEditionId(), "" + index);
                    }
                });

                // A price identifier of "-1" hides the price button, so the row offers only the
                // preview.
                if (issue.getEditionPriceIdentifier().equals("-1")) {
                    backIssueViewHolder.previewPriceButton.setVisibility(View.GONE);
                } else {
                    backIssueViewHolder.previewPriceButton.setVisibility(View.VISIBLE);
                }

                backIssueViewHolder.previewPriceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // New users get the auto-login dialog first. Logged-in users, with a user
                        // id that is non-null, non-empty and not "0", start a purchase with this
                        // row's price and payment flag. Anyone else is sent to login.
                        if (PrefsManager.getInstance(getActivity()).getStringWithDefault("isNewUser", "0").equals("1")) {
                            CommonUtils.showAutoLoginDialog(getActivity());
                        } else if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            startSingleIssuePurchase(((SingleIssuePrice) issuePrices.get(index)).getPrice(), issue,((SingleIssuePrice) issuePrices.get(index)).isPaymentThroughGoogle());
                        } else {
                            requestLogin();
                        }
                    }
                });
                backIssueViewHolder.goldLitePreviewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestReader(issue.getEditionId(), "" + index);
                    }
                });

            } else if (getItemViewType(position) == viewTypePurchased) {
                // Purchased rows occur in both banner and geo modes, so either flag shifts the
                // index.
                if(showingGoldBanner||geoBasedGold){
                    position--;
                }
                final int index = position;

                PurchasedIssueViewHolder purchasedIssueViewHolder = (PurchasedIssueViewHolder) holder;
                final Issues issue = (Issues) issues.get(index);

                purchasedIssueViewHolder.titleText.setText(issue.getEditionName());
                purchasedIssueViewHolder.descriptionText.setText(issue.getEditionDescription());

                // A queued download shows the stop icon, the waiting text and the stored
                // percentage on the bar.
                if (downloadingIds.contains(issue.getEditionId())) {

                    purchasedIssueViewHolder.downloadCompleteIcon.setVisibility(View.GONE);
                    purchasedIssueViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                    purchasedIssueViewHolder.downloadIcon.setImageResource(R.drawable.downloadstop);

                    int percent = 0;
                    try {
                        percent = Integer.parseInt(issue.getDownloadPercentage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    purchasedIssueViewHolder.progressBar.setProgress(percent);
                    purchasedIssueViewHolder.downloadPercentageText.setText(Html.fromHtml("<b>" + "<i>" + getResources().getString(R.string.waitingtodownload) + "</i>" + "</b>"));
                } else {

                    // Otherwise the stored percentage picks one of three states: "100" is done,
                    // another non-zero value is partial, and "0" or empty is not downloaded.
                    if (!issue.getDownloadPercentage().equalsIgnoreCase("0") && !issue.getDownloadPercentage().isEmpty()) {
                        if (issue.getDownloadPercentage().equalsIgnoreCase("100")) {

                            purchasedIssueViewHolder.downloadIcon.setVisibility(View.GONE);
                            purchasedIssueViewHolder.downloadCompleteIcon.setVisibility(View.VISIBLE);
                            purchasedIssueViewHolder.progressBar.setVisibility(View.GONE);
                            purchasedIssueViewHolder.downloadPercentageText.setText(100 + "% " + getResources().getString(R.string.downloaded));

                        } else {
                            int percent = 0;
                            String progress = issue.getDownloadPercentage();
                            try {
                                percent = Integer.parseInt(progress);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            purchasedIssueViewHolder.downloadCompleteIcon.setVisibility(View.GONE);
                            purchasedIssueViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                            purchasedIssueViewHolder.progressBar.setVisibility(View.VISIBLE);
                            purchasedIssueViewHolder.downloadIcon.setImageResource(R.drawable.download);
                            purchasedIssueViewHolder.downloadPercentageText.setText(percent + "% " + getResources().getString(R.string.downloaded));
                            purchasedIssueViewHolder.progressBar.setProgress(percent);
                        }

                    } else {

                        purchasedIssueViewHolder.downloadCompleteIcon.setVisibility(View.GONE);
                        purchasedIssueViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                        purchasedIssueViewHolder.progressBar.setVisibility(View.VISIBLE);
                        purchasedIssueViewHolder.downloadIcon.setImageResource(R.drawable.download);
                        purchasedIssueViewHolder.downloadPercentageText.setText(getResources().getString(R.string.notdownloaded));
                        purchasedIssueViewHolder.progressBar.setProgress(0);

                    }
                }

                imageLoader.loadImage(issue.getHighRes(), purchasedIssueViewHolder.coverImage);

                // Picks the offer code in priority order: gold status "1" or "2" first, then
                // subscribed "3", single purchase "4" and unpriced "5". If none applies, the tap
                // does nothing. For example, a subscribed issue without gold sends "3".
                purchasedIssueViewHolder.progressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (PrefsManager.getInstance(getActivity()).getStringOrEmpty("isNewUser").equals("1")) {
                            CommonUtils.showAutoLoginDialog(getActivity());
                        } else if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            if (goldAccess) {
                                if (goldStatus.equalsIgnoreCase("1")) {
                                    showIssueOffer(issue, "1",userDetails.getUserID());
                                } else if (goldStatus.equalsIgnoreCase("2")) {
                                    showIssueOffer(issue, "2",userDetails.getUserID());
                                }
                            } else if (subscribedIssueIds.contains(issue.getEditionId())) {
                                showIssueOffer(issue, "3",userDetails.getUserID());
                            } else if (singlePurchaseIds.contains(issue.getEditionId())) {
                                showIssueOffer(issue, "4",userDetails.getUserID());
                            } else if (unpricedIssueIds.contains(issue.getEditionId())) {
                                showIssueOffer(issue, "5",userDetails.getUserID());
                            }
                        } else {
                            //Unregistered
                            requestLogin();

                        }
                    }
                });


                // Back-issue rows pass an index other than 0, so they show only the edition's own
                // name and description.
                purchasedIssueViewHolder.descriptionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showIssueDetails(index);
                    }
                });

                purchasedIssueViewHolder.readButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (PrefsManager.getInstance(getActivity()).getStringOrEmpty("isNewUser").equals("1")) {
                            CommonUtils.showAutoLoginDialog(getActivity());
                        } else if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {

                            requestReader(issue.getEditionId(), "" + index);
                        } else {
                            //Unregistered
                            requestLogin();

                        }
                    }
                });

                purchasedIssueViewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (PrefsManager.getInstance(getActivity()).getStringOrEmpty("isNewUser").equals("1")) {
                            CommonUtils.showAutoLoginDialog(getActivity());
                        } else if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            requestReader(issue.getEditionId(), "" + index);
                        } else {
                            //Unregistered
                            requestLogin();

                        }
                    }
                });

                // Caches the holder under its edition id so later download callbacks can reach
                // this row without rebinding.
                viewHolderCache.put(issue.getEditionId(), purchasedIssueViewHolder);

            } else if (getItemViewType(position) == viewTypeTop) {

                TopIssueViewHolder topIssueViewHolder = (TopIssueViewHolder) holder;
                final Issues issue = (Issues) issues.get(0);
                String editionName = issue.getEditionName();
                // The first span covers the edition name, [0, name length), and the second covers
                // the appended " | language,country" text. An edition named "Spring" gives spans
                // [0,6) and [6,end).
                SpannableString coloredName = new SpannableString(editionName + " | " + magazineData.getMagLanguage() + "," + magazineData.getMagCountry());
                coloredName.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), 0, editionName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                coloredName.setSpan(new ForegroundColorSpan(Color.parseColor("#929292")), editionName.length(), coloredName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                // The text is built as HTML so the two labels render bold with line breaks after
                // Html.fromHtml. The same text fills both description views, so switching layouts
                // shows the same content.
                String magDescriptionAndIssueIdWithHtml = "<b>" + getResources().getString(R.string.magdescription) + ":" + "</b>" + "<br/>" + magazineData.getMag_description() +
                        "<br/>" + "<b>" + getResources().getString(R.string.issuedescription) + ":" + "</b>" + "<br/>" + issue.getEditionDescription();

                String notes = "";

                if (magazineData.getMag_Notes() != null && !magazineData.getMag_Notes().isEmpty() && !magazineData.getMag_Notes().equalsIgnoreCase("null"))
                    notes = magazineData.getMag_Notes();

                topIssueViewHolder.titleText.setText(magazineData.getMag_Name());
                topIssueViewHolder.editionNameText.setText(coloredName);
                topIssueViewHolder.publisherText.setText(getActivity().getString(R.string.publishedby) + ": " + magazineData.getPublisherName());
                topIssueViewHolder.descriptionText.setText(Html.fromHtml(magDescriptionAndIssueIdWithHtml));
                topIssueViewHolder.offerDescriptionText.setText(Html.fromHtml(magDescriptionAndIssueIdWithHtml));
                topIssueViewHolder.offerText.setText("" + notes);
                topIssueViewHolder.singlePriceButton.setText(((SingleIssuePrice) issuePrices.get(0)).getPrice());

                // Library and geo users get the read-only layout: no price, preview, offer,
                // subscribe or progress controls. The download text comes from the stored
                // percentage.
                if (!libraryId.isEmpty()||geoBasedGold) {
                    topIssueViewHolder.singlePriceButton.setVisibility(View.INVISIBLE);
                    topIssueViewHolder.previewLayout.setVisibility(View.GONE);
                    topIssueViewHolder.offerLayout.setVisibility(View.GONE);
                    topIssueViewHolder.subscribeButton.setVisibility(View.GONE);
                    topIssueViewHolder.readProgressLayout.setVisibility(View.GONE);
                    topIssueViewHolder.magazineDescriptionLayout.setVisibility(View.VISIBLE);
                    topIssueViewHolder.readLayout.setVisibility(View.VISIBLE);
                    topIssueViewHolder.downloadPercentageText.setVisibility(View.VISIBLE);
                    if (!issue.getDownloadPercentage().equalsIgnoreCase("0") && !issue.getDownloadPercentage().isEmpty()) { // downloading or download complete
                        if (issue.getDownloadPercentage().equalsIgnoreCase("100")) { // downloaded completed
                            topIssueViewHolder.downloadPercentageText.setText(100 + "% " + getResources().getString(R.string.downloaded));
                        }else{
                            topIssueViewHolder.downloadPercentageText.setText(issue.getDownloadPercentage() + "% " + getResources().getString(R.string.downloaded));
                        }
                    }else{
                        topIssueViewHolder.downloadPercentageText.setText(getResources().getString(R.string.notdownloaded));
                    }

                    // The weight sum changes only for screen types "2" and "3"; any other value
                    // keeps the layout's own weights.
                    if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
                        topIssueViewHolder.mainLayout.setWeightSum(80);
                    } else if (getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
                        topIssueViewHolder.mainLayout.setWeightSum(100);
                    }
                } else {
                    // An unowned issue without gold access shows the storefront. Lite users get
                    // the lite layout instead of the preview and price; other users see preview,
                    // subscribe (when the magazine offers one) and price (unless the identifier is
                    // "-1").
                    if (!purchasedIssueIds.contains(issue.getEditionId()) && !goldAccess) {
                        topIssueViewHolder.singlePriceButton.setVisibility(View.VISIBLE);
                        topIssueViewHolder.previewLayout.setVisibility(View.VISIBLE);
                        if (goldStatus.equalsIgnoreCase("3")) {
                            if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
                                topIssueViewHolder.mainLayout.setWeightSum(80);
                            } else if (getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
                                topIssueViewHolder.mainLayout.setWeightSum(100);
                            }
                            topIssueViewHolder.singlePriceButton.setVisibility(View.INVISIBLE);
                            topIssueViewHolder.previewLayout.setVisibility(View.GONE);
                            topIssueViewHolder.goldLiteLayout.setVisibility(View.VISIBLE);
                        } else {
                            if (!hasSubscription()) {
                                topIssueViewHolder.previewSubscribeButton.setVisibility(View.GONE);
                            }
                            if (((Issues) issues.get(0)).getEditionPriceIdentifier().equals("-1")) {
                                topIssueViewHolder.singlePriceButton.setVisibility(View.INVISIBLE);
                            }
                            // When the magazine has notes, the offer layout, which shows them,
                            // replaces the plain description layout.
                            if (hasMagazineNotes()) {
                                topIssueViewHolder.magazineDescriptionLayout.setVisibility(View.GONE);
                                topIssueViewHolder.offerLayout.setVisibility(View.VISIBLE);
                            } else {
                                topIssueViewHolder.offerLayout.setVisibility(View.GONE);
                                topIssueViewHolder.magazineDescriptionLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {

                        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
                            topIssueViewHolder.mainLayout.setWeightSum(80);
                        } else if (getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
                            topIssueViewHolder.mainLayout.setWeightSum(100);
                        }

                        // Subscribed or gold users see only the read layout. In portrait, the read
                        // button and download text get weights 60 and 60 on screen type "3", and
                        // 70 and 65 otherwise.
                        if (subscribedIssueIds.contains(issue.getEditionId()) || goldAccess) {
                            topIssueViewHolder.singlePriceButton.setVisibility(View.INVISIBLE);
                            topIssueViewHolder.previewLayout.setVisibility(View.GONE);
                            topIssueViewHolder.goldLiteLayout.setVisibility(View.GONE);
                            topIssueViewHolder.offerLayout.setVisibility(View.GONE);
                            topIssueViewHolder.subscribeButton.setVisibility(View.GONE);
                            topIssueViewHolder.magazineDescriptionLayout.setVisibility(View.VISIBLE);
                            topIssueViewHolder.readLayout.setVisibility(View.VISIBLE);
                            topIssueViewHolder.downloadPercentageText.setVisibility(View.VISIBLE);
                            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                if (getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {

                                    topIssueViewHolder.readButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 60));
                                    topIssueViewHolder.downloadPercentageText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 60));

                                } else {
                                    topIssueViewHolder.readButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 70));
                                    topIssueViewHolder.downloadPercentageText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 65));

                                }
                            }
                        } else if (singlePurchaseIds.contains(issue.getEditionId())) {
                            topIssueViewHolder.singlePriceButton.setVisibility(View.INVISIBLE);
                            topIssueViewHolder.previewLayout.setVisibility(View.GONE);
                            if (hasMagazineNotes()) {
                                topIssueViewHolder.offerLayout.setVisibility(View.VISIBLE);
                                topIssueViewHolder.magazineDescriptionLayout.setVisibility(View.GONE);
                            } else {
                                topIssueViewHolder.offerLayout.setVisibility(View.GONE);
                                topIssueViewHolder.magazineDescriptionLayout.setVisibility(View.VISIBLE);
                            }
                            if (hasSubscription()) {
                                topIssueViewHolder.subscribeButton.setVisibility(View.VISIBLE);
                            } else {
                                topIssueViewHolder.subscribeButton.setVisibility(View.GONE);
                                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    if (getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
                                        topIssueViewHolder.readButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 60));
                                        topIssueViewHolder.downloadPercentageText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 60));

                                    } else {
                                        topIssueViewHolder.readButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 70));
                                        topIssueViewHolder.downloadPercentageText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 65));

                                    }
                                }
                            }
                            topIssueViewHolder.readLayout.setVisibility(View.VISIBLE);
                            topIssueViewHolder.downloadPercentageText.setVisibility(View.VISIBLE);
                        } else if (((SingleIssuePrice) issuePrices.get(0)).getPrice().isEmpty()) {

                            topIssueViewHolder.singlePriceButton.setVisibility(View.INVISIBLE);
                            topIssueViewHolder.previewLayout.setVisibility(View.GONE);
                            if (hasMagazineNotes()) {
                                topIssueViewHolder.offerLayout.setVisibility(View.VISIBLE);
                                topIssueViewHolder.magazineDescriptionLayout.setVisibility(View.GONE);
                            } else {
                                topIssueViewHolder.offerLayout.setVisibility(View.GONE);
                                topIssueViewHolder.magazineDescriptionLayout.setVisibility(View.VISIBLE);
                            }
                            if (hasSubscription()) {
                                topIssueViewHolder.subscribeButton.setVisibility(View.VISIBLE);
                            } else {
                                topIssueViewHolder.subscribeButton.setVisibility(View.GONE);
                                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    if (getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
                                        topIssueViewHolder.readButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 60));
                                        topIssueViewHolder.downloadPercentageText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 60));

                                    } else {
                                        topIssueViewHolder.readButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 70));
                                        topIssueViewHolder.downloadPercentageText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 65));

                                    }
                                }
                            }
                            topIssueViewHolder.readLayout.setVisibility(View.VISIBLE);
                            topIssueViewHolder.downloadPercentageText.setVisibility(View.VISIBLE);
                        }

                        // The download controls for an owned top issue follow the same queued,
                        // done, partial and none cases as the purchased rows.
                        if (downloadingIds.contains(issue.getEditionId())) {

                            topIssueViewHolder.completeIcon.setVisibility(View.GONE);
                            topIssueViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                            topIssueViewHolder.downloadIcon.setImageResource(R.drawable.downloadstop);

                            int percent = 0;
                            try {
                                percent = Integer.parseInt(issue.getDownloadPercentage());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            topIssueViewHolder.progressBar.setProgress(percent);
                            topIssueViewHolder.downloadPercentageText.setText(Html.fromHtml("<b>" + "<i>" + getResources().getString(R.string.waitingtodownload) + "</i>" + "</b>"));
                        } else {

                            if (!issue.getDownloadPercentage().equalsIgnoreCase("0") && !issue.getDownloadPercentage().isEmpty()) {
                                if (issue.getDownloadPercentage().equalsIgnoreCase("100")) {

                                    topIssueViewHolder.downloadIcon.setVisibility(View.GONE);
                                    topIssueViewHolder.completeIcon.setVisibility(View.VISIBLE);
                                    topIssueViewHolder.progressBar.setVisibility(View.GONE);
                                    topIssueViewHolder.downloadPercentageText.setText(100 + "% " + getResources().getString(R.string.downloaded));

                                } else {
                                    int percent = 0;
                                    String progress = issue.getDownloadPercentage();
                                    try {
                                        percent = Integer.parseInt(progress);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    topIssueViewHolder.completeIcon.setVisibility(View.GONE);
                                    topIssueViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                                    topIssueViewHolder.progressBar.setVisibility(View.VISIBLE);
                                    topIssueViewHolder.downloadIcon.setImageResource(R.drawable.download);
                                    topIssueViewHolder.downloadPercentageText.setText(percent + "% " + getResources().getString(R.string.downloaded));
                                    topIssueViewHolder.progressBar.setProgress(percent);
                                }

                            } else {

                                topIssueViewHolder.completeIcon.setVisibility(View.GONE);
                                topIssueViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                                topIssueViewHolder.progressBar.setVisibility(View.VISIBLE);
                                topIssueViewHolder.downloadIcon.setImageResource(R.drawable.download);
                                topIssueViewHolder.downloadPercentageText.setText(getResources().getString(R.string.notdownloaded));
                                topIssueViewHolder.progressBar.setProgress(0);

                            }
                        }
                    }
                }

                // Only the top and purchased rows are cached; back rows have no download state to
                // update.
                viewHolderCache.put(issue.getEditionId(), topIssueViewHolder);

            }
        }

        /**
         * Any view type that is not banner, geo, top or purchased, including Back, inflates the
         * back-issue layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if(viewType==viewTypeGoldBanner){
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.issue_gold_banner, viewGroup, false);
                return new GoldBannerViewHolder(view);
            }
            else if(viewType==viewTypeGeo){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.geo_based_location_strip, viewGroup, false);
            return new GeoLocationViewHolder(view);
        }else if (viewType == viewTypeTop) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.issue_tab_top_item, viewGroup, false);
                return new TopIssueViewHolder(view);
            } else if (viewType == viewTypePurchased) {
                View viewPurchase = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.issue_tab_back_purchase_item, viewGroup, false);
                return new PurchasedIssueViewHolder(viewPurchase);
            } else {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.issue_tab_back_item, viewGroup, false);
                return new BackIssueViewHolder(view);
            }
        }

        /**
         * Subscribed ids from a page are added only to purchasedIssueIds here. The empty-price
         * scan pairs each new price with the new issue at the same index in that page's lists. The
         * notify call starts at the first appended index.
         */
        public void addIssues(ArrayList issuesList, ArrayList subscribedIssueList, ArrayList issuePriceList) {
            int startPosition = issues.size();
            issues.addAll(issuesList);
            purchasedIssueIds.addAll(subscribedIssueList);
            issuePrices.addAll(issuePriceList);

            for (int i = 0; i < issuePriceList.size(); i++) {
                if (((SingleIssuePrice) issuePriceList.get(i)).getPrice().isEmpty()) {
                    purchasedIssueIds.add(((Issues) issuesList.get(i)).getEditionId());
                    unpricedIssueIds.add(((Issues) issuesList.get(i)).getEditionId());
                }
            }

            if (adapter != null) {
                adapter.notifyItemRangeChanged(startPosition, issues.size());
            }
        }


        /**
         * Replaces the downloading list with the host's current list before updating the row. A
         * non-empty progress string is shown as is ("0" means not downloaded). An empty one falls
         * back to the stored percentage: "37" gives a bar at 37 and "37% downloaded". Every branch
         * resets the icon to the plain download icon.
         */
        public void updateDownloadState(String issueId, String progress, ArrayList downloadingList) {
            downloadingIds.clear();
            downloadingIds.addAll(downloadingList);
            if (viewHolderCache.containsKey(issueId)) {
                int position = 0, percent = 0;
                for (position = 0; position < issues.size(); position++) {
                    if (((Issues) issues.get(position)).getEditionId().equalsIgnoreCase(issueId)) {

                        if (!progress.isEmpty() && !progress.equals("0")) {
                            ((Issues) issues.get(position)).setDownnloadPercentage(progress);
                        }

                        break;
                    }
                }

                if (position >= gridLayoutManager.findFirstVisibleItemPosition() && position <= gridLayoutManager.findLastVisibleItemPosition()) {
                    if (position == 0) { // Top Issue

                        TopIssueViewHolder viewHolder = (TopIssueViewHolder) viewHolderCache.get(issueId);
                        if (progress != null && !progress.isEmpty()) {
                            viewHolder.downloadIcon.setImageResource(R.drawable.download);

                            if (progress.equalsIgnoreCase("0")) {
                                viewHolder.downloadPercentageText.setText(getResources().getString(R.string.notdownloaded));
                            } else {
                                viewHolder.downloadPercentageText.setText(progress + "% " + getResources().getString(R.string.downloaded));

                            }

                        } else {
                            viewHolder.downloadIcon.setImageResource(R.drawable.download);
                            try {
                                percent = Integer.parseInt(((Issues) issues.get(position)).getDownloadPercentage());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            viewHolder.progressBar.setProgress(percent);
                            if (percent == 0) {
                                viewHolder.downloadPercentageText.setText(getResources().getString(R.string.notdownloaded));
                            } else {
                                viewHolder.downloadPercentageText.setText(percent + "% " + getResources().getString(R.string.downloaded));
                            }
                        }
                    } else { // Back Purchase
                        PurchasedIssueViewHolder viewHolder = (PurchasedIssueViewHolder) viewHolderCache.get(issueId);
                        if (progress != null && !progress.isEmpty()) {
                            viewHolder.downloadIcon.setImageResource(R.drawable.download);
                            if (progress.equalsIgnoreCase("0")) {
                                viewHolder.downloadPercentageText.setText(getResources().getString(R.string.notdownloaded));
                            } else {
                                viewHolder.downloadPercentageText.setText(progress + "% " + getResources().getString(R.string.downloaded));
                            }
                        }else {
                            viewHolder.downloadIcon.setImageResource(R.drawable.download);
                            try {
                                percent = Integer.parseInt(((Issues) issues.get(position)).getDownloadPercentage());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            viewHolder.progressBar.setProgress(percent);
                            if (percent == 0) {
                                viewHolder.downloadPercentageText.setText(getResources().getString(R.string.notdownloaded));
                            } else {
                                viewHolder.downloadPercentageText.setText(percent + "% " + getResources().getString(R.string.downloaded));
                            }
                        }
                    }

                }
            }
        }

        /**
         * Stores "100" even when the row is off screen, so the next bind shows the done state. The
         * visible holder switches at once.
         */
        public void markDownloaded(String issueId) {
            int position;
            if (viewHolderCache.containsKey(issueId)) {

                for (position = 0; position < issues.size(); position++) {
                    if (((Issues) issues.get(position)).getEditionId().equalsIgnoreCase(issueId)) {
                        ((Issues) issues.get(position)).setDownnloadPercentage("100");
                        break;
                    }
                }

                if (position >= gridLayoutManager.findFirstVisibleItemPosition() && position <= gridLayoutManager.findLastVisibleItemPosition()) {
                    if (position == 0) { // Top Issue

                        TopIssueViewHolder viewHolder = (TopIssueViewHolder) viewHolderCache.get(issueId);
                        viewHolder.downloadIcon.setVisibility(View.GONE);
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.completeIcon.setVisibility(View.VISIBLE);
                        viewHolder.downloadPercentageText.setText(100 + "% " + getResources().getString(R.string.downloaded));

                    } else { // Back Purchase

                        PurchasedIssueViewHolder viewHolder = (PurchasedIssueViewHolder) viewHolderCache.get(issueId);
                        viewHolder.downloadIcon.setVisibility(View.GONE);
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.downloadCompleteIcon.setVisibility(View.VISIBLE);
                        viewHolder.downloadPercentageText.setText(100 + "% " + getResources().getString(R.string.downloaded));

                    }

                }
            }
        }

        /**
         * Refreshes the downloading list before marking, so a rebind no longer shows the issue as
         * queued.
         */
        public void onDownloadComplete(String issueId, ArrayList downloadingArrayList) {
            downloadingIds.clear();
            downloadingIds.addAll(downloadingArrayList);
            markDownloaded(issueId);
        }

        /**
         * Reaches the top row through the cache using the first issue's id, so the top row must
         * have been bound at least once.
         */
        public void setFavourite(boolean favourite) {
            this.favourite = favourite;
            TopIssueViewHolder viewHolder = (TopIssueViewHolder) viewHolderCache.get(((Issues) issues.get(0)).getEditionId());
            if (favourite) {
                viewHolder.favouriteIcon.setImageResource(R.drawable.favouriteselected);
            } else {
                viewHolder.favouriteIcon.setImageResource(R.drawable.favourite);
            }
        }

        /**
         * "1" or "2" grants gold access and "3" records lite; both clear the fragment's banner
         * flag, which drops the extra row from getItemCount. Other values change nothing, but the
         * rows still rebind.
         */
        public void setGoldStatus(String goldStatus) {
            if(goldStatus.equalsIgnoreCase("1")||goldStatus.equalsIgnoreCase("2")) {
                goldAccess = true;
                this.goldStatus = goldStatus;
                showingGoldBanner = false;
            }else if(goldStatus.equalsIgnoreCase("3")){
                this.goldStatus = "3";
                showingGoldBanner = false;
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Appends the new purchase ids, then applies gold status. Status "1", "2" or "3" removes a
         * banner or geo row. The span lookup reads the flags each time it is asked, so clearing
         * them after reinstalling it still takes effect on the full rebind.
         */
        public void updatePurchases(PurchaseNotifyModel purchaseNotifyModel) {
            setFavourite(purchaseNotifyModel.isFavourite());
            purchasedIssueIds.addAll(purchaseNotifyModel.getSingleIssuePurchase());
            purchasedIssueIds.addAll(purchaseNotifyModel.getSubscribedIssueList());
            subscribedIssueIds.addAll(purchaseNotifyModel.getSubscribedIssueList());
            singlePurchaseIds.addAll(purchaseNotifyModel.getSingleIssuePurchase());
            userDetails = purchaseNotifyModel.getUserDetails();
            if(purchaseNotifyModel.getGoldStatus().equalsIgnoreCase("1") || purchaseNotifyModel.getGoldStatus().equalsIgnoreCase("2")) {
                goldAccess = true;
                goldStatus = purchaseNotifyModel.getGoldStatus();
                if(showingGoldBanner||geoBasedGold){
                    setupSpanLookup();
                    showingGoldBanner = false;
                    geoBasedGold = false;
                }
            }else if(purchaseNotifyModel.getGoldStatus().equalsIgnoreCase("3")){
                goldStatus = "3";
                if(showingGoldBanner||geoBasedGold){
                    setupSpanLookup();
                    showingGoldBanner = false;
                    geoBasedGold = false;
                }
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }


        /**
         * Picks the holder type by comparing the id with the first issue, not by position. Then it
         * shows the stop icon and the waiting text.
         */
        public void markDownloadQueued(String issueId, ArrayList downloadingArrayList) {
            downloadingIds.clear();
            downloadingIds.addAll(downloadingArrayList);
            if (viewHolderCache.containsKey(issueId)) {

                if (((Issues) issues.get(0)).getEditionId().equalsIgnoreCase(issueId)) {
                    TopIssueViewHolder viewHolder = (TopIssueViewHolder) viewHolderCache.get(issueId);
                    viewHolder.downloadIcon.setImageResource(R.drawable.downloadstop);
                    viewHolder.downloadPercentageText.setText(Html.fromHtml("<b>" + "<i>" + getResources().getString(R.string.waitingtodownload) + "</i>" + "</b>"));
                } else {
                    PurchasedIssueViewHolder viewHolder = (PurchasedIssueViewHolder) viewHolderCache.get(issueId);
                    viewHolder.downloadIcon.setImageResource(R.drawable.downloadstop);
                    viewHolder.downloadPercentageText.setText(Html.fromHtml("<b>" + "<i>" + getResources().getString(R.string.waitingtodownload) + "</i>" + "</b>"));
                }
            }
        }

        /**
         * Called while a download progresses. It does nothing in library or geo mode or for an
         * unknown id; otherwise it sends the same offer codes as the row taps, with gold access
         * checked first.
         */
        public void onIssueSelected(String editionId) {
            if (PrefsManager.getInstance(getActivity()).getStringOrEmpty("isNewUser").equals("1")) {
                CommonUtils.showAutoLoginDialog(getActivity());
            } else if (libraryId.isEmpty()&&!geoBasedGold){
                Issues issue = null;
                for (int i = 0; i < issues.size(); i++) {
                    if (((Issues) issues.get(i)).getEditionId().equalsIgnoreCase(editionId)) {
                        issue = (Issues) issues.get(i);
                        break;
                    }
                }

                if (issue == null) {
                    return;
                } else {
                    if (goldAccess) {
                        if (goldStatus.equalsIgnoreCase("1")) {
                            showIssueOffer(issue, "1",userDetails.getUserID());
                        } else if (goldStatus.equalsIgnoreCase("2")) {
                            showIssueOffer(issue, "2",userDetails.getUserID());
                        }
                    } else if (subscribedIssueIds.contains(issue.getEditionId())) {
                        showIssueOffer(issue, "3",userDetails.getUserID());
                    } else if (singlePurchaseIds.contains(issue.getEditionId())) {
                        showIssueOffer(issue, "4",userDetails.getUserID());
                    } else if (unpricedIssueIds.contains(issue.getEditionId())) {
                        showIssueOffer(issue, "5",userDetails.getUserID());
                    }
                }
            }
        }

        /**
         * Banner shown above the top issue for gold magazines when the user has no gold status.
         * Its texts are set once, when the holder is created.
         */
        class GoldBannerViewHolder extends RecyclerView.ViewHolder {
            private AppCompatTextView bannerText,goldTypeText;
            private LinearLayout mainLayout;

            public GoldBannerViewHolder(View itemView) {
                super(itemView);
                mainLayout = itemView.findViewById(R.id.issue_gold_banner_main_layout);
                bannerText = itemView.findViewById(R.id.mTxtGoldBanner);
                bannerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
                goldTypeText = itemView.findViewById(R.id.mTextGoldType);
                // The adapter's gold message is rendered as HTML when present; otherwise a default
                // string resource is used.
                if(goldMessage!=null && !goldMessage.isEmpty()){
                    bannerText.setText(Html.fromHtml(goldMessage));
                }else{
                    bannerText.setText(getActivity().getResources().getString(R.string.article_lable1));
                }
                // Any non-empty gold type other than "free_trial" shows the purchase label; an
                // empty or missing type, or a free trial, shows the try-for-free text.
                if(goldType!=null && !goldType.isEmpty() && !goldType.equals("free_trial")){
                    goldTypeText.setText("Buy now");
                }else{
                    goldTypeText.setText(getActivity().getResources().getString(R.string.try_for_free));
                }
                mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap asks the host to show its gold dialog; nothing happens after
                        // detach.
                        if(listener!=null){
                            listener.showVodafoneGoldDialog();
                        }
                    }
                });
            }
        }

        /**
         * The geo strip is static layout with no data to bind.
         */
        class GeoLocationViewHolder extends RecyclerView.ViewHolder {
            public GeoLocationViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Holder for readable issue rows. The controls that depend on mode and screen size are set
         * once here; the per-issue state is set in onBindViewHolder.
         */
        class PurchasedIssueViewHolder extends RecyclerView.ViewHolder {
            CardView card;
            LinearLayout mainLayout;
            FrameLayout progressLayout;
            ImageView coverImage, downloadIcon, downloadCompleteIcon;
            TextView titleText;
            AppCompatTextView descriptionText, downloadPercentageText;
            AppCompatButton readButton;
            ProgressBar progressBar;

            public PurchasedIssueViewHolder(View itemView) {
                super(itemView);
                card = itemView.findViewById(R.id.tab_back_issue_purchase_card_view);
                mainLayout = itemView.findViewById(R.id.tab_back_purchase_issue_main_layout);
                progressLayout = itemView.findViewById(R.id.tab_back_issue_read_progress_layout);
                coverImage = itemView.findViewById(R.id.tab_back_purchase_issue_imageView);
                downloadIcon = itemView.findViewById(R.id.tab_back_issue_read_download);
                downloadCompleteIcon = itemView.findViewById(R.id.tab_back_issue_read_download_complete);
                titleText = itemView.findViewById(R.id.tab_back_purchase_issue_title);
                progressBar = itemView.findViewById(R.id.tab_back_issue_read_progressBar);
                readButton = itemView.findViewById(R.id.tab_back_issue_read_textView);
                descriptionText = itemView.findViewById(R.id.tab_back_purchase_issue_description);
                downloadPercentageText = itemView.findViewById(R.id.tab_back_issue_download_percentage);



                // Library and geo rows hide the download controls and let the read button and the
                // status text fill the row, centred.
                if (!libraryId.isEmpty()||geoBasedGold) {
                    progressLayout.setVisibility(View.GONE);
                    readButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 100));
                    downloadPercentageText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 100));
                    downloadPercentageText.setGravity(Gravity.CENTER);
                }

                // Screen type "2" uses a fixed 165dp card with 7dp padding. Other types scale from
                // the screen: with screenHeight 2000 and screenWidth 1080, the card is 380px tall
                // and the padding is 10px.
                if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
                    int height = (int) CommonUtils.dpToPx(165, getActivity());
                    int margin = (int) CommonUtils.dpToPx(7, getActivity());
                    card.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
                    card.setMinimumHeight(height);
                    mainLayout.setPadding(margin, margin, margin, margin);

                } else {
                    card.setLayoutParams(new FrameLayout.LayoutParams((ViewGroup.LayoutParams.MATCH_PARENT), (int) (screenHeight * 0.19)));
                    card.setMinimumHeight((int) (screenHeight * 0.19));
                    mainLayout.setPadding((int) (screenWidth * 0.01), (int) (screenWidth * 0.01), (int) (screenWidth * 0.01), (int) (screenWidth * 0.01));

                }
            }
        }

        /**
         * Holder for priced back issues. It uses the same card sizing as the purchased rows so the
         * grid cells line up.
         */
        class BackIssueViewHolder extends RecyclerView.ViewHolder {
            CardView card;
            LinearLayout mainLayout,goldLiteLayout;
            ImageView coverImage;
            TextView titleText;
            AppCompatTextView descriptionText;
            LinearLayout previewLayout;
            AppCompatButton previewPriceButton, previewButton, goldLitePreviewButton;

            public BackIssueViewHolder(View itemView) {
                super(itemView);
                card = itemView.findViewById(R.id.tab_back_issue_card_view);
                mainLayout = itemView.findViewById(R.id.tab_back_issue_main_layout);
                goldLiteLayout = itemView.findViewById(R.id.tab_back_issue_gold_lite_layout);
                coverImage = itemView.findViewById(R.id.tab_back_issue_imageView);
                titleText = itemView.findViewById(R.id.tab_back_issue_issue_title);
                descriptionText = itemView.findViewById(R.id.tab_back_issue_issue_description);

                previewLayout = itemView.findViewById(R.id.tab_back_issue_preview_layout);

                previewPriceButton = itemView.findViewById(R.id.tab_back_issue_preview_price_view);

                previewButton = itemView.findViewById(R.id.tab_back_issue_preview_textView);
                goldLitePreviewButton = itemView.findViewById(R.id.tab_back_issue_gold_lite_layout_preview_textView);


                if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
                    int height = (int) CommonUtils.dpToPx(165, getActivity());
                    int margin = (int) CommonUtils.dpToPx(7, getActivity());
                    card.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
                    card.setMinimumHeight(height);
                    mainLayout.setPadding(margin, margin, margin, margin);

                } else {
                    card.setLayoutParams(new FrameLayout.LayoutParams((ViewGroup.LayoutParams.MATCH_PARENT), (int) (screenHeight * 0.19)));
                    card.setMinimumHeight((int) (screenHeight * 0.19));
                    mainLayout.setPadding((int) (screenWidth * 0.01), (int) (screenWidth * 0.01), (int) (screenWidth * 0.01), (int) (screenWidth * 0.01));

                }
            }
        }

        /**
         * Holder for the top issue. Its click handlers are set once, here, and all use
         * issues.get(0), so they always act on the first issue.
         */
        class TopIssueViewHolder extends RecyclerView.ViewHolder {
            LinearLayout mainLayout, previewLayout, goldLiteLayout, readLayout, magazineDescriptionLayout, offerLayout, facebookLayout, twitterLayout, whatsappLayout, showMoreLayout, favouriteLayout;
            FrameLayout goldImageLayout, readProgressLayout;
            ImageView coverImage, downloadIcon, completeIcon, favouriteIcon;
            TextView titleText, editionNameText, publisherText;
            AppCompatTextView descriptionText;
            AppCompatTextView offerDescriptionText;
            AppCompatTextView offerText;
            AppCompatButton subscribeButton, readButton;
            ProgressBar progressBar;
            TextView downloadPercentageText;
            AppCompatButton singlePriceButton, previewButton, previewSubscribeButton, goldLitePreviewButton, addGoldLiteButton;

            public TopIssueViewHolder(View itemView) {
                super(itemView);
                mainLayout = itemView.findViewById(R.id.tab_top_issue_main_layout);
                previewLayout = itemView.findViewById(R.id.tab_top_issue_preview_layout);
                goldLiteLayout = itemView.findViewById(R.id.tab_top_issue_gold_lite_layout);
                readLayout = itemView.findViewById(R.id.tab_top_issue_Read_layout);
                magazineDescriptionLayout = itemView.findViewById(R.id.tab_top_magazine_description_layout);
                offerLayout = itemView.findViewById(R.id.tab_top_magazine_offer_layout);
                facebookLayout = itemView.findViewById(R.id.tab_facebook_layout);
                twitterLayout = itemView.findViewById(R.id.tab_twitter_layout);
                whatsappLayout = itemView.findViewById(R.id.tab_whatsapp_layout);
                showMoreLayout = itemView.findViewById(R.id.tab_showMore_layout);
                favouriteLayout = itemView.findViewById(R.id.tab_favourite_layout);
                readProgressLayout = itemView.findViewById(R.id.tab_top_issue_read_progress_layout);
                progressBar = itemView.findViewById(R.id.tab_top_issue_read_progressBar);
                downloadIcon = itemView.findViewById(R.id.tab_top_issue_read_download);
                completeIcon = itemView.findViewById(R.id.tab_top_issue_read_complete);
                goldImageLayout = itemView.findViewById(R.id.tab_top_issue_gold_imageView);
                coverImage = itemView.findViewById(R.id.tab_top_issue_imageView);
                titleText = itemView.findViewById(R.id.tab_top_magazine_title);
                editionNameText = itemView.findViewById(R.id.tab_top_editionName);
                publisherText = itemView.findViewById(R.id.tab_top_publisherName);
                descriptionText = itemView.findViewById(R.id.tab_top_magazineDescription);
                offerDescriptionText = itemView.findViewById(R.id.tab_top_magazine_offer_magazineDescription);
                offerText = itemView.findViewById(R.id.tab_top_magazine_offer_offertextView);
                subscribeButton = itemView.findViewById(R.id.tab_top_issue_read_layout_subscribe);
                readButton = itemView.findViewById(R.id.tab_top_issue_read_readTextview);
                downloadPercentageText = itemView.findViewById(R.id.tab_top_download_percentage);
                singlePriceButton = itemView.findViewById(R.id.tab_top_view_single_price);
                previewButton = itemView.findViewById(R.id.tab_top_issue_preview_textview);
                previewSubscribeButton = itemView.findViewById(R.id.tab_top_issue_preview_subscribe);
                goldLitePreviewButton = itemView.findViewById(R.id.tab_top_issue_gold_lite_preview_textview);
                addGoldLiteButton = itemView.findViewById(R.id.tab_top_issue_gold_lite_add_gold_lite);
                addGoldLiteButton.setText("+ " + getResources().getString(R.string.evrorex_gold_lite_alert));

                // The cover loads when the holder is created, not on bind. Since this holder type
                // is only ever used for the first issue, it never has to change.
                imageLoader.loadImage(((Issues) issues.get(0)).getHighRes(), coverImage);

                // The gold badge is shown only for gold magazines outside library mode.
                if (magazineData.getMag_gold().equalsIgnoreCase("1") && libraryId .isEmpty()) {
                    goldImageLayout.setVisibility(View.VISIBLE);
                }

                singlePriceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (PrefsManager.getInstance(getActivity()).getStringWithDefault("isNewUser", "0").equals("1")) {
                            CommonUtils.showAutoLoginDialog(getActivity());
                        } else if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            startSingleIssuePurchase(((SingleIssuePrice) issuePrices.get(0)).getPrice(), (Issues) issues.get(0),((SingleIssuePrice) issuePrices.get(0)).isPaymentThroughGoogle());
                        } else {
                            requestLogin();
                        }
                    }
                });

                descriptionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showIssueDetails(0);
                    }
                });
                offerDescriptionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showIssueDetails(0);
                    }
                });

                coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Owned, free, gold status "1" or library issues open the reader only
                        // after the login checks. Any other issue opens the reader directly as a
                        // preview, without a login check.
                        if (purchasedIssueIds.contains(((Issues) issues.get(0)).getEditionId()) || ((SingleIssuePrice) issuePrices.get(0)).getPrice().isEmpty() || goldStatus.equalsIgnoreCase("1")||!libraryId.isEmpty()) {
                            if (PrefsManager.getInstance(getActivity()).getStringOrEmpty("isNewUser").equals("1")) {
                                CommonUtils.showAutoLoginDialog(getActivity());
                            } else if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                                requestReader(((Issues) issues.get(0)).getEditionId(), "0");
                            } else {
                                requestLogin();
                            }
                        } else {
                            requestReader(((Issues) issues.get(0)).getEditionId(), "0");
                        }
                    }
                });

                //region Share Layouts
                favouriteIcon = itemView.findViewById(R.id.tab_favourite_imageView);
                // Only the selected state is set here; an unselected holder keeps the layout's
                // default icon until setFavourite changes it.
                if (favourite) {
                    favouriteIcon.setImageResource(R.drawable.favouriteselected);
                }

                favouriteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            // Sends the current flag; onRecordResult in the host decides what to
                            // do with it.
                            setProgress(favourite, userDetails.getUuID());
                        } else {
                            requestLogin();
                        }
                    }
                });

                facebookLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The four share layouts pass ids 1 to 4 to shareOnPlatform, along with
                        // the first issue's cover URL and edition id.
                        shareOnPlatform(((Issues) issues.get(0)).getHighRes(), ((Issues) issues.get(0)).getEditionId(), 1);
                    }
                });

                twitterLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareOnPlatform(((Issues) issues.get(0)).getHighRes(), ((Issues) issues.get(0)).getEditionId(), 2);
                    }
                });

                whatsappLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareOnPlatform(((Issues) issues.get(0)).getHighRes(), ((Issues) issues.get(0)).getEditionId(), 3);
                    }
                });

                showMoreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareOnPlatform(((Issues) issues.get(0)).getHighRes(), ((Issues) issues.get(0)).getEditionId(), 4);
                    }
                });
                //endregion

                previewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestReader(((Issues) issues.get(0)).getEditionId(), "0");
                    }
                });

                goldLitePreviewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestReader(((Issues) issues.get(0)).getEditionId(), "0");
                    }
                });

                previewSubscribeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both subscribe buttons send the same prompt, passing the magazine's
                        // Mag_gold value as the gold argument.
                        showSubscribePrompt(magazineData.getMag_cdn_ver(),magazineData.getMag_gold(),((Issues) issues.get(0)).getEditionId());
                    }
                });

                subscribeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSubscribePrompt(magazineData.getMag_cdn_ver(),magazineData.getMag_gold(),((Issues) issues.get(0)).getEditionId());
                    }
                });

                addGoldLiteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            // The current user details go to the host so it can start the lite
                            // add-on flow.
                            listener.onGoldLiteRequested(userDetails);
                        }
                    }
                });
                readButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (PrefsManager.getInstance(getActivity()).getStringOrEmpty("isNewUser").equals("1")) {
                            CommonUtils.showAutoLoginDialog(getActivity());
                        } else if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            requestReader(((Issues) issues.get(0)).getEditionId(), "0");
                        } else {
                            requestLogin();
                        }

                    }
                });

                readProgressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (PrefsManager.getInstance(getActivity()).getStringOrEmpty("isNewUser").equals("1")) {
                            CommonUtils.showAutoLoginDialog(getActivity());
                        } else if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            // Uses the same offer-code priority as the purchased rows' progress
                            // layout, applied to the first issue.
                            Issues issue = (Issues) issues.get(0);
                            if (goldAccess) {
                                if (goldStatus.equalsIgnoreCase("1")) {
                                    showIssueOffer(issue, "1",userDetails.getUserID());
                                } else if (goldStatus.equalsIgnoreCase("2")) {
                                    showIssueOffer(issue, "2",userDetails.getUserID());
                                }
                            } else if (subscribedIssueIds.contains(issue.getEditionId())) {
                                showIssueOffer(issue, "3",userDetails.getUserID());
                            } else if (singlePurchaseIds.contains(issue.getEditionId())) {
                                showIssueOffer(issue, "4",userDetails.getUserID());
                            } else if (unpricedIssueIds.contains(issue.getEditionId())) {
                                showIssueOffer(issue, "5",userDetails.getUserID());
                            }
                        } else {
                            requestLogin();
                        }
                    }
                });

                // Recomputes the screen size for the current orientation, then sets the top row's
                // height from screenHeight. In portrait on screen type "2" with heightPixels 2000,
                // that is 38%, or 760px; other types use 34%. In landscape screenHeight holds
                // widthPixels and the ratios are 45% and 36%.
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    //region Portrait
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    screenWidth = displayMetrics.widthPixels;
                    screenHeight = displayMetrics.heightPixels;

                    if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
                        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.38)));
                    } else {
                        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.34)));
                    }

                    //endregion
                } else {
                    //region Landscape
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    screenWidth = displayMetrics.heightPixels;
                    screenHeight = displayMetrics.widthPixels;
                    if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {

                        mainLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.45)));

                    } else {
                        mainLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.36)));

                    }
                    //endregion
                }
            }
        }
    }

    /**
     * Adds gaps around grid cells so the columns space evenly. Issue index 0 gets header insets;
     * other cells get outer-edge insets from their column.
     */
    class IssueSpacingDecoration extends RecyclerView.ItemDecoration {
        final int spacing;
        int position;

        public IssueSpacingDecoration() {
            // Screen type "3" uses a 2dp gap; every other type uses 3dp.
            if (getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
                spacing = (int) CommonUtils.dpToPx(2, getActivity());
            } else {
                spacing = (int) CommonUtils.dpToPx(3, getActivity());
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // With a banner, positions above 0 move down by one, and the banner itself stays 0. So
            // both the banner and the top issue get the header insets. Geo rows are not shifted
            // here.
            if(showingGoldBanner){
                position = parent.getChildAdapterPosition(view);
                if(position>0){
                    position--;
                }
            }else{
                position = parent.getChildAdapterPosition(view);
            }

            if (position == 0) {
                outRect.top = (int) CommonUtils.dpToPx(10, getActivity());
                outRect.bottom = (int) CommonUtils.dpToPx(5, getActivity());
            } else {
                // In portrait, even indexes get a left inset and odd ones a right inset: index 3
                // gets a right inset. In landscape, index mod 3 of 0, 1 and 2 gets left, right,
                // and both.
                outRect.bottom = outRect.top = spacing;
                if (portrait) {
                    if (position % 2 == 0) {
                        outRect.left = spacing;
                    } else {
                        outRect.right = spacing;
                    }
                } else {
                    if (position % 3 == 0) {
                        outRect.left = spacing;
                    } else if (position % 3 == 1) {
                        outRect.right = spacing;
                    } else {
                        outRect.right = outRect.left = spacing;
                    }
                }
            }
        }
    }

    /**
     * The host activity must implement IssueListHost, or this cast throws a ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            listener = (IssueListHost) getActivity();
        }
    }

    /**
     * Android calls this only when the activity handles the configuration change itself. The first
     * visible position is saved, a manager with the new column count replaces the old one, and the
     * span lookup is reinstalled on it. Setting the adapter again makes the RecyclerView create
     * new holders, whose constructors read the new orientation and sizes. Then the list scrolls
     * back to the saved position.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (isAdded()) {
            int position = 0;
            if (gridLayoutManager != null) {
                position = gridLayoutManager.findFirstVisibleItemPosition();
            }

            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                portrait = true;

                gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            } else {
                portrait = false;

                gridLayoutManager = new GridLayoutManager(getActivity(), 3);
            }

            setupSpanLookup();

            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);
            gridLayoutManager.scrollToPosition(position);
        }
    }

    /**
     * Saved state restores only magazineId and libraryId. The deep-link fields come from the
     * arguments on first creation only, so a recreated fragment does not jump again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            magazineId = savedInstanceState.getString("magazineId");
            libraryId = savedInstanceState.getString("libraryId","");
        } else if (getArguments() != null) {
            magazineId = getArguments().getString("magazineId");
            libraryId = getArguments().getString("libraryId","");
            issueId = getArguments().getString("issueId","");
            pageNo = getArguments().getString("pageNo","");
        }

        imageLoader = new ImageLoader(getActivity());

        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
        }
    }

    /**
     * The first call inflates the layout and creates the details task with this fragment as its
     * listener. Later calls reuse the cached root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_issue, container, false);
            recyclerView = rootView.findViewById(R.id.issue_list_view);

            new IssueDetailsTask(this, magazineId, libraryId);
        } else {
            // the cached view may already have been detached from its old container
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // A view can have only one parent, and adding one that still has a parent throws. So
            // the cached root is removed from its old container before it is returned.
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * Clearing the listener makes every forwarding helper skip its call once the fragment is
     * detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    /**
     * The deep-link fields are left out on purpose, so they are not reapplied after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("magazineId", magazineId);
        outState.putString("libraryId", libraryId);
    }

    /**
     * Builds the whole list from the loaded details. A null holder or an empty issue list leaves
     * the screen unchanged, and the loader is not hidden either.
     */
    @Override
    public void onIssueDetailsLoaded(IssueDetailsHolder issueDetailsHolder) {
        if (isAdded()) {
            if (issueDetailsHolder != null && issueDetailsHolder.getIssueList().size() > 0) {
                downloadingIssueIds.addAll(issueDetailsHolder.getDownloadingArrayList());
                geoBasedGold = issueDetailsHolder.isGeoBasedGoldUser();
                goldMessage = issueDetailsHolder.getGoldMessage();
                goldType = issueDetailsHolder.getGoldType();
                goldStatus = issueDetailsHolder.getGoldStatus();
                favourite = issueDetailsHolder.isFavourite();
                issues.addAll(issueDetailsHolder.getIssueList());
                issuePrices.addAll(issueDetailsHolder.getIssuePriceList());
                magazineData = issueDetailsHolder.getMetaData();
                userDetails = issueDetailsHolder.getUserDetails();
                singleIssuePurchases.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
                subscribedIssues.addAll(issueDetailsHolder.getSubscribedIssueListArray());
                // Geo users take precedence. Otherwise the banner appears only for a gold magazine
                // (Mag_gold "1") when the user's gold status is "0" and not in library mode.
                if(issueDetailsHolder.isGeoBasedGoldUser()){
                    geoBasedGold = true;
                }else if(issueDetailsHolder.getMetaData().getMag_gold().equalsIgnoreCase("1")&& issueDetailsHolder.getGoldStatus().equalsIgnoreCase("0")&& issueDetailsHolder.getLibraryId().isEmpty()){
                    showingGoldBanner = true;
                }

                // Creates the grid and the screen sizes before the adapter, because the holder
                // constructors size their cards from screenWidth and screenHeight.
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    screenWidth = displayMetrics.widthPixels;
                    screenHeight = displayMetrics.heightPixels;
                } else {
                    gridLayoutManager = new GridLayoutManager(getActivity(), 3);
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    screenWidth = displayMetrics.heightPixels;
                    screenHeight = displayMetrics.widthPixels;
                }

                setupSpanLookup();

                // Screen type "3" pads the list by 5dp on each side; other types use 6dp.
                if (getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
                    recyclerView.setPadding((int) CommonUtils.dpToPx(5, getActivity()), 0, (int) CommonUtils.dpToPx(5, getActivity()), 0);
                } else {
                    recyclerView.setPadding((int) CommonUtils.dpToPx(6, getActivity()), 0, (int) CommonUtils.dpToPx(6, getActivity()), 0);
                }

                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.addItemDecoration(new IssueSpacingDecoration());

                // Requests the next page when the last item comes into view. With 20 items, the
                // first visible at 16 and 4 children, 16 + 4 = 20 triggers a request. loadingMore
                // prevents a second request until addIssues appends the page.
                RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView view, int dx, int dy) {
                        super.onScrolled(view, dx, dy);

                        int visibleItemCount = recyclerView.getChildCount();
                        int itemCount = gridLayoutManager.getItemCount();
                        int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();

                        if (firstVisibleItem + visibleItemCount == itemCount && !loadingMore) {
                            //Load next set of issues
                            if(magazineData!=null && issues!=null && issues.size()>0) {
                                String availableDate = "";
                                try {
                                    availableDate = ((Issues) issues.get(issues.size() - 1)).getEditionPublished();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Paging stops when the last issue's publish date is empty or
                                // equals the magazine's first issue date, since that issue is the
                                // oldest. That date is what the activity receives to load the next
                                // page.
                                if (!availableDate.equals("") && !magazineData.getAnd_first_issue_date().equals(availableDate)) {
                                    loadingMore = true;
                                    IssueActivity activity = (IssueActivity) getActivity();
                                    if (activity != null) {
                                        activity.showContent();

                                        activity.loadIssueDetails(null, magazineData.getMag_cdn_ver(), availableDate,"");
                                    }
                                }
                            }
                        }
                    }
                };
                // The wrapper takes the image loader and the paging listener; the listener still
                // gets onScrolled through it.
                recyclerView.addOnScrollListener(new ScrollListenerWrapper(imageLoader, true, true, scrollListener));

                // The adapter is created only after geoBasedGold, the gold fields and the screen
                // size are set, because its constructor and holders read them.
                adapter = new IssueAdapter(issueDetailsHolder);
                recyclerView.setAdapter(adapter);


                // With a deep-link target, the index search runs on a pool thread and
                // onProgressUpdate runs on the main thread. The values arrive as index, pageNo,
                // issueId. A match notifies the host and clears the target; a missing issue hides
                // the loader instead.
                if (pageNo != null && !pageNo.isEmpty() && issueId != null && !issueId.isEmpty()) {

                    new AsyncTask<String, String, Void>() {
                        @Override
                        protected Void doInBackground(String... strings) {
                            String temp = searchIssueIndex(issues, strings[1]);
                            publishProgress("" + temp, strings[0], strings[1]);
                            return null;
                        }

                        @Override
                        protected void onProgressUpdate(String... values) {
                            super.onProgressUpdate(values);

                            if (values != null && values.length > 0) {
                                int temp = -1;
                                try {
                                    temp = Integer.parseInt(values[0]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (temp != -1) {
                                    notifyPurchase(values[1], values[2], values[0]);
                                    issueId = "";
                                    pageNo = "";
                                } else {
                                    hideLoader();
                                }
                            } else {
                                hideLoader();
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pageNo, issueId);

                } else {
                    hideLoader();
                }

                // Asks the host for prices for every loaded issue, range 0 to size. The reply
                // comes back through updateIssuePrices in the same start and end form.
                GetPriceFromIdentifier priceFromIdentifier = new GetPriceFromIdentifier();
                priceFromIdentifier.setStartPosition(0);
                priceFromIdentifier.setEndPosition(issues.size());
                priceFromIdentifier.setSpecialIssue(false);
                priceFromIdentifier.setIssuesArrayList(issues);

                if (listener != null) {
                    listener.onIdentifierReceived(priceFromIdentifier);
                }
            }
        }
    }
}
