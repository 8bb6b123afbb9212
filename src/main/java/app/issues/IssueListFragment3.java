/*
 * Shows a magazine's special issues in a two- or three-column grid and keeps each card in step
 * with purchase, price and download events that the host activity pushes in. When the view is
 * first created an IssueDetailsLoader is given this fragment and the magazine id. Its
 * onIssueDetails callback builds the layout manager, spacing decoration and IssueAdapter, then
 * hands the issue list to the host for price lookup. The host then calls the public download,
 * purchase, price and user methods, which forward to the adapter. The adapter finds cards by
 * edition id in a map filled while binding purchased rows, and taps on cards go back to the host
 * through small private helpers.
 */
package app.issues;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.PrefsManager;
import com.talvarex.evrorex.utils.ScrollListenerWrapper;
import com.evrorex.mynewstand.models.GetPriceFromIdentifier;
import com.evrorex.mynewstand.models.IssueDetailsHolder;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.PurchaseNotifyModel;
import com.evrorex.mynewstand.models.SingleIssuePrice;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import listeners.IssueListHost;
import app.tasks.IssueDetailsLoader;

import java.util.ArrayList;

/**
 * Nothing in the grid exists until onIssueDetails runs, so layoutManager, adapter and the screen
 * sizes stay null or zero until then.
 */
public class IssueListFragment3 extends Fragment implements IssueDetailsLoader.IssueDetailsListener {

    /**
     * View type values returned by getItemViewType; onCreateViewHolder compares against the
     * literal 0, so typeIssue has to stay 0 for unpurchased rows to get the price layout.
     */
    private final int typeIssue = 0;
    private final int typePurchased = 1;
    private View rootView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private ImageLoader imageLoader;
    private IssueAdapter adapter;
    /**
     * Read by IssueSpacingDecoration to choose two- or three-column offsets; onCreate only ever
     * sets it to true, and onConfigurationChanged sets it both ways.
     */
    private boolean portrait;
    /**
     * Both sizes are stored in portrait terms whatever the orientation, e.g. a 1920x1080 landscape
     * display is saved as width 1080 and height 1920, so card sizes do not change on rotation.
     */
    private int screenWidth;
    private int screenHeight;
    private Context context;
    /**
     * Empty until onCreate reads it from saved state or arguments.
     */
    private String magazineId = "";
    /**
     * Fragment-level copies; the adapter keeps its own downloadQueue and purchasedIssues, and
     * those are the ones that drive what the cards show.
     */
    private ArrayList downloadQueue = new ArrayList<>();
    private ArrayList purchasedIssues = new ArrayList<>();
    private ArrayList specialIssues = new ArrayList<>();
    private IssueListHost host;
    /**
     * Filled from the details' special issue list in onIssueDetails; openIssue indexes it by
     * adapter position, and the download callbacks search it by edition id.
     */
    private ArrayList issueList = new ArrayList<>();
    private UserDetails userDetails;
    private String goldType;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; values
     * arrive through newInstance and the arguments bundle instead.
     */
    public IssueListFragment3() {

    }

    /**
     * The bundle keys here are the same keys onCreate reads and onSaveInstanceState writes, so all
     * three have to change together.
     */
    public static IssueListFragment3 newInstance(String magazineId, String goldType) {
        IssueListFragment3 fragment = new IssueListFragment3();
        Bundle bundle = new Bundle();
        bundle.putString("magazineId", magazineId);
        bundle.putString("goldType", goldType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Keeps the context for later resource and preference lookups; the hosting activity must
     * implement IssueListHost, otherwise the cast throws ClassCastException.
     */
    @Override
    public void onAttach(Context context1) {
        super.onAttach(context1);

        if (context1 != null) {
            this.context = context1;
        }

        if (context1 instanceof Activity) {
            host = (IssueListHost) context;
        }
    }


    /**
     * Rebuilds the grid for the new orientation, using 2 columns in portrait and 3 otherwise,
     * while keeping the first visible card in view.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isAdded()) {
            return;
        }
        // A new GridLayoutManager starts at the top, so the first visible position has to be read
        // before the swap.
        int currentPosition = layoutManager.findFirstVisibleItemPosition();
        layoutManager.scrollToPosition(0);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
            layoutManager = new GridLayoutManager(context, 2);
        } else {
            portrait = false;
            layoutManager = new GridLayoutManager(context, 3);
        }
        recyclerView.setLayoutManager(layoutManager);
        // Setting the adapter again makes the RecyclerView drop its current views and bind fresh
        // ones under the new span count.
        recyclerView.setAdapter(adapter);
        // If item 7 was the first one visible in portrait, item 7 is scrolled into view in the
        // three-column grid.
        layoutManager.scrollToPosition(currentPosition);
    }

    /**
     * Saved state takes priority over the arguments. Only the saved-state path gives goldType a
     * default of "0" when the key is missing. The context used here was set by onAttach, which
     * runs before onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            magazineId = savedInstanceState.getString("magazineId");
            goldType = savedInstanceState.getString("goldType","0");
        } else if (getArguments() != null) {
            magazineId = getArguments().getString("magazineId");
            goldType = getArguments().getString("goldType");
        }
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
        }
        // The adapter constructor later replaces this loader with a new one, and rows are bound
        // with that replacement.
        imageLoader = new ImageLoader(context);
    }

    /**
     * Keeps the inflated root across view recreation, so the loader is started only on the first
     * inflation; a reused root is detached from its old parent first, because a view cannot be
     * added to a second parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_issue, container, false);
            recyclerView = rootView.findViewById(R.id.issue_list_view);
            // The instance is not kept; its results are expected back through onIssueDetails.
            new IssueDetailsLoader(IssueListFragment3.this, magazineId);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Clearing host makes every private helper below do nothing once the fragment is detached,
     * since each checks host for null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * Builds the whole grid once the loader returns. It picks the span and the portrait-terms
     * screen size before the adapter exists, because the view holders size their cards from
     * screenWidth and screenHeight.
     */
    @Override
    public void onIssueDetails(IssueDetailsHolder details) {
        details.setGoldType(goldType);
        // Positions in issueList match adapter positions because both come from the same special
        // issue list in the same order.
        issueList.addAll(details.getSpecialIssueList());
        userDetails = details.getUserDetails();

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(context, 2);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;

        } else {
            layoutManager = new GridLayoutManager(context, 3);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // In landscape the metrics are swapped back so screenWidth stays the shorter side.
            screenWidth = metrics.heightPixels;
            screenHeight = metrics.widthPixels;
        }

        // The screen_type resource value "3" gets 5dp side padding and every other value gets 6dp;
        // the spacing decoration adds the inner gaps.
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
            recyclerView.setPadding((int) CommonUtils.dpToPx(5f, context), 0, (int) CommonUtils.dpToPx(5f, context), 0);
        } else {
            recyclerView.setPadding((int) CommonUtils.dpToPx(6f, context), 0, (int) CommonUtils.dpToPx(6f, context), 0);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new IssueSpacingDecoration());
        ScrollListenerWrapper wrapper = new ScrollListenerWrapper(imageLoader, true, true, null);
        recyclerView.addOnScrollListener(wrapper);
        // Created only after screenWidth and screenHeight are set, because its view holders read
        // them when they are constructed.
        adapter = new IssueAdapter(details);
        recyclerView.setAdapter(adapter);
        // Asks the host to price every special issue, covering index 0 up to the list size, e.g. 0
        // to 12 for twelve issues; the whole list travels with the request.
        if (host != null) {
            GetPriceFromIdentifier getPriceFromIdentifier = new GetPriceFromIdentifier();
            getPriceFromIdentifier.setStartPosition(0);
            getPriceFromIdentifier.setEndPosition(details.getSpecialIssueList().size());
            getPriceFromIdentifier.setSpecialIssue(true);
            getPriceFromIdentifier.setIssuesArrayList(details.getSpecialIssueList());
            host.onIdentifierReceived(getPriceFromIdentifier);
        }
    }


    /**
     * Writes the same two keys onCreate reads back when it is given a saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("magazineId", magazineId);
        outState.putString("goldType", goldType);

    }

    /**
     * Forwarded only when the edition has a bound purchased card; editions that were never bound
     * as purchased rows are ignored.
     */
    public void onDownloadProgress(String editionId, String progress) {
        if (isAdded()) {
            if (adapter != null && adapter.getViewHolders().containsKey(editionId)) {
                adapter.updateProgress(editionId, progress);
            }
        }
    }

    /**
     * The adapter updates the card and its own queue. The issueList entry is set to "100" whenever
     * the adapter exists, even if the edition has no bound card, so later lookups here see it as
     * finished.
     */
    public void onDownloadFinished(String editionId, ArrayList editionIds) {
        if (isAdded()) {
            if (adapter != null) {
                if (adapter.getViewHolders().containsKey(editionId)) {
                    adapter.completeDownload(editionId, editionIds);
                }
                for (int i = 0; i < issueList.size(); i++) {
                    if (((Issues) issueList.get(i)).getEditionId().equalsIgnoreCase(editionId)) {
                        ((Issues) issueList.get(i)).setDownnloadPercentage("100");
                        break;
                    }
                }
            }
        }
    }

    /**
     * Records the new status in issueList and updates the card. A status other than "100" also
     * opens the issue options for that edition, and a change to "100" asks the host to refresh.
     */
    public void onDownloadStateChanged(String editionId, String status) {
        if (isAdded()) {
            if (adapter != null && adapter.getViewHolders().containsKey(editionId)) {
                // Stays "-1" when the edition is not in issueList, so a "100" status for an
                // unknown edition still counts as a change.
                String downloadPercentage = "-1";
                for (int i = 0; i < issueList.size(); i++) {
                    if (((Issues) issueList.get(i)).getEditionId().equalsIgnoreCase(editionId)) {
                        downloadPercentage = ((Issues) issueList.get(i)).getDownloadPercentage();
                        ((Issues) issueList.get(i)).setDownnloadPercentage(status);
                        break;
                    }
                }

                // "100" switches the card to its complete state; any other status is shown as
                // progress, which updateProgress only draws for queued editions.
                if (status.equalsIgnoreCase("100")) {
                    adapter.markDownloaded(editionId);
                } else {
                    adapter.updateProgress(editionId, status);
                }

                if (!status.equalsIgnoreCase("100")) {
                    adapter.startIssueAction(editionId);
                } else {
                    // Refreshes only on the step into "100": a previous value of "45" triggers
                    // refreshIssues, while a repeated "100" does not. The context itself must
                    // implement IssueListHost for this cast.
                    if (status.equalsIgnoreCase("100") && !status.equalsIgnoreCase(downloadPercentage)) {
                        ((IssueListHost) context).refreshIssues();
                    }
                }
            }
        }
    }

    /**
     * The adapter is not null-checked here, so a purchase notice must arrive only after
     * onIssueDetails has built it.
     */
    public void onPurchaseNotified(PurchaseNotifyModel model) {
        if (isAdded()) {
            purchasedIssues.addAll(model.getSingleIssuePurchase());
            userDetails = model.getUserDetails();
            adapter.addPurchase(model);
        }
    }

    /**
     * The fragment keeps its own copy, and the adapter swaps in the new price list and redraws.
     * Binding reads prices by position, so the list has to line up index for index with the
     * issues.
     */
    public void setSpecialIssues(ArrayList specialIssues) {
        if (isAdded()) {
            this.specialIssues.clear();
            this.specialIssues.addAll(specialIssues);
            if (adapter != null) {
                adapter.setPrices(specialIssues);
            }
        }
    }

    /**
     * The adapter's click handlers read this user to decide between login and purchase or read
     * actions.
     */
    public void setUserDetails(UserDetails userDetails) {
        if (isAdded()) {
            this.userDetails = userDetails;
            if (adapter != null) {
                adapter.updateUser(userDetails);
            }
        }
    }

    /**
     * The fragment queue is appended to, so ids can repeat across calls, while the adapter
     * replaces its queue with editionIds. The card changes only if the current edition is bound.
     */
    public void onDownloadQueued(String currentEditionId, ArrayList editionIds) {
        if (isAdded()) {
            if (adapter != null) {
                downloadQueue.addAll(editionIds);
                if (adapter.getViewHolders().containsKey(currentEditionId)) {
                    adapter.showWaitingToDownload(currentEditionId, editionIds);
                }
            }
        }
    }

    /**
     * The adapter stores a progress value only when it is neither empty nor "0", but the loop
     * below writes currentProgress into issueList as given.
     */
    public void onDownloadUpdated(String currentEditionId, String currentProgress, ArrayList editionIds) {
        if (isAdded()) {
            if (adapter != null && adapter.getViewHolders().containsKey(currentEditionId)) {
                adapter.updateDownloadItem(currentEditionId, currentProgress, editionIds);
                for (int i = 0; i < issueList.size(); i++) {
                    if (((Issues) issueList.get(i)).getEditionId().equalsIgnoreCase(currentEditionId)) {
                        ((Issues) issueList.get(i)).setDownnloadPercentage(currentProgress);
                        break;
                    }
                }
            }
        }
    }

    /**
     * pos is the adapter position captured at bind time; an index outside issueList is caught and
     * logged, and then nothing is shown.
     */
    private void openIssue(int pos) {
        Issues issue = null;
        if (host != null) {
            try {
                issue = ((Issues) issueList.get(pos));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (issue != null) {
                host.showMagazineDescription("", "", issue.getEditionName(), issue.getEditionDescription());
            }
        }

    }

    /**
     * Called from click handlers when the user id is null, empty or "0".
     */
    private void requestLogin() {
        if (host != null) {
            host.openLogin();
        }
    }

    /**
     * The purchase code comes from the caller: "1", "4" or "5" as chosen in startIssueAction and
     * the progress-area click handler.
     */
    private void openIssueOptions(Issues issue, String purchase, String userID) {
        if (host != null) {
            host.onIssueSelected(issue, purchase, userID, true, true);
        }
    }

    /**
     * Cover, preview and read taps all end up here; the edition id is the only argument that
     * varies.
     */
    private void buyIssue(String editionId) {
        if (host != null) {
            host.onPdfRequested("", editionId, "1");
        }
    }

    /**
     * Reached only from the price button after the new-user and login checks have passed.
     */
    private void requestPayment(String price, Issues issue, boolean purchaseThroughGoogle) {
        if (host != null) {
            host.onPurchaseRequested(price, issue, purchaseThroughGoogle);
        }
    }

    /**
     * Adds spacing around grid cells: 2dp per side when screen_type is "3", otherwise 3dp. Inner
     * gaps come out at twice that, and the outer edges get none.
     */
    class IssueSpacingDecoration extends RecyclerView.ItemDecoration {

        int spacing;

        /**
         * Scratch value rewritten on every getItemOffsets call; nothing else reads it.
         */
        int position;

        public IssueSpacingDecoration() {
            if (getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
                spacing = (int) CommonUtils.dpToPx(2f, context);
            } else {
                spacing = (int) CommonUtils.dpToPx(3f, context);
            }
        }

        /**
         * Every cell gets top and bottom spacing. In portrait, odd positions are the right column
         * and get a left offset, while even ones get a right offset. In landscape, position 4
         * gives 4 % 3 = 1, the middle column, which gets both sides, so each inner gap is 2 ×
         * spacing.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            position = parent.getChildAdapterPosition(view);

            outRect.top = spacing;
            outRect.bottom = spacing;

            if (portrait) {
                if (position % 2 != 0) {
                    outRect.left = spacing;
                } else {
                    outRect.right = spacing;
                }
            } else {
                if (position % 3 == 0) {
                    outRect.right = spacing;
                } else if (position % 3 == 1) {
                    outRect.right = spacing;
                    outRect.left = spacing;
                } else {
                    outRect.left = spacing;
                }
            }
        }
    }

    /**
     * Holds its own lists of purchased ids, unpriced ids, prices and queued downloads. The
     * viewHolders map links an edition id to the last purchased-row holder bound for it. Holders
     * are recycled, so most update methods touch a holder only while that edition's position is on
     * screen.
     */
    class IssueAdapter extends RecyclerView.Adapter {

        private ArrayList issues;
        /**
         * Only purchased rows are put here, which is why the update methods can cast every entry
         * to PurchasedIssueViewHolder.
         */
        private androidx.collection.ArrayMap viewHolders = new androidx.collection.ArrayMap();
        /**
         * Ids that use the purchased layout: real purchases plus every issue with an empty price.
         */
        private ArrayList purchasedIds = new ArrayList();
        private ArrayList prices = new ArrayList();
        private ArrayList unpricedIds = new ArrayList();
        /**
         * Real purchases only; together with unpricedIds it separates the "4" and "5" codes in
         * startIssueAction.
         */
        private ArrayList purchasedIssues = new ArrayList();
        private ArrayList downloadQueue = new ArrayList();
        private String goldStatus;
        private UserDetails userDetails;

        public IssueAdapter(IssueDetailsHolder details) {

            if (issues == null) {
                issues = new ArrayList();
            }

            // Replaces the fragment's loader with a new one, and onBindViewHolder loads covers
            // through the replacement.
            imageLoader = new ImageLoader(context);

            issues.addAll(details.getSpecialIssueList());
            purchasedIds.addAll(details.getSingleIssuePurchasedList());
            purchasedIssues.addAll(details.getSingleIssuePurchasedList());
            prices.addAll(details.getSpecialIssuePriceList());
            downloadQueue.addAll(details.getDownloadingArrayList());
            userDetails = details.getUserDetails();
            goldStatus = details.getGoldStatus();


            // Issues without a price are shown as readable and tracked separately
            for (int i = 0; i < prices.size(); i++) {
                // Prices are matched to issues by index: with prices ["", "2.99"], issue 0 goes
                // into purchasedIds and unpricedIds and gets the purchased layout, while issue 1
                // shows a price button.
                if (((SingleIssuePrice) prices.get(i)).getPrice().isEmpty()) {
                    purchasedIds.add(((Issues) issues.get(i)).getEditionId());
                    unpricedIds.add(((Issues) issues.get(i)).getEditionId());
                }

            }
        }

        /**
         * The fragment checks keys in this map before forwarding, so an edition whose purchased
         * card was never bound gets no UI update.
         */
        public androidx.collection.ArrayMap getViewHolders() {
            return viewHolders;
        }

        /**
         * Replaces the queue and stores a non-empty progress other than "0" on the matching issue.
         * Only a card that is on screen is then redrawn. An empty progress redraws from the stored
         * percentage, e.g. "40" shows "40% downloaded" with the bar at 40, and an unparseable
         * value shows not downloaded.
         */
        public void updateDownloadItem(String editionId, String progress, ArrayList editionIds) {
            downloadQueue.clear();
            downloadQueue.addAll(editionIds);
            if (viewHolders.containsKey(editionId)) {
                // Starts past the last index, so an edition not found in issues is treated as off
                // screen; with ten issues that is 10.
                int position = issues.size();
                for (int i = 0; i < issues.size(); i++) {
                    if (((Issues) issues.get(i)).getEditionId().equalsIgnoreCase(editionId)) {
                        position = i;
                        if (progress.isEmpty() || progress.equals("0")) {
                            break;
                        } else {
                            ((Issues) issues.get(i)).setDownnloadPercentage(progress);
                            break;
                        }
                    }
                }

                // A recycled holder may show another edition, so the map entry is used only when
                // this position lies between the first and last visible items.
                if (position >= layoutManager.findFirstVisibleItemPosition() && position <= layoutManager.findLastVisibleItemPosition()) {
                    if (progress == null || progress.isEmpty()) {
                        PurchasedIssueViewHolder holder = ((PurchasedIssueViewHolder) viewHolders.get(editionId));
                        holder.downloadIcon.setImageResource(R.drawable.download);
                        int downloadPercentage = 0;
                        try {
                            downloadPercentage = Integer.parseInt(((Issues) issues.get(position)).getDownloadPercentage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        holder.progressBar.setProgress(downloadPercentage);
                        if (downloadPercentage == 0) {
                            holder.percentageView.setText(getResources().getString(R.string.notdownloaded));
                        } else {
                            holder.percentageView.setText(downloadPercentage + "% " + getResources().getString(R.string.downloaded));
                        }
                    } else if (progress.equalsIgnoreCase("0")) {
                        PurchasedIssueViewHolder holder = ((PurchasedIssueViewHolder) viewHolders.get(editionId));
                        holder.downloadIcon.setImageResource(R.drawable.download);
                        holder.percentageView.setText(getResources().getString(R.string.notdownloaded));
                    } else {
                        PurchasedIssueViewHolder holder = ((PurchasedIssueViewHolder) viewHolders.get(editionId));
                        holder.downloadIcon.setImageResource(R.drawable.download);
                        holder.percentageView.setText(progress + "% " + getResources().getString(R.string.downloaded));
                    }
                }

            }
        }

        @Override
        public int getItemCount() {
            return issues.size();
        }

        /**
         * A goldStatus of "1" makes every row a purchased row; otherwise a row is purchased only
         * when its edition id is in purchasedIds.
         */
        @Override
        public int getItemViewType(int position) {
            Issues issue = (Issues) issues.get(position);
            if (!purchasedIds.contains(issue.getEditionId()) && !goldStatus.equals("1")) {
                return typeIssue;
            } else {
                return typePurchased;
            }
        }

        /**
         * Stores "100" on the issue, and if the card is visible hides the download icon and bar
         * and shows the complete icon.
         */
        public void markDownloaded(String editionId) {
            if (viewHolders.containsKey(editionId)) {
                int position = issues.size();
                for (int i = 0; i < issues.size(); i++) {
                    if (((Issues) issues.get(i)).getEditionId().equalsIgnoreCase(editionId)) {
                        position = i;
                        ((Issues) issues.get(i)).setDownnloadPercentage("100");
                        break;
                    }
                }
                if (position >= layoutManager.findFirstVisibleItemPosition() && position <= layoutManager.findLastVisibleItemPosition()) {
                    PurchasedIssueViewHolder holder = ((PurchasedIssueViewHolder) viewHolders.get(editionId));
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.downloadCompleteIcon.setVisibility(View.VISIBLE);
                    holder.percentageView.setText("100% " + getResources().getString(R.string.downloaded));
                }
            }
        }

        /**
         * The queue is replaced by the remaining ids before the card is marked complete.
         */
        public void completeDownload(String editionId, ArrayList ids) {
            downloadQueue.clear();
            downloadQueue.addAll(ids);
            markDownloaded(editionId);
        }

        /**
         * Adding the ids to purchasedIds changes getItemViewType for those rows, so the full
         * redraw re-inflates them with the purchased layout.
         */
        public void addPurchase(PurchaseNotifyModel model) {
            purchasedIssues.addAll(model.getSingleIssuePurchase());
            purchasedIds.addAll(model.getSingleIssuePurchase());
            userDetails = model.getUserDetails();
            if (adapter != null) {
                IssueListFragment3.this.adapter.notifyDataSetChanged();
            }

        }

        /**
         * Unlike the other updates, this has no visible-range check and changes the mapped holder
         * directly to the stop icon and waiting text.
         */
        public void showWaitingToDownload(String currentEditionId, ArrayList editionIds) {
            downloadQueue.clear();
            downloadQueue.addAll(editionIds);
            if (viewHolders.containsKey(currentEditionId)) {
                PurchasedIssueViewHolder holder = ((PurchasedIssueViewHolder) viewHolders.get(currentEditionId));
                holder.downloadIcon.setImageResource(R.drawable.downloadstop);
                holder.percentageView.setText(Html.fromHtml("<b><i>" + getResources().getString(R.string.waitingtodownload) + "</i></b>"));
            }

        }

        /**
         * Picks the purchase code the same way the progress-area tap does: "1" for goldStatus "1",
         * "4" for a real purchase and "5" for an unpriced issue, with no action otherwise. There
         * is no login check here, so userDetails must already be set.
         */
        public void startIssueAction(String editionId) {
            Issues issue = null;
            for (int i = 0; i < issues.size(); i++) {
                if (((Issues) issues.get(i)).getEditionId().equalsIgnoreCase(editionId)) {
                    issue = ((Issues) issues.get(i));
                    break;
                }
            }

            if (issue != null) {
                if (goldStatus.equals("1")) {
                    openIssueOptions(issue, "1", userDetails.getUserID());
                } else {
                    if (purchasedIssues.contains(issue.getEditionId())) {
                        openIssueOptions(issue, "4", userDetails.getUserID());
                    } else if (unpricedIds.contains(issue.getEditionId())) {
                        openIssueOptions(issue, "5", userDetails.getUserID());
                    }
                }
            }
        }

        /**
         * Draws progress only for editions in the adapter's queue with a progress that is neither
         * empty nor "0"; the stored percentage on the issue is updated before the visible-range
         * check.
         */
        public void updateProgress(String editionId, String progress) {
            if (viewHolders.containsKey(editionId)) {
                if (downloadQueue.contains(editionId) && !(progress.isEmpty() || progress.equals("0"))) {
                    int position = issues.size();
                    for (int i = 0; i < issues.size(); i++) {
                        if (((Issues) issues.get(i)).getEditionId().equalsIgnoreCase(editionId)) {
                            position = i;
                            ((Issues) issues.get(i)).setDownnloadPercentage(progress);
                            break;
                        }
                    }
                    if (position >= layoutManager.findFirstVisibleItemPosition() && position <= layoutManager.findLastVisibleItemPosition()) {
                        PurchasedIssueViewHolder holder = ((PurchasedIssueViewHolder) viewHolders.get(editionId));
                        if (progress.equalsIgnoreCase("0") || progress.isEmpty()) {
                            holder.percentageView.setText(Html.fromHtml("<b><i>0% " + getResources().getString(R.string.downloading) + "</i></b>"));
                            holder.progressBar.setProgress(0);

                        } else {

                            // "100" switches the card to its complete state. Any other value is
                            // parsed: "37" shows bold italic "37% downloading" with the bar at 37,
                            // and a non-numeric value shows 0.
                            if (progress.equalsIgnoreCase("100")) {
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.progressBar.setVisibility(View.GONE);
                                holder.downloadCompleteIcon.setVisibility(View.VISIBLE);
                                holder.percentageView.setText("100% " + getResources().getString(R.string.downloaded));
                                holder.progressBar.setProgress(100);
                            } else {
                                int downloadProgress = 0;
                                try {
                                    downloadProgress = Integer.parseInt(progress);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                holder.percentageView.setText(Html.fromHtml("<b><i>" + downloadProgress + "% " + getResources().getString(R.string.downloading) + "</i></b>"));
                                holder.progressBar.setProgress(downloadProgress);
                            }
                        }
                    }
                }
            }
        }

        /**
         * The new list must line up with issues by index, because binding calls
         * prices.get(position) for every unpurchased row.
         */
        public void setPrices(ArrayList prices) {
            this.prices.clear();
            this.prices.addAll(prices);
            adapter.notifyDataSetChanged();
        }


        /**
         * Only stored; later clicks and startIssueAction read it, and nothing is redrawn.
         */
        public void updateUser(UserDetails userDetails) {
            this.userDetails = userDetails;
        }

        /**
         * View type 0 inflates the price-button layout, and every other type inflates the
         * purchased layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View layout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.issue_tab_back_item, parent, false);
                return new BackIssueViewHolder(layout);
            } else {
                View layout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.issue_tab_back_purchase_item, parent, false);
                return new PurchasedIssueViewHolder(layout);
            }
        }

        /**
         * Fills a recycled holder completely, including click listeners, because it may still
         * carry another issue's state. Unpurchased rows show a price, while purchased rows show
         * queued, partial, complete or not-downloaded download state and are registered in
         * viewHolders.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == typeIssue) {
                BackIssueViewHolder holder1 = (BackIssueViewHolder) holder;
                Issues issue = (Issues) issues.get(position);
                holder1.titleView.setText(issue.getEditionName());
                holder1.descriptionView.setText(issue.getEditionDescription());
                // prices must have an entry at this position; the price shown is also the one sent
                // when the button is tapped.
                holder1.priceButton.setText(((SingleIssuePrice) prices.get(position)).getPrice());

                imageLoader.loadImage(issue.getHighRes(), holder1.coverImage);

                holder1.descriptionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openIssue(position);
                    }
                });

                holder1.previewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buyIssue(issue.getEditionId());
                    }
                });

                holder1.coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buyIssue(issue.getEditionId());
                    }
                });

                holder1.priceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A stored isNewUser flag of "1" shows the auto-login dialog instead of
                        // any payment or login step.
                        if (PrefsManager.getInstance(context).getStringWithDefault("isNewUser", "0").equals("1")) {
                            CommonUtils.showAutoLoginDialog(context);
                        } else {
                            // A user counts as logged in only when the id is non-null, non-empty
                            // and not "0"; the same test guards the purchased-row taps below.
                            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                                requestPayment(((SingleIssuePrice) prices.get(position)).getPrice(), issue, ((SingleIssuePrice) prices.get(position)).isPaymentThroughGoogle());
                            } else {
                                requestLogin();
                            }
                        }

                    }
                });


            } else {
                PurchasedIssueViewHolder holder1 = (PurchasedIssueViewHolder) holder;
                Issues issue = (Issues) issues.get(position);
                holder1.titleView.setText(issue.getEditionName());
                holder1.descriptionView.setText(issue.getEditionDescription());
                // A queued edition shows the stop icon and waiting text, whatever its stored
                // percentage.
                if (downloadQueue.contains(issue.getEditionId())) {
                    holder1.downloadCompleteIcon.setVisibility(View.GONE);
                    holder1.downloadIcon.setVisibility(View.VISIBLE);
                    holder1.downloadIcon.setImageResource(R.drawable.downloadstop);

                    int downloadProgress = 0;
                    try {
                        downloadProgress = Integer.parseInt(issue.getDownloadPercentage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    holder1.progressBar.setProgress(downloadProgress);
                    holder1.percentageView.setText(Html.fromHtml("<b><i>" + getResources().getString(R.string.waitingtodownload) + "</i></b>"));

                } else if (!(issue.getDownloadPercentage().equalsIgnoreCase("0") || issue.getDownloadPercentage().isEmpty())) {

                    // A stored percentage that is neither "0" nor empty means a finished or
                    // partial download; a partial value that does not parse shows as 0%.
                    if (issue.getDownloadPercentage().equalsIgnoreCase("100")) {
                        holder1.downloadIcon.setVisibility(View.GONE);
                        holder1.downloadCompleteIcon.setVisibility(View.VISIBLE);
                        holder1.progressBar.setVisibility(View.GONE);
                        holder1.percentageView.setText("100% " + getResources().getString(R.string.downloaded));
                    } else {
                        int downLoadProgress = 0;
                        String currentDownloadPercentage = issue.getDownloadPercentage();
                        try {
                            downLoadProgress = Integer.parseInt(currentDownloadPercentage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        holder1.downloadCompleteIcon.setVisibility(View.GONE);
                        holder1.downloadIcon.setVisibility(View.VISIBLE);
                        holder1.progressBar.setVisibility(View.VISIBLE);
                        holder1.downloadIcon.setImageResource(R.drawable.download);
                        holder1.percentageView.setText(downLoadProgress + "% " + getResources().getString(R.string.downloaded));
                        holder1.progressBar.setProgress(downLoadProgress);
                    }
                } else {
                    // Covers "0" and empty percentages; visibility is reset because a recycled
                    // holder may have hidden the icon or bar for a finished issue.
                    holder1.downloadCompleteIcon.setVisibility(View.GONE);
                    holder1.downloadIcon.setVisibility(View.VISIBLE);
                    holder1.progressBar.setVisibility(View.VISIBLE);
                    holder1.downloadIcon.setImageResource(R.drawable.download);
                    holder1.percentageView.setText(getResources().getString(R.string.notdownloaded));
                    holder1.progressBar.setProgress(0);
                }

                imageLoader.loadImage(issue.getHighRes(), holder1.coverImage);

                // Applies the same code choice as startIssueAction, but asks for login first when
                // no user id is set.
                holder1.progressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            if (goldStatus.equals("1")) {
                                openIssueOptions(issue, "1", userDetails.getUserID());
                            } else {
                                if (purchasedIssues.contains(issue.getEditionId())) {
                                    openIssueOptions(issue, "4", userDetails.getUserID());
                                } else if (unpricedIds.contains(issue.getEditionId())) {
                                    openIssueOptions(issue, "5", userDetails.getUserID());
                                }
                            }
                        } else {
                            requestLogin();
                        }
                    }
                });

                holder1.descriptionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openIssue(position);
                    }
                });

                // Reading needs a logged-in user; otherwise login is requested.
                holder1.readButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            buyIssue(issue.getEditionId());
                        } else {
                            requestLogin();
                        }
                    }
                });

                holder1.coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            buyIssue(issue.getEditionId());
                        } else {
                            requestLogin();
                        }
                    }
                });
                // The newest bind wins for each edition id, so the map always points at the holder
                // that last showed that edition.
                viewHolders.put(issue.getEditionId(), holder1);
            }
        }

        /**
         * Sizes the card from the portrait-terms screen size: screen_type "2" gets 20% of
         * screenHeight and 1.5% of screenWidth as padding, and other values get 19% and 1%. For
         * 1080x1920 that is 384px and 16px, or 364px and 10px.
         */
        class BackIssueViewHolder extends RecyclerView.ViewHolder {

            CardView cardView;
            LinearLayout mainLayout;
            ImageView coverImage;
            TextView titleView;
            TextView descriptionView;
            AppCompatButton previewButton;
            AppCompatButton priceButton;

            public BackIssueViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.tab_back_issue_card_view);
                mainLayout = itemView.findViewById(R.id.tab_back_issue_main_layout);
                coverImage = itemView.findViewById(R.id.tab_back_issue_imageView);
                titleView = itemView.findViewById(R.id.tab_back_issue_issue_title);
                descriptionView = itemView.findViewById(R.id.tab_back_issue_issue_description);
                previewButton = itemView.findViewById(R.id.tab_back_issue_preview_textView);
                priceButton = itemView.findViewById(R.id.tab_back_issue_preview_price_view);

                if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
                    cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.20)));
                    cardView.setMinimumHeight((int) (screenHeight * 0.20));
                    mainLayout.setPadding((int) (screenWidth * 0.015), (int) (screenWidth * 0.015), (int) (screenWidth * 0.015), (int) (screenWidth * 0.015));
                } else {
                    cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.19)));
                    cardView.setMinimumHeight((int) (screenHeight * 0.19));
                    mainLayout.setPadding((int) (screenWidth * 0.01), (int) (screenWidth * 0.01), (int) (screenWidth * 0.01), (int) (screenWidth * 0.01));
                }

            }
        }

        /**
         * Uses the same sizing rule as BackIssueViewHolder and adds the download icons, progress
         * bar and percentage text that the adapter's update methods change in place.
         */
        class PurchasedIssueViewHolder extends RecyclerView.ViewHolder {


            CardView cardView;
            LinearLayout mainLayout;
            FrameLayout progressLayout;
            ImageView coverImage;
            ImageView downloadCompleteIcon;
            ImageView downloadIcon;
            TextView titleView;
            AppCompatTextView descriptionView;
            AppCompatButton readButton;
            AppCompatTextView percentageView;
            ProgressBar progressBar;

            public PurchasedIssueViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.tab_back_issue_purchase_card_view);
                mainLayout = itemView.findViewById(R.id.tab_back_purchase_issue_main_layout);
                progressLayout = itemView.findViewById(R.id.tab_back_issue_read_progress_layout);
                coverImage = itemView.findViewById(R.id.tab_back_purchase_issue_imageView);
                downloadCompleteIcon = itemView.findViewById(R.id.tab_back_issue_read_download_complete);
                downloadIcon = itemView.findViewById(R.id.tab_back_issue_read_download);
                titleView = itemView.findViewById(R.id.tab_back_purchase_issue_title);
                descriptionView = itemView.findViewById(R.id.tab_back_purchase_issue_description);
                readButton = itemView.findViewById(R.id.tab_back_issue_read_textView);
                percentageView = itemView.findViewById(R.id.tab_back_issue_download_percentage);
                progressBar = itemView.findViewById(R.id.tab_back_issue_read_progressBar);

                if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
                    cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.20)));
                    cardView.setMinimumHeight((int) (screenHeight * 0.20));
                    mainLayout.setPadding((int) (screenWidth * 0.015), (int) (screenWidth * 0.015), (int) (screenWidth * 0.015), (int) (screenWidth * 0.015));
                } else {
                    cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.19)));
                    cardView.setMinimumHeight((int) (screenHeight * 0.19));
                    mainLayout.setPadding((int) (screenWidth * 0.01), (int) (screenWidth * 0.01), (int) (screenWidth * 0.01), (int) (screenWidth * 0.01));
                }


            }
        }
    }
}
