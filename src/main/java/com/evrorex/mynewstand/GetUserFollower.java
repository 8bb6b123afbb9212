/*
 * Shows a vertical list of the users who follow, or are followed by, the stored user, fetched from
 * the remote API on a background thread. onCreate opens the local database, reads the stored uuid,
 * takes the "follower" extra as followType and then calls loadFollowers. The background step
 * re-reads the uuid, picks the follower or following endpoint by followType and runs the call
 * synchronously. The UI step builds the adapter on the first non-empty result and swaps the list
 * in on later ones, while a null or empty result hides the list and shows the message view
 * instead. The adapter's follow callbacks are accepted but do nothing on this screen.
 */
package com.evrorex.mynewstand;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClientFactory;
import com.talvarex.evrorex.utils.CommonUtils;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.views.MProgress;
import com.evrorex.yctbooks.R;
import retrofit2.Call;
import storage.DatabaseHelper;
import app.adapters.TopUsersAdapter;

import java.util.List;

public class GetUserFollower extends AppCompatActivity implements TopUsersAdapter.TopUserActionListener {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TopUsersAdapter adapter;
    private DatabaseHelper session;
    private MProgress progressView;
    /**
     * Both start as empty strings so the equals checks in loadFollowers never run on null; an
     * empty followType matches neither endpoint.
     */
    private String uuid = "",followType = "";
    private UserDetails userDetails;
    private TextView internetCheckView,followerTitle;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getfollowers);
        session = new DatabaseHelper(this);
        // The helper's database may already be open, so open() runs only when it is not, and it
        // must run before getUserDetails reads from it.
        if (!session.getDatabase().isOpen()) {
            session.open();
        }
        userDetails = session.getUserDetails();
        if (userDetails != null && userDetails.getUuID() != null) {
            uuid = userDetails.getUuID();
        }
        applyStatusBarColor(R.color.followingStatusColor);

        followerTitle = (TextView) findViewById(R.id.getfollowertext);
        toolbar=(Toolbar) findViewById(R.id.community_user_post_activity_toolbar);
        initRecyclerView();

        progressView = (MProgress) findViewById(R.id.progress_wheelgetuser);
        internetCheckView = (TextView) findViewById(R.id.getfollowers_internetcheck);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        // The extra's value both picks the endpoint in loadFollowers and, upper-cased, becomes the
        // title, e.g. "following" shows "FOLLOWING"; with no extra the title keeps its layout
        // text.
        if (getIntent().getStringExtra("follower")!=null){
            followType = getIntent().getStringExtra("follower");
            followerTitle.setText(String.valueOf(followType).toUpperCase());
        }
        // Must come after initRecyclerView and the view lookups above, because onPostExecute
        // touches recyclerView, internetCheckView and progressView.
        loadFollowers();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.getuser_follow);
        LinearLayoutManager layoutManager = new LinearLayoutManager(GetUserFollower.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Spacing is 3dp converted to pixels for this device, so the gaps look the same across
        // screen densities.
        recyclerView.addItemDecoration(new SpacingItemDecoration(
                (int) CommonUtils.dpToPx(3, getApplicationContext())));

    }

    public void loadFollowers() {
        // Runs on the thread pool executor, so this load does not queue behind other AsyncTasks
        // that use the default serial executor.
        new AsyncTask<String, Integer, List>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (progressView != null)
                    progressView.setVisibility(View.VISIBLE);
            }

            protected List doInBackground(final String... params) {
                List list = null;
                try {
                    // Re-reads the stored user on the worker thread, so the request uses whatever
                    // uuid is saved at the time the load runs.
                    userDetails = session.getUserDetails();
                    if (userDetails != null) {
                        if (userDetails.getUuID() != null) {
                            uuid = userDetails.getUuID();
                        }
                    }

                    ApiServices apiServices = ApiClientFactory.createMagServicesApi();
                    Call call = null;
                    if(followType.equals("follower")) {
                        call = apiServices.getUserFollower(uuid);
                    } else if (followType.equals("following")) {
                        call = apiServices.getUserFollowing(uuid);
                    }
                         // execute() blocks until the response arrives, which is allowed here
                         // because this runs off the main thread; a response without a body yields
                         // a null list.
                         list = (List) call.execute().body();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List response) {
                super.onPostExecute(response);
                if (response != null && response.size() > 0) {
                    // The adapter is created only once; later loads replace its users instead of
                    // attaching a new adapter.
                    if (recyclerView.getAdapter() == null) {
                        adapter = new TopUsersAdapter(getApplicationContext(), response, GetUserFollower.this);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.replaceUsers(response);
                    }
                    internetCheckView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    internetCheckView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                // Runs in both branches, so the progress wheel is hidden whether or not users were
                // found.
                if (progressView != null)
                    progressView.setVisibility(View.GONE);

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        item.getTitle();

        // The home id is the toolbar's back arrow, which closes this screen; the item is still
        // passed to super afterwards.
        switch (itemId) {
            case android.R.id.home:
                GetUserFollower.this.finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Gives the first row twice the top gap of the others. E.g. 3dp at density 2 is 6px, so the
     * first row gets 12px above and 6px below, and each later row 6px above and below, making 12px
     * between rows.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            } else {
                outRect.top = spacing;
                outRect.bottom = spacing;
            }
        }

    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added first because the window only paints the status
     * bar colour while it draws the system bar backgrounds.
     */
    private void applyStatusBarColor(int color){
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(this.getResources().getColor(color));

    }

    /**
     * Empty: follow actions raised from list rows have no effect on this screen.
     */
    @Override
    public void onFollowToggled(String userId,String followAction) {

    }

    @Override
    public void onFollowRequested(String userID, String username,String followAction) {

    }
}
