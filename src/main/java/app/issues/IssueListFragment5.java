/*
 * Shows one magazine's issues as a vertical card list and keeps each card in step with purchase,
 * gold-membership and download events sent in by the host activity. onCreateView starts an
 * IssueDetailsTask, and onIssueDetailsLoaded uses its result to fill the fragment's lists, build
 * IssueAdapter inside a WrapperAdapter, add a scroll listener that fetches older issues, open a
 * bookmarked issue if one was requested, and ask the host for prices. Later, the public methods
 * copy each change into the fragment's own fields and pass it to the adapter. The adapter finds
 * bound rows by edition id through holderMap and updates them in place. When a gold banner or geo
 * strip takes adapter position 0, every issue sits one position lower than its list index.
 */
package app.issues;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.WrapperAdapter;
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
import java.util.Iterator;

/**
 * Acts as the IssueDetailsListener for the task started in onCreateView. The hosting activity must
 * implement IssueListHost, because onAttach casts it. Several paths also cast it to IssueActivity.
 */
public class IssueListFragment5 extends Fragment implements IssueDetailsTask.IssueDetailsListener {

    /**
     * Kept across onCreateView calls so the inflated list, its adapter and every loaded row
     * survive when the fragment's view is recreated. Only the first call inflates the layout and
     * starts loading.
     */
    private View rootView;
    private ImageLoader imageLoader;
    private String magazineId;
    /**
     * An empty libraryId means normal store mode. A non-empty one makes every issue readable: rows
     * use the purchase layout, the download frame is hidden and progress shows as plain text.
     */
    private String libraryId = "";
    /**
     * issueId and pageNo together ask for one bookmarked issue to open after the first load. Both
     * are cleared once the issue is found, so the jump happens only once.
     */
    private String issueId = "";
    private String pageNo = "";
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private IssueListHost host;
    private WrapperAdapter wrapperAdapter;
    private GetMagazineData magazineData;
    private IssueAdapter issueAdapter;
    private UserDetails userDetails;
    /**
     * Pixel sizes of the display, read once in onCreateView. Every card height is a fraction of
     * screenHeight: on a 2000 px tall screen a 0.34 back card is 680 px and a 0.78 top card is
     * 1560 px.
     */
    private int screenHeight, screenWidth;
    /**
     * Set when the scroll listener asks for the next page and cleared in appendIssues. It stops
     * repeated scroll events at the list end from sending duplicate page requests.
     */
    private boolean loadingMore;
    /**
     * True when the screen aspect ratio is above 1.7. Back and purchase cards then use 30% of the
     * screen height instead of 34%.
     */
    private boolean tallScreen;
    /**
     * goldBannerShown and geoBasedGold each add one row at adapter position 0. The adapter's item
     * count, view types and issue indices all depend on them, and applyGoldStatus and
     * applyPurchases in the adapter can switch them off or on.
     */
    private boolean goldBannerShown;
    private boolean favourite=false;
    private boolean geoBasedGold;//Gold site and user belongs to geo location region
    /**
     * Gold values arrive as strings. In the code, "1" and "2" make gold active, "3" switches cards
     * to the gold-lite layout, and "0" means none. goldMessage and goldType only feed the banner
     * text.
     */
    private String goldMessage="",goldType="",goldStatus="0";
    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder. The values must
     * stay distinct; any type not listed falls through to the back-issue layout.
     */
    private final int viewTypeTop=0,viewTypeBack=1,viewTypePurchase=2,viewTypeGoldBanner=3,viewTypeGeo=4;
    /**
     * Untyped lists. issues and issuePrices are index-aligned, so position i in one matches
     * position i in the other, and updatePrices writes into them by absolute position. The adapter
     * keeps its own parallel copies, which is why each public method updates both.
     */
    private ArrayList issues=new ArrayList();
    private ArrayList issuePrices=new ArrayList();
    private ArrayList subscribedIssues=new ArrayList();
    private ArrayList purchasedIssues=new ArrayList();
    private ArrayList downloadingIssues=new ArrayList();
    /**
     * Packs the four strings into the fragment's arguments; onCreate reads them back under the
     * same keys. An empty issueId or pageNo skips the bookmark jump.
     */
    public static IssueListFragment5 newInstance(String id,String mLibraryId,String issueId,String pageNo) {
        IssueListFragment5 fragment = new IssueListFragment5();
        Bundle args = new Bundle();
        args.putString("magazineId", id);
        args.putString("libraryId", mLibraryId);
        args.putString("issueId", issueId);
        args.putString("pageNo", pageNo);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onAttach(Context activity) {
        // The host is taken from getActivity() rather than from the passed context, and only when
        // that context is an Activity. A host that does not implement IssueListHost throws
        // ClassCastException here.
        super.onAttach(activity);
        if (activity instanceof Activity)
            host = (IssueListHost) getActivity();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On restore only magazineId and libraryId come back, because onSaveInstanceState stores
        // just those two. issueId and pageNo stay empty, so a recreated fragment does not reopen
        // the bookmark.
        if (savedInstanceState != null) {
            magazineId = savedInstanceState.getString("magazineId");
            libraryId = savedInstanceState.getString("libraryId", "");
        } else if (getArguments() != null) {
            magazineId = getArguments().getString("magazineId");
            libraryId = getArguments().getString("libraryId", "");
            issueId = getArguments().getString("issueId", "");
            pageNo = getArguments().getString("pageNo", "");
        }
        // One ImageLoader serves every cover in the list. The scroll listener wrapper also
        // receives it, so image loading can react to scrolling.
        imageLoader = new ImageLoader(getActivity());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the layout and starts the load only on the first call. Later calls return the
        // same rootView with its existing adapter and data.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_issue, container, false);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.issue_list_view);
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            // Cards are sized from this ratio. Anything above 1.7 counts as a tall screen and gets
            // shorter back cards.
            double screenAspect = CommonUtils.getScreenAspectRatio(getContext(), screenHeight, screenWidth);
            if (screenAspect > 1.7) {
                tallScreen = true;
            }
            else {
                tallScreen = false;
            }
            // Passes this fragment as the listener. The task object is not kept, and its result
            // arrives in onIssueDetailsLoaded, where the adapter is built.
            new IssueDetailsTask(this, magazineId, libraryId);
        } else {
            // A reused rootView may still belong to the previous container. Android throws
            // IllegalStateException when a view with a parent is added again, so it is detached
            // first.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the host makes every later host != null check skip its callback, so events that
        // come in after detach do nothing.
        host = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Only the two ids needed to reload the list are saved. The bookmark fields are left out
        // on purpose so the jump does not repeat after recreation.
        outState.putString("magazineId", magazineId);
        outState.putString("libraryId", libraryId);
    }

    /**
     * Receives the next page of older issues. It appends them to the fragment lists and the
     * adapter, then asks the host to price just the new block. Example: with 10 issues loaded and
     * 5 appended, the price request covers positions 10 to 15, end exclusive, which matches the
     * loop in updatePrices.
     */
    public void appendIssues(ArrayList appendarrylist, ArrayList subscribedissuesarray, ArrayList appendpricearrylist) {
        if (isAdded()) {
            // Captured before addAll so the price request starts at the first new issue.
            int prevSize = issues.size();
            issues.addAll(appendarrylist);
            issuePrices.addAll(appendpricearrylist);
            subscribedIssues.addAll(subscribedissuesarray);
            // The adapter exists only after the first load, so an early page adds only to the
            // fragment lists.
            if (issueAdapter != null)
                issueAdapter.addIssues(appendarrylist, subscribedissuesarray, appendpricearrylist);

            GetPriceFromIdentifier getPriceFromIdentifier = new GetPriceFromIdentifier();
            getPriceFromIdentifier.setStartPosition(prevSize);
            getPriceFromIdentifier.setEndPosition(prevSize + appendarrylist.size());
            getPriceFromIdentifier.setSpecialIssue(false);
            getPriceFromIdentifier.setIssuesArrayList(appendarrylist);
            if (host != null)
                host.onIdentifierReceived(getPriceFromIdentifier);
        }
        // Cleared even when the fragment is no longer added, so a later scroll to the end can
        // still request another page.
        loadingMore = false;
    }

    public void reloadFirstIssue() {
        if (isAdded()) {
            // Needs onIssueDetailsLoaded to have run first, since it reads magazineData and
            // issues.get(0). It sends the magazine's version and gold flag to the host's
            // subscription-price request.
            requestIssueAction(magazineData.getMag_cdn_ver(), magazineData.getMag_gold(), ((Issues) issues.get(0)).getEditionId());
        }
    }

    public void updateDownloadProgress(String editionId, String percentCompleted) {
        if (isAdded()) {
            // Only rows that have been bound, and so are in holderMap, are updated. Rows never
            // shown pick up the stored percentage when they are first bound.
            if (issueAdapter != null && issueAdapter.getHolderMap().containsKey(editionId)) {
                issueAdapter.updateDownloadProgress(editionId, percentCompleted);
            }
        }
    }

    /**
     * Called when a download finishes. It hands the new queue to the adapter, which marks the row
     * complete if it was ever bound, and sets the fragment's copy of that issue to "100". The
     * fragment copy is updated only while the adapter exists.
     */
    public void completeDownload(String editionId, ArrayList arrayDownloading) {
        if (isAdded()) {
            if (issueAdapter != null) {
                if (issueAdapter.getHolderMap().containsKey(editionId)) {
                    issueAdapter.updateDownloadQueue(editionId, arrayDownloading);
                }

                // Mark the matching issue as fully downloaded
                for (int i = 0; i < issues.size(); i++) {
                    // Edition ids are compared case-insensitively here and in every other lookup
                    // in this file.
                    if (((Issues) issues.get(i)).getEditionId().equalsIgnoreCase(editionId)) {
                        ((Issues) issues.get(i)).setDownnloadPercentage("100");
                        break;
                    }
                }
            }
        }
    }

    /**
     * Stores the new percentage on the matching issue and remembers the old value, "-1" if no
     * issue matched. At "100" the row is marked downloaded and the host is told to refresh only if
     * the value changed. Example: old "80", new "100" refreshes the host; old "100", new "100"
     * does not. Any other value updates the progress and then calls openIssueForRead.
     * percentCompleted must be non-null.
     */
    public void setDownloadProgress(String editionId, String percentCompleted) {
        if (isAdded()) {
            if (issueAdapter != null && issueAdapter.getHolderMap().containsKey(editionId)) {
                String currentPercentage = "-1";
                for (Object item : issues) {
                    Issues issue = (Issues) item;

                    if (issue.getEditionId().equalsIgnoreCase(editionId)) {
                        // An empty or null percentage leaves the stored value and
                        // currentPercentage as they were.
                        if (percentCompleted != null && !percentCompleted.isEmpty()) {
                            currentPercentage = issue.getDownloadPercentage();
                            issue.setDownnloadPercentage(percentCompleted);
                            break;
                        }
                    }
                }

                if (percentCompleted.equalsIgnoreCase("100")) {
                    issueAdapter.markDownloaded(editionId);
                } else {
                    issueAdapter.updateDownloadProgress(editionId, percentCompleted);
                }

                if (percentCompleted.equalsIgnoreCase("100")) {
                    // Sends host.refreshIssues only on the change into 100%. Repeated 100% reports
                    // skip it.
                    if (percentCompleted.equalsIgnoreCase("100") && !percentCompleted.equalsIgnoreCase(currentPercentage)) {
                        host.refreshIssues();
                    }

                } else {
                    issueAdapter.openIssueForRead(editionId);
                }
            }
        }
    }


    public void setFavourite(boolean fav) {
        if (isAdded()) {
            // Goes straight to the adapter, which needs the first issue's top holder in holderMap.
            // Call this only after the top card has been bound.
            issueAdapter.setFavourite(fav);
        }
    }

    public void setGoldStatus(String goldStatus) {
        if (isAdded()) {
            // Stored here so the fragment's copy matches the adapter's after applyGoldStatus
            // changes the adapter's flags.
            this.goldStatus = goldStatus;
            if (issueAdapter != null) {
                issueAdapter.applyGoldStatus(goldStatus);
            }
        }
    }

    /**
     * The fragment's subscribed and purchased lists are cleared and refilled from the model. The
     * adapter's applyPurchases instead adds the new ids to its own lists and recomputes gold and
     * banner state.
     */
    public void applyPurchases(PurchaseNotifyModel purchaseNotifyModel) {
        if (isAdded()) {
            subscribedIssues.clear();
            subscribedIssues.addAll(purchaseNotifyModel.getSubscribedIssueList());
            purchasedIssues.clear();
            purchasedIssues.addAll(purchaseNotifyModel.getSingleIssuePurchase());
            userDetails = purchaseNotifyModel.getUserDetails();
            favourite = purchaseNotifyModel.isFavourite();
            goldStatus = purchaseNotifyModel.getGoldStatus();
            if (issueAdapter != null) {
                issueAdapter.applyPurchases(purchaseNotifyModel);
            }
        }
    }

    /**
     * Replaces the fragment's copy of the download queue, then has the adapter show a waiting
     * state on the edition's row if that row was bound. Nothing happens before the adapter exists.
     */
    public void setDownloadingIssues(String editionId, ArrayList downloadingIssues) {
        if (isAdded()) {

            if (issueAdapter != null) {
                this.downloadingIssues.clear();
                this.downloadingIssues.addAll(downloadingIssues);

                if (issueAdapter.getHolderMap().containsKey(editionId)) {
                    issueAdapter.markDownloadWaiting(editionId, downloadingIssues);
                }
            }
        }
    }

    /**
     * Passes the refresh to the adapter first, then stores a non-empty percentage on the
     * fragment's issue so both copies agree. An empty or null percent leaves the stored value
     * alone.
     */
    public void updateDownloadState(String editionId, String percentCompleted, ArrayList downloadingIssues) {
        if (isAdded()) {

            if (issueAdapter != null && issueAdapter.getHolderMap().containsKey(editionId)) {
                issueAdapter.refreshDownloadRow(editionId, percentCompleted, downloadingIssues);
                for (int i = 0; i < issues.size(); i++) {
                    if (((Issues) issues.get(i)).getEditionId().equalsIgnoreCase(editionId)) {
                        if (percentCompleted != null && !percentCompleted.isEmpty())
                            ((Issues) issues.get(i)).setDownnloadPercentage(percentCompleted);
                        break;
                    }
                }
            }
        }
    }

    /*
        Update price details for the block of issues from startPosition (inclusive) to endPosition (exclusive)
     */
    synchronized public void updatePrices(ArrayList priceArray, int startPosition, int endPosition) {
        // Copies priceArray from index 0 onward into absolute positions. Example: start 10 and end
        // 15 write priceArray[0..4] into issuePrices[10..14]. priceArray needs at least end minus
        // start items, and the positions must already exist, which appendIssues and the first load
        // ensure by adding prices together with issues. An empty issuePrices skips the copy but
        // still forwards to the adapter.
        if (isAdded()) {
            int count = 0;
            if (issuePrices != null && issuePrices.size() > 0) {
                for (int i = startPosition; i < endPosition; i++) {
                    issuePrices.set(i, (SingleIssuePrice) priceArray.get(count));
                    count++;
                }
            }

            if (issueAdapter != null)
                issueAdapter.updatePrices(priceArray, startPosition, endPosition);
        }
    }

    public void setUserDetails(UserDetails userDetails) {
        if (isAdded()) {
            // Kept here as well as in the adapter. The fragment's copy is not read again in the
            // code shown; the adapter's copy gates every signed-in action.
            this.userDetails = userDetails;
            if (issueAdapter != null)
                issueAdapter.setUserDetails(userDetails);
        }
    }

    @Override
    public void onIssueDetailsLoaded(IssueDetailsHolder issueDetailsHolder) {
        if (isAdded()) {
            if (issueDetailsHolder != null && issueDetailsHolder.getIssueList().size() > 0) {
                downloadingIssues.addAll(issueDetailsHolder.getDownloadingArrayList());
                geoBasedGold = issueDetailsHolder.isGeoBasedGoldUser();
                goldMessage = issueDetailsHolder.getGoldMessage();
                goldType = issueDetailsHolder.getGoldType();
                goldStatus = issueDetailsHolder.getGoldStatus();
                favourite = issueDetailsHolder.isFavourite();
                issues.addAll(issueDetailsHolder.getIssueList());
                issuePrices.addAll(issueDetailsHolder.getIssuePriceList());
                magazineData = issueDetailsHolder.getMetaData();
                userDetails = issueDetailsHolder.getUserDetails();
                purchasedIssues.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
                subscribedIssues.addAll(issueDetailsHolder.getSubscribedIssueListArray());

                // Picks at most one header row. A geo-based gold user gets the geo strip.
                // Otherwise the gold banner appears when the magazine is gold ("1"), the user has
                // no gold ("0") and there is no library id. When neither holds, both flags keep
                // their earlier value.
                if (issueDetailsHolder.isGeoBasedGoldUser()) {
                    geoBasedGold = true;
                } else if (issueDetailsHolder.getMetaData().getMag_gold().equalsIgnoreCase("1") && issueDetailsHolder.getGoldStatus().equalsIgnoreCase("0") && issueDetailsHolder.getLibraryId().isEmpty())
                    goldBannerShown = true;

                // Pages in older issues. The end of the list is reached when firstVisible +
                // visibleCount equals itemCount. Example: 10 items with 3 visible starting at
                // position 7 gives 7 + 3 = 10, which triggers a load.
                RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        //Load more issues when the user scrolls to the end of the list
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                        if (visibleItemCount + firstVisibleItemPosition == totalItemCount) {
                            if (!loadingMore && magazineData != null && issues != null && issues.size() > 0) {
                                String mLastPublishedDate = "";
                                try {
                                    // The last issue's publish date is the cursor for the next
                                    // page. A missing or failing value leaves it empty, and an
                                    // empty cursor stops paging.
                                    mLastPublishedDate = ((Issues) issues.get(issues.size() - 1)).getEditionPublished();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Paging stops once the oldest loaded issue's date equals the
                                // magazine's first-issue date, since nothing older is left to
                                // fetch.
                                if (!mLastPublishedDate.equals("") && !magazineData.getAnd_first_issue_date().equals(mLastPublishedDate)) {
                                    // Set before the request so scroll events during the load do
                                    // nothing. It stays true until appendIssues runs.
                                    loadingMore = true;
                                    // Assumes the host is an IssueActivity. It shows the content
                                    // view, then asks for issue details starting from the last
                                    // published date.
                                    IssueActivity issueActivity = (IssueActivity) getActivity();
                                    if (issueActivity != null) {
                                        issueActivity.showContent();
                                        issueActivity.loadIssueDetails(null, magazineData.getMag_cdn_ver(), mLastPublishedDate, "");
                                    }
                                }
                            }
                        }
                    }
                };
                // Wraps the paging listener together with the shared ImageLoader, so one listener
                // added to the RecyclerView serves both.
                ScrollListenerWrapper onScrollListenerWrapper = new ScrollListenerWrapper(imageLoader, true, true, onScrollListener);
                recyclerView.addOnScrollListener(onScrollListenerWrapper);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(false);
                // Adds 8 dp of left and right padding around the list; top and bottom spacing
                // comes from IssueSpacingDecoration.
                recyclerView.setPadding((int)(CommonUtils.dpToPx(8f, getActivity())), 0, (int)CommonUtils.dpToPx(8f, getActivity()), 0);
                recyclerView.addItemDecoration(new IssueSpacingDecoration());
                // The adapter takes its own copies of the lists from the same holder. Its notify
                // calls go through wrapperAdapter, the adapter the RecyclerView actually holds.
                issueAdapter = new IssueAdapter(issueDetailsHolder);
                wrapperAdapter = new WrapperAdapter(issueAdapter);
                recyclerView.setAdapter(wrapperAdapter);

                // A bookmark jump runs only when both pageNo and issueId are non-empty. Otherwise
                // the loading view is hidden at once.
                if (pageNo != null && !pageNo.isEmpty() && issueId != null && !issueId.isEmpty()) {
                    new AsyncTask<String, String, Void>() {
                        @Override
                        protected Void doInBackground(String... useData) {
                            // The executor arguments arrive in order, so useData[0] is pageNo and
                            // useData[1] is issueId. The search runs off the main thread, and
                            // publishProgress carries the result back to the UI thread.
                            String position = findIssuePosition(issues, useData[1]);
                            publishProgress(position, useData[0], useData[1]);
                            return null;
                        }

                        @Override
                        protected void onProgressUpdate(String... values) {
                            super.onProgressUpdate(values);
                            if (values != null && values.length > 0) {
                                String position = values[0];
                                int mPosition = -1;
                                try {
                                    // findIssuePosition returns "-1" when nothing matches, and a
                                    // parse failure also leaves -1, so both cases hide the loading
                                    // view instead of opening a dialog.
                                    mPosition = Integer.parseInt(position);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (mPosition != -1) {
                                    // values[1] is pageNo and values[2] is the edition id. On
                                    // success the loading view is not hidden here; the host's
                                    // bookmark handling takes over.
                                    showIssueDialog(values[1], values[2], position);
                                    // Cleared so the same bookmark is not opened again.
                                    issueId = "";
                                    pageNo = "";
                                } else {
                                    hideLoading();
                                }
                            } else {
                                hideLoading();
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pageNo, issueId);
                } else {
                    hideLoading();
                }

                if (host != null) {
                    // After the first load, asks the host to price every issue from 0 to size, end
                    // exclusive. Prices come back through updatePrices.
                    GetPriceFromIdentifier getPriceFromIdentifier = new GetPriceFromIdentifier();
                    getPriceFromIdentifier.setStartPosition(0);
                    getPriceFromIdentifier.setEndPosition(issues.size());
                    getPriceFromIdentifier.setSpecialIssue(false);
                    getPriceFromIdentifier.setIssuesArrayList(issues);
                    host.onIdentifierReceived(getPriceFromIdentifier);
                }
            }
        }
    }

    /**
     * Hiding the loading state is delegated to the host's crossFadeViews. It does nothing once the
     * fragment is detached.
     */
    private void hideLoading() {
        if (host != null) {
            host.crossFadeViews();
        }
    }

    /**
     * Returns the zero-based index of the first issue whose edition id matches, ignoring case, as
     * a string, or "-1" when there is none. Example: ids A, B, C searched for "b" give "1".
     */
    private String findIssuePosition(ArrayList issues, String issueId) {
        String issuePosition = "-1";
        if (issues != null && issues.size() > 0) {
            Iterator<Issues> issuesIterator = issues.iterator();
            int position = 0;
            while (issuesIterator.hasNext()) {
                Issues mIssue = issuesIterator.next();
                if (mIssue.getEditionId().equalsIgnoreCase(issueId)) {
                    issuePosition = position + "";
                    break;
                }
                position++;
            }
        }
        return issuePosition;
    }

    private void dismissDialog() {
        if (host != null) {
            host.onDismissed();
        }
    }

    /**
     * Asks the host for the issue's PDF with an empty first argument. mPosition is the issue index
     * as a string; top-card buttons pass "0".
     */
    private void showDownloadStatus(String editionId, String mPosition) {
        if (host != null) {
            host.onPdfRequested("", editionId, mPosition);
        }
    }

    /**
     * The host receives the edition id first and the page number second, the reverse of this
     * method's parameters.
     */
    private void showIssueDialog(String pageNo, final String editionID, String issuePosition) {
        if (host != null)
            host.onBookmarkRequested(editionID, pageNo, issuePosition);
    }

    private void setSubscriptionState(boolean success, String cnt) {
        if (host != null) {
            host.onRecordResult(success, cnt);
        }
    }

    /**
     * Needs an IssueActivity host. Passes the cover URL, edition id and a page number to its share
     * method.
     */
    private void openPage(String thumb, String editionId, int pageNo) {
        IssueActivity issueActivity = (IssueActivity) getActivity();
        if (issueActivity != null) {
            issueActivity.share(thumb, editionId, pageNo);
        }
    }

    /**
     * Only the version and gold flag reach the host. editionId is accepted but not passed on.
     */
    private void requestIssueAction(String ver, String mGold, String editionId) {
        if (host != null)
            host.onSubscriptionPricesRequested(ver, mGold);
    }

    /**
     * Passes the displayed price, the issue and whether payment goes through Google to the host's
     * purchase flow.
     */
    private void showIssueOptions(String price, Issues mIssue, boolean paymentGoogle) {
        if (host != null)
            host.onPurchaseRequested(price, mIssue, paymentGoogle);
    }

    /**
     * The last two flags are always false and true here, so every read request from this list is
     * sent the same way.
     */
    private void openIssueDetail(Issues issue, String branchingMode, String userId) {
        if (host != null)
            host.onIssueSelected(issue, branchingMode, userId, false, true);
    }

    /**
     * topPosition is an index into issues, not an adapter position. Index 0 also sends the
     * magazine's name and description, while other indices send empty strings for them. An
     * out-of-range index is caught and nothing is shown.
     */
    private void showIssueInfo(final int topPosition) {
        if (host != null) {
            Issues mIssue = null;
            try {
                mIssue = (Issues) issues.get(topPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mIssue != null)
                if (topPosition == 0) {
                    host.showMagazineDescription(magazineData.getMag_Name(),magazineData.getMag_description(),
                            mIssue.getEditionName(),mIssue
                                    .getEditionDescription());
                } else {
                    host.showMagazineDescription("","",
                            mIssue.getEditionName(),mIssue
                                    .getEditionDescription());
                }

        }
    }

    /**
     * Builds five row kinds from its own copies of the issue, price and ownership lists, and reads
     * header flags and screen sizes from the fragment. ownedIssueIds holds free, single-purchased
     * and subscribed ids together, so one contains check decides whether a row gets the readable
     * purchase layout. Duplicates can build up in it without changing contains results.
     */
    class IssueAdapter extends RecyclerView.Adapter {
        /**
         * freeIds holds editions whose price string is empty. purchasedIds and subscribedIds come
         * from the holder and from applyPurchases, and they choose the read mode passed to the
         * host.
         */
        private ArrayList freeIds, purchasedIds, subscribedIds;
        private ArrayList issues, prices;
        private GetMagazineData metaData;
        private UserDetails userDetails;
        private ArrayList ownedIssueIds, downloadingIds;
        /**
         * Maps edition id to the last holder bound for it. Rows are recycled and entries are never
         * removed, so a holder can stay listed under an edition it no longer shows. The update
         * methods therefore also check that the issue index is inside the visible range.
         */
        private androidx.collection.ArrayMap holderMap;
        private String goldStatus, libraryId, goldMessage, goldType;
        /**
         * needsRebind is set by applyGoldStatus and applyPurchases. The next top-card bind clears
         * it and runs bindTopLayout once, so the card is resized only after a state change.
         */
        private boolean favourite, goldActive, needsRebind;

        IssueAdapter(IssueDetailsHolder issueDetailsHolder) {
            freeIds = new ArrayList();
            purchasedIds = new ArrayList();
            subscribedIds = new ArrayList();
            issues = new ArrayList();
            prices = new ArrayList();
            downloadingIds = new ArrayList();
            ownedIssueIds = new ArrayList();
            holderMap = new androidx.collection.ArrayMap();
            // "0" is the fallback when the holder's gold status is none of "1", "2" or "3" and the
            // user is not geo-based.
            goldStatus = "0";
            metaData = issueDetailsHolder.getMetaData();
            issues.addAll(issueDetailsHolder.getIssueList());
            subscribedIds.addAll(issueDetailsHolder.getSubscribedIssueListArray());
            purchasedIds.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
            prices.addAll(issueDetailsHolder.getIssuePriceList());
            favourite = issueDetailsHolder.isFavourite();
            // Keeps the holder's list object itself rather than a copy, so the later clear and
            // addAll calls change that list.
            downloadingIds = issueDetailsHolder.getDownloadingArrayList();
            // prices and issues are index-aligned. An empty price at index i marks issues[i] as
            // free, and free issues count as owned.
            for (int i = 0; i < prices.size(); i++) {
                if (((SingleIssuePrice) prices.get(i)).getPrice().isEmpty()) {
                    ownedIssueIds.add(((Issues) issues.get(i)).getEditionId());
                    freeIds.add(((Issues) issues.get(i)).getEditionId());
                }
            }

            ownedIssueIds.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
            ownedIssueIds.addAll(issueDetailsHolder.getSubscribedIssueListArray());
            userDetails = issueDetailsHolder.getUserDetails();
            // Example mappings: status "2" gives active gold with status "2"; "3" gives status "3"
            // with gold inactive; "0" for a geo-based user gives active gold with status "1".
            if (issueDetailsHolder.getGoldStatus().equalsIgnoreCase("1") || issueDetailsHolder.getGoldStatus().equalsIgnoreCase("2")) {
                goldActive = true;
                goldStatus = issueDetailsHolder.getGoldStatus();
            } else if (issueDetailsHolder.getGoldStatus().equalsIgnoreCase("3"))
                goldStatus = "3";
            else if (issueDetailsHolder.isGeoBasedGoldUser()) {
                goldActive = true;
                goldStatus = "1";
            }
            libraryId =issueDetailsHolder.getLibraryId();
            goldMessage = issueDetailsHolder.getGoldMessage();
            goldType = issueDetailsHolder.getGoldType();
        }

        // Resets every section of the top card, then sizes it for the current ownership and gold state
        private void bindTopLayout(TopIssueHolder holder) {
            // Not owned, no active gold and no library: the card offers preview and subscription.
            // Gold status "3" on a gold magazine shows only the gold-lite section at 73% height
            // with weight sum 103. Example: 2000 px screen gives a 1460 px card.
            if (!ownedIssueIds.contains(((Issues) issues.get(0)).getEditionId()) && !goldActive && libraryId.isEmpty()) {
                if (goldStatus.equalsIgnoreCase("3") && metaData.getMag_gold().equalsIgnoreCase("1")) {
                    holder.previewLayout.setVisibility(View.GONE);
                    holder.readLayout.setVisibility(View.GONE);
                    holder.downloadLayout.setVisibility(View.GONE);
                    holder.goldLiteLayout.setVisibility(View.GONE);
                    holder.offerLayout.setVisibility(View.GONE);
                    holder.subscribeLayout.setVisibility(View.GONE);
                    holder.cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.73)));
                    holder.cardView.setMinimumHeight((int) (screenHeight * 0.73));
                    holder.goldLiteLayout.setVisibility(View.VISIBLE);
                    holder.mainLayout.setWeightSum(103);
                } else if (metaData.getMag_Notes() != null && (!metaData.getMag_Notes().isEmpty()) && !(metaData.getMag_Notes().equalsIgnoreCase("null"))) {
                    if (metaData.getIsSubAvailable().equalsIgnoreCase("0")) {
                        holder.cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.78)));
                        holder.cardView.setMinimumHeight((int) (screenHeight * 0.78));
                        holder.mainLayout.setWeightSum(111);
                        holder.previewLayout.setVisibility(View.VISIBLE);
                        holder.subscribeLayout.setVisibility(View.GONE);
                        holder.offerLayout.setVisibility(View.VISIBLE);
                        holder.offerText.setText(metaData.getMag_Notes());
                    } else {
                        holder.cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.85)));
                        holder.cardView.setMinimumHeight((int) (screenHeight * 0.85));
                        holder.mainLayout.setWeightSum(123);
                        holder.previewLayout.setVisibility(View.VISIBLE);
                        holder.subscribeLayout.setVisibility(View.VISIBLE);
                        holder.offerLayout.setVisibility(View.VISIBLE);
                        holder.offerText.setText(metaData.getMag_Notes());
                    }
                } else if (metaData.getIsSubAvailable().equalsIgnoreCase("0")) {
                    holder.cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.73)));
                    holder.cardView.setMinimumHeight((int) (screenHeight * 0.73));
                    holder.previewLayout.setVisibility(View.VISIBLE);
                    holder.subscribeLayout.setVisibility(View.GONE);
                    holder.mainLayout.setWeightSum(103);
                } else {
                    holder.cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.8)));
                    holder.cardView.setMinimumHeight((int) (screenHeight * 0.8));
                    holder.previewLayout.setVisibility(View.VISIBLE);
                    holder.subscribeLayout.setVisibility(View.VISIBLE);
                    holder.mainLayout.setWeightSum(115);
                }
            } else {
                // Owned, gold or library cards first hide every optional section, so switching
                // from the purchase state cannot leave preview or gold-lite rows showing.
                holder.previewLayout.setVisibility(View.GONE);
                holder.readLayout.setVisibility(View.GONE);
                holder.downloadLayout.setVisibility(View.GONE);
                holder.goldLiteLayout.setVisibility(View.GONE);
                holder.offerLayout.setVisibility(View.GONE);
                holder.subscribeLayout.setVisibility(View.GONE);
                // Because && binds tighter than ||, this reads as (neither free nor
                // single-purchased) OR subscribed. Subscribed issues and those readable only
                // through gold or a library get the plain read card at 78% height.
                if (!freeIds.contains(((Issues) issues.get(0)).getEditionId()) && !purchasedIds.contains(((Issues) issues.get(0)).getEditionId())
                        || subscribedIds.contains(((Issues) issues.get(0)).getEditionId())) {
                    holder.cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.78)));
                    holder.cardView.setMinimumHeight((int) (screenHeight * 0.78));
                    holder.readLayout.setVisibility(View.VISIBLE);
                    holder.downloadLayout.setVisibility(View.VISIBLE);
                    // Library and geo-based users cannot start downloads from the top card, so the
                    // download frame is removed.
                    if (!libraryId.isEmpty() || geoBasedGold) {
                        holder.downloadFrame.setVisibility(View.GONE);
                    }
                    holder.mainLayout.setWeightSum(108);
                } else {
                    // Free or single-purchased issues keep the offer section beside read and
                    // download. The card grows with notes and subscription: 95% with weight 128
                    // down to 83% with weight 108.
                    holder.offerLayout.setVisibility(View.VISIBLE);
                    holder.offerText.setText(metaData.getMag_Notes());
                    if (metaData.getMag_Notes() != null && (!metaData.getMag_Notes().isEmpty()) && !(metaData.getMag_Notes().equalsIgnoreCase("null"))) {
                        if (metaData.getIsSubAvailable().equalsIgnoreCase("1")) {
                            holder.readLayout.setVisibility(View.VISIBLE);
                            holder.downloadLayout.setVisibility(View.VISIBLE);
                            holder.subscribeLayout.setVisibility(View.VISIBLE);
                            holder.cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.95)));
                            holder.cardView.setMinimumHeight((int) (screenHeight * 0.95));
                            holder.mainLayout.setWeightSum(128);
                        } else {
                            holder.readLayout.setVisibility(View.VISIBLE);
                            holder.downloadLayout.setVisibility(View.VISIBLE);
                            holder.cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.88)));
                            holder.cardView.setMinimumHeight((int) (screenHeight * 0.88));
                            holder.mainLayout.setWeightSum(116);
                        }
                    } else if (metaData.getIsSubAvailable().equalsIgnoreCase("1")) {
                        holder.readLayout.setVisibility(View.VISIBLE);
                        holder.downloadLayout.setVisibility(View.VISIBLE);
                        holder.subscribeLayout.setVisibility(View.VISIBLE);
                        holder.cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.9)));
                        holder.cardView.setMinimumHeight((int) (screenHeight * 0.9));
                        holder.mainLayout.setWeightSum(120);
                    } else {
                        holder.readLayout.setVisibility(View.VISIBLE);
                        holder.downloadLayout.setVisibility(View.VISIBLE);
                        holder.cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.83)));
                        holder.cardView.setMinimumHeight((int) (screenHeight * 0.83));
                        holder.mainLayout.setWeightSum(108);
                    }
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (geoBasedGold) {
                if (position == 0)
                    return viewTypeGeo;
                else if (position == 1) {
                    return viewTypeTop;
                } else
                    return viewTypePurchase;
            } else if (goldBannerShown) {
                // With a header row, adapter position p shows issues[p - 1]. The lookup is skipped
                // at position 0 to avoid index -1. Example: banner shown, position 3 shows
                // issues[2].
                Issues issue = null;
                if (position != 0)
                    issue = (Issues) issues.get(position - 1);
                if (position == 0)
                    return viewTypeGoldBanner;
                else if (position == 1)
                    return viewTypeTop;
                else if (ownedIssueIds.contains(issue.getEditionId()) || goldActive || !libraryId.isEmpty())
                    return viewTypePurchase;
                else
                    return viewTypeBack;
            } else {
                // Without a header, position equals issue index. Position 0 is always the top card
                // for the newest issue.
                Issues issue = (Issues) issues.get(position);
                if (position == 0)
                    return viewTypeTop;
                else if (ownedIssueIds.contains(issue.getEditionId()) || goldActive || !libraryId.isEmpty())
                    return viewTypePurchase;
                else
                    return viewTypeBack;
            }
        }

        @Override
        public int getItemCount() {
            // The header row adds one to the count; it must match the position shift used in
            // getItemViewType and onBindViewHolder.
            if (goldBannerShown || geoBasedGold) {
                return issues.size() + 1;
            } else
                return issues.size();
        }



        public void setUserDetails(UserDetails userDetails) {
            this.userDetails = userDetails;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == viewTypeGeo) {//Geo based location strip for gold users in mobile site
                View geoStripView = LayoutInflater.from(parent.getContext()).inflate(R.layout.geo_based_location_strip_mobile, parent, false);
                return new GeoLocationHolder(geoStripView);
            } else if (viewType == viewTypeGoldBanner) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_gold_banner, parent, false);
                return new GoldBannerHolder(itemView);
            } else if (viewType == viewTypeTop) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_mobile_top_item, parent, false);
                return new TopIssueHolder(itemView);
            } else if (viewType == viewTypePurchase) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_tab_back_purchase_item, parent, false);
                return new TabPurchaseHolder(itemView);
            } else {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_mobile_back_item, parent, false);
                return new BackIssueHolder(itemView);
            }
        }

        /**
         * Appends a page and extends the free and owned sets. Subscribed ids from a page go only
         * into ownedIssueIds, not subscribedIds, so such issues get the purchase layout. Free
         * detection uses indices within the new page, which must have matching issue and price
         * lists.
         */
        public void addIssues(ArrayList issuelist, ArrayList subscribedissuelist, ArrayList pricelist) {
            int start = issues.size();
            issues.addAll(issuelist);
            ownedIssueIds.addAll(subscribedissuelist);
            prices.addAll(pricelist);
            for (int i = 0; i < pricelist.size(); i++) {
                if (((SingleIssuePrice) pricelist.get(i)).getPrice().isEmpty()) {
                    ownedIssueIds.add(((Issues) issuelist.get(i)).getEditionId());
                    freeIds.add(((Issues) issuelist.get(i)).getEditionId());
                }
            }
            // Notifies from the first new index through the wrapper, since the RecyclerView
            // observes the wrapper and not this adapter.
            wrapperAdapter.notifyItemRangeChanged(start, issues.size());
        }

        /**
         * Replaces the download queue, finds the edition's index, and stores percent unless it is
         * null, empty or "0". If the edition is missing, index ends at issues.size(). Only rows
         * inside the visible range have their label rewritten.
         */
        public void refreshDownloadRow(String editionId, String percent, ArrayList downloadingIssues) {
            downloadingIds.clear();
            downloadingIds.addAll(downloadingIssues);
            if (holderMap.containsKey(editionId)) {
                int index = 0;
                for (; index < issues.size(); index++) {
                    if (((Issues) issues.get(index)).getEditionId().equalsIgnoreCase(editionId)) {
                        if (percent != null && !percent.isEmpty() && !percent.equals("0"))
                            ((Issues) issues.get(index)).setDownnloadPercentage(percent);
                        break;
                    }
                }
                if (index >= layoutManager.findFirstVisibleItemPosition() && index <= layoutManager.findLastVisibleItemPosition()) {
                    if (index == 0) {
                        TopIssueHolder holder = (TopIssueHolder) holderMap.get(editionId);
                        String holderPerText = "";
                        // The top card falls back to the stored percentage when none is given. An
                        // unparsable value becomes 0 and shows the not-downloaded text. Example:
                        // "45" shows "45% " followed by the downloaded string.
                        if (percent == null || percent.isEmpty()) {
                            percent = ((Issues) issues.get(index)).getDownloadPercentage();
                        }
                        int complet = 0;
                        try {
                            complet = Integer.parseInt(percent);
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                        holder.downloadIcon.setImageResource(R.drawable.download);
                        if (complet == 0)
                            holderPerText = getResources().getString(R.string.notdownloaded);
                        else
                            holderPerText = complet + "% " + getResources().getString(R.string.downloaded);
                        holder.downloadPercentText.setText(holderPerText);


                    }  else if (index >= layoutManager.findFirstVisibleItemPosition() && index <= layoutManager.findLastVisibleItemPosition()) {
                        // Other rows use a given percent directly as text. Without one, they parse
                        // the stored value and also move the progress bar, so "60" gives bar 60
                        // and "60% ...".
                        if (percent != null && !percent.isEmpty()) {
                            TabPurchaseHolder holder = (TabPurchaseHolder) holderMap.get(editionId);
                            String holderPerText = "";
                            holder.downloadIcon.setImageResource(R.drawable.download);
                            if (percent.equalsIgnoreCase("0"))
                                holderPerText = getResources().getString(R.string.notdownloaded);
                            else
                                holderPerText = percent + "% " + getResources().getString(R.string.downloaded);
                            holder.percentText.setText(holderPerText);
                        } else {
                            TabPurchaseHolder holder = (TabPurchaseHolder) holderMap.get(editionId);
                            holder.downloadIcon.setImageResource(R.drawable.download);
                            String holderPerText = "";
                            int mparserint = 0;
                            try {
                                mparserint = Integer.parseInt(((Issues) issues.get(index)).getDownloadPercentage());
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                            holder.progressBar.setProgress(mparserint);
                            if (mparserint == 0)
                                holderPerText = getResources().getString(R.string.notdownloaded);
                            else
                                holderPerText = mparserint + "% " + getResources().getString(R.string.downloaded);
                            holder.percentText.setText(holderPerText);
                        }

                    }
                }
            }
        }

        /**
         * Records "100" on the adapter's issue and, for a visible row, swaps the download icon and
         * progress bar for the completion icon with "100%" text. It does nothing when the edition
         * was never bound.
         */
        public void markDownloaded(String editionId) {
            if (holderMap.containsKey(editionId)) {
                int index = 0;
                for (; index < issues.size(); index++) {
                    if (((Issues) issues.get(index)).getEditionId().equalsIgnoreCase(editionId)) {
                        ((Issues) issues.get(index)).setDownnloadPercentage("100");
                        break;
                    }
                }
                if (index >= layoutManager.findFirstVisibleItemPosition() && index <= layoutManager.findLastVisibleItemPosition()) {
                    if (index == 0) {
                        TopIssueHolder holder = (TopIssueHolder) holderMap.get(editionId);
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.downloadProgress.setVisibility(View.GONE);
                        holder.downloadCompleteIcon.setVisibility(View.VISIBLE);
                        String complteText = "100% " + getResources().getString(R.string.downloaded);
                        holder.downloadPercentText.setText(complteText);


                    } else if (index >= layoutManager.findFirstVisibleItemPosition() && index <= layoutManager.findLastVisibleItemPosition()) {
                        TabPurchaseHolder holder = (TabPurchaseHolder) holderMap.get(editionId);
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.downloadCompleteIcon.setVisibility(View.VISIBLE);
                        String complteText = "100% " + getResources().getString(R.string.downloaded);
                        holder.percentText.setText(complteText);
                    }
                }
            }
        }

        /**
         * Replaces the queue before marking the row complete, so a later rebind does not show the
         * finished edition as waiting.
         */
        public void updateDownloadQueue(String editionId, ArrayList downloadingIssues) {
            downloadingIds.clear();
            downloadingIds.addAll(downloadingIssues);
            markDownloaded(editionId);
        }

        public void setFavourite(boolean favourite) {
            this.favourite = favourite;
            // Casts the holder stored under the first issue's edition to TopIssueHolder. The top
            // card must have been bound before this is called.
            TopIssueHolder holder = (TopIssueHolder) holderMap.get(((Issues) issues.get(0)).getEditionId());
            if (favourite)
                holder.favouriteIcon.setImageResource(R.drawable.favouriteselected);
            else
                holder.favouriteIcon.setImageResource(R.drawable.favourite);
        }

        /**
         * "1" or "2" turns gold on. "3" keeps goldActive as it was but switches to the gold-lite
         * state. Both clear the fragment's banner and geo flags, which removes the header row and
         * shifts issue indices back by one. Other values change no flags but still rebind.
         */
        public void applyGoldStatus(String goldMessageStatus) {
            if (goldMessageStatus.equalsIgnoreCase("1") || goldMessageStatus.equalsIgnoreCase("2")) {
                goldActive = true;
                goldStatus = goldMessageStatus;
                goldBannerShown = false;
                geoBasedGold = false;
            } else if (goldMessageStatus.equalsIgnoreCase("3")) {
                goldStatus = "3";
                goldBannerShown = false;
                geoBasedGold = false;
            }
            if (wrapperAdapter != null) {
                needsRebind=true;
                // A full refresh is needed because the item count, view types and top-card size
                // may all have changed.
                wrapperAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Adds the newly purchased and subscribed ids to the adapter's sets, updates the favourite
         * icon, then works out gold state again from the model's status string.
         */
        public void applyPurchases(PurchaseNotifyModel purchaseNotifyModel) {
            setFavourite(purchaseNotifyModel.isFavourite());
            ownedIssueIds.addAll(purchaseNotifyModel.getSingleIssuePurchase());
            ownedIssueIds.addAll(purchaseNotifyModel.getSubscribedIssueList());
            subscribedIds.addAll(purchaseNotifyModel.getSubscribedIssueList());
            purchasedIds.addAll(purchaseNotifyModel.getSingleIssuePurchase());
            userDetails = purchaseNotifyModel.getUserDetails();
            if (purchaseNotifyModel.getGoldStatus() != null && (!purchaseNotifyModel.getGoldStatus().isEmpty()) && !purchaseNotifyModel.getGoldStatus().equalsIgnoreCase("0")) {
                if ((purchaseNotifyModel.getGoldStatus().equalsIgnoreCase("1") || purchaseNotifyModel.getGoldStatus().equalsIgnoreCase("2"))) {
                    goldActive = true;
                    goldStatus = purchaseNotifyModel.getGoldStatus();
                    goldBannerShown = false;
                    geoBasedGold = false;
                } else if (purchaseNotifyModel.getGoldStatus().equalsIgnoreCase("3")) {
                    goldStatus = "3";
                    goldBannerShown = false;
                    geoBasedGold = false;
                }
            } else {
                // With no gold status, gold is switched off unless the user is geo-based, in which
                // case active gold "1" is restored. Non-geo users of a gold magazine get the
                // banner back.
                goldStatus = "0";
                goldActive = false;
                if (geoBasedGold) {
                    geoBasedGold = true;
                    goldActive = true;
                    goldStatus = "1";
                } else {
                    if (magazineData != null && magazineData.getMag_gold().equalsIgnoreCase("1") && purchaseNotifyModel.getGoldStatus().equalsIgnoreCase("0")) {
                        goldBannerShown = true;
                    } else
                        goldBannerShown = false;
                }
            }
            // Set in every case, so the next top-card bind resizes the card for the new ownership.
            needsRebind=true;
            if (wrapperAdapter != null) {
                wrapperAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Replaces the queue and shows a stop icon with bold italic waiting text. Top and other
         * rows are told apart by comparing the edition with issues[0]. Unlike the progress
         * updates, this does not check the visible range.
         */
        public void markDownloadWaiting(String editionId, ArrayList arrayList) {
            downloadingIds.clear();
            downloadingIds.addAll(arrayList);
            if (holderMap.containsKey(editionId)) {
                if (((Issues) issues.get(0)).getEditionId().equalsIgnoreCase(editionId)) {
                    TopIssueHolder holder = (TopIssueHolder) holderMap.get(editionId);
                    holder.downloadIcon.setImageResource(R.drawable.downloadstop);
                    holder.downloadPercentText.setText(Html.fromHtml("<b><i>" + getResources().getString(R.string.waitingtodownload) + "</i></b>"));
                } else {
                    TabPurchaseHolder holder = (TabPurchaseHolder) holderMap.get(editionId);
                    holder.downloadIcon.setImageResource(R.drawable.downloadstop);
                    holder.percentText.setText(Html.fromHtml("<b><i>" + getResources().getString(R.string.waitingtodownload) + "</i></b>"));
                }
            }
        }

        public void openIssueForRead(String editionId) {
            // A stored "isNewUser" of "1" shows the auto-login dialog instead of opening.
            // Geo-based users skip this path entirely.
            if (PrefsManager.getInstance(getActivity()).getStringOrEmpty("isNewUser").equals("1")) {
                CommonUtils.showAutoLoginDialog(getActivity());
            } else if (!geoBasedGold) {
                Issues thisIssue = null;
                for (int i = 0; i < issues.size(); i++) {
                    Issues issue = (Issues) issues.get(i);
                    if (issue.getEditionId().equalsIgnoreCase(editionId)) {
                        thisIssue = issue;
                        break;
                    }
                }
                if (thisIssue != null) {
                    // The first matching rule sets the mode string: active gold with status "1" or
                    // "2", then subscribed, then single-purchased, then free. Active gold with any
                    // other status opens nothing. userDetails must be non-null here.
                    if (goldActive) {
                        if (goldStatus.equalsIgnoreCase("1"))
                            openIssueDetail(thisIssue, "1", userDetails.getUserID());
                        else if (goldStatus.equalsIgnoreCase("2")) {
                            openIssueDetail(thisIssue, "2", userDetails.getUserID());
                        }
                    } else if (subscribedIds.contains(thisIssue.getEditionId())) {
                        openIssueDetail(thisIssue, "3", userDetails.getUserID());
                    } else if (purchasedIds.contains(thisIssue.getEditionId())) {
                        openIssueDetail(thisIssue, "4", userDetails.getUserID());
                    } else if (freeIds.contains(thisIssue.getEditionId())) {
                        openIssueDetail(thisIssue, "5", userDetails.getUserID());
                    }
                }
            }
        }

        public void updateDownloadProgress(String editionId, String percentCompleted) {
            // Acts only on bound rows that are either queued with a non-empty, non-zero percent,
            // or in library mode, where progress is shown for any value. percentCompleted must be
            // non-null.
            if (holderMap.containsKey(editionId) && ((downloadingIds.contains(editionId) && !percentCompleted.isEmpty() && (!percentCompleted.equals("0"))) || (!libraryId.isEmpty()))) {
                int index = 0;
                for (; index < issues.size(); index++) {
                    if (((Issues) issues.get(index)).getEditionId().equalsIgnoreCase(editionId)) {
                        ((Issues) issues.get(index)).setDownnloadPercentage(percentCompleted);
                        break;
                    }
                }
                if (index >= layoutManager.findFirstVisibleItemPosition() && index <= layoutManager.findLastVisibleItemPosition()) {
                    if (index == 0) {
                        TopIssueHolder holder = (TopIssueHolder) holderMap.get(editionId);
                        String holderPerText = "";
                        // Three cases. At 100, store mode swaps in the completion icon and library
                        // mode only rewrites the text. A partial value shows bold italic "N%
                        // downloading" with the progress bar in store mode, and "N% downloaded"
                        // text in library mode. For 0 or empty, store mode shows 0% downloading
                        // and library mode shows not downloaded. Example: "37" in store mode sets
                        // the bar to 37.
                        if (!percentCompleted.equalsIgnoreCase("0") && !percentCompleted.isEmpty()) {
                            if (percentCompleted.equalsIgnoreCase("100")) {
                                if(libraryId.isEmpty()) {
                                    holder.downloadIcon.setVisibility(View.GONE);
                                    holder.downloadProgress.setVisibility(View.GONE);
                                    holder.downloadCompleteIcon.setVisibility(View.VISIBLE);
                                    holderPerText = "100% " + getResources().getString(R.string.downloaded);
                                    holder.downloadPercentText.setText(holderPerText);
                                }
                                else
                                    holder.downloadPercentText.setText("100% " + getResources().getString(R.string.downloaded));
                            } else {
                                int mparserint = 0;
                                try {
                                    mparserint = Integer.parseInt(percentCompleted);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if(libraryId.isEmpty()) {
                                    holderPerText = "<b><i>" + mparserint + "% " + getResources().getString(R.string.downloading) + "</i></b>";
                                    holder.downloadPercentText.setText(Html.fromHtml(holderPerText));
                                    holder.downloadProgress.setProgress(mparserint);
                                }
                                else{
                                    holderPerText = mparserint + "% " + getResources().getString(R.string.downloaded);
                                    holder.downloadPercentText.setText(holderPerText);
                                }
                            }
                        } else {
                            if(libraryId.isEmpty()) {
                                holderPerText = "<b><i>" + "0% " + getResources().getString(R.string.downloading) + "</i></b>";
                                holder.downloadPercentText.setText(Html.fromHtml(holderPerText));
                                holder.downloadProgress.setProgress(0);
                            }
                            else{
                                holderPerText = getResources().getString(R.string.notdownloaded);
                                holder.downloadPercentText.setText(holderPerText);
                            }
                        }

                    } else {
                        // Same three cases for non-top rows, using percentText and progressBar. A
                        // completed row also sets its bar to 100 before the bar is hidden.
                        TabPurchaseHolder holder = (TabPurchaseHolder) holderMap.get(editionId);
                        String holderPerText = "";
                        if (!percentCompleted.equalsIgnoreCase("0") && !percentCompleted.isEmpty()) {

                            if (percentCompleted.equalsIgnoreCase("100")) {
                                if(libraryId.isEmpty()) {
                                    holder.downloadIcon.setVisibility(View.GONE);
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.downloadCompleteIcon.setVisibility(View.VISIBLE);
                                    holderPerText = "100% " + getResources().getString(R.string.downloaded);
                                    holder.percentText.setText(holderPerText);
                                    holder.progressBar.setProgress(100);
                                }
                                else{
                                    holder.percentText.setText("100% " + getResources().getString(R.string.downloaded));
                                }
                            } else {
                                int mparserint = 0;
                                try {
                                    mparserint = Integer.parseInt(percentCompleted);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if(libraryId.isEmpty()) {
                                    holderPerText = "<b><i>" + mparserint + "% " + getResources().getString(R.string.downloading) + "</i></b>";
                                    holder.percentText.setText(Html.fromHtml(holderPerText));
                                    holder.progressBar.setProgress(mparserint);
                                }
                                else{
                                    holderPerText = mparserint + "% " + getResources().getString(R.string.downloaded);
                                    holder.percentText.setText(holderPerText);
                                }
                            }
                        } else {
                            if(libraryId.isEmpty()) {
                                holderPerText = "<b><i>" + "0% " + getResources().getString(R.string.downloading) + "</i></b>";
                                holder.percentText.setText(Html.fromHtml(holderPerText));
                                holder.progressBar.setProgress(0);
                            }
                            else{
                                holderPerText = getResources().getString(R.string.notdownloaded);
                                holder.percentText.setText(holderPerText);
                            }
                        }

                    }
                }
            }
        }

        /**
         * Mirrors the fragment's updatePrices on the adapter's own price list, then refreshes
         * everything, because back rows show the price on their button. An empty list skips both
         * steps.
         */
        synchronized public void updatePrices(ArrayList priceArray, int startPosition, int endPosition) {
            int count = 0;
            if (prices != null && prices.size() > 0) {
                for (int i = startPosition; i < endPosition; i++) {
                    prices.set(i, (SingleIssuePrice) priceArray.get(count));
                    count++;
                }
                if (wrapperAdapter != null)
                    wrapperAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Exposed so the fragment can check whether an edition's row has been bound before
         * forwarding download events.
         */
        public androidx.collection.ArrayMap getHolderMap() {
            return holderMap;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            String complteText = "";
            if (getItemViewType(position) == viewTypeTop) {
                TopIssueHolder topHolder = (TopIssueHolder) holder;
                Issues issue = (Issues) issues.get(0);
                topHolder.dateText.setText(issue.getEditionName());
                topHolder.magazineName.setText(metaData.getMag_Name());
                topHolder.priceButton.setText("SUBSCRIBE NOW");
                imageLoader.loadImage(issue.getHighRes(), topHolder.coverImage);

                // Runs bindTopLayout only once per state change, not on every scroll past the top
                // card.
                if (needsRebind) {
                    needsRebind = false;
                    bindTopLayout(topHolder);
                }

                if (ownedIssueIds.contains(issue.getEditionId()) || goldActive || !libraryId.isEmpty()) {
                    if (downloadingIds.contains(issue.getEditionId())) {
                        topHolder.downloadCompleteIcon.setVisibility(View.GONE);
                        topHolder.downloadIcon.setVisibility(View.VISIBLE);
                        topHolder.downloadIcon.setImageResource(R.drawable.downloadstop);
                        int totalSize = 0;
                        try {
                            totalSize = Integer.parseInt(issue.getDownloadPercentage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        topHolder.downloadProgress.setProgress(totalSize);
                        topHolder.downloadPercentText.setText(Html.fromHtml("<b><i>" + getResources().getString(R.string.waitingtodownload) + "</i></b>"));
                    } else if (issue.getDownloadPercentage().equalsIgnoreCase("0") || issue.getDownloadPercentage().isEmpty()) {
                        topHolder.downloadCompleteIcon.setVisibility(View.GONE);
                        topHolder.downloadIcon.setVisibility(View.VISIBLE);
                        topHolder.downloadProgress.setVisibility(View.VISIBLE);
                        topHolder.downloadIcon.setImageResource(R.drawable.download);
                        topHolder.downloadPercentText.setText(getResources().getString(R.string.notdownloaded));
                        topHolder.downloadProgress.setProgress(0);
                    } else {
                        if (issue.getDownloadPercentage().equalsIgnoreCase("100")) {
                            topHolder.downloadIcon.setVisibility(View.GONE);
                            topHolder.downloadCompleteIcon.setVisibility(View.VISIBLE);
                            topHolder.downloadProgress.setVisibility(View.GONE);
                            complteText = "100% " + getResources().getString(R.string.downloaded);
                            topHolder.downloadPercentText.setText(complteText);
                        } else {
                            int complet = 0;
                            try {
                                complet = Integer.parseInt(issue.getDownloadPercentage());
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                            topHolder.downloadCompleteIcon.setVisibility(View.GONE);
                            topHolder.downloadIcon.setVisibility(View.VISIBLE);
                            topHolder.downloadProgress.setVisibility(View.VISIBLE);
                            topHolder.downloadIcon.setImageResource(R.drawable.download);
                            complteText = complet + "% " + getResources().getString(R.string.downloaded);
                            topHolder.downloadPercentText.setText(complteText);
                            topHolder.downloadProgress.setProgress(complet);
                        }
                    }
                }

                // Registered so later download and favourite updates can reach this card by
                // edition id.
                holderMap.put(issue.getEditionId(), topHolder);
            } else if (getItemViewType(position) == viewTypePurchase) {
                // Converts the adapter position to an issue index by removing the header row,
                // using the same offset as getItemViewType.
                int backissueIndex = position;
                if (goldBannerShown || geoBasedGold)
                    backissueIndex = backissueIndex - 1;
                TabPurchaseHolder tabPurchaseHolder = (TabPurchaseHolder) holder;
                final Issues mIssue = (Issues) issues.get(backissueIndex);
                final int mPosition = backissueIndex;
                tabPurchaseHolder.titleText.setText(mIssue.getEditionName());
                tabPurchaseHolder.descriptionText.setText(mIssue.getEditionDescription());
                tabPurchaseHolder.descriptionText.setMaxLines(5);
                // The download state follows the same priority as the top card, using the row's
                // progressBar and percentText.
                if (downloadingIds.contains(mIssue.getEditionId())) {
                    tabPurchaseHolder.downloadCompleteIcon.setVisibility(View.GONE);
                    tabPurchaseHolder.downloadIcon.setVisibility(View.VISIBLE);
                    tabPurchaseHolder.downloadIcon.setImageResource(R.drawable.downloadstop);
                    int totalSize = 0;
                    try {
                        totalSize = Integer.parseInt(mIssue.getDownloadPercentage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tabPurchaseHolder.progressBar.setProgress(totalSize);
                    tabPurchaseHolder.percentText.setText(Html.fromHtml("<b><i>" + getResources().getString(R.string.waitingtodownload) + "</i></b>"));
                } else if (mIssue.getDownloadPercentage().equalsIgnoreCase("0") || mIssue.getDownloadPercentage().isEmpty()) {
                    tabPurchaseHolder.downloadCompleteIcon.setVisibility(View.GONE);
                    tabPurchaseHolder.downloadIcon.setVisibility(View.VISIBLE);
                    tabPurchaseHolder.progressBar.setVisibility(View.VISIBLE);
                    tabPurchaseHolder.downloadIcon.setImageResource(R.drawable.download);
                    tabPurchaseHolder.percentText.setText(getResources().getString(R.string.notdownloaded));
                    tabPurchaseHolder.progressBar.setProgress(0);
                } else {
                    if (mIssue.getDownloadPercentage().equalsIgnoreCase("100")) {
                        tabPurchaseHolder.downloadIcon.setVisibility(View.GONE);
                        tabPurchaseHolder.downloadCompleteIcon.setVisibility(View.VISIBLE);
                        tabPurchaseHolder.progressBar.setVisibility(View.GONE);
                        complteText = "100% " + getResources().getString(R.string.downloaded);
                        tabPurchaseHolder.percentText.setText(complteText);
                    } else {
                        int complet = 0;
                        try {
                            complet = Integer.parseInt(mIssue.getDownloadPercentage());
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                        tabPurchaseHolder.downloadCompleteIcon.setVisibility(View.GONE);
                        tabPurchaseHolder.downloadIcon.setVisibility(View.VISIBLE);
                        tabPurchaseHolder.progressBar.setVisibility(View.VISIBLE);
                        tabPurchaseHolder.downloadIcon.setImageResource(R.drawable.download);
                        complteText = complet + "% " + getResources().getString(R.string.downloaded);
                        tabPurchaseHolder.percentText.setText(complteText);
                        tabPurchaseHolder.progressBar.setProgress(complet);
                    }
                }

                imageLoader.loadImage(mIssue.getHighRes(), tabPurchaseHolder.coverImage);
                // Tapping the progress area goes through the new-user prompt, then needs a
                // signed-in user whose id is non-empty and not "0". It opens the issue with the
                // same mode order as openIssueForRead; otherwise the host's dismiss callback runs.
                tabPurchaseHolder.progressFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (PrefsManager.getInstance(getActivity()).getStringOrEmpty("isNewUser").equals("1")) {
                            CommonUtils.showAutoLoginDialog(getActivity());
                        } else if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            if (goldActive) {
                                if (goldStatus.equalsIgnoreCase("1")) {
                                    openIssueDetail(mIssue, "1", userDetails.getUserID());
                                } else if (goldStatus.equalsIgnoreCase("2")) {
                                    openIssueDetail(mIssue, "2", userDetails.getUserID());
                                }
                            } else if (subscribedIds.contains(mIssue.getEditionId())) {
                                openIssueDetail(mIssue, "3", userDetails.getUserID());
                            } else if (purchasedIds.contains(mIssue.getEditionId())) {
                                openIssueDetail(mIssue, "4", userDetails.getUserID());
                            } else if (freeIds.contains(mIssue.getEditionId())) {
                                openIssueDetail(mIssue, "5", userDetails.getUserID());
                            }
                        } else {
                            dismissDialog();
                        }
                    }
                });

                // The description tap passes the issue index, so showIssueInfo leaves out magazine
                // details for every issue after the first.
                tabPurchaseHolder.descriptionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showIssueInfo(mPosition);
                    }
                });

                // The read button and cover both request the PDF with the issue index as text,
                // behind the same new-user and sign-in checks.
                tabPurchaseHolder.readButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (PrefsManager.getInstance(getActivity()).getStringOrEmpty("isNewUser").equals("1")) {
                            CommonUtils.showAutoLoginDialog(getActivity());
                        } else if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            showDownloadStatus(mIssue.getEditionId(), mPosition + "");
                        } else {
                            dismissDialog();
                        }
                    }
                });

                tabPurchaseHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (PrefsManager.getInstance(getActivity()).getStringOrEmpty("isNewUser").equals("1")) {
                            CommonUtils.showAutoLoginDialog(getActivity());
                        } else if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            showDownloadStatus(mIssue.getEditionId(), mPosition + "");
                        } else {
                            dismissDialog();
                        }
                    }
                });

                // Stored after the click handlers are set, so holderMap always points at the
                // holder now showing this edition.
                holderMap.put(mIssue.getEditionId(), tabPurchaseHolder);


            } else if (getItemViewType(position) == viewTypeBack) {
                // Back rows are for issues that are not owned. The price button text comes from
                // the price at the same index, so prices must stay aligned with issues.
                BackIssueHolder backHolder = (BackIssueHolder) holder;
                int backissueIndex = position;
                if (goldBannerShown || geoBasedGold)
                    backissueIndex = backissueIndex - 1;
                final Issues mIssue = (Issues) issues.get(backissueIndex);
                final int mPosition = backissueIndex;
                backHolder.titleText.setText(mIssue.getEditionName());
                backHolder.descriptionText.setText(mIssue.getEditionDescription());
                backHolder.priceButton.setText(((SingleIssuePrice) prices.get(backissueIndex)).getPrice());
                imageLoader.loadImage(mIssue.getHighRes(), backHolder.coverImage);

                // Gold status "3" replaces the preview section with the gold-lite section on every
                // back card.
                if (goldStatus.equalsIgnoreCase("3")) {
                    backHolder.previewLayout.setVisibility(View.GONE);
                    backHolder.goldLiteLayout.setVisibility(View.VISIBLE);
                }
                backHolder.descriptionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showIssueInfo(mPosition);
                    }
                });

                // The preview buttons and cover tap skip the sign-in check and go straight to the
                // PDF request, so previews work without an account.
                backHolder.previewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDownloadStatus(mIssue.getEditionId(), mPosition + "");
                    }
                });

                backHolder.goldLitePreviewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDownloadStatus(mIssue.getEditionId(), mPosition + "");
                    }
                });

                backHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDownloadStatus(mIssue.getEditionId(), mPosition + "");
                    }
                });

                // An edition price identifier of "-1" hides the buy button for that issue.
                if (mIssue.getEditionPriceIdentifier().equals("-1"))
                    backHolder.priceButton.setVisibility(View.GONE);
                else
                    backHolder.priceButton.setVisibility(View.VISIBLE);
                backHolder.priceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This reads "isNewUser" with a default of "0" where other handlers
                        // default to empty. In both cases only the value "1" triggers the login
                        // dialog.
                        if (PrefsManager.getInstance(getActivity()).getStringWithDefault("isNewUser", "0").equals("1")) {
                            CommonUtils.showAutoLoginDialog(getActivity());
                        } else if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            showIssueOptions(((SingleIssuePrice) prices.get(mPosition)).getPrice(), mIssue, ((SingleIssuePrice) prices.get(mPosition)).isPaymentThroughGoogle());
                        } else
                            dismissDialog();
                    }
                });

            }
        }

        /**
         * Back-issue card sized once at creation: 30% of screen height on tall screens, otherwise
         * 34%, with padding of 2% of screen width. Example: 2000 by 1080 px on a tall screen gives
         * a 600 px card with 21 px padding.
         */
        class BackIssueHolder extends RecyclerView.ViewHolder {
            ImageView coverImage;
            TextView titleText;
            AppCompatTextView descriptionText;
            AppCompatButton priceButton, previewButton, goldLitePreviewButton;
            LinearLayout mainLayout, goldLiteLayout;
            LinearLayout previewLayout;
            CardView cardView;

            public BackIssueHolder(View itemView) {
                super(itemView);
                cardView = (CardView) itemView.findViewById(R.id.mobile_back_issue_card_view);
                mainLayout = (LinearLayout) itemView.findViewById(R.id.mobile_back_issue_main_layout);
                goldLiteLayout = (LinearLayout) itemView.findViewById(R.id.mobile_back_issue_gold_lite_layout);
                previewLayout = (LinearLayout) itemView.findViewById(R.id.mobile_back_issue_preview_layout);
                coverImage = (ImageView) itemView.findViewById(R.id.mobile_back_issue_imageView);
                titleText = (TextView) itemView.findViewById(R.id.mobile_back_issue_issue_title);
                priceButton = (AppCompatButton) itemView.findViewById(R.id.mobile_back_issue_preview_price_view);
                previewButton = (AppCompatButton) itemView.findViewById(R.id.mobile_back_issue_preview_textView);
                goldLitePreviewButton = (AppCompatButton) itemView.findViewById(R.id.mobile_back_issue_gold_lite_layout_preview_textView);
                descriptionText = (AppCompatTextView) itemView.findViewById(R.id.mobile_back_issue_issue_description);
                if (tallScreen) {
                    cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.3)));
                    cardView.setMinimumHeight((int) (screenHeight * 0.3));
                } else {
                    cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * .34)));
                    cardView.setMinimumHeight((int) (screenHeight * 0.34));
                }

                mainLayout.setPadding((int) (screenWidth * .02), (int) (screenWidth * .02), (int) (screenWidth * .02), (int) (screenWidth * .02));
            }
        }

        /**
         * The banner text uses goldMessage as HTML when present, or a default string. The action
         * label is "Buy now" for any non-empty goldType other than "free_trial". These values are
         * read when the holder is created, so changes after creation need a new holder.
         */
        class GoldBannerHolder extends RecyclerView.ViewHolder {
            private LinearLayout mainLayout;
            private AppCompatTextView bannerText;
            private AppCompatTextView typeText;

            public GoldBannerHolder(View itemView) {
                super(itemView);
                mainLayout = (LinearLayout) itemView.findViewById(R.id.issue_gold_banner_main_layout);
                bannerText = (AppCompatTextView) itemView.findViewById(R.id.mTxtGoldBanner);
                bannerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                typeText = (AppCompatTextView) itemView.findViewById(R.id.mTextGoldType);
                if (goldMessage != null && !goldMessage.isEmpty()) {
                    bannerText.setText(Html.fromHtml(goldMessage));
                } else {
                    bannerText.setText(getActivity().getResources().getString(R.string.issue_gold_msg));
                }
                if (goldType != null && !goldType.isEmpty() && !goldType.equals("free_trial"))
                    typeText.setText("Buy now");
                else
                    typeText.setText(getActivity().getResources().getString(R.string.try_for_free));

                mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (host != null) {
                            // Tapping anywhere on the banner opens the host's gold dialog, if the
                            // host is still attached.
                            host.showVodafoneGoldDialog();
                        }
                    }
                });
            }
        }

        /**
         * Holds no views, and onBindViewHolder has no branch for this type, so the geo strip shows
         * its layout unchanged.
         */
        class GeoLocationHolder extends RecyclerView.ViewHolder {
            public GeoLocationHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Purchase-row card uses the same height fractions and padding as back cards.
         */
        class TabPurchaseHolder extends RecyclerView.ViewHolder {
            ImageView coverImage, downloadIcon, downloadCompleteIcon;
            AppCompatTextView descriptionText, percentText;
            TextView titleText;
            ProgressBar progressBar;
            AppCompatButton readButton;
            LinearLayout mainLayout;
            FrameLayout progressFrame;
            CardView cardView;

            public TabPurchaseHolder(View itemView) {
                super(itemView);
                progressFrame = (FrameLayout) itemView.findViewById(R.id.tab_back_issue_read_progress_layout);
                cardView = (CardView) itemView.findViewById(R.id.tab_back_issue_purchase_card_view);
                mainLayout = (LinearLayout) itemView.findViewById(R.id.tab_back_purchase_issue_main_layout);
                coverImage = (ImageView) itemView.findViewById(R.id.tab_back_purchase_issue_imageView);
                downloadIcon = (ImageView) itemView.findViewById(R.id.tab_back_issue_read_download);
                downloadCompleteIcon = (ImageView) itemView.findViewById(R.id.tab_back_issue_read_download_complete);
                titleText = (TextView) itemView.findViewById(R.id.tab_back_purchase_issue_title);
                descriptionText = (AppCompatTextView) itemView.findViewById(R.id.tab_back_purchase_issue_description);
                readButton = (AppCompatButton) itemView.findViewById(R.id.tab_back_issue_read_textView);
                percentText = (AppCompatTextView) itemView.findViewById(R.id.tab_back_issue_download_percentage);
                progressBar = (ProgressBar) itemView.findViewById(R.id.tab_back_issue_read_progressBar);

                if (tallScreen) {
                    cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.3)));
                    cardView.setMinimumHeight((int) (screenHeight * 0.3));
                } else {
                    cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.34)));
                    cardView.setMinimumHeight((int) (screenHeight * 0.34));
                }
                percentText.setGravity(Gravity.CENTER);
                mainLayout.setPadding((int) (screenWidth * .02), (int) (screenWidth * .02), (int) (screenWidth * .02), (int) (screenWidth * .02));

                // In library or geo mode downloads are not offered from these rows. The progress
                // frame is removed, and the read button and percent text each take the full row
                // weight of 100.
                if (!libraryId.isEmpty() || geoBasedGold) {
                    progressFrame.setVisibility(View.GONE);
                    readButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 100.0F));
                    percentText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 100.0F));
                    percentText.setGravity(Gravity.CENTER);
                }
            }
        }

        /**
         * Builds the top card once and sets its click handlers. The handlers read issues.get(0)
         * when tapped, so they always act on the current first issue. bindLayout sizes the card at
         * creation, and bindTopLayout resizes it after gold or purchase changes.
         */
        private class TopIssueHolder extends RecyclerView.ViewHolder {
            LinearLayout mainLayout, showMoreLayout, subscribeLayout, readLayout, downloadLayout, previewLayout, offerLayout,coverLayout,pageTwoLayout,pageThreeLayout;
            FrameLayout downloadFrame,goldIconFrame;
            TextView magazineName, dateText,offerText, downloadPercentText;
            AppCompatButton priceButton, previewButton, subscribeButton, goldLitePreviewButton, addGoldLiteButton,readButton;
            ImageView coverImage, downloadIcon, downloadCompleteIcon,favouriteIcon, favouriteButton, infoIcon;
            ProgressBar downloadProgress;
            LinearLayout goldLiteLayout;
            CardView cardView;

            public TopIssueHolder(View itemView) {
                super(itemView);
                cardView = (CardView) itemView.findViewById(R.id.top_view_mobile_card_view);
                mainLayout = (LinearLayout) itemView.findViewById(R.id.top_issue_mobile_mainLayout);
                showMoreLayout = (LinearLayout) itemView.findViewById(R.id.mobile_showmore);
                subscribeLayout = (LinearLayout) itemView.findViewById(R.id.top_issue_subscribe_Layout);
                infoIcon=(ImageView) itemView.findViewById(R.id.info_layout);
                readLayout = (LinearLayout) itemView.findViewById(R.id.top_issue_Read_Layout);
                downloadLayout = (LinearLayout) itemView.findViewById(R.id.mobile_top_issue_download_percentage_layout);
                previewLayout = (LinearLayout) itemView.findViewById(R.id.top_issue_previewLayout);
                goldLiteLayout = (LinearLayout) itemView.findViewById(R.id.top_issue_goldLiteLayout);
                offerLayout = (LinearLayout) itemView.findViewById(R.id.top_issue_mobile_offerlayout);
                downloadFrame = (FrameLayout) itemView.findViewById(R.id.top_issue_read_layout_downloadLayout);
                goldIconFrame = (FrameLayout) itemView.findViewById(R.id.issue_gold_icon);
                offerText=(TextView) itemView.findViewById(R.id.top_issue_mobile_offertextView);
                magazineName = (TextView) itemView.findViewById(R.id.top_issue_magazine_name);
                dateText = (TextView) itemView.findViewById(R.id.topissue_date);
                downloadPercentText = (TextView) itemView.findViewById(R.id.mobile_top_issue_download_percentage);
                priceButton = (AppCompatButton) itemView.findViewById(R.id.top_issue_price);
                previewButton = (AppCompatButton) itemView.findViewById(R.id.top_issue_preview_textView);
                subscribeButton = (AppCompatButton) itemView.findViewById(R.id.top_issue_preview_subscribe);
                goldLitePreviewButton = (AppCompatButton) itemView.findViewById(R.id.top_issue_gold_lite_preview_textView);
                addGoldLiteButton = (AppCompatButton) itemView.findViewById(R.id.top_issue_gold_lite_add_gold_lite);
                readButton=(AppCompatButton) itemView.findViewById(R.id.top_issue_read_Layout_read);
                coverImage = (ImageView) itemView.findViewById(R.id.topIssue_mobile_imageView);
                downloadProgress = (ProgressBar) itemView.findViewById(R.id.top_issue_read_Layout_downloadProgress);
                downloadIcon = (ImageView) itemView.findViewById(R.id.top_issue_mobile_readLayout_download);
                downloadCompleteIcon = (ImageView) itemView.findViewById(R.id.top_issue_mobile_readLayout_download_complete);
                // favouriteIcon and favouriteButton are the same ImageView. The selected drawable
                // is set only when favourite is true; otherwise the layout's own drawable stays.
                favouriteIcon = favouriteButton = (ImageView) itemView.findViewById(R.id.top_issue_favourite_imageView);
                coverLayout = (LinearLayout) itemView.findViewById(R.id.top_issue_cover_layout);
                pageTwoLayout = (LinearLayout) itemView.findViewById(R.id.top_issue_page_two_layout);
                pageThreeLayout = (LinearLayout) itemView.findViewById(R.id.top_issue_page_three_layout);
                addGoldLiteButton.setText("+" + getResources().getString(R.string.evrorex_gold_lite_alert));

                if (favourite)
                    favouriteIcon.setImageResource(R.drawable.favouriteselected);
                favouriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            // Passes the current favourite flag and the user's uuid to the host's
                            // onRecordResult.
                            setSubscriptionState(favourite, userDetails.getUuID());
                        } else {
                            dismissDialog();
                        }
                    }
                });

                // The gold icon appears only for gold magazines outside library mode, and is set
                // once here.
                if (metaData.getMag_gold().equalsIgnoreCase("1") && libraryId.isEmpty()) {
                    goldIconFrame.setVisibility(View.VISIBLE);
                }
                bindLayout();
                magazineName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showIssueInfo(0);
                    }
                });

                infoIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showIssueInfo(0);
                    }
                });

                dateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showIssueInfo(0);
                    }
                });


                subscribeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestIssueAction(metaData.getMag_cdn_ver(), metaData.getMag_gold(), ((Issues) issues.get(0)).getEditionId());
                    }
                });

                downloadFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            openIssueForRead(((Issues) issues.get(0)).getEditionId());
                        } else {
                            dismissDialog();
                        }
                    }
                });

                readButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (PrefsManager.getInstance(getActivity()).getStringOrEmpty("isNewUser").equals("1")) {
                            CommonUtils.showAutoLoginDialog(getActivity());
                        } else if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            showDownloadStatus(((Issues) issues.get(0)).getEditionId(), "0");
                        } else {
                            dismissDialog();
                        }
                    }
                });

                previewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDownloadStatus(((Issues) issues.get(0)).getEditionId(), "0");
                    }
                });

                addGoldLiteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (host != null) {
                            host.onGoldLiteRequested(userDetails);
                        }
                    }
                });

                goldLitePreviewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDownloadStatus(((Issues) issues.get(0)).getEditionId(), "0");
                    }
                });

                coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Owned, free and geo-based users need the new-user and sign-in checks
                        // before opening. Other users go straight to the PDF request, which is the
                        // preview path.
                        if (ownedIssueIds.contains(((Issues) issues.get(0)).getEditionId()) || freeIds.contains(((Issues) issues.get(0)).getEditionId()) || geoBasedGold) {
                            if (PrefsManager.getInstance(getActivity()).getStringOrEmpty("isNewUser").equals("1")) {
                                CommonUtils.showAutoLoginDialog(getActivity());
                            } else if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                                showDownloadStatus(((Issues) issues.get(0)).getEditionId(), "0");
                            } else {
                                dismissDialog();
                            }
                        } else {
                            showDownloadStatus(((Issues) issues.get(0)).getEditionId(), "0");
                        }
                    }
                });

                coverLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The cover, page two, page three and "show more" areas all call openPage
                        // with the same image and edition and with pages 1, 2, 3 and 4.
                        openPage(((Issues) issues.get(0)).getHighRes(), ((Issues) issues.get(0)).getEditionId(), 1);
                    }
                });

                pageTwoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openPage(((Issues) issues.get(0)).getHighRes(), ((Issues) issues.get(0)).getEditionId(), 2);
                    }
                });

                pageThreeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openPage(((Issues) issues.get(0)).getHighRes(), ((Issues) issues.get(0)).getEditionId(), 3);
                    }
                });

                showMoreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        openPage(((Issues) issues.get(0)).getHighRes(), ((Issues) issues.get(0)).getEditionId(), 4);
                    }
                });

                // Like back cards, an edition price identifier of "-1" hides the top card's price
                // button. Its label is replaced with fixed text on every bind.
                if (((Issues) issues.get(0)).getEditionPriceIdentifier().equals("-1"))
                    priceButton.setVisibility(View.GONE);
                else
                    priceButton.setVisibility(View.VISIBLE);
                priceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (PrefsManager.getInstance(getActivity()).getStringWithDefault("isNewUser", "0").equals("1")) {
                            CommonUtils.showAutoLoginDialog(getActivity());
                        } else if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            showIssueOptions(((SingleIssuePrice) prices.get(0)).getPrice(), (Issues) issues.get(0), ((SingleIssuePrice) prices.get(0)).isPaymentThroughGoogle());
                        } else
                            dismissDialog();
                    }
                });

            }

            /**
             * Runs at holder creation with the same branches as bindTopLayout, except that geo
             * users also take the owned path. It does not hide any sections first; it relies on
             * the layout's defaults for sections it leaves untouched.
             */
            void bindLayout() {
                if (!ownedIssueIds.contains(((Issues) issues.get(0)).getEditionId()) && !goldActive && libraryId.isEmpty() && !geoBasedGold) {
                    if (goldStatus.equalsIgnoreCase("3") && metaData.getMag_gold().equalsIgnoreCase("1")) {
                        cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.73)));
                        cardView.setMinimumHeight((int) (screenHeight * 0.73));
                        goldLiteLayout.setVisibility(View.VISIBLE);
                        mainLayout.setWeightSum(103);
                    } else if (metaData.getMag_Notes() != null && (!metaData.getMag_Notes().isEmpty()) && !(metaData.getMag_Notes().equalsIgnoreCase("null"))) {
                        if (metaData.getIsSubAvailable().equalsIgnoreCase("0")) {
                            cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.78)));
                            cardView.setMinimumHeight((int) (screenHeight * 0.78));
                            mainLayout.setWeightSum(111);
                            previewLayout.setVisibility(View.VISIBLE);
                            subscribeLayout.setVisibility(View.GONE);
                            offerLayout.setVisibility(View.VISIBLE);
                            offerText.setText(metaData.getMag_Notes());
                        } else {
                            cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.85)));
                            cardView.setMinimumHeight((int) (screenHeight * 0.85));
                            mainLayout.setWeightSum(123);
                            previewLayout.setVisibility(View.VISIBLE);
                            subscribeLayout.setVisibility(View.VISIBLE);
                            offerLayout.setVisibility(View.VISIBLE);
                            offerText.setText(metaData.getMag_Notes());
                        }
                    } else if (metaData.getIsSubAvailable().equalsIgnoreCase("0")) {
                        cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.73)));
                        cardView.setMinimumHeight((int) (screenHeight * 0.73));
                        previewLayout.setVisibility(View.VISIBLE);
                        subscribeLayout.setVisibility(View.GONE);
                        mainLayout.setWeightSum(103);
                    } else {
                        cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.8)));
                        cardView.setMinimumHeight((int) (screenHeight * 0.8));
                        previewLayout.setVisibility(View.VISIBLE);
                        subscribeLayout.setVisibility(View.VISIBLE);
                        mainLayout.setWeightSum(115);
                    }
                } else if (!freeIds.contains(((Issues) issues.get(0)).getEditionId()) && !purchasedIds.contains(((Issues) issues.get(0)).getEditionId())
                        || subscribedIds.contains(((Issues) issues.get(0)).getEditionId())) {
                    cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.78)));
                    cardView.setMinimumHeight((int) (screenHeight * 0.78));
                    readLayout.setVisibility(View.VISIBLE);
                    downloadLayout.setVisibility(View.VISIBLE);
                    if (!libraryId.isEmpty() || geoBasedGold) {
                        downloadFrame.setVisibility(View.GONE);
                    }
                    mainLayout.setWeightSum(108);
                } else {
                    offerLayout.setVisibility(View.VISIBLE);
                    offerText.setText(metaData.getMag_Notes());
                    if (metaData.getMag_Notes() != null && (!metaData.getMag_Notes().isEmpty()) && !(metaData.getMag_Notes().equalsIgnoreCase("null"))) {
                        if (metaData.getIsSubAvailable().equalsIgnoreCase("1")) {
                            readLayout.setVisibility(View.VISIBLE);
                            downloadLayout.setVisibility(View.VISIBLE);
                            subscribeLayout.setVisibility(View.VISIBLE);
                            cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.95)));
                            cardView.setMinimumHeight((int) (screenHeight * 0.95));
                            mainLayout.setWeightSum(128);
                        } else {
                            readLayout.setVisibility(View.VISIBLE);
                            downloadLayout.setVisibility(View.VISIBLE);
                            cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.88)));
                            cardView.setMinimumHeight((int) (screenHeight * 0.88));
                            mainLayout.setWeightSum(116);
                        }
                    } else if (metaData.getIsSubAvailable().equalsIgnoreCase("1")) {
                        readLayout.setVisibility(View.VISIBLE);
                        downloadLayout.setVisibility(View.VISIBLE);
                        subscribeLayout.setVisibility(View.VISIBLE);
                        cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.9)));
                        cardView.setMinimumHeight((int) (screenHeight * 0.9));
                        mainLayout.setWeightSum(120);
                    } else {
                        readLayout.setVisibility(View.VISIBLE);
                        downloadLayout.setVisibility(View.VISIBLE);
                        cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.8)));
                        cardView.setMinimumHeight((int) (screenHeight * 0.8));
                        mainLayout.setWeightSum(108);
                    }
                }
            }
        }


    }

    /**
     * Adds 4 dp below every row and 4 dp above it, except adapter position 0, which gets 10 dp on
     * top. When a header row is shown, that row is the banner or geo strip rather than the top
     * card.
     */
    class IssueSpacingDecoration extends RecyclerView.ItemDecoration {
        int spacing;

        IssueSpacingDecoration() {
            // Converted once when the decoration is created, so getItemOffsets reuses the pixel
            // value. The 10 dp top gap is converted on each call.
            spacing = (int) CommonUtils.dpToPx(4.0F, getActivity());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = (int) CommonUtils.dpToPx(10.0F, getActivity());
            } else {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        }
    }
}
