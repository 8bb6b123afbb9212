/*
 * Shows one community user's profile header and a paged list of their posts, and sends delete,
 * like and follow actions to the community API. onCreateView builds the views and starts a
 * user-details load; onUsers keeps those details and requests the first page of posts;
 * onPostsLoaded builds the adapter from both on the first page and feeds later pages to it.
 * Further pages come from scrolling to the end of the list or from a swipe refresh, and the shared
 * page and isLoading fields stop overlapping requests. Navigation, sharing and login requests are
 * passed to the hosting activity through ParentCallback.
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

import app.adapters.CommunityUserAdapter;
import app.api.ApiClientFactory;
import callbacks.ParentCallback;
import app.tasks.CommunityUserLoader;
import app.tasks.PostsTask;

import com.clevertap.android.sdk.R;
import com.talvarex.evrorex.utils.CommonUtils;
import com.google.android.material.snackbar.Snackbar;
import com.evrorex.mynewstand.CommunityUserPostsActivity;
import com.evrorex.mynewstand.models.CommunityUserDetails;
import com.evrorex.mynewstand.models.DeletePost;
import com.evrorex.mynewstand.models.PostModels;
import com.evrorex.mynewstand.models.UserAction;
import com.evrorex.mynewstand.models.UserFollow;
import com.evrorex.mynewstand.models.UserProfileModel;
import com.evrorex.mynewstand.views.MProgress;

import java.util.List;

import retrofit2.Call;

/**
 * The fragment is both the listener for the two loaders and the adapter's listener for post and
 * user actions, so every result and tap comes back through its methods.
 */
public class CommunityUserPostsFragment extends Fragment implements CommunityUserLoader.CommunityUserCallback, PostsTask.PostsCallback,
        CommunityUserAdapter.PostActionListener, CommunityUserAdapter.UserActionListener {
    private FrameLayout rootLayout;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private CommunityUserAdapter adapter;
    private TextView failureText;
    private MProgress progressView;
    private RelativeLayout failureLayout;
    /**
     * Set only by onUsers; it must be set before the first page of posts arrives, because
     * onPostsLoaded hands it to the new adapter.
     */
    private CommunityUserDetails userDetails;
    /**
     * Set in onAttach and cleared in onDetach, so the methods that forward to it work only while
     * the fragment is attached.
     */
    private ParentCallback parentCallback;
    private String userId, postUserId, isLiked, storeId, language;
    /**
     * Next page to request, sent as a string. It starts at 1 and goes up by one after each full
     * page of 30. It is set to 0 after a shorter page, which stops scroll loading, and a swipe
     * refresh resets it to 1.
     */
    private int page = 1;
    /**
     * True from the moment a page request starts until onPostsLoaded or onPostsFailed returns, so
     * scrolling and swiping cannot start a second request for the same page.
     */
    private boolean isLoading = false;
    private LinearLayoutManager layoutManager;

    public CommunityUserPostsFragment() {
        // Required empty public constructor
    }

    /**
     * The argument keys written here must match the keys read back in onCreate; a missing key
     * leaves that field null.
     */
    public static CommunityUserPostsFragment newInstance(String userId, String postUserId,
                                                           String isLiked, String storeId,
                                                           String language) {
        CommunityUserPostsFragment fragment = new CommunityUserPostsFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("postUserId", postUserId);
        args.putString("isLiked", isLiked);
        args.putString("storeId", storeId);
        args.putString("language", language);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host activity must implement ParentCallback; any other host makes attaching fail with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ParentCallback) {
            parentCallback = (ParentCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ISubscriptionPlanTapped");
        }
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
        // Every view looked up here is used later without a null check, so the layout must contain
        // each of these ids.
        View rootView = inflater.inflate(com.evrorex.yctbooks.R.layout.fragment_community_user_posts, container, false);
        rootLayout = rootView.findViewById(com.evrorex.yctbooks.R.id.mainLayout1);
        progressView = rootView.findViewById(com.evrorex.yctbooks.R.id.community_user_post_activity_progress);
        failureLayout = rootView.findViewById(com.evrorex.yctbooks.R.id.community_user_post_activity_failure_layout);
        recyclerView = rootView.findViewById(com.evrorex.yctbooks.R.id.community_user_post_recycler);
        failureText = rootView.findViewById(com.evrorex.yctbooks.R.id.community_user_post_activity_failure_text_view);
        refreshLayout = rootView.findViewById(com.evrorex.yctbooks.R.id.community_user_post_refresh_layout);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // A swipe reloads only when the list has items, its first item is fully visible and no
        // page is loading. In every other case the spinner is stopped right away.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // With an empty list the refresh is refused, because itemCount is 0; the list can
                // only be reloaded after the first load has filled it.
                int itemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (itemCount > 0 && firstVisibleItem == 0 && !isLoading) {
                    if (CommonUtils.isMobileOrWifiConnected(getActivity())) {
                        // Going back to page 1 makes the reload start from the top, and
                        // onPostsLoaded sees the refresh spinner still running and tells the
                        // adapter this result answers a refresh.
                        page = 1;
                        isLoading = true;
                        refreshLayout.setRefreshing(true);
                        new PostsTask(CommunityUserPostsFragment.this, userId, postUserId, storeId, language, String.valueOf(page));
                    } else {
                        refreshLayout.setRefreshing(false);
                        showSnackBar(getResources().getString(com.evrorex.yctbooks.R.string.check_your_internet));
                    }
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        recyclerView.addItemDecoration(new PostSpacingDecoration());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: the first visible position is 25, five rows are laid out and there are
                // 30 items, so 25 + 5 == 30 and the next page is requested. An empty list gives -1
                // + 0, which never equals 0, so nothing loads before the first page.
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                if (pastVisibleItems + visibleItemCount == totalItemCount) {
                    // page 0 means the last page was shorter than 30. isLoading blocks repeat
                    // requests while one is in flight and is cleared in onPostsLoaded or onPostsFailed. When
                    // offline, nothing is requested and no message is shown.
                    if (page > 0 && !isLoading) {
                        if (CommonUtils.isMobileOrWifiConnected(getActivity())) {
                            isLoading = true;
                            showLoading();
                            new PostsTask(CommunityUserPostsFragment.this, userId, postUserId, storeId, language, String.valueOf(page));
                        }

                    }
                }
            }
        });
        // Only the user-details load starts here; posts are requested after its result reaches
        // onUsers.
        new CommunityUserLoader(this, postUserId, userId);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        parentCallback = null;
    }

    /**
     * Before the first page the list fades out fully, and once items are shown it is only dimmed
     * to half opacity. The progress view is made VISIBLE only when its fade-in animation ends.
     */
    public void showLoading() {
        if (recyclerView.getAdapter() == null) {
            recyclerView
                    .animate()
                    .alpha(0f)
                    .setDuration(getResources().getInteger(
                            android.R.integer.config_longAnimTime))
                    .setListener(null);

        } else {
            recyclerView
                    .animate()
                    .alpha(0.5f)
                    .setDuration(getResources().getInteger(
                            android.R.integer.config_longAnimTime))
                    .setListener(null);
        }

        progressView.animate()
                .alpha(1f)
                .setDuration(getResources().getInteger(
                        android.R.integer.config_longAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Returns at once when the fragment is no longer added, so a late result does not touch views
     * or resources. In that case isLoading also stays true.
     */
    @Override
    public void onPostsLoaded(List<PostModels.Post> posts) {
        if (isAdded()) {
            showPostsHideProgress();
            // A full page of 30 means more posts may follow; page 0 stops further loading
            if (posts.size() == 30) {
                // Example: page 1 returns 30 posts, so page becomes 2 and the next scroll asks for
                // "2"; if page 2 returns 12 posts, page becomes 0 and no more pages are requested
                // until a swipe refresh.
                page++;
            } else {
                page = 0;
            }
            // The first successful page creates the adapter; every later page goes to the existing
            // adapter instead.
            if (recyclerView.getAdapter() == null) {
                recyclerView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                Boolean isUserPostBoolean = false;
                // The posts are marked as the viewer's own only when the viewer id equals the post
                // owner id, and only then is the host told to enable editing.
                if (userId.equals(postUserId)) {
                    isUserPostBoolean = true;
                    parentCallback.setEditEnabled(isUserPostBoolean);
                }
                adapter = new CommunityUserAdapter(getActivity(), userDetails, posts, isUserPostBoolean,
                        this, this);
                recyclerView.setAdapter(adapter);
            } else {
                // The flag passed to updatePosts is true only when this result answers a swipe
                // refresh, and false when it is a page loaded by scrolling.
                if (refreshLayout.isRefreshing()) {
                    adapter.updatePosts(posts, true);
                } else {
                    adapter.updatePosts(posts, false);
                }
            }
            // The flags are cleared last, so a scroll during this method cannot start another
            // request.
            isLoading = false;
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onNoUsers() {

    }

    /**
     * A failure before any adapter exists shows the failure layout; a failure on a later page
     * keeps the posts already shown. The page number is unchanged, so the next scroll to the end
     * retries the same page.
     */
    @Override
    public void onPostsFailed() {
        showPostsHideProgress();
        progressView.setVisibility(View.GONE);
        if (recyclerView.getAdapter() == null)
            failureLayout.setVisibility(View.VISIBLE);
        isLoading = false;
        refreshLayout.setRefreshing(false);
    }

    /**
     * The delete call runs on the thread pool and the list changes only when the server status is
     * exactly "Success". position must be a decimal integer string, or Integer.valueOf throws.
     */
    @Override
    public void deletePost2(final String postId, final String postOwnerId, final String position) {
        new AsyncTask<String, Object, DeletePost>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            @Override
            protected DeletePost doInBackground(String... params) {

                Call<DeletePost> call = ApiClientFactory.createCommunityApi3().deletePost(postId, postOwnerId);
                DeletePost deletePost;

                try {
                    retrofit2.Response<DeletePost> response = call.execute();
                    deletePost = response.body();
                } catch (Exception e) {
                    deletePost = null;
                    e.printStackTrace();
                }
                return deletePost;
            }

            @Override
            protected void onPostExecute(DeletePost deletePost) {
                super.onPostExecute(deletePost);
                showPostsHideProgress();
                if (deletePost != null && deletePost.getStatus().equals("Success")) {
                    adapter.removePost(Integer.valueOf(position));
                    // The cast requires the host activity to be CommunityUserPostsActivity; the
                    // null check skips the tick when the fragment has already lost its activity.
                    if (getActivity() != null) {
                        ((CommunityUserPostsActivity) getActivity()).showSelectedTick();
                    }
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postId, userId);
    }

    @Override
    public void likePost(final int position, final String postId, final String storeId, final String likeStatus, final String language) {
        // The execute arguments are passed in the order postId, storeId, postUserId, likeStatus,
        // userId. The storeId here is the method parameter, which hides the field, while
        // postUserId is the field.
        new AsyncTask<String, Object, UserAction>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            @Override
            protected UserAction doInBackground(String... params) {

                // The arguments are reordered for the API call as userId, postId, storeId,
                // postUserId, likeStatus.
                Call<UserAction> call = ApiClientFactory.createCommunityApi3().usrAction(params[4], params[0],
                        params[1], params[2], params[3]);
                UserAction userAction;

                try {
                    retrofit2.Response<UserAction> response = call.execute();
                    userAction = response.body();
                } catch (Exception e) {
                    userAction = null;
                    e.printStackTrace();
                }
                return userAction;
            }

            @Override
            protected void onPostExecute(UserAction userAction) {
                super.onPostExecute(userAction);
                showPostsHideProgress();
                // The like state and count in the adapter change only for status code "1", matched
                // case-insensitively; on a null body or a network error the row stays as it was.
                if (userAction != null && userAction.getStatuscode().equalsIgnoreCase("1")) {
                    adapter.toggleLike(position, userAction.getLikecount());
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postId, storeId, postUserId, likeStatus, userId);
    }

    /**
     * The follow request sends postUserId, userId, followerId and followingId in that order, and
     * the adapter's follower count changes only when the response status is a non-null "Success".
     */
    @Override
    public void updateFollow(final String followerId, final String followingId, final String followUserId) {
        new AsyncTask<String, Object, UserFollow>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            @Override
            protected UserFollow doInBackground(String... params) {

                Call<UserFollow> call = ApiClientFactory.createCommunityApi3().usrFollow(params[0], params[1],
                        params[2], params[3]);

                UserFollow userFollow = null;
                try {
                    retrofit2.Response<UserFollow> response = call.execute();
                    userFollow = response.body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return userFollow;
            }

            @Override
            protected void onPostExecute(UserFollow userFollow) {
                super.onPostExecute(userFollow);
                showPostsHideProgress();
                if (userFollow != null) {
                    if (userFollow.getStatus() != null && userFollow.getStatus().equals("Success")) {
                        adapter.updateFollowersCount(followUserId);
                    }
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postUserId, userId, followerId, followingId);
    }

    @Override
    public void onUsers(List<UserProfileModel> communityUserDetails) {
        if (communityUserDetails != null) {
            // Only the first profile in the list is used. An empty list changes nothing, so no
            // posts are requested and the progress view stays as it is.
            if (communityUserDetails.size() > 0) {
                UserProfileModel user = communityUserDetails.get(0);
                String userName = user.getName();
                String userImage = user.getImage();
                String followerCount = user.getFollowercount();
                String followingCount = user.getFollowing();
                String userIsFollow = user.getIsfollow();
                userDetails = new CommunityUserDetails();
                userDetails.setUserName(userName);
                userDetails.setUserIamge(userImage);
                userDetails.setFollowersCount(followerCount);
                userDetails.setFollowingCount(followingCount);
                userDetails.setUserIsFollow(userIsFollow);
                // This is the first posts request, made with the current page, which is still 1 at
                // this point.
                new PostsTask(this, userId, postUserId, storeId, language, String.valueOf(page));
                recyclerView.setVisibility(View.VISIBLE);
                failureLayout.setVisibility(View.GONE);
            }
        } else {
            // A null list is treated as a connection failure and shows the failure message over
            // the list.
            showFailure(getResources().getString(com.evrorex.yctbooks.R.string.please_check_your_internet));
        }
    }

    @Override
    public void sharePost(Drawable drawableThumb, PostModels.Post post) {
        parentCallback.onSharePost(drawableThumb, post);
    }

    @Override
    public void openUrl(String postUserId, String storeId, String postUrl) {
        parentCallback.openUrl(postUserId, storeId, postUrl);
    }

    /**
     * Only switches the adapter's delete mode, so it must not be called before the first page has
     * created the adapter.
     */
    public void setLoadingEnabled(boolean isReplyModeEnabled) {
        adapter.setDeleteMode(isReplyModeEnabled);
    }

    @Override
    public void requireLogin(String postId, String storeId, String issueId) {
        parentCallback.requireLogin(postId, storeId, issueId);
    }

    @Override
    public void openPost(String postId, String userId, String storeId) {
        parentCallback.openPost(postId, userId, storeId);
    }

    @Override
    public void showMessage(String message) {
        showSnackBar(message);
    }

    private void showSnackBar(String message) {

        // Adding an empty "OK" action puts a button on the bar that only dismisses it. The "" +
        // prefix turns a null message into the text "null" instead of failing.
        Snackbar snackBar = Snackbar.make(rootLayout, "" + message, Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        snackBar.setActionTextColor(Color.WHITE);

        View snackBarView = snackBar.getView();
        // The snackbar's own message view is restyled: its text is yellow and fills the bar
        // vertically.
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL_VERTICAL);
        textView.setTextColor(Color.YELLOW);
        snackBar.show();
    }

    /**
     * Undoes showLoading by restoring full list opacity and fading the progress view out, then
     * setting it to GONE. It does nothing when the fragment is detached, so callbacks from
     * background tasks that finish late can call it.
     */
    private void showPostsHideProgress() {
        if (isAdded()) {
            if (recyclerView != null) {
                recyclerView
                        .animate()
                        .alpha(1f)
                        .setDuration(
                                getResources().getInteger(
                                        android.R.integer.config_longAnimTime))
                        .setListener(null);
            }
            if (progressView != null) {
                progressView
                        .animate()
                        .alpha(0f)
                        .setDuration(
                                getResources().getInteger(
                                        android.R.integer.config_longAnimTime))
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                progressView.setVisibility(View.GONE);
                            }
                        });
            }
        }

    }

    /**
     * The list is left visible under the failure layout, so any posts already shown stay in place
     * behind the message.
     */
    private void showFailure(String message) {
        recyclerView.setVisibility(View.VISIBLE);
        failureLayout.setVisibility(View.VISIBLE);
        failureText.setText(message);
    }

    /**
     * The inner class reads getActivity when it is created, so it must be built while the fragment
     * is attached, as onCreateView does.
     */
    private class PostSpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * Example: 5 dp becomes the offset in pixels, so the first post gets a 10 dp top margin
         * and two neighbouring posts are 10 dp apart.
         */
        private int offset = (int) CommonUtils.dpToPx(5.0F,
                getActivity());

        PostSpacingDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // The first item gets double top spacing
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = offset * 2;
                outRect.bottom = offset;
            } else {
                // Every item after the first gets the same offset above and below.
                outRect.top = outRect.bottom = offset;
            }
        }
    }
}
