/*
 * Shows one magazine's special issues in a grid and passes the user's taps on to the hosting
 * activity. Once the view is created it starts a SpecialIssuesLoader. When the loader returns a
 * non-empty list, the fragment stores the user details, forex price and gold status. It then
 * builds an IssuesAdapter, marks the issues the local database lists as downloading, and links the
 * adapter's actions to host calls. Last, it starts a ForexPriceTask over the whole list, and the
 * adapter's prices are replaced when that task calls back. The database is opened in onCreate and
 * closed in onDestroy, and the adapter and host are dropped in onDetach.
 */
package app.issues;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapters.IssuesAdapter;
import app.tasks.ForexPriceTask;
import app.tasks.SpecialIssuesLoader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.models.ForexPrice;
import com.evrorex.mynewstand.models.GetPriceFromIdentifier;
import com.evrorex.mynewstand.models.GetPriceResult;
import com.evrorex.mynewstand.models.IssueDetailsHolder;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.PurchaseNotifyModel;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import listeners.IssueListHost;
import storage.DatabaseHelper;

import java.util.ArrayList;

public class IssueListFragment extends Fragment implements SpecialIssuesLoader.SpecialIssuesListener, ForexPriceTask.PriceCallback {

  private String magazineId;
  private String magazineName;
  /**
   * User details from the last successful load; its user ID decides whether a purchase goes on or
   * the login screen opens.
   */
  private UserDetails message;
  private GridLayoutManager gridLayoutManager;
  private RecyclerView issuesRecyclerView;
  private DatabaseHelper dbObj;
  /**
   * Set only by onSpecialIssuesLoaded; stays false until a load marks the user as gold.
   */
  private boolean gold;
  /**
   * Starts at "0" and changes only when a load reports status "1", "2" or "3", or a geo-based gold
   * user.
   */
  private String goldStatus;
  /**
   * Issue ids the database reports as downloading; each query replaces the list.
   */
  private ArrayList<String> arrayList;
  private ForexPrice forexPrice;
  private IssueListHost listener;
  private String screenType;
  private IssuesAdapter adapter;
  private RequestManager glideRequestManager;
  /**
   * Read from preferences in onCreateView and passed to the adapter as its purchase flag.
   */
  private String libId = "";

  private void openMagazine(String magazineTitle, String magazineDescription, String issueName, String issueDescription) {
    if (listener != null)
      listener.showMagazineDescription(magazineTitle, magazineDescription, issueName, issueDescription);
  }

  /**
   * The task gets this fragment as its callback and no reference to it is kept; its result arrives
   * through onPriceComputed.
   */
  private void loadPrices(GetPriceFromIdentifier p) {
    new ForexPriceTask(this, forexPrice, p);
  }

  public IssueListFragment() {
    goldStatus = "0";
    arrayList = new ArrayList<>();
  }

  /**
   * The ids go into the arguments bundle so onCreate can read them back, including when the
   * fragment is re-created.
   */
  public static IssueListFragment newInstance(String magazineId, String magazineName) {
    IssueListFragment f = new IssueListFragment();
    Bundle b = new Bundle();
    b.putString("arg_magazineId", magazineId);
    b.putString("arg_magazine_name", magazineName);
    f.setArguments(b);
    return f;
  }


  private void openIssue(Issues issue, String magType, String uId) {
    if (listener != null) {
      issue.setMid(magazineId);
    }
    listener.onIssueSelected(issue, magType, uId, true, true);
  }


  private void showMagazineDetails(String type, String magId) {
    if (listener != null) {
      listener.onPdfRequested(magazineName, type, magId);
    }
  }


  /**
   * A user counts as logged in only when the ID is non-null, non-empty and not "0". Otherwise the
   * host opens login instead of the purchase flow.
   */
  private void openIssueIfLoggedIn(Issues issue, String mgzType, boolean isIssue) {
    if (message != null && message.getUserID() != null && !message.getUserID().isEmpty() && !message.getUserID().equalsIgnoreCase("0")) {
      if (listener != null) {
        listener.onPurchaseRequested(mgzType, issue, isIssue);
      }
    } else {
      if (listener != null) {
        listener.openLogin();
      }
    }
  }


  /**
   * Re-queries the downloading ids with flag "1" and redraws only the row for issueID. Without an
   * adapter, only the stored list changes.
   */
  public void refreshIssuesWithFilter(String type, String issueID) {
    arrayList.clear();
    arrayList = dbObj.getDownloadingIssueIds(type, "1");
    if (adapter != null) {
      adapter.setDownloadingIds(arrayList);
      adapter.refreshItem(issueID);
    }
  }


  /**
   * Marks the edition downloaded before updating the downloading ids, so the adapter sees the
   * latest list.
   */
  public void refreshIssuesByEdition(String editionId, String magType) {
    arrayList.clear();
    arrayList = dbObj.getDownloadingIssueIds(magType, "1");
    if (adapter != null) {
      adapter.markDownloaded(editionId);
      adapter.setDownloadingIds(arrayList);
    }
  }


  public void refreshIssuesByCategory(String type, String issueID) {
    arrayList.clear();
    arrayList = dbObj.getDownloadingIssueIds(issueID, "1");
    if (adapter != null) {
      adapter.setDownloadingIds(arrayList);
      adapter.refreshItem(type);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The activity is cast to IssueListHost, so a host that does not implement it throws
    // ClassCastException here.
    if (context instanceof Activity) {
      this.listener = ((IssueListHost) getActivity());
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      magazineId = getArguments().getString("arg_magazineId");
      magazineName = getArguments().getString("arg_magazine_name");
    }
    dbObj = new DatabaseHelper(getActivity());

    // Opens the database only if it is not open already; onDestroy closes it.
    if (!dbObj.getDatabase().isOpen())
      dbObj.open();

    // The Glide manager is tied to this fragment's lifecycle; onDetach pauses its requests and
    // onViewCreated resumes them.
    glideRequestManager = Glide.with(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (dbObj != null) {
      dbObj.close();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_issue_list_fragment_new, container, false);
    screenType = getResources().getString(R.string.screen_type);
    issuesRecyclerView = view.findViewById(R.id.issues_fragment_recycler_view_list);
    issuesRecyclerView.setHasFixedSize(true);

    libId = PrefsManager.getInstance(getActivity()).getStringOrEmpty("libraryId");

    // The screen_type resource picks the grid. "1" gives 2 columns. "2" gives 3 in portrait and 4
    // in landscape. "3" gives 4 in portrait and 6 in landscape. Any other value sets no layout
    // manager.
    if (screenType.equalsIgnoreCase("1")) {
      gridLayoutManager = new GridLayoutManager(getActivity(), 2);
      issuesRecyclerView.setLayoutManager(gridLayoutManager);
      issuesRecyclerView.setPadding(5, 5, 5, 0);

    } else if (screenType.equalsIgnoreCase("2")) {
      int columns = 4;
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        columns = 3;
      }
      gridLayoutManager = new GridLayoutManager(getActivity(), columns);
      issuesRecyclerView.setLayoutManager(gridLayoutManager);
      issuesRecyclerView.setPadding(10, 10, 10, 0);

    } else if (screenType.equalsIgnoreCase("3")) {
      int columns;
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        columns = 4;
      } else {
        columns = 6;
      }
      gridLayoutManager = new GridLayoutManager(getActivity(), columns);

      issuesRecyclerView.setLayoutManager(gridLayoutManager);
      issuesRecyclerView.setPadding(15, 10, 15, 0);
    }
    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Clearing and dropping the adapter makes the later price, purchase and progress callbacks do
    // nothing, since each checks adapter != null.
    if (adapter != null) {
      adapter.clearItems();
      adapter = null;
    }
    RequestManager rm = glideRequestManager;
    if (rm != null) {
      rm.pauseRequests();
    }
    listener = null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    glideRequestManager.resumeRequests();
    // The loader reports back through onSpecialIssuesLoaded or onSpecialIssuesFailed; the third
    // argument is passed empty.
    new SpecialIssuesLoader(IssueListFragment.this, magazineId, "");
  }

  @Override
  public void onSpecialIssuesLoaded(IssueDetailsHolder issueDetails) {
    // The callback can arrive after the fragment is detached. A null or empty list leaves the grid
    // without an adapter and starts no price task.
    if (!isAdded()) return;
    if (issueDetails != null && issueDetails.getSpecialIssueList() != null && issueDetails.getSpecialIssueList().size() > 0) {
      message = issueDetails.getUserDetails();
      forexPrice = issueDetails.getForexPrice();
      // Status "1" or "2" makes the user gold with that status. "3" sets the status without gold.
      // Otherwise a geo-based gold user becomes gold with status "1", and in any other case the
      // earlier values stay.
      if (issueDetails.getGoldStatus().equalsIgnoreCase("1") || issueDetails.getGoldStatus().equalsIgnoreCase("2")) {
        gold = true;
        goldStatus = issueDetails.getGoldStatus();
      } else if (issueDetails.getGoldStatus().equalsIgnoreCase("3"))
        goldStatus = "3";
      else if (issueDetails.isGeoBasedGoldUser()) {
        gold = true;
        goldStatus = "1";
      }

      // Turning off change animations lets rows refreshed in place skip the cross-fade. If the
      // animator is not a SimpleItemAnimator, the cast fails and the exception is only printed.
      try {
        ((SimpleItemAnimator) (issuesRecyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
      } catch (Exception e) {
        e.printStackTrace();
      }
      adapter = new IssuesAdapter(getActivity(), glideRequestManager, issueDetails);
      issuesRecyclerView.setAdapter(adapter);
      adapter.setPurchaseFlag(libId);
      // Seeds the adapter with the issues the database still marks as downloading for this
      // magazine.
      arrayList = dbObj.getDownloadingIssueIds(magazineId, "1");
      adapter.setDownloadingIds(arrayList);

      adapter.setListener(new IssuesAdapter.IssueActionListener() {
        @Override
        public void onIssueDescription(String issueName, String issueDescription) {
          openMagazine("", "", issueName, issueDescription);
        }

        @Override
        public void onSignupRequired() {
          if (listener != null) listener.openLogin();
        }

        @Override
        public void onLoginRequired() {
          if (listener != null) listener.openLogin();
        }

        @Override
        public void onDownloadRequested(Issues issue, ArrayList freeAccessIds, ArrayList signupFreeIds) {
          // New users, with the "isNewUser" preference set to "1", get the auto-login dialog
          // instead of opening the issue.
          if (PrefsManager.getInstance(getActivity()).getStringOrEmpty("isNewUser").equals("1"))
            CommonUtils.showAutoLoginDialog(getActivity());
          else if (issue != null) {
            // These are the type codes. Gold status "1" gives "1" and "2" gives "2". A non-gold
            // user gets "3" for a free-access edition, "4" for a signup-free one and "5"
            // otherwise. An edition in both lists gets "3", because free access is checked first.
            if (gold) {// if gold user
              if (goldStatus.equalsIgnoreCase("1"))
                openIssue(issue, "1", message.getUserID());
              else if (goldStatus.equalsIgnoreCase("2"))
                openIssue(issue, "2", message.getUserID());
            } else {// normal user
              if (freeAccessIds.contains(issue.getEditionId()))
                openIssue(issue, "3", message.getUserID());
              else if (signupFreeIds.contains(issue.getEditionId()))
                openIssue(issue, "4", message.getUserID());
              else
                openIssue(issue, "5", message.getUserID());
            }
          }
        }

        @Override
        public void onPurchaseRequested(boolean isIssue, Issues issue, String mgzType) {
          openIssueIfLoggedIn(issue, mgzType, isIssue);
        }

        @Override
        public void onReadRequested(String magId) {
          showMagazineDetails(magId, "1");
        }
      });

      // Prices are asked for the whole list. For example, 12 issues give start 0 and end 12, and
      // the result comes back with those positions.
      GetPriceFromIdentifier price = new GetPriceFromIdentifier();
      price.setStartPosition(0);
      price.setEndPosition(issueDetails.getSpecialIssueList().size());
      price.setSpecialIssue(true);
      price.setIssuesArrayList(issueDetails.getSpecialIssueList());

      loadPrices(price);
    }
  }

  /**
   * Passes a download-progress intent to the adapter; it is ignored until an adapter exists.
   */
  public void handleIntentResult(Intent data, String msg, String action) {
    if (adapter != null) {
      adapter.updateDownloadProgress(data, action);
    }
  }

  /**
   * Nothing is done on failure, so no adapter or prices are set up for this load.
   */
  @Override
  public void onSpecialIssuesFailed() {
  }

  /**
   * Purchase notices reach the adapter only while the fragment is attached and has an adapter.
   */
  public void onPurchaseNotified(PurchaseNotifyModel purchNotify) {
    if (isAdded() && adapter != null) {
      adapter.updatePurchases(purchNotify);
    }
  }

  @Override
  public void onPriceComputed(GetPriceResult result) {
    if (isAdded() && adapter != null) {
      adapter.replacePrices(result.getPriceArrayList(), result.getStartPosition(), result.getEndPosition());
    }
  }
}
