/*
 * Shows the signed-in user's saved news articles from the local database in a one- or two-column
 * grid, or a login prompt when no user id is stored. onCreate opens the database and reads
 * arguments. onCreateView binds the views and calls loadSavedArticles, which fills the shared
 * articles list and newsModel that the adapter reads on every bind. The Edit/Done label doubles as
 * the edit-mode flag: while it reads Done, rows show delete icons, and deleteArticle removes one
 * entry and re-queries the list. onResume reloads only when a preference flag asks for it.
 */
package app.issues;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.DetailedNewsActivity;
import com.evrorex.mynewstand.HomeActivity;
import com.evrorex.mynewstand.NewsSideMenuActivity;
import com.evrorex.mynewstand.loginnew.LoginNewActivity;
import com.evrorex.mynewstand.models.NewsLiveModel;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.views.GoldLoadCallback;
import com.evrorex.mynewstand.views.MProgress;
import com.evrorex.yctbooks.R;

import storage.DatabaseHelper;

import java.util.ArrayList;

public class SavedNewsFragment extends Fragment {

    private Context context;
    private SavedArticlesAdapter adapter;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private String screenType;
    private DatabaseHelper dataRepository;
    private UserDetails userDetails;
    private NewsLiveModel newsModel;
    private FrameLayout animateLayout;
    private LinearLayout followingLayout, loginLayout, addLayout,editLayout,emptyLayout;
    private View divider;
    private TextView emptyText, liveTitleText, editDoneText,descText;
    private Button loginButton;
    private ImageLoader imageLoader;
    /**
     * Raw list shared with the adapter, which reads this field on every call. Load and delete
     * replace it with a fresh list from newsModel, so reassigning it before notifyDataSetChanged
     * is enough to show new data.
     */
    private ArrayList articles = new ArrayList();

    private MProgress progressWheel;
    private PrefsManager prefs;
    /**
     * Kept when no arguments are given; it only picks the progress bar colour in onCreateView.
     */
    private String sourceName = "MyCollections";
    private GoldLoadCallback hostListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        if (getActivity() instanceof HomeActivity)
            hostListener = (GoldLoadCallback) getActivity();
        // A screen_type of "1" selects one grid column and 15sp titles; any other value gives two
        // columns and 17sp.
        screenType = context.getResources().getString(R.string.screen_type);
        imageLoader = new ImageLoader(getContext());
        dataRepository = new DatabaseHelper(context);
        // Opens the database only if it is not already open, so the helper can be reused across
        // fragment instances.
        if (!dataRepository.getDatabase().isOpen()) {
            dataRepository.open();
        }
        if (getArguments() != null)
            sourceName = getArguments().getString("commimgFrom");
        prefs = PrefsManager.getInstance(context);
        initState();
    }

    private void initState() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.following_keyword, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.mFollowingGrid);
        animateLayout = (FrameLayout) view.findViewById(R.id.following_list_animate_layout);
        if (screenType.equals("1"))
            layoutManager = new GridLayoutManager(context, 1);
        else
            layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        editLayout = (LinearLayout) view.findViewById(R.id.mTxtFollowingEdit);
        loginLayout = (LinearLayout) view.findViewById(R.id.mLinearFollowingLogin);
        emptyLayout = (LinearLayout) view.findViewById(R.id.mLinearNoFollowing);
        editDoneText = (TextView) view.findViewById(R.id.mTxtEditDone);
        emptyText = (TextView) view.findViewById(R.id.mTxtLiveFollowing);
        liveTitleText = (TextView) view.findViewById(R.id.mTxtLiveTitle);
        loginButton = (Button) view.findViewById(R.id.mBtn_FollowingLogin);
        followingLayout = (LinearLayout) view.findViewById(R.id.mLinearFollowing);
        divider = (View) view.findViewById(R.id.mViewDivider);
        addLayout = (LinearLayout) view.findViewById(R.id.mTxtFollowingAdd);
        // The divider and the add button are hidden because this screen only lists and deletes
        // saved articles.
        divider.setVisibility(View.GONE);
        addLayout.setVisibility(View.GONE);
        progressWheel = (MProgress) view.findViewById(R.id.progress_wheel_collection);
        if (sourceName.equalsIgnoreCase("MyCollections"))
            progressWheel.setBarColor(getResources().getColor(R.color.collectionColor));
        else
            progressWheel.setBarColor(getResources().getColor(R.color.newsColor));
        descText = (TextView) view.findViewById(R.id.mTxtFollowingDesc);
        // Makes the Edit/Done toggle wrap its width, fill the bar's height and keep a 25-pixel
        // right margin, since setMargins takes pixels.
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        para.setMargins(0, 0, 25, 0);
        editLayout.setLayoutParams(para);
        editDoneText.setText(getActivity().getResources().getString(R.string.edit));
        liveTitleText.setText(getActivity().getResources().getString(R.string.saved_news));
        if (screenType.equals("1")) {
            liveTitleText.setTextSize(15);
            editDoneText.setTextSize(15);
        } else {
            liveTitleText.setTextSize(17);
            editDoneText.setTextSize(17);
        }
        // The load finishes asynchronously, so the click listeners set next are already in place
        // before any rows appear.
        loadSavedArticles();
        setupClickListeners();
        return view;
    }

    /**
     * Binds saved articles from the fragment's articles field. It reads the Edit/Done label on
     * each bind to decide whether delete icons show.
     */
    private class SavedArticlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        LayoutInflater inflater;

        public SavedArticlesAdapter(@NonNull Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.live_savedarticles, null);
            return new ArticleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ArticleViewHolder viewHolder = (ArticleViewHolder) holder;
            viewHolder.titleText.setText(Html.fromHtml(((NewsLiveModel.Article) articles.get(position)).getTitle()));
            // The thumbnail is used only when its string is none of "null", "" or "0". For
            // example, a thumb of "0" hides the whole image frame, and the title fills the row.
            if (!((NewsLiveModel.Article) articles.get(position)).getThumb().equals("null") && !((NewsLiveModel.Article) articles.get(position)).getThumb().equals("") && !((NewsLiveModel.Article) articles.get(position)).getThumb().equals("0")) {
                // Both the frame and the image are made visible because a recycled row may have
                // hidden the frame for an earlier article.
                viewHolder.imageFrame.setVisibility(View.VISIBLE);
                viewHolder.articleImage.setVisibility(View.VISIBLE);
                imageLoader.loadImage(((NewsLiveModel.Article) articles.get(position)).getThumb(), viewHolder.articleImage);
            } else {
                viewHolder.imageFrame.setVisibility(View.GONE);
            }
            // Edit mode is detected by the label currently reading the done string, compared
            // without case. Toggling the label and calling notifyDataSetChanged therefore re-binds
            // every row with or without its delete icon.
            if (editDoneText.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.done))) {
                viewHolder.deleteIcon.setVisibility(View.VISIBLE);
            } else
                viewHolder.deleteIcon.setVisibility(View.GONE);
            String formattedDate = CommonUtils.timeAgoAlt(((NewsLiveModel.Article) articles.get(position)).getDate());
            // Both branches set the text, so a recycled row never keeps a date from an earlier
            // article.
            if (!formattedDate.equals(""))
                viewHolder.dateText.setText(formattedDate);
            else
                viewHolder.dateText.setText("");
            viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured when this row was bound; deleteArticle reads
                    // the URL at that index.
                    deleteArticle(position);
                }
            });
            viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the collection_store_instance flag before leaving for the detail
                    // screen, as the login button also does.
                    PrefsManager.getInstance(getActivity()).setFlag("collection_store_instance", false);
                    Intent articleIntent = new Intent(context, DetailedNewsActivity.class);
                    // The whole saved model goes with the tapped index, so the detail screen
                    // receives every saved article and knows where to start.
                    articleIntent.putExtra("newsModel", newsModel);
                    articleIntent.putExtra("language", "en");
                    articleIntent.putExtra("tappedPosition", position);
                    articleIntent.putExtra("categoryId", "");
                    articleIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Under NewsSideMenuActivity, the detail screen starts for a result with
                    // request code 100, so the result returns to this fragment. Under any other
                    // host, clicked_collection_pos is first reset to 0 and the activity starts
                    // without a result.
                    if (getActivity() instanceof NewsSideMenuActivity) {
                        startActivityForResult(articleIntent, 100);
                    } else {
                        PrefsManager.getInstance(getActivity()).putInt("clicked_collection_pos", 0);
                        startActivity(articleIntent);
                    }
                }
            });
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private class ArticleViewHolder extends RecyclerView.ViewHolder {

            private TextView titleText, dateText;
            private ImageView articleImage, deleteIcon;
            private CardView cardView;
            private FrameLayout imageFrame;

            public ArticleViewHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.mTxtLiveSavedArticlesDesc);
                deleteIcon = (ImageView) itemView.findViewById(R.id.mLiveSavedArticlesDelete);
                articleImage = (ImageView) itemView.findViewById(R.id.mImgLiveSavedArticles);
                dateText = (TextView) itemView.findViewById(R.id.mTxtLiveSavedArticleDate);
                imageFrame = (FrameLayout) itemView.findViewById(R.id.mFrameImg);
                cardView = (CardView) itemView.findViewById(R.id.mCardViewSavedArticles);
            }
        }
    }

    /**
     * Only the user lookup runs on a pool thread; the saved-news query and all view changes happen
     * in onPostExecute on the main thread. The thread-pool executor keeps this task from waiting
     * behind tasks on the default serial executor.
     */
    public void loadSavedArticles() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                userDetails = dataRepository.getUserDetails();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The task can finish after the fragment is detached. Without this guard,
                // getActivity() and the view updates below would act on a fragment with no host.
                if (isAdded()) {
                    // A non-null, non-empty uuid counts as logged in. The saved news are then
                    // fetched for that uuid, and the login prompt and empty message are hidden.
                    if (userDetails.getUuID() != null && !userDetails.getUuID().equals("")) {
                        showLoading(recyclerView, animateLayout);
                        loginLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        newsModel = dataRepository.getSavedNews(userDetails.getUuID());
                        articles = (ArrayList) newsModel.getArticles();
                        // Results appear after a fixed 1000 ms delay, during which the loading
                        // overlay stays up.
                        new Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // A non-empty list gets a fresh adapter, and the Edit
                                        // toggle shows. An empty list hides the grid and the
                                        // toggle and shows the empty message instead.
                                        if (articles.size() > 0) {
                                            liveTitleText.setVisibility(View.VISIBLE);
                                            editDoneText.setVisibility(View.VISIBLE);
                                            followingLayout.setVisibility(View.VISIBLE);
                                            adapter = new SavedArticlesAdapter(context);
                                            recyclerView.setAdapter(adapter);

                                        } else {
                                            liveTitleText.setVisibility(View.VISIBLE);
                                            editDoneText.setVisibility(View.GONE);
                                            followingLayout.setVisibility(View.GONE);
                                            emptyLayout.setVisibility(View.VISIBLE);
                                            emptyText.setText("No Saved News are available");
                                        }
                                        hideLoading(recyclerView, animateLayout);
                                    }
                                }, 1000);

                    } else {
                        // With no uuid, only the login prompt and its description stay visible;
                        // the title, toggle, grid and empty message are all hidden.
                        liveTitleText.setVisibility(View.GONE);
                        editDoneText.setVisibility(View.GONE);
                        followingLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        loginLayout.setVisibility(View.VISIBLE);
                        descText.setText(getActivity().getResources().getString(R.string.please_login_to_view_your_saved_news));
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fades the content to 30% opacity and the overlay to full opacity over the system short
     * animation time. The overlay is set visible only when its fade ends.
     */
    private void showLoading(final View contentView, final View loadingView) {
        contentView.animate().alpha(0.3f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
        loadingView.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideLoading(final View contentView, final View loadingView) {
        // Fragment.getResources needs an attached context, so the fade is skipped entirely once
        // the fragment is detached.
        if (isAdded()) {
            // Restores the content to full opacity and fades the overlay out over the longer
            // system duration. The overlay becomes GONE only when that fade ends.
            contentView.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);
            loadingView.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    loadingView.setVisibility(View.GONE);
                }
            });
        }
    }

    private void setupClickListeners() {
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the label between the edit and done strings. That label text is the only
                // record of edit mode, and the adapter reads it when it binds.
                if (editDoneText.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.edit))) {
                    editDoneText.setText(getActivity().getResources().getString(R.string.done));
                } else {
                    editDoneText.setText(getActivity().getResources().getString(R.string.edit));
                }
                // The adapter exists only after a load found at least one article, so the null
                // check covers empty and logged-out states.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsManager.getInstance(getActivity()).setFlag("collection_store_instance", false);
                Intent loginNewIntent = new Intent(getActivity(), LoginNewActivity.class);
                // The login screen starts from the host activity with request code 300, so the
                // activity, not this fragment, receives the result.
                getActivity().startActivityForResult(loginNewIntent, 300);
            }
        });
    }

    /**
     * Needs a network connection even though the delete and reload hit only the local database;
     * offline, only a toast is shown. position must index the current articles list when the
     * delete is requested; the article's URL is read at that moment.
     */
    private void deleteArticle(final int position) {
        // The URL is captured before the task starts, so the delete targets the row that was
        // tapped.
        final String articleUrl = ((NewsLiveModel.Article) articles.get(position)).getUrl();
        AsyncTask deleteArticleTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the main thread, so the loading overlay appears before the
                // background lookup begins.
                showLoading(recyclerView, animateLayout);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Re-reads the user so the uuid used to re-query the saved news below is current.
                userDetails = dataRepository.getUserDetails();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The delete by URL and the re-query both run on the main thread. The adapter then
                // sees a list rebuilt from the database rather than one patched in memory.
                dataRepository.deleteSavedNews(articleUrl);
                articles.clear();
                newsModel = dataRepository.getSavedNews(userDetails.getUuID());
                articles = (ArrayList) newsModel.getArticles();
                // When the last article is removed, the grid and the Edit toggle are hidden and
                // the empty message is shown. The adapter is still notified, so it reports zero
                // rows.
                if (articles.size() == 0) {
                    liveTitleText.setVisibility(View.VISIBLE);
                    editDoneText.setVisibility(View.GONE);
                    followingLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText("No Saved News are available");
                }
                // The adapter is non-null here because delete icons exist only in rows this
                // adapter bound.
                adapter.notifyDataSetChanged();
                hideLoading(recyclerView, animateLayout);
            }
        };

        if (CommonUtils.isMobileOrWifiConnected(context)) {
            deleteArticleTask.execute(new Void[0]);
        } else {
            Toast.makeText(getActivity(), "" + getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Reloads only when the hasToRefreshNewsSavedArticle flag reads true, then clears the flag.
     * Later resumes skip the reload until something sets the flag again.
     */
    public void onResume() {
        super.onResume();
        if (prefs.getBooleanDefaultTrue("hasToRefreshNewsSavedArticle")) {
            loadSavedArticles();
            prefs.setFlag("hasToRefreshNewsSavedArticle", false);
        }
    }
}
