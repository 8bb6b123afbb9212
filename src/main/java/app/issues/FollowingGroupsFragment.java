/*
 * Shows community groups in two grids, followed and recommended, loading them from a community API
 * off the main thread and handing the split lists to two RecyclerView adapters. onCreateView finds
 * the views and sizes the grids, then loadCommunityState reads the language preference and the
 * stored user and starts fetchGroups. Fetches and follow requests share one single-thread
 * executor, so a follow queued before a refetch reaches the server first. The adapters report list
 * changes back through the listener interfaces, and the fragment keeps followingList,
 * recommendList and the section visibility in step. Every launched screen uses request code 55 and
 * returns to onActivityResult, which may follow a group and then refetch.
 */
package app.issues;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.utils.PrefsManager;
import com.flurry.android.FlurryAgent;
import com.evrorex.mynewstand.CommunityUserPostsActivity;
import com.evrorex.mynewstand.FollowingLoginActivity;
import com.evrorex.mynewstand.PostListingActivity;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.GroupsModel;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.models.UserFollow;
import com.evrorex.mynewstand.views.GoldLoadCallback;
import com.evrorex.mynewstand.views.LoadingDialog;
import com.evrorex.mynewstand.views.MProgress;
import com.evrorex.mynewstand.views.ScrollChangeListener;
import com.evrorex.yctbooks.R;

import app.api.ApiClientFactory;
import retrofit2.Call;
import retrofit2.Response;
import storage.DatabaseHelper;
import app.adapters.FollowingAdapter;
import app.adapters.RecommendedAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Implements six adapter callback interfaces, so both adapters can push list changes, follow
 * requests and navigation back into this fragment.
 */
public class FollowingGroupsFragment extends Fragment implements RecommendedAdapter.GroupFollowListener, RecommendedAdapter.UnfollowListener, FollowingAdapter.ListChangeListener,FollowingAdapter.GroupActionListener,RecommendedAdapter.RecommendedActionListener,FollowingAdapter.FollowActionListener {
    private List<GroupsModel> pendingList = new ArrayList<>();
    /**
     * Raw lists shared with the adapters: a fetch replaces them with new instances, while the
     * adapter callbacks replace them with whatever lists the adapter passes in.
     */
    private List recommendList = new ArrayList();
    private List followingList = new ArrayList<>();
    private View rootView;
    private LinearLayout followingLayout;
    private LinearLayout recommendLayout;
    private Context activityContext;
    private String userId;
    private String countryCode;
    private RecommendedAdapter recommendAdapter;
    private DatabaseHelper userSession;
    private String storeId;
    private LoadingDialog loadingDialog;
    private UserDetails userDetails;
    private RecyclerView recommendRecycler;
    private RecyclerView followingRecycler;
    private MProgress recommendProgress;
    private NestedScrollView scrollView;
    private LinearLayout alertLayout;
    private String screenType;
    private String communityLang;
    private GoldLoadCallback activityListener;
    private ProgressBar progressBar;
    /**
     * Holds color resource ids, not color values, so each entry must be resolved through resources
     * before it is drawn.
     */
    Integer[] groupColors = {R.color.colorPrimary, R.color.articleColor, R.color.colorAccent, R.color.colorPrimaryDark,
            R.color.navigationBarColor, R.color.settingsColor, R.color.newsColorDetailSearch, R.color.red,
            R.color.newsRippleColor, R.color.homeStatusColorBlack, R.color.homeAscentColor,
            R.color.collectionAscentColor, R.color.magazineAscentColor, R.color.homeColor, R.color.crop__button_bar,
            R.color.selected_bg};

    /**
     * Picks a column count from the screen_type resource and the orientation, applies it to both
     * grids, and stores the per-column pixel width that fetchGroups passes to the adapters. It
     * needs screenType and both recyclers set, so it runs only after initViews.
     */
    private void setupGridLayout(){
        int currentOrientation = getActivity().getResources().getConfiguration().orientation;
        int columns = 2;
        // Type "1" is always 2 columns, "2" is 3 in portrait and 4 otherwise, "3" is 4 in portrait
        // and 6 otherwise; any other value leaves the layout managers unset and divides by the
        // default of 2.
        if (screenType.equalsIgnoreCase("1") ){
            GridLayoutManager recomLayoutManager = new GridLayoutManager(getContext(), 2);
            recommendRecycler.setLayoutManager(recomLayoutManager);
            recommendRecycler.setHasFixedSize(true);
            GridLayoutManager followingLayoutManager = new GridLayoutManager(getContext(), 2);
            followingRecycler.setLayoutManager(followingLayoutManager);
        } else if (screenType.equalsIgnoreCase("2")){
            columns = 3;
            if (currentOrientation != Configuration.ORIENTATION_PORTRAIT){
                columns = 4;
            }
            GridLayoutManager recomLayoutManager = new GridLayoutManager(getContext(), columns);
            recommendRecycler.setLayoutManager(recomLayoutManager);
            recommendRecycler.setHasFixedSize(true);
            GridLayoutManager followingLayoutManager = new GridLayoutManager(getContext(), columns);
            followingRecycler.setLayoutManager(followingLayoutManager);
        } else if (screenType.equalsIgnoreCase("3")){
            columns = 4;
            if (currentOrientation != Configuration.ORIENTATION_PORTRAIT){
                columns = 6;
            }
            GridLayoutManager recomLayoutManager = new GridLayoutManager(getContext(), columns);
            recommendRecycler.setLayoutManager(recomLayoutManager);
            recommendRecycler.setHasFixedSize(true);
            GridLayoutManager followingLayoutManager = new GridLayoutManager(getContext(), columns);
            followingRecycler.setLayoutManager(followingLayoutManager);
        }

        // Example: with a width of 1080 px, dp5 resolving to 15 px and 4 columns, columnWidth
        // becomes (1080 - 15) / 4 = 266.
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        columnWidth = metrics.widthPixels;
        int px5 = (int) getResources().getDimension(R.dimen.dp5);
        columnWidth = columnWidth - px5;
        // Integer division drops the remainder, so the columns together can be a few pixels
        // narrower than the screen.
        columnWidth = columnWidth / columns;


    }
    /**
     * Reloads the language and user from preferences and the database, clears the communitychange
     * flag and starts a fresh fetch. userSession must already exist, so onCreateView calls this
     * last.
     */
    public void loadCommunityState(){

        communityLang = PrefsManager.getInstance(activityContext).getStringWithDefault("community_lang_selected","All");

        // "All" is sent to the API as an empty language, which the request then carries as no
        // language filter.
        if (communityLang.equals("All"))
            communityLang = "";
        if (!userSession.getDatabase().isOpen()) {
            userSession.open();
        }
        userDetails = userSession.getUserDetails();
        if (userDetails !=null) {
            userId = userDetails.getUuID();
            storeId = userDetails.getStoreID();
        }
        String fbIdPrefs = PrefsManager.getInstance(getContext()).getStringOrEmpty("fbId");
        // Without a stored fbId the user counts as signed out, and the fetch goes out with an
        // empty user id.
        if (fbIdPrefs== null || fbIdPrefs.equals("")){
            userId = "";
        }
        // The flag is cleared here because this fetch already covers the change; refreshIfChanged
        // and onActivityResult test the same flag.
        PrefsManager.getInstance(activityContext).setFlag("communitychange",false);
        fetchGroups(userId, String.valueOf(System.currentTimeMillis()), storeId, communityLang);
    }
    /**
     * Needs rootView, alertLayout, followingLayout and recommendLayout assigned first, as it
     * touches them without null checks.
     */
    public void initViews() {
        loadingDialog = new LoadingDialog(activityContext);
        alertLayout.setVisibility(View.GONE);
        recommendRecycler = (RecyclerView) rootView.findViewById(R.id.recommendrecycle);
        recommendRecycler.setNestedScrollingEnabled(false);
        followingRecycler = (RecyclerView) rootView.findViewById(R.id.following_recycle);
        followingRecycler.setNestedScrollingEnabled(false);
        screenType = getActivity().getResources().getString(R.string.screen_type);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.followingscroll);

        // Hides empty sections up front, so nothing shows until a fetch or a callback fills a
        // list.
        if (followingList!=null && followingList.size()==0)
            followingLayout.setVisibility(View.GONE);
        if (recommendList !=null && recommendList.size()==0)
            recommendLayout.setVisibility(View.GONE);


    }

    /**
     * columnWidth is written by setupGridLayout and read by fetchGroups when it builds or updates
     * the adapters.
     */
    int screenHeight,columnWidth;
    @Override
    public void onRecommendedListsChanged(List followingList,List recommendList){
        this.followingList = followingList;
        this.recommendList = recommendList;
        if (followingAdapter!=null)
            followingAdapter.setGroups(followingList,recommendList);
        if(followingList.size()>0)
            followingLayout.setVisibility(View.VISIBLE);
        else followingLayout.setVisibility(View.GONE);
        if (recommendList.size()>0)
            recommendLayout.setVisibility(View.VISIBLE);
        else
            recommendLayout.setVisibility(View.GONE);
    }

    /**
     * Holds the raw response of the latest fetch; it is replaced, not merged, on each successful
     * fetch.
     */
    private List<GroupsModel> allGroups = new ArrayList<>();
    /** Runs this fragment's fetches and follows one at a time, in the order they start. */
    private static final Executor GROUP_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Runs on GROUP_EXECUTOR, so fetches finish in the order they start. The last one
     * to finish overwrites the lists.
     */
    public void fetchGroups(final String userId, final String date, final String storeId, final String lang) {
        // onPreExecute and onPostExecute run on the main thread, while doInBackground runs on
        // GROUP_EXECUTOR and reads userDetails and screenType from the fields as they are at that
        // moment.
        new AsyncTask<String, Void, List<GroupsModel>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // recommendProgress is still null when the fetch is queued from inside
                // onCreateView before it is found, hence the check.
                if (recommendProgress!=null)
                    recommendProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected List<GroupsModel> doInBackground(String... urls) {
                List<GroupsModel> body = null;
                try {
                    ApiServices communityAPI = ApiClientFactory.createCommunityApi3();
                    String uId = userId;
                    // The stored user's UUID wins over the userId argument whenever it exists.
                    if (userDetails != null && userDetails.getUuID()!=null)
                        uId = userDetails.getUuID();
                    String type = screenType;
                    // Screen type "1" asks for group type "2", screen types "2" and "3" for group type "1"
                    String groupTypeScreen = type;
                    // Example: on a type "1" screen the request asks for group type "2", and on a
                    // type "3" screen for group type "1".
                    if(type.equals("1"))
                    {
                        groupTypeScreen = "2";
                    }
                    else if(type.equals("2") || type.equals("3"))
                    {
                        groupTypeScreen = "1";
                    }
                    String fbIdPrefs = PrefsManager.getInstance(getContext()).getStringOrEmpty("fbId");
                    // As in loadCommunityState, a missing fbId blanks the user id, even after the
                    // UUID was picked.
                    if (fbIdPrefs == null || fbIdPrefs.equals("")){
                        uId = "";
                    }
                    // execute() is a blocking call, which is fine here because this runs on the
                    // executor thread.
                    Call<List<GroupsModel>> conn = communityAPI.getAllGroups(uId, date, storeId, lang,groupTypeScreen);
                    try {
                        Response<List<GroupsModel>> resp = conn.execute();
                        // body is null when the call throws or the response has no body.
                        // onPostExecute then keeps the old lists and hides recommendProgress.
                        body = resp.body();
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return body;
            }

            @Override
            protected void onPostExecute(List<GroupsModel> response) {
                super.onPostExecute(response);
                {
                    // isAdded guards against the fragment having been detached while the request
                    // ran; in that case the result is dropped.
                    if (isAdded() && response != null) {
                        // New list instances are built instead of clearing the old ones, so
                        // adapters holding the previous lists keep them until they are handed the
                        // new ones.
                        recommendList = new ArrayList();
                        followingList = new ArrayList<>();
                        allGroups = new ArrayList<>();
                        allGroups.addAll(response);
                        if(allGroups.size() > 0)
                        {
                            if(allGroups != null)
                            {
                                // Type "2" groups and followed groups are listed as following, unfollowed ones as recommended
                                for(int i = 0; i < allGroups.size(); i ++)
                                {
                                    // Example: a group of type "2" is listed as following even
                                    // with isFollow "0"; one of type "1" with isFollow "1" is
                                    // following; one whose isFollow is neither "0" nor "1",
                                    // including a null that becomes "null", is left out of both
                                    // lists.
                                    if(String.valueOf(allGroups.get(i).getType()).equals("2")){
                                        followingList.add(allGroups.get(i));
                                    }else if(String.valueOf(allGroups.get(i).getIsFollow()).equals("0")){
                                        recommendList.add(allGroups.get(i));
                                    }
                                    else if(String.valueOf(allGroups.get(i).getIsFollow()).equals("1")){
                                        followingList.add(allGroups.get(i));
                                    }
                                }
                            }
                        }
                        if (followingList!= null && followingList.size() > 0)
                            followingLayout.setVisibility(View.VISIBLE);
                        else
                            followingLayout.setVisibility(View.GONE);

                        if (recommendList!= null && recommendList.size() > 0)
                            recommendLayout.setVisibility(View.VISIBLE);
                        else
                            recommendLayout.setVisibility(View.GONE);

                        // The adapters are created once, on the first successful fetch, and are
                        // only updated afterwards, so each recycler keeps its adapter across
                        // refetches.
                        if (recommendAdapter == null) {
                            recommendAdapter = new RecommendedAdapter(activityContext, FollowingGroupsFragment.this, FollowingGroupsFragment.this,recommendList,followingList,userId,FollowingGroupsFragment.this,columnWidth);
                            recommendRecycler.setAdapter(recommendAdapter);
                        } else {
                            recommendAdapter.updateWithWidth(columnWidth,followingList,recommendList);
                        }
                        if (followingAdapter == null) {
                            followingAdapter = new FollowingAdapter(activityContext, FollowingGroupsFragment.this,followingList,recommendList, FollowingGroupsFragment.this, FollowingGroupsFragment.this,columnWidth);
                            followingRecycler.setAdapter(followingAdapter);
                        } else {
                            followingAdapter.updateGroups(columnWidth,followingList,recommendList);
                        }
                        recommendProgress.setVisibility(View.GONE);

                    } else if (isAdded() && recommendProgress != null) {
                        recommendProgress.setVisibility(View.GONE);
                    }
                }
            }
        }.executeOnExecutor(GROUP_EXECUTOR);

    }
    /**
     * Refetches only while the fragment is attached and the communitychange flag is set. A missing
     * flag reads as true, so a fresh install refetches.
     */
    public void refreshIfChanged(){
        if (isAdded()) {
            if (PrefsManager.getInstance(activityContext).getBooleanDefaultTrue("communitychange")) {
                fetchGroups(userId, String.valueOf(System.currentTimeMillis()), storeId, communityLang);
                // The flag is cleared right after the fetch is queued, not when it succeeds, so a
                // failed fetch is not retried by the next call.
                PrefsManager.getInstance(activityContext).setFlag("communitychange", false);
            }
        }
    }
    @Override
    public void onGroupPressed(String groupID, String isTypeGroup, final String groupFollow, List inputFollowLists, List inputRecommendLists){
        String stringOrEmpty = PrefsManager.getInstance(getContext()).getStringOrEmpty("fbId");
        if (stringOrEmpty== null || stringOrEmpty.equals("")) {
            Intent loginIn = new Intent(getContext(), FollowingLoginActivity.class);
            loginIn.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            loginIn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            loginIn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            loginIn.putExtra("grpId", groupID);
            loginIn.putExtra("type", isTypeGroup);
            loginIn.putExtra("followStatus",groupFollow);
            startActivityForResult(loginIn, 55);
        }
    }

    @Override
    public void onGroupDetailsRequested(String groupType, String mediaType,String groupId, String groupName, String groupImg,String status){
        FlurryAgent.logEvent("GROUPCLICK");
        Intent intent = new Intent(activityContext, PostListingActivity.class);
        intent.putExtra("follows", groupType);
        intent.putExtra("post", mediaType);
        intent.putExtra("groupId", groupId);
        intent.putExtra("title", groupName);
        intent.putExtra("isFollow", groupImg);
        intent.putExtra("type", status);
        startActivityForResult(intent, 55);
    }

    @Override
    public void onUserFollowRequested(String topUserId, String userIsFollow){
        Intent intent = new Intent(activityContext, CommunityUserPostsActivity.class);
        intent.putExtra("topUserId", topUserId);
        intent.putExtra("userIsFollow", userIsFollow);
        startActivityForResult(intent, 55);
    }

    /**
     * Created on the first successful fetch, so it stays null until one completes.
     */
    private FollowingAdapter followingAdapter = null;

    @Override
    public void onFollowRequested(final String grpID,final String type,final String groupFollow){
        new AsyncTask<String, Void, UserFollow>() {
            private String followUserId;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The check keeps overlapping follow requests from showing the dialog twice.
                if (loadingDialog != null && !loadingDialog.isShowing()) loadingDialog.show();
                // Refreshes the shared userDetails and userId on the main thread, and the next
                // fetch uses them.
                if (!userSession.getDatabase().isOpen()) {
                    userSession.open();
                }
                userDetails = userSession.getUserDetails();
                if (userDetails !=null) {
                    userId = userDetails.getUuID();
                }
                // The id is copied into the task on the main thread, so a later change to the
                // userId field does not alter this request.
                followUserId = userId;
            }

            @Override
            protected UserFollow doInBackground(String... urls) {
                UserFollow body = null;
                try {
                    ApiServices communityAPIService = ApiClientFactory.createCommunityApi2();
                    // The response body is not read beyond its null check, and a failure is only
                    // printed.
                    Call<UserFollow> conn = communityAPIService.usrFollow(grpID, followUserId, type, groupFollow);

                    try {
                        Response<UserFollow> resp = conn.execute();
                        body = resp.body();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return body;
            }

            @Override
            protected void onPostExecute(UserFollow response) {
                super.onPostExecute(response);
                {
                    // The dialog is dismissed whatever the result; the lists change only on a
                    // later fetch.
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();



                }
            }
        }.executeOnExecutor(GROUP_EXECUTOR);
    }
    @Override
    public void onListsChanged(List followingList,List recommendList){
        this.followingList = followingList;
        this.recommendList = recommendList;
        if(recommendAdapter!=null)
            recommendAdapter.updateLists(followingList,recommendList);
        if(followingList.size()>0)
            followingLayout.setVisibility(View.VISIBLE);
        else followingLayout.setVisibility(View.GONE);
        if (recommendList.size()>0)
            recommendLayout.setVisibility(View.VISIBLE);
        else
            recommendLayout.setVisibility(View.GONE);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode,data);
        // All three launched screens use 55, so this branch runs whichever of them returns.
        if(requestCode == 55) {
            if (data !=null){
                // The extras may be absent from a returned intent, in which case null values go
                // into the follow request.
                onFollowRequested(data.getStringExtra("grpId") ,data.getStringExtra("type"),data.getStringExtra("followStatus"));
            }
            // Repeats the loadCommunityState reads without clearing the communitychange flag, so
            // refreshIfChanged can still refetch later.
            communityLang = PrefsManager.getInstance(activityContext).getStringWithDefault("community_lang_selected","All");

            if (communityLang.equals("All"))
                communityLang = "";
            if (!userSession.getDatabase().isOpen()) {
                userSession.open();
            }
            userDetails = userSession.getUserDetails();
            if (userDetails !=null) {
                userId = userDetails.getUuID();

                storeId = userDetails.getStoreID();
            }
            // The refetch is queued after any follow above on the same executor, so it sees the
            // new follow state.
            if (PrefsManager.getInstance(getContext()).getBooleanDefaultTrue("communitychange")
                    ) {
                fetchGroups(userId, String.valueOf(System.currentTimeMillis()), storeId, communityLang);
            }
        }

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        setupGridLayout();

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.following_group, container, false);
        pendingList = new ArrayList<>();

        Bundle bdl = getArguments();

        // getArguments must be non-null, since the bundle is read without a check.
        userId = bdl.getString("userId");
        alertLayout=(LinearLayout)rootView.findViewById(R.id.alertlayoutfollow);
        followingLayout = (LinearLayout)rootView.findViewById(R.id.followinglinear);
        recommendLayout=(LinearLayout)rootView.findViewById(R.id.recommended_linear);
        countryCode = bdl.getString("Country_Code");
        activityContext = getActivity();
        recommendList = new ArrayList<>();
        followingList = new ArrayList();
        screenType = getActivity().getResources().getString(R.string.screen_type);
        // screenType is read twice, here and again inside initViews, but both reads come from the
        // same resource.
        initViews();
        // Keeps one database helper for the fragment's lifetime; later methods only reopen it when
        // its database is closed.
        userSession = new DatabaseHelper(getActivity());

        if (!userSession.getDatabase().isOpen()) {
            userSession.open();
        }
        userDetails = userSession.getUserDetails();
        progressBar = (ProgressBar) rootView.findViewById(R.id.following_progressbar);
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.webview_progress));
        if (getActivity() instanceof GoldLoadCallback){
            activityListener = (GoldLoadCallback)getActivity();
        }
        // Sets columnWidth before loadCommunityState, so the first fetch builds the adapters with
        // a real width.
        setupGridLayout();
        // Assigned after initViews, so fetchGroups must tolerate a null progress view.
        recommendProgress = (MProgress) rootView.findViewById(R.id.progress_wheelrecommended);
        recommendProgress.setBarColor(getResources().getColor(R.color.communityProfileViewColor));
        final String stringOrEmpty = PrefsManager.getInstance(getContext()).getStringOrEmpty("fbId");
        // Signed-out users start with an empty following list.
        if (stringOrEmpty== null || stringOrEmpty.equals("")) {
            followingList = new ArrayList<>();
            followingList.clear();
        }

        // Forwards reaching the bottom and the top of the scroll view to the hosting activity,
        // only when it implements GoldLoadCallback.
        scrollView.setOnScrollChangeListener(new ScrollChangeListener() {
            @Override
            public void onScrollBottom() {
                if (activityListener !=null){
                    activityListener.onLoadFailed();
                }
            }

            @Override
            public void onScrollTop() {
                if (activityListener !=null){
                    activityListener.onLoadFinished();
                }
            }
        });
        // Starts the first fetch; the view is returned before any data arrives.
        loadCommunityState();

        return rootView;
    }

}
