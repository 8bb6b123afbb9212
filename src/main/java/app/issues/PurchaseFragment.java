/*
 * Shows the signed-in user's purchased titles in one RecyclerView. It has two layouts: a cover
 * grid for subscription or gold titles, and a list of single issues with download controls.
 * onCreate opens the database, reads the user and builds layout params. onCreateView binds views
 * and calls loadUserData. That call shows a login prompt, or it sets the sort and filter options
 * and the view mode, attaches an adapter and calls loadItems to fill the item lists from the
 * database. In single-issue mode a SyncTask fetches missing issue details from the network and
 * refreshes the list in batches. The host pushes download events into updateDownloadProgress,
 * onDownloadComplete and onDownloadStopped, which find the row through downloadMap and issueKeys.
 * viewMode and sortOrder are shared by both adapters and the comparator.
 */
package app.issues;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.utils.BackgroundTask;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.CrashReporter;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.PrefsManager;
import com.talvarex.evrorex.utils.Values;
import com.evrorex.mynewstand.DownloadService;
import com.evrorex.mynewstand.IssueActivity;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.loginnew.LoginNewActivity;
import com.evrorex.mynewstand.models.Formats;
import com.evrorex.mynewstand.models.GetMagGold;
import com.evrorex.mynewstand.models.GetMagazineSeiSample;
import com.evrorex.mynewstand.models.IsIssuePurchased;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.MagazineMetaDataNew;
import com.evrorex.mynewstand.models.Magazines;
import com.evrorex.mynewstand.models.Purchases;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.pdf.PDFActivity;
import com.evrorex.mynewstand.views.GoldLoadCallback;
import com.evrorex.mynewstand.views.HideOnScrollListener;
import com.evrorex.mynewstand.views.LoadingDialog;
import com.evrorex.mynewstand.views.SortDialog;
import com.evrorex.yctbooks.R;

import storage.DatabaseHelper;
import download.DownloadPathUtils;
import app.api.ApiClientFactory;

import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;

@SuppressWarnings("deprecation")
public class PurchaseFragment extends Fragment  {

	/**
	 * Set in onAttach and set again to the host activity in onCreate; used for resources, intents
	 * and starting the download service.
	 */
	private Context context;
	/**
	 * Rebuilt by initCardLayoutParams, initLayoutParams and loadUserData; only the last fill from
	 * the display is read afterwards.
	 */
	private DisplayMetrics metrics;
	/**
	 * Holds the most recent magazine metadata request made by SyncTask, which executes it
	 * synchronously on its background thread.
	 */
	private Call metaCall;

	/**
	 * Device identifier sent with the purchase check made before a download starts.
	 */
	private String androidId;
	private UserDetails userDetails;
	private IntentFilter downloadFilter = null;
	/**
	 * Filter labels. The dialog position picked here indexes ViewMode.values() directly, so entry
	 * 0 must stay the subscription label, entry 1 the single-issue label and entry 2, when
	 * present, the gold label.
	 */
	public String[] filterOptions = new String[2];
	/**
	 * Sort labels. The picked position indexes SortOrder.values(), so the order must stay A-Z,
	 * Z-A, latest to match ASC, DESC, DATE.
	 */
	public String[] sortOptions = new String[3];
	private DatabaseHelper database;
	private ImageLoader imageLoader;
	/**
	 * The host activity cast in onCreate, so the host must implement GoldLoadCallback or onCreate
	 * throws ClassCastException; scroll hide and show events are forwarded to it.
	 */
	private GoldLoadCallback hostActivity;

	/**
	 * bookFlag is passed to the purchase check and the edition lookups, and it picks the storage
	 * root in startDownload. screenType comes from a string resource; "2" and "3" are treated as
	 * tablet everywhere in this class.
	 */
	private String bookFlag = "1", screenType;

	private TextView filterText, nothingFoundText, sortText;
	/**
	 * Starts as SUBSCRIBE, then is overwritten by initSortOptions from the user's subscription
	 * type and by the filter dialog.
	 */
	private ViewMode viewMode = ViewMode.SUBSCRIBE;
	private SortOrder sortOrder = SortOrder.ASC;
	private GridAdapter gridAdapter;
	private ListAdapter listAdapter;
	private int orientation;
	private FrameLayout animateLayout;
	private LinearLayout emptyContainer, headerContainer, sortContainer, filterContainer, gridLinearContainer,
			alertLayout, listContainer;
	private RecyclerView recyclerView;
	private Button loginButton;

	/**
	 * Issue ids in the same order as purchasedItems after sorting; the download callbacks use
	 * indexOf on it to find the Purchases entry for an id.
	 */
	private ArrayList issueIds = new ArrayList<>();
	/**
	 * Backing list of GridAdapter, refilled from subscriptionItems or goldItems each time the grid
	 * asks for its item count.
	 */
	private ArrayList allItems = new ArrayList<>();
	/**
	 * Backing list of ListAdapter, refilled from singleItems in SINGLE mode each time the list
	 * asks for its item count.
	 */
	private LinkedList purchasedItems = new LinkedList<>();
	/**
	 * Issue ids in the order rows were first bound; an id is added once and never removed. The
	 * download callbacks take the matching index as a row position.
	 */
	private List issueKeys = new ArrayList<>();
	private ArrayList goldItems = new ArrayList<>();
	private List goldKeys = new ArrayList<>();
	private ArrayList subscriptionItems = new ArrayList<>();
	private ArrayList singleItems = new ArrayList<>();
	private GridLayoutManager gridManager, singleGridManager;

	/**
	 * Issue ids the database reports as queued for download; bound rows in this set show the stop
	 * icon and the waiting label.
	 */
	private ArrayList downloadingIds = new ArrayList<>();
	private SyncTask syncTask;
	private LoadingDialog loadingDialog;
	/**
	 * Today's date in dd-MMM-yyyy form, fixed when the fragment is created and stored with each
	 * purchase row inserted from the list.
	 */
	private String dateString;
	/**
	 * Cover cell size for the grid; stays null on a phone in landscape, and GridViewHolder then
	 * keeps the XML sizes.
	 */
	private FrameLayout.LayoutParams gridCellParams;
	private FrameLayout.LayoutParams goldParams,badgeParams;
	private FrameLayout.LayoutParams coverParams;
	private LinearLayout.LayoutParams cardParams;
	private LinearLayout.LayoutParams thumbParams ;
	private View rootView;
	/**
	 * Maps an issue id to the Issues object SyncTask fetched for it.
	 */
	private androidx.collection.ArrayMap thumbCache = new androidx.collection.ArrayMap();
	/**
	 * Scratch lists that are reassigned from database queries; firstList is the read and download
	 * lookup, secondList and thirdList are used by loadItems.
	 */
	private ArrayList firstList = new ArrayList<>(), secondList = new ArrayList<>(),
			thirdList = new ArrayList<>();
	/**
	 * Set to true when the user stops a download from the list.
	 */
	private boolean downloading = false;


	/**
	 * Issue id to the holder last bound for it. Holders are recycled, so an entry points at
	 * whichever row view most recently showed that id.
	 */
	private HashMap<String, ListViewHolder> downloadMap = new HashMap<>();

	private int pageSize = 5;
	/**
	 * Magazine ids split from the comma-separated gold record in loadItems.
	 */
	private String[] mids;


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	private int position;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		hostActivity = (GoldLoadCallback) getActivity();

		screenType = context.getResources().getString(R.string.screen_type);
		imageLoader = new ImageLoader(getContext());

		database = new DatabaseHelper(context);
		// Opens the shared helper only when its database is closed, so a helper that is already
		// open is reused as is.
		if(!database.getDatabase().isOpen())
			database.open();

		androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		userDetails = database.getUserDetails();
		this.downloadFilter = new IntentFilter();
		downloadFilter.addAction("com.talvarex.evrorex");
		loadingDialog = new LoadingDialog(context, true);
		dateString = new SimpleDateFormat("dd-MMM-yyyy").format(new Date());

		// The fragment must be created with an arguments bundle; a missing bundle throws here, and
		// a missing "position" key reads as 0.
		position = getArguments().getInt("position");

		// Card params come first, then the fixed dp params; both depend on screenType read above.
		initCardLayoutParams(context);
		initLayoutParams(context);
	}

	/**
	 * Issue ids that SyncTask found in the database or fetched and saved.
	 */
	ArrayList pendingIds = new ArrayList<>();

	private int retryCount = 0;

	/**
	 * Re-attaches the adapter for the current mode. The grid serves SUBSCRIBE and the gold mode;
	 * SINGLE re-reads single purchases and starts a new sync.
	 */
	public void refresh() {
		if (viewMode == ViewMode.SUBSCRIBE || viewMode == ViewMode.MAGZTERGOLDLITE) {
			updateGridLayout();
		} else {
			showSingleIssueGrid();
		}
	}

	/**
	 * Sizes grid cells from the display width. In portrait a phone cell is width/3.5 wide and a
	 * tablet cell width/4.5. The height is the width divided by 4, truncated, then times 5: for
	 * width 1080 on a phone, 1080/3.5 gives 308 wide and 1080/3.5/4 gives 77, times 5 is 385 high.
	 * A landscape tablet uses width/6.5 by height/3; a landscape phone leaves gridCellParams
	 * unchanged.
	 */
	public void initCardLayoutParams(Context context) {
		metrics = new DisplayMetrics();

		if (context != null) {
			CommonUtils.getScreenAspectRatio(context, metrics.heightPixels, metrics.widthPixels);
		}
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

		if (CommonUtils.getOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {

			if (!screenType.equals("2") && !screenType.equals("3")) {// mobile

				gridCellParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 3.5),
						(int) (metrics.widthPixels / 3.5 / 4) * 5);

			} else {// tab

				gridCellParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 4.5),
						(int) (metrics.widthPixels / 4.5 / 4) * 5);
			}
		} else if (screenType.equals("2") || screenType.equals("3")) {// tab
			gridCellParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 6.5), metrics.heightPixels / 3);
		}

	}

	/**
	 * Builds fixed dp sizes for list cards, covers, gold badges and thumbnails, with larger values
	 * on tablets. On phones the card is 80dp wide and 120dp high when metricsRatio exceeds 1.7,
	 * otherwise 100dp high. metricsRatio stays 0 when this.context is null, which selects the
	 * 100dp card. badgeParams is assigned only in the tablet branch and stays null on phones.
	 */
	private void initLayoutParams(Context context) {
		metrics = new DisplayMetrics();

		float metricsRatio = 0;
		if (this.context != null) {
			metricsRatio = CommonUtils.getScreenAspectRatio(this.context, metrics.heightPixels, metrics.widthPixels);
		}

		if (screenType.equals("2") || screenType.equals("3")) {// tab
			cardParams = new LinearLayout.LayoutParams((int) CommonUtils.dpToPx(115, context),
					(int) CommonUtils.dpToPx(150, context));
			coverParams = new FrameLayout.LayoutParams((int) CommonUtils.dpToPx(70, context),
					(int) CommonUtils.dpToPx(100, context));
			coverParams.gravity =  Gravity.CENTER;
			goldParams = new FrameLayout.LayoutParams((int) CommonUtils.dpToPx(35, context),
					(int) CommonUtils.dpToPx(35, context));
			goldParams.gravity = Gravity.CENTER_HORIZONTAL;
			thumbParams = new LinearLayout.LayoutParams((int)CommonUtils.dpToPx(55, context), (int)CommonUtils.dpToPx(150, context));

			badgeParams = new FrameLayout.LayoutParams((int) CommonUtils.dpToPx(10, context),
					(int) CommonUtils.dpToPx(10, context));
			badgeParams.gravity =Gravity.CENTER;

		} else { // mobile

			if (metricsRatio > 1.7) {
				cardParams = new LinearLayout.LayoutParams((int) CommonUtils.dpToPx(80, context),
						(int) CommonUtils.dpToPx(120, context));
			}else{
				cardParams = new LinearLayout.LayoutParams((int) CommonUtils.dpToPx(80, context),
						(int) CommonUtils.dpToPx(100, context));
			}
			coverParams = new FrameLayout.LayoutParams((int) CommonUtils.dpToPx(55, context),
					(int) CommonUtils.dpToPx(70, context));
			goldParams = new FrameLayout.LayoutParams((int) CommonUtils.dpToPx(25, context),
					(int) CommonUtils.dpToPx(25, context));
			goldParams.gravity 	= Gravity.CENTER_HORIZONTAL;
			thumbParams = new LinearLayout.LayoutParams((int)CommonUtils.dpToPx(55, context), (int)CommonUtils.dpToPx(120, context));
		}

	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The views are found once and kept in fields. loadUserData and the adapters toggle their
		// visibility later, so every id looked up below must exist in the layout.
		rootView   		   = inflater.inflate(R.layout.purchase_layout, container, false);
		emptyContainer 	   = rootView.findViewById(R.id.mNothingFoundFrag);
		filterText 		   = rootView.findViewById(R.id.curentFilterFrag);
		sortText 		   = rootView.findViewById(R.id.curentSortFrag);
		nothingFoundText   = rootView.findViewById(R.id.mTxtNothingFoundFrag);
		headerContainer    = rootView.findViewById(R.id.purchaseHeaderContainerFrag);
		recyclerView 	   = rootView.findViewById(R.id.purchaseSubscribeGridFrag);
		animateLayout      = rootView.findViewById(R.id.purcahse_list_animate_layout);
        sortContainer      = rootView.findViewById(R.id.purchaseSortingContainerFrag);
		filterContainer    = rootView.findViewById(R.id.purchaseFilterContainer);
		gridLinearContainer= rootView.findViewById(R.id.purchaseSubscribeGridLinearFrag);
		alertLayout 	   = rootView.findViewById(R.id.alertLayoutPurFrag);
		listContainer      = rootView.findViewById(R.id.mLinearPurchaseFrag);
		loginButton  	   = rootView.findViewById(R.id.mBtnLogFrag);

		// Scrolling one way calls onLoadFailed on the host and the other way onLoadFinished;
		// nothing happens when the host is null.
		recyclerView.setOnScrollListener(new HideOnScrollListener() {
			@Override
			public void onHide() {
				if (hostActivity != null) {
					hostActivity.onLoadFailed();
				}
			}

			@Override
			public void onShow() {
				if (hostActivity != null) {
					hostActivity.onLoadFinished();
				}

			}
		});
		// Loading starts before the login button is wired, but the button only becomes visible
		// after loadUserData finishes on a background thread.
		loadUserData();
		setupLoginButton();
		return rootView;
	}


	/**
	 * Dims the grid and shows the placeholder first, then reads user details off the main thread.
	 * The UI work after that runs only while the fragment is still added. A null or empty user id
	 * shows the login alert and hides the header, the empty view and the list. A signed-in user
	 * gets the dialogs, the options and an adapter, and item loading starts 300 ms later.
	 */
	public void loadUserData(){

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				userDetails = database.getUserDetails();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				if(isAdded()) {
					if (userDetails.getUserID() == null || userDetails.getUserID().equals("")) {
						fadeSwap(recyclerView, animateLayout);
						showSingleIssueGrid();
						headerContainer.setVisibility(View.GONE);
						emptyContainer.setVisibility(View.GONE);
						listContainer.setVisibility(View.GONE);
						alertLayout.setVisibility(View.VISIBLE);

					} else {
						sortContainer.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								// In SINGLE mode the sort dialog is refused with a toast while the
								// SyncTask is still running.
								if (viewMode == ViewMode.SINGLE && syncTask != null && syncTask.getStatus() == BackgroundTask.Status.RUNNING) {
									Toast.makeText(getContext(),"Syncing is in progress ",Toast.LENGTH_SHORT).show();
								} else {
									showSortDialog(1, sortOptions, context.getResources().getString(R.string.sortbyn));
								}
							}
						});

						filterContainer.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showSortDialog(2, filterOptions, context.getResources().getString(R.string.filterbyn));
							}
						});


						// initDefaultOptions must run before initSortOptions, which trims or
						// replaces the arrays it builds, and updateFilterLabels must come last
						// because it reads index 2 for gold users.
						initDefaultOptions();
						initSortOptions();
						updateFilterLabels();
						listContainer.setVisibility(View.VISIBLE);
						if (viewMode == ViewMode.SUBSCRIBE || viewMode == ViewMode.MAGZTERGOLDLITE) {
							updateGridLayout();
						} else {
							showSingleIssueGrid();
						}

						alertLayout.setVisibility(View.GONE);
						orientation = context.getResources().getConfiguration().orientation;
						metrics = new DisplayMetrics();
						((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

						// The Handler is created in onPostExecute, so loadItems(0) is posted to
						// the main looper after 300 ms and then runs its own background task.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								loadItems(0);
							}
						}, 300);

					}
				}

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				fadeToPlaceholder(recyclerView, animateLayout);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}




	/**
	 * Request code 501 identifies the login result. The "collection_store_instance" flag is set to
	 * false before this and every other activity launched from this fragment.
	 */
	private void setupLoginButton() {
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                PrefsManager.getInstance(getActivity()).setFlag("collection_store_instance", false);
				Intent intent = new Intent(context, LoginNewActivity.class);
                startActivityForResult(intent, 501);
			}
		});
	}

	/**
	 * A type "1" subscription shows the first filter label and a type "2" subscription shows the
	 * third. Index 2 exists only because initSortOptions built a three-entry filter array for that
	 * case.
	 */
	private void updateFilterLabels() {
		if (database.hasSubscription(userDetails.getUuID(), "1")) {
			filterText.setText(filterOptions[0]);
		} else if (database.hasSubscription(userDetails.getUuID(), "2")) {// Gold
			filterText.setText(filterOptions[2]);
		} else {
			filterText.setText(filterOptions[0]);
		}

		sortText.setText(sortOptions[0]);
	}

	/**
	 * Picks the options and view mode from the stored subscription type, checking "1" before "2",
	 * so a user with both ends up in SUBSCRIBE. Type "2" drops the latest label, leaving two sort
	 * options, and adds the gold filter label with the gold view mode. The other cases drop the
	 * gold filter label if present and restore three sort options.
	 */
	private void initSortOptions() {
		if (database.hasSubscription(userDetails.getUuID(), "1"))
		{
			// The removal runs only when a third filter exists; after initDefaultOptions the array
			// has two entries, so it is skipped on first load.
			if(filterOptions.length > 2){
				filterOptions    = removeOptionString(filterOptions, context.getResources().getString(R.string.evrorex_gold_lite_alert));
			}
			sortOptions		 = new String[3];
			sortOptions[0]   = context.getResources().getString(R.string.title_az);
			sortOptions[1]   = context.getResources().getString(R.string.title_za);
			sortOptions[2]   = context.getResources().getString(R.string.latest);
			viewMode         = ViewMode.SUBSCRIBE;
		} else if (database.hasSubscription(userDetails.getUuID(), "2")) {// Gold
			// Shrinks the three sort labels to two, matching the gold mode, where only the two
			// title orders apply.
			if(sortOptions.length > 2){
				sortOptions      = removeOptionString(sortOptions, context.getResources().getString(R.string.latest));
			}
			filterOptions	 = new String[3];
			filterOptions[0] = context.getResources().getString(R.string.subscription);
			filterOptions[1] = context.getResources().getString(R.string.single_issues);
			filterOptions[2] = context.getResources().getString(R.string.evrorex_gold_lite_alert);
			viewMode         = ViewMode.MAGZTERGOLDLITE;
		} else {
			if(filterOptions.length > 2){
				filterOptions    = removeOptionString(filterOptions, context.getResources().getString(R.string.evrorex_gold_lite_alert));
			}
			sortOptions		 = new String[3];
			sortOptions[0]   = context.getResources().getString(R.string.title_az);
			sortOptions[1]   = context.getResources().getString(R.string.title_za);
			sortOptions[2]   = context.getResources().getString(R.string.latest);
			viewMode         = ViewMode.SUBSCRIBE;
		}
	}
	/**
	 * Resets to two filter labels and three sort labels, the starting point that initSortOptions
	 * then adjusts.
	 */
	private void initDefaultOptions() {
		sortOptions = new String[3];
		filterOptions = new String[2];
		filterOptions[0] = context.getResources().getString(R.string.subscription);
		filterOptions[1] = context.getResources().getString(R.string.single_issues);

		sortOptions[0] = context.getResources().getString(R.string.title_az);
		sortOptions[1] = context.getResources().getString(R.string.title_za);
		sortOptions[2] = context.getResources().getString(R.string.latest);
	}

	/**
	 * caseNo 1 sets sortOrder and caseNo 2 sets viewMode, each from the picked position as an enum
	 * index: filter position 1 gives SINGLE, for example. SINGLE switches to the list. Otherwise
	 * the empty view is chosen by whether goldItems or subscriptionItems is empty, and a fresh
	 * grid adapter is attached. The sort labels are then rebuilt for the new mode.
	 */
	private void showSortDialog(final int caseNo, final String[] objects, String title) {
		FragmentManager manager = getChildFragmentManager();
		SortDialog dialog = new SortDialog(context, objects, title); // caseNo: 1 - sort,
																	// 2 - filter
		dialog.setOnItemSelectedListener(new SortDialog.OnItemSelectedListener() {

			@Override
			public void onItemSelected(int position, String item) {
				if (caseNo == 1) {
					sortText.setText(item);
					sortOrder = SortOrder.values()[position];
				} else {
					filterText.setText(item);
					viewMode = ViewMode.values()[position];
				}

				if (viewMode != ViewMode.SUBSCRIBE && viewMode != ViewMode.MAGZTERGOLDLITE) {
					showSingleIssueGrid();
				} else {
					if (viewMode == ViewMode.MAGZTERGOLDLITE) {
						if (goldItems.size() == 0) {
							recyclerView.setVisibility(View.GONE);
							emptyContainer.setVisibility(View.VISIBLE);
						} else {
							recyclerView.setVisibility(View.VISIBLE);
							emptyContainer.setVisibility(View.GONE);
						}
					} else {
						if (subscriptionItems.size() == 0) {
							recyclerView.setVisibility(View.GONE);
							emptyContainer.setVisibility(View.VISIBLE);
						} else {
							recyclerView.setVisibility(View.VISIBLE);
							emptyContainer.setVisibility(View.GONE);
						}
					}

					// Clears the old child views before a new GridAdapter is attached, so no stale
					// covers remain while the new adapter lays out.
					recyclerView.removeAllViews();
					updateGridLayout();
				}

				// SINGLE and SUBSCRIBE offer three sort labels; the gold mode offers only the two
				// title orders, so its dialog positions map to ASC and DESC.
				if (viewMode == ViewMode.SINGLE || viewMode == ViewMode.SUBSCRIBE) {
					sortOptions = new String[3];
					sortOptions[0] = context.getResources().getString(R.string.title_az);
					sortOptions[1] = context.getResources().getString(R.string.title_za);
					sortOptions[2] = context.getResources().getString(R.string.latest);
				} else {
					sortOptions = new String[2];
					sortOptions[0] = context.getResources().getString(R.string.title_az);
					sortOptions[1] = context.getResources().getString(R.string.title_za);
				}
			}

		});
		// Shown through the child fragment manager under the tag "dialog".
		dialog.show(manager, "dialog");
	}


	/**
	 * Column count comes from an integer resource for the current orientation. A new GridAdapter
	 * is made on every call; it takes its items from viewMode when counting, so no list is passed
	 * in.
	 */
	private void updateGridLayout() {
		int orientation = getActivity().getResources().getConfiguration().orientation;

		if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			gridManager = new GridLayoutManager(context,
					getResources().getInteger(R.integer.grid_count));
			recyclerView.setHasFixedSize(true);
			recyclerView.setLayoutManager(gridManager);
		} else {
			gridManager = new GridLayoutManager(context,
					getResources().getInteger(R.integer.grid_count_land));
			recyclerView.setHasFixedSize(true);
			recyclerView.setLayoutManager(gridManager);
		}

		gridAdapter = new GridAdapter(context);
		recyclerView.setAdapter(gridAdapter);
	}


	/**
	 * Reads single-issue purchases from the database on the calling thread. With none, it shows
	 * the empty view and leaves the previous adapter and sync alone. Otherwise it attaches a new
	 * ListAdapter, dims the list and starts a new SyncTask on BackgroundTask.EXECUTOR, which fills
	 * in missing details and refreshes the rows.
	 */
	private void showSingleIssueGrid() {
		int orientation = getActivity().getResources().getConfiguration().orientation;

		if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			singleGridManager = new GridLayoutManager(context,getResources().getInteger(R.integer.grid_count_single_issue));
			recyclerView.setHasFixedSize(true);
			recyclerView.setLayoutManager(singleGridManager);
		} else {
			singleGridManager = new GridLayoutManager(context,getResources().getInteger(R.integer.grid_count_single_issue_land));
			recyclerView.setHasFixedSize(true);
			recyclerView.setLayoutManager(singleGridManager);
		}

		// Clears the current list object; singleItems then points at the new query result, and
		// purchasedItems holds its own copy through addAll.
		singleItems.clear();
		// get data from database for single issue section
		singleItems = database.getSingleIssuePurchases(userDetails.getUuID());
		if (singleItems == null || singleItems.size() == 0) {
			recyclerView.setVisibility(View.GONE);
			emptyContainer.setVisibility(View.VISIBLE);
		} else {
			if (singleItems != null && singleItems.size() > 0) {
				recyclerView.setVisibility(View.VISIBLE);
				emptyContainer.setVisibility(View.GONE);
			}
			listAdapter = new ListAdapter(context);
			recyclerView.setAdapter(listAdapter);
			fadeToPlaceholder(recyclerView, animateLayout);
			syncTask = new SyncTask(context);
		   	syncTask.executeOnExecutor(BackgroundTask.EXECUTOR, new Void[0]);
		}
	}


	// Fades the incoming view in and the outgoing view out, hiding it at the end.
	private void fadeSwap(final View incomingView,
						  final View outgoingView) {
		// Runs only while the fragment is attached, since getResources needs a host. Only alpha
		// changes on the incoming view, so its visibility stays as it was; the outgoing view turns
		// GONE when its fade ends.
		if (isAdded()) {
			incomingView.animate().alpha(1f)
					.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
					.setListener(null);
			outgoingView.animate().alpha(0f)
					.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							outgoingView.setVisibility(View.GONE);
						}
					});
		}

	}

	// Dims the content view and fades the placeholder view in.
	private void fadeToPlaceholder(final View contentView,
								   final View placeholderView) {
		// The content view is dimmed to 0.3 alpha, not hidden. The placeholder becomes VISIBLE
		// only when its fade-in ends, so a GONE placeholder appears after the short animation
		// time.
		contentView.animate().alpha(0.3f)
				.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
				.setListener(null);
		placeholderView.animate().alpha(1f)
				.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						placeholderView.setVisibility(View.VISIBLE);
					}
				});

	}


	/**
	 * Grid of magazine covers for SUBSCRIBE and the gold mode. Its item count call refills and
	 * sorts allItems from the list for the current mode, and binding reads allItems by position.
	 */
	private class GridAdapter extends RecyclerView.Adapter {
		LayoutInflater inflater;
		private Context context;

		public GridAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			// Replaces the fragment's shared imageLoader each time a grid adapter is made.
			imageLoader = new ImageLoader(getContext());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			// Inflated with no parent, so the row does not take layout params from the
			// RecyclerView.
			View v = inflater.inflate(R.layout.purchasescreen, null);
			return new GridViewHolder(v);
		}

		/**
		 * Sorts in place with the fragment's comparator; any exception, such as a null magazine
		 * name, is caught and printed, and the list keeps whatever order it has.
		 */
		private void sortItems(List mList) {
			try {
				Collections.sort(mList, new PurchaseComparator());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			// The bind-time position is captured for the click listener, so a click reads allItems
			// at the index the row had when bound.
			final int index = position;
			GridViewHolder gViewholder = (GridViewHolder)holder;
			gViewholder.nameText.setText(((Purchases) allItems.get(index)).getMagName());
			// The cover address is a fixed prefix followed by the magazine id.
			imageLoader.loadImageIndexed("https://rse.media.example/static/mag/" + ((Purchases) allItems.get(index)).getMagId(),
					gViewholder.coverImage, 1);

			// A cover tap sends an analytics event and opens IssueActivity for the magazine with
			// geoBlock false and request code 104.
			gViewholder.coverImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HashMap<String, String> artist_name = new HashMap<>();
					artist_name.put("OS", "Android");
					artist_name.put("Type", "Magazine");
					artist_name.put("Section", "Purchased");
					artist_name.put("Page", "My CollectionsModel");
					CommonUtils.trackAppClick(context, artist_name);

					PrefsManager.getInstance(getActivity()).setFlag("collection_store_instance", false);
					Intent intent = new Intent(context, IssueActivity.class);
					intent.putExtra("magazine_id", "" + ((Purchases) allItems.get(index)).getMagId());
					intent.putExtra("geoBlock", false);
					startActivityForResult(intent, 104);
				}
			});

		}

		@Override
		public int getItemCount() {
			// RecyclerView asks for the count on many layout passes, so allItems is cleared,
			// refilled and sorted on each call. Edits to subscriptionItems or goldItems show up on
			// the next pass. In SINGLE mode allItems is left as it was.
			switch (viewMode) {
				case SUBSCRIBE:
					issueIds.clear();
					allItems.clear();
					goldKeys.clear();
					allItems.addAll(subscriptionItems);

					break;

				case MAGZTERGOLDLITE:
					issueIds.clear();
					allItems.clear();
					allItems.addAll(goldItems);
					break;


				default:
					break;

			}


			if (allItems != null) {
				sortItems(allItems);
			}
			return allItems.size();
		}
	}


	/**
	 * List of single purchased issues with read, open and download controls, backed by
	 * purchasedItems. Binding records each row in issueKeys and downloadMap so that the download
	 * callbacks can reach it later.
	 */
	private class ListAdapter extends RecyclerView.Adapter {

		LayoutInflater inflater;
		private Context context;

		public ListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@NonNull
		@Override
		public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			// Inflated with no parent, like the grid rows; the ListViewHolder constructor sets the
			// sizes itself.
			View v = inflater.inflate(R.layout.home_onmydev_row, null);
			return new ListViewHolder(v);
		}

		private void sortItems(List mList) {
			try {
				Collections.sort(mList, new PurchaseComparator());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			final int index = position;
			ListViewHolder lViewholder = (ListViewHolder)holder;

			// The remove button is GONE in portrait and INVISIBLE in landscape, where it still
			// takes up its space.
			if (Configuration.ORIENTATION_PORTRAIT == getActivity().getResources().getConfiguration().orientation) {
				lViewholder.removeButton.setVisibility(View.GONE);
			} else {
				lViewholder.removeButton.setVisibility(View.INVISIBLE);
			}
			// A percentage of "100" shows only the complete icon. Any other value must be an
			// integer string, because it is parsed for the progress bar and a non-number throws
			// NumberFormatException.
			if (((Purchases) purchasedItems.get(index)).getDownloadPercentage().equalsIgnoreCase("100")) {
				lViewholder.downloadIcon.setVisibility(View.GONE);
				lViewholder.downloadProgress.setVisibility(View.GONE);
				lViewholder.percentageText.setVisibility(View.GONE);
				lViewholder.completeIcon.setVisibility(View.VISIBLE);

			} else {
				// Issues queued in the database show the stop icon and the waiting label; the rest
				// show the plain download icon.
				if (downloadingIds.contains(((Purchases) purchasedItems.get(index)).getIssueId()))
				{
					lViewholder.downloadIcon.setBackgroundResource(R.drawable.downloadstop);
					lViewholder.waitingText.setVisibility(View.VISIBLE);
				} else {
					lViewholder.downloadIcon.setBackgroundResource(R.drawable.download);
				}
				lViewholder.downloadProgress.setProgress(Integer.parseInt(((Purchases) purchasedItems.get(index)).getDownloadPercentage()));

				lViewholder.percentageText.setText(((Purchases) purchasedItems.get(index)).getDownloadPercentage() + "%");
			}
			lViewholder.magNameText.setText(((Purchases) purchasedItems.get(index)).getMagName());
			if (((Purchases) purchasedItems.get(index)).getIssName() != null) {
				lViewholder.issueNameText.setText(((Purchases) purchasedItems.get(index)).getIssName());
			}


			// With an image path the thumbnail address is the path plus a density bucket from
			// CommonUtils. Without one the issue name is cleared and a bundled drawable is loaded.
			if (((Purchases) purchasedItems.get(index)).getImagePath() != null) {

				imageLoader.loadImage( "https://files.media.example/" + ((Purchases) purchasedItems.get(index)).getImagePath()
						+ "/thumb/" + CommonUtils.getDensityBucket(context) + ".jpg", lViewholder.coverImage);


			} else {
				lViewholder.issueNameText.setText("");
				imageLoader.loadImage("drawable://2131231499", lViewholder.coverImage);
			}
			// Each id is recorded once in bind order; that index is what the download callbacks
			// compare against the visible range.
			if (!issueKeys.contains(((Purchases) purchasedItems.get(index)).getIssueId())) {
				issueKeys.add(((Purchases) purchasedItems.get(index)).getIssueId());
			}
			downloadMap.put(((Purchases) purchasedItems.get(index)).getIssueId(), lViewholder);
			// Looks the issue up with flag "1". When no row is found it opens IssueActivity with
			// request code 270. When a row is found and the issue is queued, it first sends the
			// type 4 service intent that the stop branch below also sends, with bulk_download set.
			// It then opens PDFActivity with CLEAR_TOP and request code 260.
			lViewholder.readButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					firstList.clear();
					firstList = database.getIssues(((Purchases) purchasedItems.get(index)).getMagId(), "1",
							((Purchases) purchasedItems.get(index)).getIssueId());
					if (firstList.size() == 0) {
						HashMap<String, String> artist_name = new HashMap<>();
						artist_name.put("OS", "Android");
						artist_name.put("Type", "Magazine");
						artist_name.put("Section", "Purchased");
						artist_name.put("Page", "My CollectionsModel");
						CommonUtils.trackAppClick(context, artist_name);

						PrefsManager.getInstance(getActivity()).setFlag("collection_store_instance", false);
						Intent intent = new Intent(context, IssueActivity.class);
						intent.putExtra("magazine_id", "" + ((Purchases) purchasedItems.get(index)).getMagId());
						intent.putExtra("geoBlock", false);
						startActivityForResult(intent, 270);
					} else {
						if (downloadingIds.contains(((Purchases) purchasedItems.get(index)).getIssueId())) {
							String path = database.getEditionUrl(((Purchases) purchasedItems.get(index)).getMagId(),
									"1", "" + ((Purchases) purchasedItems.get(index)).getIssueId());
							// The service intent is sent only when the database holds a non-empty
							// edition URL for the issue.
							if (!path.equals("")) {
								Intent intent = new Intent(context, DownloadService.class);
								intent.setAction("com.talvarex.evrorex.IDownloadService");
								intent.putExtra("type", 4);
								intent.putExtra("url", path);
								intent.putExtra("bulk_download", true);
								context.startService(intent);
							}
						}
						PrefsManager.getInstance(getActivity()).setFlag("collection_store_instance", false);
						Intent in = new Intent(context, PDFActivity.class);
						in.putExtra("magazineName", ((Purchases) purchasedItems.get(index)).getMagName());
						in.putExtra("magazineId", ((Purchases) purchasedItems.get(index)).getMagId());
						in.putExtra("editionId", "" + ((Purchases) purchasedItems.get(index)).getIssueId());
						in.setAction(Intent.ACTION_VIEW);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(in, 260);
					}
				}
			});

			// Both branches use request code 104, so the view mode makes no difference to how
			// IssueActivity is opened.
			lViewholder.coverImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HashMap<String, String> artist_name = new HashMap<>();
					artist_name.put("OS", "Android");
					artist_name.put("Type", "Magazine Page");
					artist_name.put("Action", "MC - Purchased - Magazine Click");
					artist_name.put("Page", "My Collections Page");
					CommonUtils.trackAppClick(context, artist_name);

					PrefsManager.getInstance(getActivity()).setFlag("collection_store_instance", false);
					Intent in = new Intent(context, IssueActivity.class);
					in.putExtra("magazine_id", "" + ((Purchases) purchasedItems.get(index)).getMagId());
					in.putExtra("geoBlock", false);
					if (viewMode == ViewMode.SINGLE) {
						startActivityForResult(in, 104);
					} else {
						startActivityForResult(in, 104);
					}

				}
			});


			// For an issue that is not queued, it looks the issue up with flag "0", the flag
			// SyncTask saves fetched issues under. A found, unfinished issue goes through the
			// purchase check and then the download; an issue that is not found opens IssueActivity
			// with no result expected. A queued issue is stopped instead.
			lViewholder.percentageFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!downloadingIds.contains(((Purchases) purchasedItems.get(index)).getIssueId())) {
						firstList.clear();
						firstList = database.getIssues(((Purchases) purchasedItems.get(index)).getMagId(),
								"0", ((Purchases) purchasedItems.get(index)).getIssueId());
						if (firstList.size() > 0) {
							if (!((Purchases) purchasedItems.get(index)).getDownloadPercentage().equalsIgnoreCase("100")) {
								final Issues issues = (Issues) firstList.get(0);


								new AsyncTask<Void, Void, String>() {


									@Override
									protected String doInBackground(Void... params) {
										// The server is asked only when the stored issue
										// percentage is "0"; any other value returns "1", which
										// goes straight to inserting the purchase and starting the
										// download.
										if (issues.getDownloadPercentage().equals("0")) {
											IsIssuePurchased purchased;
											try {
												ApiServices apiService =
														ApiClientFactory.createServicesApi();
												String.valueOf(getContext().getPackageManager()
														.getPackageInfo(getContext().getPackageName(), 0).versionCode);
												// The synchronous call returns the server's result
												// string. An exception or a null body gives "-2",
												// which onPostExecute turns into the network toast.
												purchased = (IsIssuePurchased) apiService.getIsUserSphPurchased(bookFlag,
														userDetails.getUserID(),
														((Purchases) purchasedItems.get(index)).getMagId(),
														"" + issues.getEditionId(),
														"",
														"0",
														androidId,
														"android",
														"android", "4",
														PrefsManager.getInstance(context).getStringWithDefault("reg_id", "")).execute().body();

											} catch (Exception e) {
												e.printStackTrace();
												CrashReporter.logException(e);
												return "-2";
											}
											if (purchased == null) {
												return "-2";
											}
											// A non-empty fp value from the server is saved with
											// pw as the issue key for this magazine and edition.
											if (!purchased.getFp().equalsIgnoreCase("")) {
												database.saveIssueKey(((Purchases) purchasedItems.get(index)).getMagId(),
														"" + issues.getEditionId(), purchased.getFp(),
														purchased.getPw());
											}
											return purchased.getResult();
										}
										return "1";
									}

									@Override
									protected void onPreExecute() {
										if (!loadingDialog.isShowing())
											loadingDialog.show();
									}

									@Override
									protected void onPostExecute(String values) {
										if (loadingDialog.isShowing())
											loadingDialog.dismiss();
										// "1" inserts a purchase row dated dateString and starts a
										// download from the first format entry. "-2" shows the
										// network toast, while "0" and "-1" show the buy-to-read
										// toast. Any other result only dismisses the dialog.
										if (values.equalsIgnoreCase("1")) {
											database.insertPurchase(((Purchases) purchasedItems.get(index)).getMagId(), ((Purchases) purchasedItems.get(index)).getIssueId(),
													"1", dateString,
													issues.getEditionName(),
													((Purchases) purchasedItems.get(index)).getMagName(),
													"1", System.currentTimeMillis() + "", "", "4", ((Purchases) purchasedItems.get(index)).getImagePath());
											// Takes every download field from the first Formats
											// entry, so the issue must have at least one format;
											// bookFlag and bulk download are both passed as "1".
											startDownload(((Formats) issues.getFormats().get(0)).getPath(), issues.getEditionId(),
													((Formats) issues.getFormats().get(0)).getIssthree(),
													((Formats) issues.getFormats().get(0)).getNumber_pages(), ((Formats) issues.getFormats().get(0)).getBucketname(), issues.getEditionName(), "1", "1",
													((Purchases) purchasedItems.get(index)).getMagId(), ((Purchases) purchasedItems.get(index)).getMagName(),
													((Formats) issues.getFormats().get(0)).getIs_sei());
										} else if (values.equals("-2")) {
											Toast.makeText(getActivity(), getResources().getString(R.string.network_toast), Toast.LENGTH_LONG).show();
										} else if (values.equalsIgnoreCase("0") || values.equalsIgnoreCase("-1")) {
											Toast.makeText(getActivity(), getResources().getString(R.string.buy_to_read_full_page), Toast.LENGTH_LONG).show();
										}
									}

								}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						} else {
							// goto issues activity
							HashMap<String, String> artist_name = new HashMap<>();
							artist_name.put("OS", "Android");
							artist_name.put("Type", "Magazine");
							artist_name.put("Section", "Purchased");
							artist_name.put("Page", "My CollectionsModel");
							CommonUtils.trackAppClick(context, artist_name);

							PrefsManager.getInstance(getActivity()).setFlag("collection_store_instance", false);
							Intent intent = new Intent(context, IssueActivity.class);
							intent.putExtra("magazine_id", "" + ((Purchases) purchasedItems.get(index)).getMagId());
							intent.putExtra("geoBlock", false);
							startActivity(intent);
						}
					} else {
						// stop downloading
						String path = database.getEditionUrl(((Purchases) purchasedItems.get(index)).getMagId(), bookFlag,
								((Purchases) purchasedItems.get(index)).getIssueId());
						if (!path.equals("")) {
							Intent intent = new Intent(context, DownloadService.class);
							intent.setAction("com.talvarex.evrorex.IDownloadService");
							intent.putExtra("type", 4);
							intent.putExtra("url", path);
							// Sends type 4 with the edition URL, drops the id from downloadingIds
							// and shows the download icon again on the tapped frame.
							downloading = true;
							context.startService(intent);
							// downloadingIds.remove receives a String, so this is the
							// remove(Object) overload that deletes the matching value, not an
							// index.
							downloadingIds.remove(((Purchases) purchasedItems.get(index)).getIssueId());
							view.findViewById(R.id.mDownloadImg).setBackgroundResource(R.drawable.download);
						}
					}

				}
			});

		}

		/**
		 * In SINGLE mode every count call copies singleItems into purchasedItems and reloads the
		 * queued ids from the database. A non-empty list shows the containers, then is sorted and
		 * its ids appended to issueIds. issueIds is cleared first only in SINGLE mode, which keeps
		 * indexOf aligned with the sorted list there.
		 */
		@Override
		public int getItemCount() {

			if (viewMode == ViewMode.SINGLE) {
				issueIds.clear();
				purchasedItems.clear();
				purchasedItems.addAll(singleItems);
				downloadingIds.clear();
				downloadingIds = database.getDownloadingIssueIds("", "1");
			}

			if (purchasedItems != null && purchasedItems.size() > 0) {
				emptyContainer.setVisibility(View.GONE);
				listContainer.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.VISIBLE);
				headerContainer.setVisibility(View.VISIBLE);
				if (purchasedItems != null) {
					sortItems(purchasedItems);
				}

				for (int y = 0; y < purchasedItems.size(); y++) {
					issueIds.add(((Purchases) purchasedItems.get(y)).getIssueId());

				}
			}

			return purchasedItems.size();
		}
	}

	/**
	 * Holds one row's views. Every row gets the same cardParams and thumbParams objects, so
	 * changing either one resizes all rows.
	 */
	private class ListViewHolder extends RecyclerView.ViewHolder {
		private TextView readButton, magNameText, issueNameText, percentageText, removeButton,waitingText;
		private ImageView coverImage, downloadIcon, completeIcon;
		private FrameLayout percentageFrame;
		private ProgressBar downloadProgress;
		private RelativeLayout rootLayout;

		public ListViewHolder(View v) {
			super(v);
			rootLayout = v.findViewById(R.id.lay1);
			percentageFrame = itemView.findViewById(R.id.mFrameDwldPercentage);
			downloadIcon = itemView.findViewById(R.id.mDownloadImg);
			completeIcon = itemView.findViewById(R.id.mDownComplete);
			downloadProgress = itemView.findViewById(R.id.mDownloadProgress);
			coverImage = v.findViewById(R.id.mImg);

			magNameText = v.findViewById(R.id.mTxtMagName);
			issueNameText = v.findViewById(R.id.mTxtIssueName);
			readButton = v.findViewById(R.id.mBtnRead);
			removeButton = itemView.findViewById(R.id.mBtnRemove);
			percentageText = itemView.findViewById(R.id.mPercentage);
			waitingText =  itemView.findViewById(R.id.waiting_to_download);
			magNameText.setSingleLine(true);


			coverImage.setLayoutParams(cardParams);
			rootLayout.setLayoutParams(thumbParams);
		}
	}

	/**
	 * The name label is hidden. When gridCellParams exists, the cover and the gold badge both get
	 * that same cell size; otherwise the XML sizes stay.
	 */
	private class GridViewHolder extends RecyclerView.ViewHolder {
		private ImageView coverImage, goldBadge;
		private TextView nameText;

		public GridViewHolder(View v) {
			super(v);
			coverImage = v.findViewById(R.id.img);
			coverImage.setAdjustViewBounds(true);
			coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			goldBadge =itemView.findViewById(R.id.mag_Gold);
			goldBadge.setAdjustViewBounds(true);
			goldBadge.setScaleType(ImageView.ScaleType.FIT_CENTER);
			nameText = v.findViewById(R.id.home_grid_mag_name);
			nameText.setVisibility(View.GONE);
			nameText.setSelected(true);
			if(gridCellParams != null) {
				coverImage.setLayoutParams(gridCellParams);
				goldBadge.setLayoutParams(gridCellParams);
			}
		}
	}



	/**
	 * ASC and DESC compare magazine names ignoring case. DATE compares the added-date strings as
	 * text in descending order, so the result follows character order: "9" sorts ahead of "10".
	 * Any other sortOrder value reports every pair as equal.
	 */
	private class PurchaseComparator implements Comparator {
		@Override
		public int compare(Object obj1, Object obj2) {
			Purchases genres1 = (Purchases) obj1;
			Purchases genres2 = (Purchases) obj2;
			switch (sortOrder) {

			case ASC:
				return genres1.getMagName().compareToIgnoreCase(genres2.getMagName());

			case DESC:
				return genres2.getMagName().compareToIgnoreCase(genres1.getMagName());

			case DATE:
				return (genres2.getMagAdddedDate().compareToIgnoreCase(genres1.getMagAdddedDate()));

			default:
				return 0;
			}
		}
	}

	/**
	 * Constant order matches the sort dialog positions 0, 1 and 2.
	 */
	public enum SortOrder {
		ASC, DESC, DATE
	}

	/**
	 * Constant order matches the filter dialog positions: subscription, single issues, gold.
	 */
	public enum ViewMode {
		SUBSCRIBE, SINGLE,MAGZTERGOLDLITE
	}

	/**
	 * Returns a new array one entry shorter that keeps every entry not equal to removeString; for
	 * example ["A","B","C"] without "C" gives ["A","B"]. Null input returns null and an empty
	 * array is returned as is. It expects exactly one match: with none the copy runs past the
	 * shorter array and throws, and with two the last slot stays null.
	 */
	public String[] removeOptionString(String[] str, final String removeString){

		if(str == null){
			return null;
		}

		if(str.length <= 0){
			return str;
		}

		int i = 0;
		String updatedStringList[] = new String[str.length-1];

		for(String s: str){
			if(!s.equals(removeString)){
				updatedStringList[i] = s;
				i++;
			}
		}
         return updatedStringList;
	}

	/**
	 * Builds a type 6 download service intent. bulkDownload "2" means a single-page download with
	 * pageCount "1"; any other value sends the full page count. For an is_sei issue, the fp from a
	 * stored sample is appended to the path, and with no sample it returns without starting
	 * anything. fileRoot is chosen by the field this.bookFlag, while zero_pdf_position uses the
	 * bookFlag parameter.
	 */
	protected void startDownload(String path, String fileName, String issThree, String pageCount, String bucketName, String edition_title, String bookFlag, String bulkDownload, String magID,
								 String mag_name, String is_sei) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction("com.talvarex.evrorex.IDownloadService");
		intent.putExtra("type", 6);

		String bu_name = "";
		boolean singlePageDownload = bulkDownload.equals("2");

		// The base address joins path and fileName; the branches below may extend or re-encode it.
		String path_url = DownloadPathUtils.buildPath(path, fileName);
		if(is_sei.equalsIgnoreCase("1")){

			// Issue-level samples are checked before magazine-level ones. The magazine-level path
			// is built from the first sample's fp, the file name and the key held by Values.
			if(database.hasSeiSample(fileName)){

				ArrayList<GetMagazineSeiSample> getFpValues = database.getSeiSamples(fileName);
				if( getFpValues!=null && getFpValues.size()>0){
					String fp = getFpValues.get(0).getFp();
					path_url = path_url+"/"+fp;
				}else{
					return;
				}
			}else if(database.hasMagazineSeiSample(magID, fileName) ){

				Values values = Values.getInstance();

				ArrayList<GetMagazineSeiSample> getFpValues = database.getMagazineSeiSamples(magID, fileName);
				path_url = path_url+"/"+ DownloadPathUtils.buildSamplePath( getFpValues.get(0).getFp(), fileName, values.getKey());

			}else{
				return;
			}
		}

		// For non-issThree downloads the address is rebuilt through the multi-argument URI
		// constructor, which percent-encodes illegal characters such as a space into %20. If that
		// fails, the exception is logged and the unencoded address is sent. issThree downloads
		// instead send a bucket path built from bucketName and fileName.
		if (!issThree.equalsIgnoreCase("1")) {
			URL url;
			try {
				url = new URL(path_url);
				URI uri;
				uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
				url = uri.toURL();
				path_url = url.toString();

			} catch (Exception e) {
				e.printStackTrace();
				CrashReporter.logException(e);
			}
		} else {
			bu_name = DownloadPathUtils.buildPath( bucketName, fileName);
		}

		try {
			// Pauses the calling thread for 100 ms before the extras are filled; the list's
			// download path calls this from onPostExecute on the main thread.
			Thread.sleep(100);
			intent.putExtra("url", path_url);
			// Joins four values with commas: file "77", magazine "12" and flags "1" and "1" give
			// "77,12,1,1".
			intent.putExtra("zero_pdf_position", fileName + "," + magID + "," + bookFlag + "," + bulkDownload);

			intent.putExtra("is_special_issue", false);

			if(!singlePageDownload){
				intent.putExtra("bulk_download", true);
				intent.putExtra("pageCount", pageCount);
			}else{
				intent.putExtra("bulk_download", false);
				intent.putExtra("pageCount", "1");
			}
			
			intent.putExtra("edition_title", mag_name + "_" + edition_title);
			// Book flag "1" stores under storagePath/magID/magID/fileName; any other flag adds a
			// Books folder in front.
			if (this.bookFlag.equalsIgnoreCase("1")) {
				intent.putExtra("fileRoot", EvrorexApp.storagePath + "/"
						+ magID + "/" + magID + "/"
						+ fileName);
			} else {
				intent.putExtra("fileRoot", EvrorexApp.storagePath + "/Books"
						+ "/" + magID + "/" + magID + "/"
						+ fileName);
			}
			intent.putExtra("bucket_name", bu_name);

			context.startService(intent);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * listAdapter is assigned only when showSingleIssueGrid found purchases, so calling this
	 * before that throws NullPointerException.
	 */
	public void notifyAdapter() {
		listAdapter.notifyDataSetChanged();
	}


	/**
	 * Fills in details for single-issue purchases off the main thread and refreshes the list in
	 * batches. The BackgroundTask overrides cast their untyped arguments and pass them to the
	 * typed helpers below.
	 */
	public class SyncTask extends BackgroundTask {


		int progressIndex;
		private DatabaseHelper dbHelper;
		Context context;

		public SyncTask(Context  context) {
			this.context    = context;
			progressIndex = 0;

		}

		@Override
		protected Object doInBackground(Object[] params) {
			return runInBackground((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onPostResult((Void) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			onProgressResult((Integer[]) values);
		}

		/**
		 * Walks singleItems by index. An item with an image path is reloaded from the database and
		 * marked pending. An item without one gets its issue details and magazine metadata
		 * fetched, and the item, purchase row and issue tables are updated. Progress is published
		 * at every tenth index and at the last one: with 25 items, refreshes happen at indexes 10,
		 * 20 and 24.
		 */
		protected Void runInBackground(Void... voids) {
			Log.v("MediaApp", "Handle intent ");
			// Opens a separate DatabaseHelper for this background thread instead of using the
			// fragment's helper.
			dbHelper = new DatabaseHelper(context);
			if (!dbHelper.getDatabase().isOpen()) {
				dbHelper.open();
			}
			ApiServices apiService;
			if (singleItems != null && singleItems.size() > 0) {
				apiService = ApiClientFactory.createMagServicesApi2();
				for (int y = 0; y < singleItems.size(); y++) {
					boolean issueFound = false;
					String issueId     = ((Purchases) singleItems.get(y)).getIssueId();
					String magId	   = ((Purchases) singleItems.get(y)).getMagId();
					String issueImage  = ((Purchases) singleItems.get(y)).getImagePath();
					if (issueImage != null && !issueImage.isEmpty()) {
						// The database copy replaces the list entry only when both ids are
						// present; the issue still counts as found either way.
						if (magId != null && issueId != null) {
							Purchases p = dbHelper.getPurchase(magId, issueId, issueImage,
									((Purchases) singleItems.get(y)).getMagName(),
									((Purchases) singleItems.get(y)).getIssName());
							singleItems.set(y, p);
						}
						pendingIds.add(issueId);
						issueFound = true;
					}
					progressIndex = y;
					if (!issueFound) {
						try {

							// A null response body throws at setEditionId, and like any failure in
							// this block it skips to the next index through continue, so that
							// index publishes no progress.
							Issues issue = (Issues) apiService.getIssuesDetails(issueId).execute().body();
							issue.setEditionId(issueId);
							issue.setMid(magId);
							ArrayList<Issues> subscriptionPeriods = new ArrayList<>();
							ApiServices apiService1;
							apiService1 = ApiClientFactory.createMagServicesApi2();
							HashMap<String, String> options = new HashMap<String, String>();
							options.put("mid", issue.getMid());
							metaCall = apiService1.getMagMetaData(options);
							MagazineMetaDataNew magazineMetaDataNew = (MagazineMetaDataNew) metaCall.execute().body();

							if (magazineMetaDataNew != null) {
								Purchases p = (Purchases) singleItems.get(y);
								p.setImagePath(issue.getEditionImage());
								p.setIssName(issue.getEditionName());
								p.setMagName(magazineMetaDataNew.getMagazineName());
								singleItems.set(y, p);

	                            // Runs only when metadata came back; the stored purchase gets the
	                            // edition image, edition name and magazine name that were just
	                            // fetched.
	                            dbHelper.updatePurchaseDetails(magId, issueId,
										issue.getEditionImage(), issue.getEditionName(), magazineMetaDataNew.getMagazineName());
								dbHelper.updateIssue(issueId);
								subscriptionPeriods.add(issue);
							}

							// The issue version is stored for the magazine whether or not metadata
							// was returned.
							dbHelper.updateIssueVersion(((Purchases) singleItems.get(y)).getMagId(), issue.getMag_iss_ver());

							if (subscriptionPeriods.size() > 0) {
								// Issues are saved with flag "0", which the list's download tap
								// queries, so a synced issue can then be downloaded from its row.
								dbHelper.saveIssues(magId, "0", subscriptionPeriods);
								pendingIds.add(issueId);
								thumbCache.put(issueId, subscriptionPeriods.get(0));
								if (magId != null && issueId != null) {
									Purchases p = dbHelper.getPurchase(magId, issueId, issue.getEditionImage(),
											((Purchases) singleItems.get(y)).getMagName(),
											issue.getEditionName());
									singleItems.set(y, p);
								}
							}



						} catch (Exception e) {
							e.printStackTrace();
							continue;
						}
					}
					progressIndex = y;

					// Index 0 does not trigger the every-tenth check; a single-item list still
					// refreshes through the last-index branch.
					if (y != 0 && y % 10 == 0) {
						publishProgress(new Integer[]{1});
					} else if (y == singleItems.size() - 1) {
						publishProgress(new Integer[]{1});
					}
				}
			}
			return null;
		}


		/**
		 * Refreshes rows only while the fragment is added and a list adapter exists, then swaps
		 * the placeholder out; fadeSwap does its own attach check.
		 */
		protected void onProgressResult(Integer... values) {
			super.onProgressUpdate(values);
			if (isAdded() && listAdapter != null)

				listAdapter.notifyDataSetChanged();

			fadeSwap(recyclerView, animateLayout);

		}

		protected void onPostResult(Void result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * Acts only on ids bound at least once. The row index comes from issueKeys and defaults to 0
	 * when no key matches. A visible row shows the "download" extra when present, otherwise
	 * "process_progress": "40" with no "download" gives "40%" and a bar at 40. The stored
	 * percentage always takes "process_progress". singleGridManager must already exist; failures
	 * are caught and logged.
	 */
	public void updateDownloadProgress(String issueId, Intent intent) {
		if (downloadMap.containsKey(issueId)) {
			int pos = 0;
			try {
				for (int n = 0; n < issueKeys.size(); n++) {
					if (((String) issueKeys.get(n)).equalsIgnoreCase(issueId)) {

						pos = n;
						break;
					}
				}
				// Views are touched only when the row lies in the visible range and the intent
				// carries a progress value.
				if ((pos >= singleGridManager.findFirstVisibleItemPosition()) && pos <= singleGridManager.findLastVisibleItemPosition()
						&& intent.getStringExtra("process_progress") != null) {
					try {
						ListViewHolder holder = downloadMap.get(issueId);
						if(holder != null){
							holder.waitingText.setVisibility(View.GONE);
							String downloadProcess = intent.getStringExtra("download");
							if(downloadProcess != null){
								holder.percentageText.setText(intent.getStringExtra("download") + "%");
								holder.downloadProgress.setProgress(Integer.parseInt(intent.getStringExtra("download")));
							} else {
								holder.percentageText.setText(intent.getStringExtra("process_progress") + "%");
								holder.downloadProgress.setProgress(Integer.parseInt(intent.getStringExtra("process_progress")));
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Finds the entry through issueIds; an id missing from it makes indexOf return -1,
				// and the resulting exception is caught below.
				if (purchasedItems.size() > 0) {
					((Purchases) purchasedItems.get(issueIds.indexOf(issueId))).setDownloadPercentage(intent.getStringExtra("process_progress"));
				}

			} catch (Exception e) {
				e.printStackTrace();
				CrashReporter.logException(e);
			}
		}
	}

	/**
	 * Marks a visible row complete, sets the stored percentage to "100", then reloads the queued
	 * ids from the database using the fragment's bookFlag.
	 */
	public void onDownloadComplete(String issueId) {
		if (downloadMap.containsKey(issueId)) {
			try {
				int pos = 0;
				for (int n = 0; n < issueKeys.size(); n++) {
					if (((String) issueKeys.get(n)).equalsIgnoreCase(issueId)) {
						pos = n;
						break;
					}
				}
				// The row is treated as visible when its issueKeys index falls between the first
				// and last visible positions of the single-issue layout manager.
				if ((pos >= singleGridManager.findFirstVisibleItemPosition()) && pos <= singleGridManager.findLastVisibleItemPosition()) {
					try {

						ListViewHolder holder = downloadMap.get(issueId);
						if(holder != null){
							holder.downloadProgress.setVisibility(View.GONE);
							holder.downloadIcon.setVisibility(View.GONE);
							holder.percentageText.setVisibility(View.GONE);
							holder.completeIcon.setVisibility(View.VISIBLE);
							holder.waitingText.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						CrashReporter.logException(e);
					}
				}
				if (purchasedItems.size() > 0) {
					((Purchases) purchasedItems.get(issueIds.indexOf(issueId))).setDownloadPercentage("100");
				}
				downloadingIds.clear();
				downloadingIds = database.getDownloadingIssueIds("", bookFlag);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the stop icon and waiting label on a visible row and reloads the queued ids. The
	 * visible-range check here sits outside any try, so singleGridManager must already be set.
	 */
	public void onDownloadStopped(String issueId) {
		if (downloadMap.containsKey(issueId)) {
			int index   = 0;
			for (int n = 0; n < issueKeys.size(); n++) {
				if (((String) issueKeys.get(n)).equalsIgnoreCase(issueId)) {
					index = n;
					break;
				}
			}

			if ((index >= singleGridManager.findFirstVisibleItemPosition()) && index <= singleGridManager.findLastVisibleItemPosition()) {
				try {
					ListViewHolder holder = downloadMap.get(issueId);
					if(holder != null ){
						holder.downloadIcon.setBackgroundResource(R.drawable.downloadstop);
						holder.waitingText.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CrashReporter.logException(e);
				}
			}
			downloadingIds.clear();
			downloadingIds = database.getDownloadingIssueIds("", bookFlag);
		}
	}

	/**
	 * Reloads all purchase lists in the background and reports the outcome with a progress code. 1
	 * means there are items, 3 means a signed-in user has none and no gold titles, and 4 covers
	 * any other empty case. loadUserData passes type 0; other types only clear the lists and
	 * report empty.
	 */
	protected void loadItems(int type) {
		new AsyncTask<Integer, Integer, Void>() {

			@Override
			protected Void doInBackground(Integer... params) {
                if (!database.getDatabase().isOpen()) {
					database.open();
				}

				// User details are read again here, since subscriptions and age rating may have
				// changed since onCreate.
				userDetails = database.getUserDetails();
				subscriptionItems.clear();
				singleItems.clear();
				secondList.clear();
				thirdList.clear();
				goldItems.clear();

				if (type == 0) {
					// The age rating is applied to the database before the gold and magazine
					// queries that follow.
					database.applyAgeRating(userDetails.getAgeRating());
					secondList = database.getMagGold(userDetails.getUuID(), "2");
					// Gold items are built only when the type "2" record has a non-empty id list.
					// With at most five ids, every magazine returned by getMagazines("") becomes a
					// gold item with its latest issue id and image.
					if (secondList.size() > 0 && !((GetMagGold) secondList.get(0)).getMids().equalsIgnoreCase("")) {
						mids = ((GetMagGold) secondList.get(0)).getMids().split(",");
						if (mids.length <= 5) {
							thirdList.clear();
							thirdList = database.getMagazines("");
							if (thirdList != null && thirdList.size() > 0) {
								for (Magazines magZine : (ArrayList<Magazines>) thirdList) {
									Purchases item = new Purchases();
									item.setMagId(magZine.getMid());
									item.setIssueId(magZine.getAn_lii());
									item.setMagName(magZine.getMn());
									item.setImagePath(magZine.getAn_lmi());
									goldItems.add(item);
								}
							}
						}

						// Reports early so the grid can show gold titles before the subscription
						// and single lists are read.
						if (goldItems.size() > 0) {
							this.publishProgress(1);
						}
					}

					// get all subscription details from database
					subscriptionItems = database.getSubscriptionPurchases();
					singleItems = database.getSingleIssuePurchases(userDetails.getUuID());
				}

				// With no subscriptions and no single issues, a signed-in user with no gold items
				// gets code 3, the empty screen. Any other case gets 4, which hides the empty
				// view.
				if((subscriptionItems.size() <= 0) && (singleItems.size() <= 0)){
					if(goldItems.size() == 0 && (userDetails.getUserID() != null && !userDetails.getUserID().equalsIgnoreCase(""))){
						this.publishProgress(3);
					}else{
						this.publishProgress(4);
					}
				}else{
					this.publishProgress(1);
				}

				return null;
			}


			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if(isAdded())
					fadeSwap(recyclerView, animateLayout);
			}


			@Override
			protected void onProgressUpdate(Integer... params) {
				// Runs on the main thread. Code 1 needs gridAdapter, which loadUserData attaches
				// before scheduling this load because initSortOptions always leaves a grid mode.
				int message = params[0];
				switch (message) {
					case 1:
						gridLinearContainer.setVisibility(View.VISIBLE);
						headerContainer.setVisibility(View.VISIBLE);
						listContainer.setVisibility(View.VISIBLE);
						recyclerView.setVisibility(View.VISIBLE);
						emptyContainer.setVisibility(View.GONE);
						// In the gold mode an empty goldItems shows the empty view; in SUBSCRIBE
						// an empty subscription list does the same; SINGLE keeps the list visible.
						if (viewMode == ViewMode.MAGZTERGOLDLITE) {
							if (goldItems.size() == 0) {
								recyclerView.setVisibility(View.GONE);
								emptyContainer.setVisibility(View.VISIBLE);
							} else {
								recyclerView.setVisibility(View.VISIBLE);
								emptyContainer.setVisibility(View.GONE);
							}
						} else if (viewMode == ViewMode.SUBSCRIBE) {
							if (subscriptionItems == null || subscriptionItems.size() == 0) {
								recyclerView.setVisibility(View.GONE);
								emptyContainer.setVisibility(View.VISIBLE);
							}
						}
						gridAdapter.notifyDataSetChanged();
						break;
					case 11:
						gridLinearContainer.setVisibility(View.VISIBLE);
						listContainer.setVisibility(View.VISIBLE);
						recyclerView.setVisibility(View.VISIBLE);
						headerContainer.setVisibility(View.GONE);
						emptyContainer.setVisibility(View.GONE);
						gridAdapter.notifyDataSetChanged();
						break;
					case 3:// noResult
						gridLinearContainer.setVisibility(View.VISIBLE);
						headerContainer.setVisibility(View.GONE);
						listContainer.setVisibility(View.VISIBLE);
						recyclerView.setVisibility(View.GONE);
						emptyContainer.setVisibility(View.VISIBLE);
						break;
					case 4:
						emptyContainer.setVisibility(View.GONE);
						break;
					case 6:
						gridLinearContainer.setVisibility(View.VISIBLE);
						headerContainer.setVisibility(View.GONE);
						emptyContainer.setVisibility(View.VISIBLE);
						nothingFoundText.setText(R.string.no_books_found);
						break;
					case 7:
						gridLinearContainer.setVisibility(View.GONE);
						headerContainer.setVisibility(View.GONE);
						emptyContainer.setVisibility(View.VISIBLE);
						nothingFoundText.setText(R.string.no_books_found);
						break;
					default:
						break;
				}
			}

			@Override
			protected void onPreExecute() {
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
	}

}
