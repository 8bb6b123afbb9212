/*
 * Shows one user's community posts in a swipe-to-refresh list that loads further pages of 30 as
 * the user scrolls to the bottom, and sends likes, follows and deletions to the community API.
 * onCreate reads the values stored by newInstance, and onCreateView builds the list and starts the
 * first load of page 1. Each network call runs in an AsyncTask on the thread pool; it shows the
 * progress overlay before it starts and hides it when the result comes back on the main thread.
 * The load, refresh and scroll paths share the fields page and loading: page 0 means no more
 * pages, and loading blocks a second page request while one is running. Share, open and login
 * requests from the adapter go to the host activity, which must implement ParentCallback.
 */
package app.issues;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talvarex.evrorex.utils.CommonUtils;
import com.google.android.material.snackbar.Snackbar;
import com.evrorex.mynewstand.models.DeletePost;
import com.evrorex.mynewstand.models.PostModels;
import com.evrorex.mynewstand.models.UserAction;
import com.evrorex.mynewstand.models.UserFollow;
import com.evrorex.mynewstand.views.MProgress;
import com.evrorex.yctbooks.R;

import app.adapters.CommunityUserAdapter;
import app.api.ApiClientFactory;
import callbacks.ParentCallback;
import retrofit2.Call;

public class UserPostsFragment extends Fragment implements CommunityUserAdapter.PostActionListener,CommunityUserAdapter.UserActionListener {

    private String userId;
    private String postUserId;
    private String isLiked;
    private String storeId;
    private String language;
    private FrameLayout mainLayout;
    private RelativeLayout failureLayout;
    private TextView failureText;
    private MProgress progress;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CommunityUserAdapter adapter;

    private SwipeRefreshLayout refreshLayout;
    /**
     * True from the moment a page request starts until its result is handled; the refresh and
     * scroll listeners check it, so only one page load runs at a time.
     */
    private boolean loading = false;
    /**
     * Next page number to request. It is reset to 1 on the first load and on refresh, raised by
     * one after each full page, and set to 0 when a page comes back short or empty, which stops
     * scroll paging.
     */
    private int page = 1;
    /**
     * Host activity, set in onAttach and cleared in onDetach; the forwarding callbacks below use
     * it without a null check.
     */
    private ParentCallback listener;

    public UserPostsFragment() {
        // Required empty public constructor
    }


    /**
     * Fetches the current page for postUserId and userId, then either builds the adapter on the
     * first result or hands the posts to the existing one. The worker thread reads page when it
     * builds the request, so callers must set page before calling. Callers also set loading to
     * true, and it is cleared here once a result is handled.
     */
    private void loadPosts() {

        new AsyncTask<String, Void, PostModels>() {


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();

            }

            @Override
            protected PostModels doInBackground(String... params) {

                Call<PostModels> call
                        = ApiClientFactory.createCommunityApi2().getLikedPost(params[0], params[1], String.valueOf(page));

                PostModels response = null;
                try {
                    // Any network or parsing exception leaves response null, and onPostExecute
                    // treats that the same as a failed request.
                    response = call.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return response;
            }

            @Override
            protected void onPostExecute(PostModels result) {
                super.onPostExecute(result);
                // If the fragment has left its activity by the time the response arrives, nothing
                // here runs, including the reset of loading and of the refresh spinner.
                if (isAdded()) {
                    animateHideProgress();
                    if (result != null) {

                        // Trace: page 1 returns 30 posts, so page becomes 2; page 2 returns 12, so
                        // page becomes 0 and onScrolled stops asking for more.
                        if (result.getPost().size() > 0) {
                            // A full page of 30 means more pages may follow; 0 stops paging
                            if (result.getPost().size() == 30) {
                                page++;
                            } else {
                                page = 0;
                            }
                            // No adapter yet means this is the first successful load. The list is
                            // made visible, any failure view is hidden, and a new adapter is built
                            // with this fragment as both the post listener and the user listener.
                            if (recyclerView.getAdapter() == null) {
                                recyclerView.setVisibility(View.VISIBLE);
                                failureLayout.setVisibility(View.GONE);
                                adapter = new CommunityUserAdapter(getActivity(), null, result.getPost(), false,UserPostsFragment.this,UserPostsFragment.this);
                                recyclerView.setAdapter(adapter);
                            } else {
                                // A swipe refresh passes true to updatePosts, and a page loaded by
                                // scrolling passes false.
                                if (refreshLayout.isRefreshing()) {
                                    adapter.updatePosts(result.getPost(), true);

                                } else {
                                    adapter.updatePosts(result.getPost(), false);

                                }
                            }

                        } else if (recyclerView.getAdapter() == null) {
                            // An empty first result hides the list and shows this message in its place.
                            showFailureView("No posts found");
                        } else {
                            // An empty later page ends paging without changing what the list
                            // shows.
                            page = 0;
                        }
                    } else if (recyclerView.getAdapter() == null) {
                        // A null result means the request failed. Before any posts are shown, the
                        // failure view takes the list's place; otherwise the posts stay and a
                        // snackbar reports the problem.
                        showFailureView(getResources().getString(R.string.please_check_your_internet));
                    } else {
                        showSnackbar(getResources().getString(R.string.please_check_your_internet));
                    }
                    // Cleared on every handled result, success or not, so scrolling or refreshing
                    // can request again.
                    loading = false;
                    refreshLayout.setRefreshing(false);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postUserId, userId);

    }


    /**
     * Stores the five values under the keys that onCreate reads back, so the keys must match in
     * both places; the arguments bundle is kept when the system recreates the fragment.
     */
    public static UserPostsFragment newInstance(String uid, String puid, String isLiked, String storeId, String language) {
        UserPostsFragment fragment = new UserPostsFragment();
        Bundle args = new Bundle();
        args.putString("userId", uid);
        args.putString("postUserId", puid);
        args.putString("isLiked", isLiked);
        args.putString("storeId", storeId);
        args.putString("language", language);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Shows msg on mainLayout for the long duration, with white action text and yellow message
     * text. Adding an empty string in front turns a null msg into the text "null" instead of
     * failing.
     */
    private void showSnackbar(String msg) {
        Snackbar bar = Snackbar.make(mainLayout, ""+msg, Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    // The OK action does nothing itself; tapping a Snackbar action dismisses the
                    // bar.
                    @Override
                    public void onClick(View v) {
                    }
                });
        bar.setActionTextColor(Color.WHITE);
        View snackbarView = bar.getView();

        // Finds the message view inside the Snackbar layout by its snackbar_text id so its gravity
        // and color can be changed.
        TextView textView = (TextView) snackbarView.findViewById(com.clevertap.android.sdk.R.id.snackbar_text);
        textView.setGravity(Gravity.FILL_VERTICAL);
        textView.setTextColor(Color.YELLOW);

        bar.show();
    }

    @Override
    public void deletePost2(String post_id, String usr_id,  String holder) {
        new AsyncTask<String, Void, DeletePost>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected DeletePost doInBackground(String... strings) {
                Call<DeletePost> call = ApiClientFactory.createCommunityApi3().deletePost(post_id, usr_id);
                DeletePost response = null;
                try {
                    response = call.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(DeletePost result) {
                super.onPostExecute(result);

                // A null body from a failed request, or any other status, leaves the list
                // unchanged.
                if (result != null && result.getStatus().equals("Success")) {
                    // holder carries the post index as a decimal string. A non-numeric value
                    // throws NumberFormatException here.
                    adapter.removePost(Integer.valueOf(holder));
                }
                animateHideProgress();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, post_id, userId );
    }

    /**
     * Adds vertical space around each row: spacing above and below, with twice the spacing above
     * the first row. For example, if spacing came to 10 px, row 0 gets top 20 and bottom 10, and
     * every other row gets 10 and 10.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingDecoration() {
            // Computed once from 5 dp through CommonUtils.dpToPx with the activity, so the
            // decoration must be built while the fragment is attached.
            spacing = (int) CommonUtils.dpToPx(5, getActivity());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            if (pos == 0) {
                outRect.bottom = outRect.top = spacing;
                outRect.top = spacing * 2;
            } else {
                outRect.bottom = outRect.top = spacing;

            }

        }
    }

    @Override
    public void likePost(final int position, String post_id, String post_usr_id, String like_status, String tabid) {
        new AsyncTask<String, Void, UserAction>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();

            }

            @Override
            protected UserAction doInBackground(String... strings) {
                Call<UserAction> call = ApiClientFactory.createCommunityApi3().usrAction(strings[4], post_id, post_usr_id, strings[2], strings[3]);

                UserAction response = null;
                try {
                    response = call.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(UserAction result) {
                super.onPostExecute(result);
                animateHideProgress();

                if (result != null) {
                    // Any other status code, or a null body, leaves the row as it was and shows no
                    // message.
                    if (result.getStatuscode().equalsIgnoreCase("1")) {
                        adapter.toggleLike(position, result.getLikecount());
                        // The adapter is updated even if the fragment has been detached; only the
                        // snackbar, which needs resources, is guarded.
                        if (isAdded()) {
                            showSnackbar(getResources().getString(R.string.success));
                        }
                    }
                }


            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, post_id, post_usr_id, postUserId, like_status, userId);
    }

    @Override
    public void updateFollow(String id, String followStatus, final String followers) {
        new AsyncTask<String, Void, UserFollow>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();

            }

            @Override
            protected UserFollow doInBackground(String... strings) {
                UserFollow response = null;

                try {
                    response = ApiClientFactory.createCommunityApi3().usrFollow(strings[0], strings[1], strings[2],
                            strings[3]).execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(UserFollow result) {
                super.onPostExecute(result);
                animateHideProgress();

                if (result != null) {

                    if (result.getStatus().equals("Success")) {
                        adapter.updateFollowersCount(followers);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postUserId, userId, id, followStatus);
    }


    @Override
    public void showMessage(String msg) {
        showSnackbar(msg);
    }

    @Override
    public void sharePost(Drawable db, PostModels.Post community) {
        listener.onSharePost(db,community);
    }

    @Override
    public void openUrl(String url, String postId, String userId) {
        listener.openUrl(url,postId,userId);
    }

    @Override
    public void requireLogin(String mood, String message, String visibleRegister) {
        listener.requireLogin(mood,message,visibleRegister);
    }

    @Override
    public void openPost(String postId, String userId, String position) {
        listener.openPost(postId,userId,position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ParentCallback) context;
        } catch (ClassCastException e) {
            throw new RuntimeException(context.toString()
                    + " must implement ILanguageChosen");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference means a detached fragment no longer holds on to the activity.
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            postUserId = getArguments().getString("postUserId");
            isLiked = getArguments().getString("isLiked");
            storeId = getArguments().getString("storeId");
            language = getArguments().getString("language");


        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_community_user_posts, container, false);
        mainLayout = (FrameLayout) v.findViewById(R.id.mainLayout1);
        progress = (MProgress) v.findViewById(R.id.community_user_post_activity_progress);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.community_user_post_refresh_layout);
        failureLayout = (RelativeLayout) v.findViewById(R.id.community_user_post_activity_failure_layout);
        recyclerView = (RecyclerView) v.findViewById(R.id.community_user_post_recycler);
        failureText = (TextView) v.findViewById(R.id.community_user_post_activity_failure_text_view);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration());

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                final int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                // Refresh only runs when the list has items, its first item is fully visible and
                // no load is running. Otherwise the spinner is stopped at once.
                if (totalItemCount > 0 && firstVisibleItem == 0 && !loading) {
                    // With no connection, the spinner is stopped and a snackbar is shown instead
                    // of sending the request.
                    if (CommonUtils.isMobileOrWifiConnected(getActivity())) {
                        refreshLayout.setRefreshing(true);
                        // Refresh starts again from page 1, which also turns paging back on if
                        // page had dropped to 0.
                        page = 1;
                        loading = true;
                        loadPosts();
                    } else {
                        refreshLayout.setRefreshing(false);
                        showSnackbar(getResources().getString(R.string.check_your_internet));
                    }
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                // True when the last item is on screen. For example, 5 children shown from first
                // position 25 in a list of 30 gives 5 + 25 == 30. Paging then also needs page
                // above 0, no load running and a network connection; with no connection nothing
                // happens until the next scroll.
                if ((visibleItemCount + pastVisibleItems) == totalItemCount) {
                    if (page > 0 && !loading) {
                        if (CommonUtils.isMobileOrWifiConnected(getActivity())) {

                            loading = true;
                            // Called here as well as in onPreExecute; both calls fade the same
                            // views to the same values.
                            showProgress();
                            loadPosts();
                        }
                    }
                }
            }
        });

        // loading is set before the first request so that a scroll during that request cannot
        // start a second one.
        page = 1;
        loading = true;
        loadPosts();
        return v;
    }

    /**
     * Fades the progress view in over the system long animation time. Before the first result the
     * list fades to fully transparent; once posts are shown it dims to half, so they stay visible
     * behind the progress view. The progress view is set to VISIBLE only when its fade-in ends.
     */
    public void showProgress() {
        if (recyclerView.getAdapter() == null) {
            recyclerView.animate().alpha(0).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);


        } else {
            recyclerView.animate().alpha(0.5f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);

        }
        progress.animate().alpha(1).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progress.setVisibility(View.VISIBLE);
                    }
                });

    }


    private void animateHideProgress() {
        // Does nothing when the fragment is no longer attached, because getResources throws on a
        // detached fragment; the null checks cover calls made before onCreateView has set the
        // views.
        if (isAdded()) {
            if (recyclerView != null) {
                recyclerView.animate().alpha(1.0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                        .setListener(null);
            }
            if (progress != null) {
                progress.animate().alpha(0.0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Set to GONE after the fade-out, so the invisible overlay no
                                // longer takes part in layout or touch handling.
                                progress.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }

    private void showFailureView(String failureMessage) {
        // Swaps the list for the failure layout; loadPosts shows the list again only when it
        // creates the first adapter.
        recyclerView.setVisibility(View.GONE);
        failureLayout.setVisibility(View.VISIBLE);
        failureText.setText(failureMessage);
    }
}
