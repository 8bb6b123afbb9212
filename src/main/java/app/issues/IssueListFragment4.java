/*
 * Shows one magazine's issues in a scrolling grid and sends the user's actions on them to the host
 * activity. Once the view exists, a background loader fetches the issue details;
 * onIssueDetailsLoaded then builds the adapter, reads the user's gold status and starts a price
 * request. Scrolling to the last row starts an IssuesFetcher for older issues, and onIssueProgress
 * appends that page and requests its prices. The issues list, the loadingMore flag and the adapter
 * are shared by these callbacks, and price results are written back by position range in
 * onPriceComputed.
 */
package app.issues;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.IssueListAdapter2;
import listeners.IssueListHost;
import app.reader.articles.UniformSpacingDecoration;
import app.tasks.ForexPriceTask;
import app.tasks.IssueDetailsLoader2;
import app.tasks.IssuesFetcher;
import com.bumptech.glide.request.RequestOptions;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.models.ForexPrice;
import com.evrorex.mynewstand.models.GetMagazineData;
import com.evrorex.mynewstand.models.GetPriceFromIdentifier;
import com.evrorex.mynewstand.models.GetPriceResult;
import com.evrorex.mynewstand.models.IssueDetailsHolder;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.PurchaseNotifyModel;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;
import storage.DatabaseHelper;

import java.util.ArrayList;

public class IssueListFragment4 extends Fragment implements IssueDetailsLoader2.IssueDetailsListener, IssuesFetcher.IssueProgressListener, ForexPriceTask.PriceCallback {
	/**
	 * Static, so each newInstance call overwrites the value for every instance of this fragment.
	 */
	private static String currentLibraryId;
	private IssueListHost callback;
	private RecyclerView recyclerView;
	private IssueListAdapter2 adapter;
	private GridLayoutManager layoutManager;
	private String magazineId;
	private String screenType;
	private String libraryId;
	private GetMagazineData magazineData;
	/**
	 * Set when a page fetch starts and cleared in onIssueProgress, so scrolling cannot start a
	 * second fetch while one is running.
	 */
	private boolean loadingMore;
	private Button scrollTopButton;
	private boolean goldUser;
	/**
	 * Status code taken from the loaded details; it stays "0" unless onIssueDetailsLoaded sets
	 * "1", "2" or "3".
	 */
	private String goldStatus = "0";
	private UserDetails userDetails;
	private com.bumptech.glide.RequestManager requestManager;
	/**
	 * Mirrors the adapter's issues; its last element supplies the paging date, and its size is the
	 * start offset for the next price range.
	 */
	private ArrayList issues = new ArrayList<>();
	private ForexPrice forexPrice;
	private ArrayList filteredIssues = new ArrayList();
	private DatabaseHelper issueStore;
	private String magazineName;

	/**
	 * The task gets this fragment as its PriceCallback, so results come back through
	 * onPriceComputed with the start and end positions set in the request.
	 */
	private void requestPrices(GetPriceFromIdentifier request) {
		new ForexPriceTask(this, forexPrice, request);
	}

	/**
	 * The ids go into the arguments Bundle, which Android restores when it recreates the fragment;
	 * onCreate reads them back.
	 */
	public static IssueListFragment4 newInstance(String mid,String library_id) {
		final IssueListFragment4 fragment = new IssueListFragment4();
		currentLibraryId = library_id;
        final Bundle args = new Bundle();
		args.putString("arg_magazineId", mid);
		args.putString("arg_library_id", library_id);
		fragment.setArguments(args);
		return fragment;
	}

    private void openIssue(Issues issue, String magazineStatus, String userId) {
        if(callback != null){
            issue.setMid(magazineId);
        }
        callback.onIssueSelected(issue, magazineStatus, userId, false, true);
    }

	/**
	 * If the fragment is detached or the details are missing or empty, nothing is set up and the
	 * grid stays empty.
	 */
	@Override
	public void onIssueDetailsLoaded(IssueDetailsHolder data) {
        if (!this.isAdded() ||
                data == null || data.getMetaData() == null
                || data.getIssueList() == null || data.getIssueList().size() <= 0) {
            return;
        }

		issues.clear();
		issues.addAll(data.getIssueList());
		magazineData = data.getMetaData();
		magazineName = data.getMetaData().getMag_Name();
		forexPrice = data.getForexPrice();
        userDetails = data.getUserDetails();
		// Status "1" or "2" makes the user gold with that code; "3" keeps goldStatus "3" without
		// gold; otherwise a geo-based gold user is treated as status "1".
		if (data.getGoldStatus().equalsIgnoreCase("1") || data.getGoldStatus().equalsIgnoreCase("2")) {
			goldUser = true;
			goldStatus = data.getGoldStatus();
		} else if(data.getGoldStatus().equalsIgnoreCase("3")){
            goldStatus = "3";
        } else if(data.isGeoBasedGoldUser()){
            goldUser = true;
            goldStatus = "1";
        }

		// Turning off change animations stops rows from cross-fading on each item update; if the
		// animator is not a SimpleItemAnimator, the cast fails and is only logged.
		try {
			((androidx.recyclerview.widget.SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		adapter = new IssueListAdapter2(getActivity(), false, requestManager, data);
		adapter.setPlanCode(this.libraryId);
		recyclerView.setAdapter(adapter);

		// Ids that the database query returns for this magazine with flag "1"; the adapter uses
		// them to mark rows.
		filteredIssues = issueStore.getDownloadingIssueIds(magazineId, "1");
		adapter.setDownloadingIds(filteredIssues);

		adapter.setListener(new IssueListAdapter2.IssueActionListener() {
			@Override
			public void showIssueDetails(String mid, String dateId, String issueId, String issueTitle) {
                if(callback != null){
                    callback.showMagazineDescription(mid, dateId, issueId, issueTitle);
                }
			}

			@Override
			public void onSignInRequired() {
                if(callback != null){
                    callback.openLogin();
                }
			}

			@Override
			public void onBuyRequested(boolean isSingle, Issues issues, String planEditionId) {
                if(callback != null){
                    callback.onPurchaseRequested(planEditionId, issues, isSingle);
                }
			}

			@Override
			public void onDownloadRequested(Issues issue, ArrayList freeIssuesList, ArrayList mySubscription) {
				// A stored "isNewUser" value of "1" shows the auto-login dialog instead of opening
				// the issue.
				if(PrefsManager.getInstance(getActivity()).getStringOrEmpty("isNewUser").equals("1")){
			        CommonUtils.showAutoLoginDialog(getActivity());
                } else if (issue != null) {
					// Picks the status passed to openIssue: gold users pass "1" or "2", and any
					// other gold code opens nothing; others get "3" if the edition is free, "4" if
					// it is subscribed, otherwise "5".
					if (goldUser) {
						if (goldStatus.equalsIgnoreCase("1")) {
							openIssue(issue,"1",userDetails.getUserID());
						} else {
							if(goldStatus.equalsIgnoreCase("2")) {
								openIssue(issue,"2",userDetails.getUserID());
							}
						}
					} else {
						if (freeIssuesList.contains(issue.getEditionId())) {
							openIssue(issue,"3",userDetails.getUserID());
						} else if (mySubscription.contains(issue.getEditionId())) {
                            openIssue(issue,"4",userDetails.getUserID());
						} else {
                            openIssue(issue,"5",userDetails.getUserID());
						}
					}
				}
			}

			@Override
			public void onReadRequested(String editionId) {
                if(callback != null){
				    callback.onPdfRequested(magazineName, editionId, "1");
                }
			}

			@Override
			public void onPurchaseRequired() {
                if(callback != null){
				    callback.onGoldPlansClicked();
                }
			}
		});

		final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Resume image loading when idle, pause it while dragging
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					requestManager.resumeRequests();
				}
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					requestManager.pauseRequests();
				}
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// The last row is on screen when first visible position plus child count equals
				// the item count, e.g. 18 + 6 == 24.
				int visibleItemCount = IssueListFragment4.this.recyclerView.getChildCount();
				int totalItemCount = layoutManager.getItemCount();
				int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
				// The scroll-to-top button appears once ten or more rows are above the first
				// visible one.
				if (firstVisibleItem >= 10) {
					scrollTopButton.setVisibility(View.VISIBLE);
				} else {
					scrollTopButton.setVisibility(View.GONE);
				}
				IssuesFetcher task;
				if ((firstVisibleItem + visibleItemCount == totalItemCount) && !loadingMore && magazineData != null && issues != null && issues.size() > 0) {

					// If reading the last issue's date throws, the value stays "" and no page is
					// fetched.
					String lastPublishedIssue = "";
					try {
						lastPublishedIssue = ((Issues) issues.get(issues.size() - 1)).getEditionPublished();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (!lastPublishedIssue.equals("")) {
						// Paging stops when the last loaded issue's published date equals the
						// magazine's And_first_issue_date value.
						if (!magazineData.getAnd_first_issue_date().equals(lastPublishedIssue)) {
							loadingMore = true;
							if(callback != null){
							    callback.showContent();
                            }
							task = new IssuesFetcher();
							task.attachFragment(IssueListFragment4.this);
							// Runs on the shared thread pool with the magazine id and the last
							// loaded date; this fragment, as the IssueProgressListener, receives
							// the page in onIssueProgress.
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId, lastPublishedIssue);
						}
					}
				}
			}
		};

		recyclerView.addOnScrollListener(scrollListener);
		// The first price request covers positions 0 up to the size of the first page.
		GetPriceFromIdentifier request = new GetPriceFromIdentifier();
		request.setStartPosition(0);
		request.setEndPosition(data.getIssueList().size());
		request.setSpecialIssue(false);
		request.setIssuesArrayList(data.getIssueList());
		requestPrices(request);
        if(callback != null){
		    callback.crossFadeViews();
        }

		androidx.recyclerview.widget.LinearSmoothScroller smoothScroller = new androidx.recyclerview.widget.LinearSmoothScroller(getActivity()) {
			@Override
			protected int getVerticalSnapPreference() {
				return androidx.recyclerview.widget.LinearSmoothScroller.SNAP_TO_START;
			}

			@Override
			protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
				// Milliseconds per pixel, e.g. 1/480 on a 480 dpi screen, so the speed scales with
				// density.
				return 1f / displayMetrics.densityDpi;
			}
		};
		scrollTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Jumps straight to the first row without animating.
				recyclerView.scrollToPosition(0);
			}
		});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement IssueListHost; otherwise the cast throws
		// ClassCastException.
		if (context instanceof Activity) {
			callback = (IssueListHost) getActivity();

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			magazineId = getArguments().getString("arg_magazineId");
			libraryId = getArguments().getString("arg_library_id");
		}
		// Glide requests are bound to this fragment's lifecycle and are paused and resumed by the
		// scroll listener.
		requestManager = com.bumptech.glide.Glide.with(this);
		final RequestOptions options = new RequestOptions();
		issueStore = new DatabaseHelper(getActivity());
		// The database is opened only if it is not already open.
		if (!issueStore.getDatabase().isOpen()) {
			issueStore.open();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_issue_list_fragment_new, container, false);
		screenType = getResources().getString(R.string.screen_type);
		recyclerView = 	v.findViewById(R.id.issues_fragment_recycler_view_list);
		recyclerView.setHasFixedSize(true);

		scrollTopButton = 	(Button) v.findViewById(R.id.btn_to_scroll_top);

		// The screen_type resource sets spacing and columns: "1" gives 2 columns, "2" gives 3 in
		// portrait and 4 in landscape, "3" gives 4 and 6.
		if (screenType.equalsIgnoreCase("1")) {
			recyclerView.addItemDecoration(new UniformSpacingDecoration(5));
			layoutManager = new GridLayoutManager(getActivity(), 2);
			recyclerView.setLayoutManager(layoutManager);
		} else if (screenType.equalsIgnoreCase("2")) {
			recyclerView.addItemDecoration(new UniformSpacingDecoration(10));
			int spanCount = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 3 : 4;//spans in portrait mode and in landscape mode
			layoutManager = new GridLayoutManager(getActivity(), spanCount);
			recyclerView.setLayoutManager(layoutManager);
		} else if (screenType.equalsIgnoreCase("3")) {
			recyclerView.addItemDecoration(new UniformSpacingDecoration(15));
			int spanCount = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 4 : 6;
			layoutManager = new GridLayoutManager(getActivity(), spanCount);
			recyclerView.setLayoutManager(layoutManager);
		}
		return v;
	}

	/**
	 * Clearing the adapter and the callback here means later async results, which check isAdded or
	 * null, no longer reach the host.
	 */
	@Override public void onDetach() {
		super.onDetach();
		if (adapter != null) {
			adapter.clearData();
			adapter = null;
		}
		if (requestManager != null) {
			requestManager.pauseRequests();
		}
		callback = null;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Resumes image requests that onDetach may have paused, then loads the details with the
		// magazine id and an empty second parameter.
		requestManager.resumeRequests();
		IssueDetailsLoader2 task = new IssueDetailsLoader2(this);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId, "");
	}

	/**
	 * Reloads the downloading ids and redraws only the row given by rowId.
	 */
	public void showIssuesForDate(final String date, final String rowId) {
		filteredIssues.clear();
		filteredIssues = issueStore.getDownloadingIssueIds(date, "1");
		if(adapter!=null) {
			adapter.setDownloadingIds(filteredIssues);
			adapter.refreshIssueRow(rowId);
		}
	}

	public void showIssuesForMonth(final String rowId, final String date) {
		filteredIssues.clear();
		filteredIssues = issueStore.getDownloadingIssueIds(date, "1");
		if(adapter!=null) {
			adapter.setDownloadingIds(filteredIssues);
			adapter.refreshIssueRow(rowId);
		}
	}

	/**
	 * Marks the period as downloaded before refreshing the ids, so the adapter gets both updates.
	 */
	public void showIssuesForPeriod(final String period, final String magId) {
		filteredIssues.clear();
		filteredIssues = issueStore.getDownloadingIssueIds(magId, "1");
		if(adapter!=null) {
			adapter.markDownloadComplete(period);
			adapter.setDownloadingIds(filteredIssues);
		}
	}

	/**
	 * The download progress intent and file path go straight to the adapter; issueDate is not used
	 * here.
	 */
	public void handleIntentResult(Intent intent, String issueDate, String path) {
		if (adapter != null) {
			adapter.updateDownloadProgress(intent,path);
		}
	}

	@Override
	public void onPriceComputed(GetPriceResult data) {
        if (this.isAdded()) {
            // Replaces the prices between the start and end positions of the request, e.g. 20 to
            // 40 for a second page of 20.
            adapter.replacePrices(data.getPriceArrayList(), data.getStartPosition(), data.getEndPosition());
        }
	}

	@Override
	public void onIssueProgress(IssuesFetcher.IssueProgress issuesProgress) {
        if (this.isAdded()) {
            if (issuesProgress != null) {
				adapter.appendIssues(issuesProgress.getIssues(), issuesProgress.getSubscribedIssues(), issuesProgress.getPrices());
                // Read before addAll so the price range covers only the new page, e.g. 20 existing
                // plus 20 new gives 20 to 40.
                int startPosition = issues.size();
                issues.addAll(issuesProgress.getIssues());
                loadingMore = false;
                GetPriceFromIdentifier priceRequest = new GetPriceFromIdentifier();
                priceRequest.setStartPosition(startPosition);
                priceRequest.setEndPosition(issues.size());
                priceRequest.setSpecialIssue(false);
                priceRequest.setIssuesArrayList(issuesProgress.getIssues());
                requestPrices(priceRequest);
            }
            // Also cleared when progress is null, so a failed page lets the next scroll try again.
            loadingMore = false;
            if(callback != null){
                callback.crossFadeViews();
            }
        }
	}

	/**
	 * Purchase updates reach the adapter only while the fragment is attached and an adapter
	 * exists.
	 */
	public void onPurchaseNotified(PurchaseNotifyModel result) {
        if (this.isAdded()) {
            if (adapter != null) {
                adapter.updatePurchases(result);
            }
        }
	}
}
