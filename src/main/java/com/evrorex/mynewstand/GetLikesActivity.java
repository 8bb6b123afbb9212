/*
 * Shows who liked a post by fetching the list on a background thread and handing it to a
 * TopUsersAdapter. onCreate sets up the toolbar and views, then calls loadLikes once with the post
 * and user ids from the intent. loadLikes shows the progress wheel, runs the community API call
 * off the main thread, and on the main thread either fills the list or shows the empty text. The
 * adapter calls back through the two listener methods at the end: one sends a follow request to
 * FollowingLoginActivity, the other opens CommunityUserPostsActivity.
 */
package com.evrorex.mynewstand;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.mynewstand.models.TopUserModel;
import com.evrorex.mynewstand.views.MProgress;
import com.evrorex.yctbooks.R;
import com.talvarex.evrorex.utils.AppLog;

import java.util.List;

import app.adapters.TopUsersAdapter;
import app.api.ApiClientFactory;

/**
 * Lists the users who liked one community post. Extras: "postUserId" (the post's id), "userId"
 * (the signed-in user, so each row knows whether I follow that user) and "grpName" (the title).
 * Rows can be followed, and a tap opens the user's profile.
 */
public class GetLikesActivity extends AppCompatActivity implements TopUsersAdapter.TopUserActionListener {

    private RecyclerView recyclerView;
    private MProgress progressView;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getfollowers);
        Toolbar toolbar = (Toolbar) findViewById(R.id.community_user_post_activity_toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's own title is hidden because the heading is set in the layout's
        // getfollowertext view below, from "grpName" or, when that extra is missing, the likes
        // string.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String groupName = getIntent().getStringExtra("grpName");
        ((TextView) findViewById(R.id.getfollowertext)).setText(groupName != null ? groupName : getString(R.string.likes));
        progressView = (MProgress) findViewById(R.id.progress_wheelgetuser);
        emptyView = (TextView) findViewById(R.id.getfollowers_internetcheck);
        recyclerView = (RecyclerView) findViewById(R.id.getuser_follow);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Either extra may be null; a null userId is sent to the API as an empty string, while
        // postId is passed on as it came.
        loadLikes(getIntent().getStringExtra("postUserId"), getIntent().getStringExtra("userId"));
    }

    private void loadLikes(final String postId, final String userId) {
        progressView.setVisibility(View.VISIBLE);
        // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of
        // queueing behind them on the default serial executor.
        new AsyncTask<Void, Void, List<TopUserModel>>() {
            @Override
            protected List<TopUserModel> doInBackground(Void... voids) {
                try {
                    // execute() blocks this worker thread until the reply arrives; Retrofit's
                    // body() is null for a non-2xx reply, so a server error reaches onPostExecute
                    // the same way a thrown exception does.
                    return ApiClientFactory.createCommunityApi3().getLikes(postId, userId == null ? "" : userId)
                            .execute().body();
                } catch (Exception e) {
                    AppLog.error("GetLikesActivity", "likes of post " + postId + ": " + e);
                    // Any failure, such as no network or an unreadable reply, becomes null, which
                    // onPostExecute shows as the empty state.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<TopUserModel> users) {
                progressView.setVisibility(View.GONE);
                // No answer or nobody: the empty-state text stands in for the list.
                if (users != null && users.size() > 0) {
                    // This activity is passed as the adapter's listener, so row actions come back
                    // to onFollowRequested and onFollowToggled.
                    recyclerView.setAdapter(new TopUsersAdapter(getApplicationContext(), users, GetLikesActivity.this));
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Following needs a sign-in first. */
    @Override
    public void onFollowRequested(String uuid, String type, String follow) {
        // The row's uuid travels as "grpId" with the follow type and current status, so
        // FollowingLoginActivity can finish the follow after sign-in.
        Intent intent = new Intent(this, FollowingLoginActivity.class);
        intent.putExtra("grpId", uuid);
        intent.putExtra("type", type);
        intent.putExtra("followStatus", follow);
        startActivity(intent);
    }

    /** A row's tap opens that user's posts and profile. */
    @Override
    public void onFollowToggled(String uuid, String isFollowing) {
        // The tapped user's uuid becomes "topUserId", and the row's follow state goes along so the
        // profile opens showing it.
        Intent intent = new Intent(this, CommunityUserPostsActivity.class);
        intent.putExtra("topUserId", uuid);
        intent.putExtra("userIsFollow", isFollowing);
        startActivity(intent);
    }
}
