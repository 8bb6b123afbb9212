/*
 * Shows the signed-in user's saved articles in a grid, keeps a local copy in DatabaseHelper, and
 * lets the user remove them. When the view is built with a network connection, loadSavedArticles
 * fetches the saved list from the server and then each article's details, storing and adding them
 * one by one; offline, or when the server list is empty, loadArticlesFromDb shows the stored rows
 * instead. A user row with a null or empty uuid switches the screen to the login layout. The text
 * of editDoneText doubles as the edit-mode flag that the adapter reads to show delete buttons, and
 * deleteArticle2 removes an article on the server before reloading the list from the database.
 * onCreate must run before onCreateView, since it sets screenType, itemHeight and articleDb, which
 * view creation and every task use.
 */
package app.issues;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.PrefsManager;
import com.google.android.material.snackbar.Snackbar;
import com.evrorex.mynewstand.HomeActivity;
import com.evrorex.mynewstand.MainActivity1;
import com.evrorex.mynewstand.loginnew.LoginNewActivity;
import com.evrorex.mynewstand.models.DeleteArticle;
import com.evrorex.mynewstand.models.DeleteArticleResponse;
import com.evrorex.mynewstand.models.GetArticle;
import com.evrorex.mynewstand.models.GetUserSavedArticlesResp;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.models.UserId;
import com.evrorex.mynewstand.views.GoldLoadCallback;
import com.evrorex.mynewstand.views.HideOnScrollListener;
import com.evrorex.mynewstand.views.MProgress;
import com.evrorex.yctbooks.R;
import app.api.ApiClientFactory;
import storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

public class SavedArticlesFragment extends Fragment {
    /**
     * Set from getActivity() in onCreate; background tasks use it for the content resolver and
     * PrefsManager.
     */
    private Context context;

    private RecyclerView articleGrid;
    private ImageLoader imageLoader;

    /**
     * The login, empty and list layouts are switched so that one state shows at a time: login
     * prompt, empty message, or the article grid.
     */
    private LinearLayout mainLayout, editLayout, loginLayout, emptyLayout, listLayout, addLayout, liveTitleLayout;
    private View titleLayout, dividerView;
    private TextView editDoneText, emptyText, titleText, descriptionText;
    private Button loginButton;

    private SavedArticlesAdapter adapter;
    private MProgress progressWheel;
    private GridLayoutManager layoutManager;

    /**
     * Pixel height of each row's frame and image, computed by updateItemHeight and applied in
     * onBindViewHolder on every bind.
     */
    int itemHeight;

    /**
     * Overlay faded in while a task runs and faded out when it finishes; crossFadeOut sets it GONE
     * only after its animation ends.
     */
    private FrameLayout animateLayout;
    /**
     * Value of the R.string.screen_type resource; "1", "2" and any other value choose different
     * column counts, row heights, margins and text sizes.
     */
    private String screenType;

    private DatabaseHelper articleDb;
    /**
     * Reassigned by the tasks, in doInBackground for loadArticlesFromDb and deleteArticle2, and
     * read on the main thread by binds and click handlers.
     */
    private UserDetails user;

    /**
     * Set only when the host is a HomeActivity; otherwise it stays null and the scroll callbacks
     * in onCreateView do nothing.
     */
    private GoldLoadCallback screenListener;

    /**
     * Dims from to 0.3 alpha and animates _view to full alpha over the short animation time; _view
     * is made VISIBLE only in onAnimationEnd, so a view that was GONE appears when the animation
     * completes.
     */
    private void crossFadeIn(final View from, final View _view) {
        from.animate().alpha(0.3f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(null);

        _view.animate().alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        _view.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Picks the row height by screen type and orientation: "1" gives 200dp, "2" gives 150dp in
     * portrait and 200dp in landscape, and any other value gives 300dp, each converted to pixels
     * by CommonUtils.dpToPx.
     */
    private void updateItemHeight() {
        if (screenType.equals("1")) {
            // Screen type "1" also locks the activity to portrait, so this branch does not check
            // orientation.
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            itemHeight = (int) CommonUtils.dpToPx(200, getActivity());
        } else if (screenType.equals("2")) {
            if (CommonUtils.getOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {
                itemHeight = (int) CommonUtils.dpToPx(150, getActivity());
            } else {
                itemHeight = (int) CommonUtils.dpToPx(200, getActivity());
            }
        } else {
            itemHeight = (int) CommonUtils.dpToPx(300, getActivity());
        }
    }

    /**
     * Re-reads the user; with a uuid, a task fetches the server list and publishes each article's
     * details as it arrives, and without one, the login layout is shown instead.
     */
    private void loadSavedArticles() {
        user = articleDb.getUserDetails();
        if (user.getUuID() != null && !user.getUuID().equals("")) {
            // The progress type is GetArticle, so each article reaches the main thread and the
            // grid as soon as its own request finishes.
            new AsyncTask<Void, GetArticle, Integer>() {
                @Override
                protected Integer doInBackground(Void... params) {

                    UserId id = new UserId();
                    id.setUid(user.getUuID());
                    id.setOs("android");
                    // The device's ANDROID_ID is sent as udid together with the uid and "android"
                    // as os.
                    id.setUdid(Settings.Secure.getString(
                            context.getContentResolver(),
                            Settings.Secure.ANDROID_ID));

                    Call<GetUserSavedArticlesResp> responseCall = ApiClientFactory.createUsrMetaDevApi()
                            .getUserSavedArticles(PrefsManager.getInstance(context).getUserToken(context), id);

                    try {
                        GetUserSavedArticlesResp response = responseCall.execute().body();
                        // Only a non-null, non-empty server list replaces the local table; a null
                        // body or an empty list leads to the database path instead.
                        if (response != null && response.getMsg() != null && response.getMsg().size() > 0) {
                            // Stored rows are cleared before the refetch, so the table ends up
                            // holding only the articles that get republished below.
                            articleDb.clearSavedArticles();
                            // Walks the server list from last to first, so a list [A, B, C] is
                            // added to the grid as C, B, A.
                            for (int i = response.getMsg().size()-1; i>=0; i--) {
                                Call<GetArticle> call = ApiClientFactory.createArticlesApi()
                                        .getArticleDetailsByID(response.getMsg().get(i).getMid(), response.getMsg().get(i).getIssid(), response.getMsg().get(i).getArtid());
                                // One request per saved article, made one after another. A failed
                                // request or a null body skips that article only; the others are
                                // still published and stored.
                                GetArticle article = null;
                                try {
                                    article = call.execute().body();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (article == null) {
                                    continue;
                                }
                                // Copies the saved entry's article URL onto the fetched details;
                                // onProgressUpdate passes it on to saveArticle.
                                article.setArtUrl(response.getMsg().get(i).getArturl());
                                publishProgress(article);
                            }
                        } else {
                            // load articles from db
                            loadArticlesFromDb();
                        }

                    } catch (Exception e) {
                        // An exception from the list request leaves the grid unchanged;
                        // onPostExecute still runs and shows the empty state if nothing was added.
                        e.printStackTrace();
                    }
                    // The result is unused; onPostExecute decides from the adapter's item count
                    // alone.
                    return null;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    // Counted here, after onProgressUpdate has added every published row; none
                    // switches to the empty-state layout.
                    if (adapter.getItemCount() <= 0) {
                        titleText.setVisibility(View.VISIBLE);
                        titleLayout.setVisibility(View.VISIBLE);
                        editDoneText.setVisibility(View.GONE);
                        listLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setText("You have not saved any articles.");
                    }
                    // Removes the overlay when no article was published, for example when every
                    // detail request failed.
                    if (animateLayout.getVisibility() == View.VISIBLE) {
                        crossFadeOut(articleGrid, animateLayout);
                    }
                }

                @Override
                protected void onProgressUpdate(GetArticle... values) {
                    super.onProgressUpdate(values);
                    // Articles without an id are neither stored nor shown.
                    if (values[0] != null && values[0].getArticleID() != null) {
                        // Each article is written to the database on the main thread, keyed to the
                        // current uuid, as it is shown.
                        articleDb.saveArticle(values[0], values[0].getArtUrl(), user.getUuID());
                        titleText.setVisibility(View.VISIBLE);
                        titleLayout.setVisibility(View.VISIBLE);
                        editDoneText.setVisibility(View.VISIBLE);
                        listLayout.setVisibility(View.VISIBLE);
                        adapter.addArticle(values[0]);

                        // The first published article starts the fade-out; later updates during
                        // that animation call crossFadeOut again, restarting it on the same views.
                        if (animateLayout.getVisibility() == View.VISIBLE) {
                            crossFadeOut(articleGrid, animateLayout);
                        }
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Shows the overlay and hides the login and empty layouts before any network
                    // request starts.
                    crossFadeIn(articleGrid, animateLayout);
                    loginLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // No signed-in user: title, edit control, list and empty layouts are hidden and only
            // the login prompt is shown.
            titleText.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            editDoneText.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);

            descriptionText.setText(getActivity().getResources().getString(R.string.please_login_to_view_your_saved_articles));
        }
    }

    /**
     * The edit control flips editDoneText between the edit and done strings and logs the action;
     * notifyDataSetChanged then rebinds every row so onBindViewHolder shows or hides the delete
     * buttons to match.
     */
    private void setupClickListeners() {
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editDoneText.getText().toString()
                        .equalsIgnoreCase(getActivity().getResources().getString(R.string.edit))) {
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("OS", "Android");
                    data.put("Action", "MC - Saved Articles - Edit");
                    data.put("Page", "My Collections Page");
                    // Sends the tap to CommonUtils.trackAppClick with fixed OS, Action and Page
                    // values.
                    CommonUtils.trackAppClick(context,data);

                    editDoneText.setText(getActivity().getResources().getString(R.string.done));
                } else {
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("OS", "Android");
                    data.put("Action", "MC - Saved Articles - Done");
                    data.put("Page", "My Collections Page");
                    CommonUtils.trackAppClick(context,data);

                    editDoneText.setText(getActivity().getResources().getString(R.string.edit));
                }

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });

        // Starts login with request code 300 and the from_saved_article extra; it is called on the
        // activity, so the result goes to the host activity's onActivityResult.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginNewActivity.class);
                intent.putExtra("from_saved_article", 1);
                getActivity().startActivityForResult(intent, 300);
            }
        });

    }

    /**
     * Shows a long snackbar with yellow text on mainLayout; the OK action has an empty listener,
     * so tapping it only dismisses the bar.
     */
    private void showSnackbar(String message) {
        final Snackbar snackbar = Snackbar.make(mainLayout, ""+message, Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

        snackbar.setActionTextColor(Color.WHITE);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setGravity(Gravity.FILL_VERTICAL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }


    /**
     * Recomputes itemHeight for the new orientation and rebinds rows so every frame and image
     * takes the new height; the isAdded check returns early when the fragment has no activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isAdded()) {
            return;
        }
        updateItemHeight();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets up the state that onCreateView and the tasks depend on: context, the optional host
     * callback, screenType, the first itemHeight, the image loader and an open database helper.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        if (getActivity() instanceof HomeActivity) {
            screenListener = (GoldLoadCallback) getActivity();
        }
        screenType = context.getResources().getString(R.string.screen_type);
        updateItemHeight();
        imageLoader = new ImageLoader(getContext());
        articleDb = new DatabaseHelper(context);
        // The database helper is opened only when its database is not open yet.
        if (!articleDb.getDatabase().isOpen()) {
            articleDb.open();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not applied.
        View rootView = inflater.inflate(R.layout.following_keyword, null);

        articleGrid = (RecyclerView) rootView.findViewById(R.id.mFollowingGrid);
        liveTitleLayout = (LinearLayout) rootView.findViewById(R.id.mLinearLiveTitle);

        // Hiding on scroll calls the host's onLoadFailed and showing calls onLoadFinished, so the
        // host can react to scroll direction.
        articleGrid.setOnScrollListener(new HideOnScrollListener() {
            @Override
            public void onHide() {
                if (screenListener != null) {
                    screenListener.onLoadFailed();
                }
            }

            @Override
            public void onShow() {
                if (screenListener != null) {
                    screenListener.onLoadFinished();
                }
            }
        });

        animateLayout = (FrameLayout) rootView.findViewById(R.id.following_list_animate_layout);

        // One column for screen type "1", two columns for every other value.
        if (screenType.equals("1")) {
            layoutManager = new GridLayoutManager(context, 1);
        } else {
            layoutManager = new GridLayoutManager(context, 2);
        }

        articleGrid.setHasFixedSize(true);
        articleGrid.setLayoutManager(layoutManager);

        mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
        editLayout = (LinearLayout) rootView.findViewById(R.id.mTxtFollowingEdit);
        loginLayout = (LinearLayout) rootView.findViewById(R.id.mLinearFollowingLogin);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.mLinearNoFollowing);
        editDoneText = (TextView) rootView.findViewById(R.id.mTxtEditDone);
        emptyText = (TextView) rootView.findViewById(R.id.mTxtLiveFollowing);
        titleText = (TextView) rootView.findViewById(R.id.mTxtLiveTitle);
        titleLayout = rootView.findViewById(R.id.title_lay);

        loginButton = (Button) rootView.findViewById(R.id.mBtn_FollowingLogin);
        listLayout = (LinearLayout) rootView.findViewById(R.id.mLinearFollowing);
        dividerView = rootView.findViewById(R.id.mViewDivider);
        addLayout = (LinearLayout) rootView.findViewById(R.id.mTxtFollowingAdd);

        // The divider and add layouts are hidden on this screen and nothing here shows them again.
        dividerView.setVisibility(View.GONE);
        addLayout.setVisibility(View.GONE);

        progressWheel = (MProgress) rootView.findViewById(R.id.progress_wheel_collection);
        descriptionText = (TextView) rootView.findViewById(R.id.mTxtFollowingDesc);

        // Gives the edit control a 25dp right margin and no other margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        
        params.setMargins(
                (int) CommonUtils.dpToPx(0, getActivity()),
                (int) CommonUtils.dpToPx(0, getActivity()),
                (int) CommonUtils.dpToPx(25, getActivity()),
                (int) CommonUtils.dpToPx(0, getActivity()));
        editLayout.setLayoutParams(params);

        editDoneText.setText(getActivity().getResources().getString(R.string.edit));
        titleText.setText(getActivity().getResources().getString(R.string.saved_articles));

        if (screenType.equals("1")) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            editDoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        } else {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            editDoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        }

        adapter = new SavedArticlesAdapter(context);
        articleGrid.setAdapter(adapter);

        // The connection check picks the source: server sync when online, stored rows when
        // offline.
        if (CommonUtils.isMobileOrWifiConnected(context)) {
            loadSavedArticles();
        } else {
            loadArticlesFromDb();
        }

        setupClickListeners();
        return rootView;
    }

    /**
     * Adds nothing to the base behaviour; the list is loaded only in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows the stored saved articles for the current uuid. It is called from onCreateView when
     * offline and from loadSavedArticles' background thread when the server list is empty; either
     * way the user is read in the background and the views change in onPostExecute on the main
     * thread.
     */
    public void loadArticlesFromDb() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                user = articleDb.getUserDetails();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // Returns early when the fragment is detached, because the steps below need its
                // views and getActivity().
                if (!isAdded()) {
                    return;
                }

                if (user.getUuID() != null && !user.getUuID().equals("")) {
                    crossFadeIn(articleGrid, animateLayout);
                    loginLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    // Rows are read on the main thread here, inside onPostExecute.
                    final ArrayList<GetArticle> articles = articleDb.getSavedArticles(user.getUuID());
                    // The Handler is bound to the main thread's looper because onPostExecute runs
                    // there; the rows are applied 1000 ms later while the overlay stays up.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (articles.size() > 0) {
                                titleText.setVisibility(View.VISIBLE);
                                titleLayout.setVisibility(View.VISIBLE);
                                editDoneText.setVisibility(View.VISIBLE);
                                listLayout.setVisibility(View.VISIBLE);
                                // addArticles appends, so rows already in the adapter stay and the
                                // stored ones are added after them.
                                adapter.addArticles(articles);
                            } else {
                                titleText.setVisibility(View.VISIBLE);
                                titleLayout.setVisibility(View.VISIBLE);
                                editDoneText.setVisibility(View.GONE);
                                listLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                emptyText.setText("You have not saved any articles.");
                            }
                            // The overlay fades out whether or not any rows were found.
                            crossFadeOut(articleGrid, animateLayout);
                        }
                    }, 1000);

                } else {
                    titleText.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.GONE);
                    editDoneText.setVisibility(View.GONE);
                    listLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.VISIBLE);

                    descriptionText.setText(getActivity().getResources().getString(R.string.please_login_to_view_your_saved_articles));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Restores from to full alpha and fades _view to 0 over the long animation time, then sets
     * _view GONE; the isAdded check skips this when detached, since getResources() on a detached
     * fragment throws.
     */
    private void crossFadeOut(final View from, final View _view) {
        if (!isAdded()) {
            return;
        }
        from.animate().alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(null);
        _view.animate().alpha(0f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        _view.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Deletes the saved article shown at the given row; its id is read from the adapter's list when
     * the delete is requested. The task runs only when a network is available; offline it shows a
     * snackbar and changes nothing.
     */
    private void deleteArticle2(final int position) {
        // The id is taken from the adapter's list at the position captured when the row was bound.
        final String articleId = adapter.articles.get(position).getArticleID();

        AsyncTask<Void, ArrayList<GetArticle>, Integer> task = new AsyncTask<Void, ArrayList<GetArticle>, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Re-reads the user and takes the current stored rows, so a request that does not
                // succeed returns the unchanged count.
                user = articleDb.getUserDetails();
                ArrayList<GetArticle> total = articleDb.getSavedArticles(user.getUuID());
                try {
                    DeleteArticle deleteArticle = new DeleteArticle();
                    deleteArticle.setArtid(articleId);
                    deleteArticle.setUid(user.getUuID());
                    deleteArticle.setOs("android");
                    deleteArticle.setUdid(Settings.Secure.getString(
                            context.getContentResolver(),
                            Settings.Secure.ANDROID_ID));
                    Call<DeleteArticleResponse> deleteCall = ApiClientFactory
                            .createUsrMetaDevApi()
                            .deleteArticle(PrefsManager.getInstance(context).getUserToken(context),deleteArticle);
                    DeleteArticleResponse response = deleteCall.execute().body();
                    // Only a non-null response whose status equals "Success", ignoring case,
                    // removes the local row; any other status leaves both the database and the
                    // grid as they were.
                    if (response != null && response.getStatus().equalsIgnoreCase("Success")) {
                        articleDb.deleteSavedArticle(articleId);
                        total.clear();
                        total = articleDb.getSavedArticles(user.getUuID());
                        // The adapter list is replaced and notified in onProgressUpdate, on the
                        // main thread.
                        publishProgress(total);
                    }
                    // For example, deleting the last of one stored article returns 0, and
                    // onPostExecute then shows the empty state.
                    return total.size();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only after an exception; the current list is kept and the empty-state
                // layout is not shown.
                return -1;
            }

            @Override
            protected void onProgressUpdate(ArrayList<GetArticle>... values) {
                super.onProgressUpdate(values);
                // replaceArticles does not notify by itself, so the notify call on the next line
                // is required for the grid to redraw.
                adapter.replaceArticles(values[0]);
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The overlay covers the grid while the delete request runs.
                crossFadeIn(articleGrid, animateLayout);
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                // Only a count of zero shows the empty state; a positive count, or -1 after an
                // exception, keeps the grid as it is.
                if (result == 0) {
                    titleText.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.VISIBLE);
                    editDoneText.setVisibility(View.GONE);
                    listLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText("You have not saved any articles.");
                }
                adapter.notifyDataSetChanged();
                crossFadeOut(articleGrid, animateLayout);
            }
        };

        // task.execute() uses AsyncTask's default serial executor, while both loading tasks run on
        // THREAD_POOL_EXECUTOR.
        if (CommonUtils.isMobileOrWifiConnected(context)) {
            task.execute();
        } else {
            showSnackbar(getResources().getString(R.string.net_toast_article));
        }
    }

    /**
     * Holds the GetArticle rows in display order; addArticle and addArticles notify the grid
     * themselves, while replaceArticles leaves notifying to its caller.
     */
    private class SavedArticlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<GetArticle> articles = new ArrayList<GetArticle>();
        LayoutInflater inflater;

        public SavedArticlesAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void addArticle(GetArticle _article) {
            articles.add(_article);
            notifyDataSetChanged();
        }

        public void addArticles(ArrayList<GetArticle> articleList) {
            articles.addAll(articleList);
            notifyDataSetChanged();
        }

        public void replaceArticles(ArrayList<GetArticle> articleList) {
            articles.clear();
            articles.addAll(articleList);
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        /**
         * The id is the row's position, so it changes whenever rows are added or removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Layout parameters are rebuilt on every bind so rows pick up an itemHeight changed by
         * onConfigurationChanged; the position used by both click listeners is the one passed to
         * this bind.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            ArticleViewHolder viewHolder = (ArticleViewHolder) holder;

            FrameLayout.MarginLayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, itemHeight);

            // Screen type "1" uses 6dp horizontal and 5dp vertical margins; every other value uses
            // 8dp and 6dp.
            if (screenType.equals("1"))
                params.setMargins((int) CommonUtils.dpToPx(6, getActivity()),
                        (int) CommonUtils.dpToPx(5, getActivity()),
                        (int) CommonUtils.dpToPx(6, getActivity()),
                        (int) CommonUtils.dpToPx(5, getActivity()));
            else {
                params.setMargins((int) CommonUtils.dpToPx(8, getActivity()),
                        (int) CommonUtils.dpToPx(6, getActivity()),
                        (int) CommonUtils.dpToPx(8, getActivity()),
                        (int) CommonUtils.dpToPx(6, getActivity()));
            }
            viewHolder.getArticleFrame().setLayoutParams(params);
            viewHolder.getArticleImage().setLayoutParams(
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, itemHeight));

            // Html.fromHtml strips tags, and concatenating the results into a String drops any
            // styling spans, leaving "magazine | issue" as plain text.
            viewHolder.getMagazineNameText().setText(
                    Html.fromHtml(articles.get(position).getMagazineName())
                            + " | "
                            + Html.fromHtml(articles.get(position).getIssueName()));
            viewHolder.getArticleTitleText().setText(
                    ""
                            + Html.fromHtml(articles.get(position).getTitle()));
            // The strings "null", "" and "0" all mean no image; that row hides the image view and
            // clears its drawable so a recycled view does not keep a previous row's picture.
            if (!articles.get(position).getPrefImg().equals("null")
                    && !articles.get(position).getPrefImg().equals("")
                    && !articles.get(position).getPrefImg().equals("0")) {
                viewHolder.getArticleImage().setVisibility(View.VISIBLE);

                imageLoader.loadImage(articles.get(position).getPrefImg(), viewHolder.getArticleImage());
            } else {
                viewHolder.getArticleImage().setImageDrawable(null);
                viewHolder.getArticleImage().setVisibility(View.GONE);
            }

            // Delete buttons show only while editDoneText reads the done string, the edit mode set
            // by setupClickListeners.
            if (editDoneText
                    .getText()
                    .toString()
                    .equalsIgnoreCase(
                            getActivity()
                                    .getResources()
                                    .getString(R.string.done))) {

                viewHolder.getDeleteButton().setVisibility(View.VISIBLE);
            } else {
                viewHolder.getDeleteButton().setVisibility(View.GONE);
            }

            viewHolder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("OS", "Android");
                    data.put("Action", "MC - Saved Articles - Remove");
                    data.put("Page", "My Collections Page");
                    CommonUtils.trackAppClick(context,data);
                    // Deletes using the position captured at bind time.
                    deleteArticle2(position);
                }
            });

            // Opens MainActivity1 with the saved articles from the database and this row's
            // position, using request code 100 on the fragment and the custom enter and exit
            // animations.
            viewHolder.getArticleFrame().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("OS", "Android");
                    data.put("Type", "Article Reader Page");
                    data.put("Action", "MC - Saved Articles - Article Click");
                    data.put("Page", "My Collections Page");
                    CommonUtils.trackAppClick(context,data);

                    Intent i = new Intent(context, MainActivity1.class);
                    // The list comes from getArticlesForUser rather than from the adapter, and the
                    // row's position indexes into it.
                    i.putExtra("articlemodel", articleDb.getArticlesForUser(user.getUuID()));
                    i.putExtra("position", position);
                    i.putExtra("from", "saved_articles");
                    startActivityForResult(i, 100);
                    ((Activity) context).overridePendingTransition(R.anim.enter,
                            R.anim.exit);
                }
            });

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the row's root layout parameters are not applied;
            // onBindViewHolder sets the frame's parameters explicitly.
            View rootView = inflater.inflate(R.layout.saved_article_row, null);
            return new ArticleViewHolder(rootView);
        }

        /**
         * Looks up the row's views once, hides the mViewArticle view, gives the image a
         * transparent background and sets text sizes by screen type: 13/15sp for "1", 15/17sp for
         * "2", otherwise 19/22sp.
         */
        private class ArticleViewHolder extends RecyclerView.ViewHolder {
            private TextView magazineNameText, articleTitleText;
            private ImageView articleImage, deleteButton;
            private FrameLayout articleFrame;

            public ArticleViewHolder(View itemView) {
                super(itemView);

                magazineNameText = (TextView) itemView
                        .findViewById(R.id.mTxtArticleMagName);
                articleTitleText = (TextView) itemView
                        .findViewById(R.id.mTxtArticleTitle);
                deleteButton = (ImageView) itemView
                        .findViewById(R.id.mSavedArticlesDelete);
                articleImage = (ImageView) itemView
                        .findViewById(R.id.mArticleImage);
                articleFrame = (FrameLayout) itemView.findViewById(R.id.mFrameSavedArticles);

                itemView.findViewById(R.id.mViewArticle).setVisibility(View.GONE);

                articleImage.setBackgroundColor(0);

                if (screenType.equals("1")) {
                    magazineNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    articleTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                } else if (screenType.equals("2")) {
                    magazineNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    articleTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                } else {
                    magazineNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                    articleTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                }
            }

            public TextView getMagazineNameText() {
                return magazineNameText;
            }

            public TextView getArticleTitleText() {
                return articleTitleText;
            }

            public ImageView getArticleImage() {
                return articleImage;
            }

            public ImageView getDeleteButton() {
                return deleteButton;
            }

            public FrameLayout getArticleFrame() {
                return articleFrame;
            }
        }
    }

}
