/*
 * Shows one group's notification choice, its member list and a follow button, with every server
 * call run as an AsyncTask on the thread pool. onCreate reads the stored user and the intent
 * extras groupId, type and isFollow, then starts the member and notification-status loads side by
 * side; both share one loading dialog. The three check boxes act as one choice: a click posts that
 * box's code and then clears the other two. The follow button flips isFollow through toggleFollow,
 * and on a "Success" status the new value goes back to the caller under result code 58.
 */
package com.evrorex.mynewstand;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.TopUsersAdapter;
import app.api.ApiClientFactory;
import com.talvarex.evrorex.utils.PrefsManager;
import com.google.android.material.appbar.AppBarLayout;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.PostSetting;
import com.evrorex.mynewstand.models.TopUserModel;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.models.UserFollow;
import storage.DatabaseHelper;
import com.evrorex.mynewstand.views.CircleCheckBox;
import com.evrorex.mynewstand.views.LoadingDialog;
import com.evrorex.yctbooks.R;

import java.util.List;

import retrofit2.Call;

/**
 * Implements the adapter's row callbacks so that member rows can open the login and user-posts
 * screens from here.
 */
public class PostSettingActivity extends AppCompatActivity implements TopUsersAdapter.TopUserActionListener {

    private DatabaseHelper database;
    private UserDetails userDetails;
    /**
     * Starts empty, so API calls get "" rather than null when no stored user or UUID exists.
     */
    private String userUuid = "";
    /**
     * toggleFollow treats isFollow "0" as not following and "1" as following. followText is set on
     * the background thread and read later in onPostExecute.
     */
    private String groupId, isFollow, followText;
    private String type;
    private RecyclerView recyclerView;
    private TopUsersAdapter adapter;
    private Context context;
    private LoadingDialog loadingDialog;
    private Button followButton;
    private CircleCheckBox allUpdateCheckBox, importantUpdateCheckBox, onceDayCheckBox;
    private Toolbar toolbar;

    private AppBarLayout appBarLayout;

    @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_setting);
        context = this;
        database = new DatabaseHelper(getApplicationContext());
        // The helper is opened only when its database is closed, so an already open connection is
        // reused as it is.
        if (!database.getDatabase().isOpen()) {
            database.open();
        }
        // May be null, and userUuid then stays "".
        this.userDetails = database.getUserDetails();
        if (userDetails != null && userDetails.getUuID() != null) {
            userUuid = userDetails.getUuID();
        }
        loadingDialog = new LoadingDialog(this);
        // groupId and type are sent with every API call. isFollow picks the first button label and
        // the next follow action.
        groupId = getIntent().getStringExtra("groupId");
        type = getIntent().getStringExtra("type");
        isFollow = getIntent().getStringExtra("isFollow");
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = findViewById(R.id.postsetting_recycler);
        allUpdateCheckBox = findViewById(R.id.checkbox_allupdate);
        importantUpdateCheckBox = findViewById(R.id.checkbox_importantupdate);
        onceDayCheckBox = findViewById(R.id.checkbox_onceday);
        toolbar = findViewById(R.id.postsetting_toolbar);
        recyclerView.setLayoutManager(mLayoutManager);
        followButton = findViewById(R.id.settingbuttonfollow);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        recyclerView.setNestedScrollingEnabled(false);

        // Both loads run at the same time and share loadingDialog, so whichever finishes first
        // dismisses it for both.
        loadUsersInGroup();
        loadPostNotificationSetting();
        applyStatusBarColor(R.color.followingStatusColor);

        // "0" shows Follow and any other value shows UnFollow. toggleFollow, however, only sends a
        // request for "0" or "1".
        if (isFollow.equals("0")) {
            followButton.setText("Follow");
        } else {
            followButton.setText("UnFollow");
        }
        // This second call runs after the first, so followingPink is the colour that stays on the
        // status bar.
        applyStatusBarColor(R.color.followingPink);
        // Sends notification code "1", matching the "all updates" status that
        // loadPostNotificationSetting reads back.
        allUpdateCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncTask<String, String, Void>() {
                    @Override
                    protected Void doInBackground(String... strings) {
                        // strings[0] is userUuid and strings[1] is groupId, in the order given to
                        // executeOnExecutor below.
                        Call<UserFollow> updateCall = ApiClientFactory.createCommunityApi().updateCommunityNotification(strings[0], strings[1], "1");
                        try {
                            // The response body is dropped and failures are only printed, so
                            // onPostExecute cannot tell success from failure.
                            updateCall.execute().body();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // The boxes switch once the call returns, whatever its outcome, which
                        // keeps exactly one of the three checked.
                        allUpdateCheckBox.setChecked(true);
                        importantUpdateCheckBox.setChecked(false);
                        onceDayCheckBox.setChecked(false);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userUuid, groupId);
            }
        });

        // Sends code "2", the "important updates" choice.
        importantUpdateCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncTask<String, String, Void>() {
                    @Override
                    protected Void doInBackground(String... strings) {
                        Call<UserFollow> updateCall = ApiClientFactory.createCommunityApi().updateCommunityNotification(strings[0], strings[1], "2");
                        try {
                            updateCall.execute().body();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        importantUpdateCheckBox.setChecked(true);
                        allUpdateCheckBox.setChecked(false);
                        onceDayCheckBox.setChecked(false);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userUuid, groupId);
            }
        });

        // Sends code "0", the "once a day" choice.
        onceDayCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncTask<String, String, Void>() {
                    @Override
                    protected Void doInBackground(String... strings) {
                        Call<UserFollow> updateCall = ApiClientFactory.createCommunityApi().updateCommunityNotification(strings[0], strings[1], "0");
                        try {
                            updateCall.execute().body();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        onceDayCheckBox.setChecked(true);
                        allUpdateCheckBox.setChecked(false);
                        importantUpdateCheckBox.setChecked(false);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userUuid, groupId);
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any result set earlier by toggleFollow is what the calling screen receives.
                PostSettingActivity.this.finish();
            }
        });
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleFollow runs asynchronously, so the flags below are set at once, before the
                // server has answered.
                toggleFollow(groupId, type);
                PrefsManager.getInstance(PostSettingActivity.this.context).setFlag("communitychange", true);
                // Only a group of type "2" also marks the top-user and friends lists as changed.
                if (PostSettingActivity.this.type.equals("2")) {
                    PrefsManager.getInstance(PostSettingActivity.this.context).setFlag("topuser", true);
                    PrefsManager.getInstance(PostSettingActivity.this.context).setFlag("fbfriends", true);
                }
            }
        });
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS has to be set for setStatusBarColor to take effect. The
     * app bar is tinted only when appBarLayout refers to a view.
     */
    private void applyStatusBarColor(int color) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(color));

        if (appBarLayout != null) {
            appBarLayout.setBackgroundColor(getResources().getColor(color));
        }
    }

    @Override
    public void onFollowRequested(String grpId, String type, String followStatus) {
        // Uses request code 56, which onActivityResult answers by reloading the member list.
        Intent intent = new Intent(PostSettingActivity.this, FollowingLoginActivity.class);
        intent.putExtra("grpId", grpId);
        intent.putExtra("type", type);
        intent.putExtra("followStatus", followStatus);
        PostSettingActivity.this.startActivityForResult(intent, 56);
    }

    @Override
    public void onFollowToggled(String topUserId, String userIsFollow) {
        // Uses request code 57, which onActivityResult here does not act on.
        Intent intent = new Intent(this, CommunityUserPostsActivity.class);
        intent.putExtra("topUserId", topUserId);
        intent.putExtra("userIsFollow", userIsFollow);
        startActivityForResult(intent, 57);
    }

    /**
     * Fetches the group's members for the current user. The background step returns null on any
     * exception, and null is treated the same as an empty list.
     */
    public void loadUsersInGroup() {
        new AsyncTask<String, String, List>() {
            @Override
            protected List doInBackground(String... strings) {
                try {
                    Call<List<TopUserModel>> topUsersCall = ApiClientFactory.createCommunityApi3().getUsersInGroup(groupId, userUuid);
                    List<TopUserModel> topUserList = topUsersCall.execute().body();
                    return topUserList;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List list) {
                super.onPostExecute(list);
                // A null or empty result hides the list, and the adapter is built only when there
                // are members.
                if (list != null && list.size() > 0) {
                    // The adapter is given this activity as its listener, which routes row actions
                    // to onFollowRequested and onFollowToggled.
                    adapter = new TopUsersAdapter(getApplicationContext(), list, PostSettingActivity.this);
                    PostSettingActivity.this.recyclerView.setAdapter(adapter);
                    PostSettingActivity.this.adapter.notifyDataSetChanged();
                } else {
                    PostSettingActivity.this.recyclerView.setVisibility(View.GONE);
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * grpId and type come from the arguments, while the current state comes from the isFollow
     * field.
     */
    public void toggleFollow(String grpId, String type) {
        new AsyncTask<String, String, UserFollow>() {
            // Each task keeps its own target state, so isFollow changes only after a successful
            // response.
            private String newIsFollow;

            @Override
            protected UserFollow doInBackground(String... strings) {

                UserFollow userFollow = null;
                try {
                    // User details are read again on the worker thread, so userUuid reflects the
                    // stored user at the time of the click.
                    userDetails = database.getUserDetails();
                    if (userDetails != null) {
                        userUuid = userDetails.getUuID();
                    }
                    ApiServices commService = ApiClientFactory.createCommunityApi3();
                    // The flipped isFollow is kept aside and stored only on success. Action "1" follows and "2"
                    // unfollows. Any value other than "0" or "1" sends nothing and returns null.
                    if (isFollow.equals("0")) {
                        newIsFollow = "1";
                        Call<UserFollow> followCall = commService.usrFollow(grpId, userUuid, type, "1");
                        userFollow = followCall.execute().body();
                        followText = "UnFollow";
                    } else if (isFollow.equals("1")) {
                        newIsFollow = "0";
                        Call<UserFollow> followCall = commService.usrFollow(grpId, userUuid, type, "2");
                        userFollow = followCall.execute().body();
                        followText = "Follow";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return userFollow;
            }

            @Override
            protected void onPostExecute(UserFollow userFollow) {
                super.onPostExecute(userFollow);
                // The dialog is dismissed for every outcome, including a null or failed response.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // Only a status of exactly "Success" updates the field, the label and the result.
                // Any other answer leaves the screen unchanged. For example, starting at isFollow
                // "0", success sets it to "1" and the label to "UnFollow".
                if (userFollow != null && userFollow.getStatus() != null && userFollow.getStatus().equals("Success")) {
                    isFollow = newIsFollow;
                    followButton.setText(followText);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("settingisFollow", isFollow);
                    // Result code 58 carries the new value under settingisFollow. A later
                    // successful toggle replaces it before the screen closes.
                    setResult(58, returnIntent);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches the stored notification status for this user and group. A null or failed response
     * leaves all three boxes as they are.
     */
    public void loadPostNotificationSetting() {
        new AsyncTask<String, String, PostSetting>() {
            @Override
            protected PostSetting doInBackground(String... strings) {
                PostSetting setting = null;
                try {
                    Call<PostSetting> settingCall = ApiClientFactory.createCommunityApi().getPostNotificationSetting(userUuid, groupId);
                    setting = settingCall.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return setting;
            }

            @Override
            protected void onPostExecute(final PostSetting setting) {
                super.onPostExecute(setting);
                // Status "0" checks once a day, "1" all updates, anything else important updates
                if (setting != null) {
                    if (setting.getNotification_status().equalsIgnoreCase("0")) {
                        // Handler() binds to the main looper because onPostExecute runs on the UI
                        // thread, so the boxes change 1000 ms after the response arrives.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onceDayCheckBox.setChecked(true);
                                allUpdateCheckBox.setChecked(false);
                                importantUpdateCheckBox.setChecked(false);
                            }
                        }, 1000);
                    } else if (setting.getNotification_status().equalsIgnoreCase("1")) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                allUpdateCheckBox.setChecked(true);
                                importantUpdateCheckBox.setChecked(false);
                                onceDayCheckBox.setChecked(false);
                            }
                        }, 1000);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                importantUpdateCheckBox.setChecked(true);
                                allUpdateCheckBox.setChecked(false);
                                onceDayCheckBox.setChecked(false);
                            }
                        }, 1000);
                    }
                }
                // Shares the dismissal with the member load, since both tasks use the same dialog.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login screen's request 56 triggers a member reload. It runs for any result
        // code, so the list is refreshed even if the user backs out.
        if (requestCode == 56) {
            loadUsersInGroup();
        }
    }
}
