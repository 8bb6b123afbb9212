/*
 * Shows one post opened from a notification, along with a follow/unfollow button for the post's
 * group. onCreate reads the post id, follower count, title, follow state, group id and type from
 * the intent, sets up the toolbar and list, and starts loadPosts. loadPosts reads the signed-in
 * user from the local database, fetches the post, and fills the RecyclerView. A user who is not
 * signed in is sent to a login screen with request code 57, and onActivityResult then reloads the
 * user and calls followUser. followUser flips the shared followStatus field on a worker thread and
 * restores it on the UI thread when the reply is not "Success".
 */
package com.evrorex.mynewstand;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PostAdapter;
import app.api.ApiClientFactory;
import app.tasks.ArticleLoader;
import storage.DatabaseHelper;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.GetArticle;
import com.evrorex.mynewstand.models.PostModels;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.models.UserFollow;
import com.evrorex.mynewstand.views.LoadingDialog;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class PostNotificationActivity extends AppCompatActivity implements PostAdapter.PostActionListener, ArticleLoader.ArticleListener {

    private RecyclerView postList;
    private RecyclerView.LayoutManager layoutManager;
    private Context context;
    private UserDetails userDetails;
    private ArrayList posts = new ArrayList<>();

    private PostAdapter adapter;
    private LoadingDialog progressDialog;
    private TextView followersText, postText, postTitle, noPostText;
    private String title;
    /**
     * followStatus holds "0" for not following, "1" for following and "2" for a hidden button;
     * followLabel holds the text shown after a successful toggle and is also passed to the login
     * screen.
     */
    private String groupId, typeValue, followCount, followStatus, followLabel;
    private Button followButton;
    /**
     * notificationPostId stays "" unless the intent carries a non-null value, and that value is
     * sent as the post id in loadPosts.
     */
    private String userId, storeId, filter = "", community_Language, notificationPostId="";
    private TextView titleText;
    private DatabaseHelper databaseAdapter;

    ImageView settingIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.article_following);

        context = this;
        // The stored choice "All" becomes an empty string, so any other stored value is kept as a
        // language code.
        community_Language = PrefsManager.getInstance(this).getStringWithDefault("community_lang_selected", "All");
        if (community_Language.equals("All"))
            community_Language = "";

        applyStatusBarColor(R.color.followingStatusColor);

        // Checking for null as well as hasExtra keeps the "" default when the extra exists but
        // holds null.
        if (getIntent().hasExtra("notificationPostId") && getIntent().getStringExtra("notificationPostId") != null) {
            notificationPostId = getIntent().getStringExtra("notificationPostId");
        }
        followCount = getIntent().getStringExtra("follow");
        title = getIntent().getStringExtra("title");
        userId = getIntent().getStringExtra("userId");
        typeValue = getIntent().getStringExtra("typeValue");
        groupId = getIntent().getStringExtra("groupId");
        followStatus = getIntent().getStringExtra("isFollow");
        databaseAdapter = new DatabaseHelper(getApplicationContext());

        postList = findViewById(R.id.article_following_list);
        layoutManager = new LinearLayoutManager(this);
        postList.setLayoutManager(layoutManager);

        followersText = findViewById(R.id.followerstxt);
        postText = findViewById(R.id.posttxt);
        postTitle = findViewById(R.id.posttitle);
        followButton = findViewById(R.id.buttonfollow);
        titleText = findViewById(R.id.posttitle);

        // The count is shown exactly as passed, so an extra of "12" displays "12 Followers".
        followersText.setText(followCount + " Followers");
        postTitle.setText(title);
        titleText.setText(title);

        settingIcon = findViewById(R.id.following_setting);

        final Toolbar toolbar = findViewById(R.id.post_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        progressDialog = new LoadingDialog(this);

        noPostText = findViewById(R.id.article_nopost);

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or missing fbId counts as not signed in, and the same test is repeated
                // after login in onActivityResult.
                String fbId = PrefsManager.getInstance(PostNotificationActivity.this).getStringOrEmpty("fbId");
                if (fbId == null || fbId.equals("")) {
                    Intent i = new Intent(context, FollowingLoginActivity.class);
                    i.putExtra("grpId", groupId);
                    i.putExtra("type", typeValue);
                    i.putExtra("followStatus", followLabel);
                    // Request code 57 is the one onActivityResult checks to retry the follow after
                    // login.
                    startActivityForResult(i, 57);
                } else {
                    followUser(groupId, typeValue);
                    // Result code 55 is set as soon as the request starts, before the server has
                    // answered.
                    setResult(55);
                }

            }
        });

        // Any value other than "0", "1" or "2" leaves the button with its layout text and visible.
        if (followStatus.equals("0")) {
            followButton.setText("Follow");
        } else if (followStatus.equals("1")) {
            followButton.setText("UnFollow");
        } else if (followStatus.equals("2")) {
            followButton.setVisibility(View.GONE);
        }

        // The post loads only once the views, the dialog and the button state are ready, because
        // onPostExecute uses postList and progressDialog.
        loadPosts();

        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PostSettingActivity.class);
                intent.putExtra("groupId", groupId);
                startActivity(intent);
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public void onProfileClick(String profileId, String step) {

        Intent profileIntent = new Intent(context, CommunityUserPostsActivity.class);
        profileIntent.putExtra("topUserId", profileId);
        profileIntent.putExtra("isLike", step);
        startActivity(profileIntent);

    }

    @Override
    public void onIssueClick(String group, String iId, String mId) {

        // The loader reports back through this activity's ArticleListener methods, onArticleReady
        // and onArticleFailed, and both of them are empty here.
        new ArticleLoader(this, group, iId, mId);

    }

    @Override
    public void onLikesCountClick(String postId) {
        // Prefers the id from the user loaded in loadPosts or onActivityResult, and otherwise
        // keeps whatever userId already holds.
        if (userDetails != null)
            userId = userDetails.getUuID();

        Intent likesIntent = new Intent(PostNotificationActivity.this, GetLikesActivity.class);
        likesIntent.putExtra("postUserId", postId);
        likesIntent.putExtra("userId", userId);
        startActivity(likesIntent);

    }

    @Override
    public void onArticleReady(GetArticle articleResponse) {

    }

    @Override
    public void onShareClick(Drawable drawable, PostModels.Post getPosts) {

    }

    @Override
    public void onLikeChanged(String section, String ArticleId, String flag, String postUserId) {

    }

    @Override
    public void onLoginRequired() {

    }

    @Override
    public void onOpenArticle(Context activity, GetArticle articleResponse, String yctId, String mId, String iId, String pNo) {

    }

    @Override
    public void onPostLinkClick(String magazineId, String issueId, String pageNo) {
        Intent issueIntent = new Intent(PostNotificationActivity.this, IssueActivity.class);
        issueIntent.putExtra("magazine_id", magazineId);
        issueIntent.putExtra("issueId", issueId);
        issueIntent.putExtra("pNo", pageNo);
        startActivity(issueIntent);

    }

    @Override
    public void onArticleFailed() {

    }

    /**
     * Runs on the thread pool: the background step fetches the post list, and the UI step installs
     * the adapter.
     */
    private void loadPosts() {

        AsyncTask<String, Void, List> followTask = new AsyncTask<String, Void, List>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The dialog is shared with followUser, so it is shown only if it is not already
                // up.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }

            }

            @Override
            protected List doInBackground(String... strings) {
                List<PostModels.Post> getPosts = null;
                posts = new ArrayList<>();
                try {
                    ApiServices apiService = ApiClientFactory.createCommunityApi2();
                    // The helper may hand back a closed database, so it is opened before the user
                    // is read.
                    if (!databaseAdapter.getDatabase().isOpen()) {
                        databaseAdapter.open();
                    }
                    userDetails = databaseAdapter.getUserDetails();
                    // Resetting to "" means a user who is not signed in sends an empty user id,
                    // not a stale one.
                    userId = "";
                    if (userDetails != null) {
                        userId = userDetails.getUuID();
                        storeId = userDetails.getStoreID();
                    }
                    Call<PostModels> call = apiService.getPostDetails(notificationPostId, userId);
                    // A null response body makes getPost throw, and the catch below turns that
                    // into a null result, the same as a network error.
                    PostModels postModels = call.execute().body();
                    getPosts = postModels.getPost();
                } catch (Exception e) {
                    e.printStackTrace();
                    getPosts = null;
                }

                return getPosts;
            }

            @Override
            protected void onPostExecute(List aVoid) {
                super.onPostExecute(aVoid);

                // A null or empty result leaves the list untouched, and only the dialog is
                // dismissed.
                if (aVoid != null && aVoid.size() > 0) {
                    ArrayList<PostModels.Post> getPosts = new ArrayList<>();
                    getPosts = (ArrayList<PostModels.Post>) aVoid;
                    // Only the first post's status is checked, and the whole list is shown only
                    // when it equals "1".
                    if (getPosts.get(0).getStatus().equals("1")) {
                        postList.setVisibility(View.VISIBLE);
                        // Half the list's pixel width goes to the adapter; for example, a width of
                        // 1080 passes 540.
                        adapter = new PostAdapter(context, aVoid, PostNotificationActivity.this, postList.getWidth() / 2);
                        postList.setAdapter(adapter);
                    }
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        };
        followTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public void followUser(final String groupId, final String type) {

        AsyncTask<String, Void, UserFollow> followTask = new AsyncTask<String, Void, UserFollow>() {

            // Captured on the UI thread before doInBackground changes followStatus, so that a
            // failed reply can be rolled back.
            private String previousStatus;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                previousStatus = followStatus;
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }

            }

            @Override
            protected UserFollow doInBackground(String... strings) {
                UserFollow follow = null;

                try {
                    ApiServices apiService = ApiClientFactory.createCommunityApi3();

                    // "0" sends action "1" and marks the group followed, while "1" sends action
                    // "2" and marks it unfollowed. With "2" or any other value no request is made
                    // and follow stays null.
                    if (followStatus.equals("0")) {
                        followStatus = "1";
                        // followStatus changes before the reply arrives, so the button logic sees
                        // the new state even while the request is pending.
                        Call<UserFollow> call = apiService.usrFollow(groupId, userId, type, "1");
                        follow = call.execute().body();
                        followLabel = "UnFollow";
                    } else if (followStatus.equals("1")) {
                        followStatus = "0";
                        Call<UserFollow> call = apiService.usrFollow(groupId, userId, type, "2");
                        follow = call.execute().body();
                        followLabel = "Follow";
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                return follow;
            }

            @Override
            protected void onPostExecute(UserFollow aVoid) {
                super.onPostExecute(aVoid);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (aVoid != null) {
                    if (aVoid.getStatus() != null) {
                        // The label changes only on an exact "Success" status. Any other reply
                        // leaves the old text and restores the previous followStatus.
                        if (aVoid.getStatus().equals("Success")) {
                            followButton.setText(followLabel);
                            return;
                        }

                    }
                }
                // A rollback happens only if the status was actually flipped. For example,
                // previous "0", changed to "1", then a failed reply restores "0" and shows the
                // toast, while status "2" never changes and so shows no toast.
                if (previousStatus != null && !previousStatus.equals(followStatus)) {
                    followStatus = previousStatus;
                    Toast.makeText(context, "Could not update follow status", Toast.LENGTH_SHORT).show();
                }
            }
        };
        followTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Result from Login Button click
        if (requestCode == 57) {
            // A fresh helper is created here because the login screen may have written the user
            // record.
            databaseAdapter = new DatabaseHelper(context);
            if (!databaseAdapter.getDatabase().isOpen()) {
                databaseAdapter.open();
            }
            userDetails = databaseAdapter.getUserDetails();
            // If the user is still missing, the existing userId and storeId are kept.
            if (userDetails != null) {
                userId = userDetails.getUuID();
                storeId = userDetails.getStoreID();
            }

            // After login, the follow request uses typeValue. It runs only when the login
            // screen stored an fbId, the same test the follow button makes.
            if (!PrefsManager.getInstance(this).getStringOrEmpty("fbId").isEmpty()) {
                followUser(groupId, typeValue);
            }

        }
    }

    /**
     * Sets the status bar to the given color resource. The FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag
     * is required for setStatusBarColor to take effect.
     */
    private void applyStatusBarColor(int res) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(res));
    }
}
