/*
 * Shows the user's favourite magazines in a grid, a login prompt when no user is stored, or an
 * empty notice when there are no favourites. onCreate opens the database and sizes the grid tiles
 * from the display metrics. onCreateView binds the views and starts LoadDataTask, which reads the
 * user details. For a logged-in user it dims the grid and schedules RefreshRunnable, which starts
 * FetchPurchasesTask to refill the shared purchases list and pick the layout. The package-private
 * static accessors let those tasks reach this fragment's private views and helpers.
 */
package app.issues;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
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
import com.evrorex.mynewstand.IssueActivity;
import com.evrorex.mynewstand.loginnew.LoginNewActivity;
import com.evrorex.mynewstand.models.Purchases;
import com.evrorex.mynewstand.views.GoldLoadCallback;
import com.evrorex.mynewstand.views.HideOnScrollListener;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;
import java.util.HashMap;

import storage.DatabaseHelper;

public class FavouriteFragment extends Fragment {
    private int gridPadding;
    private int position;
    private Context hostContext;
    private DatabaseHelper database;
    private String screenType;
    private ImageLoader imageLoader;
    private DisplayMetrics metrics;
    private FavouriteAdapter adapter;
    /**
     * Raw list holding Purchases objects. FetchPurchasesTask replaces it on a background thread,
     * and the adapter reads it by position on the main thread.
     */
    ArrayList purchases = new ArrayList();
    private RecyclerView favouriteGrid;
    /**
     * "1" selects favourites: it picks the favourites login text and is the only value for which
     * RefreshRunnable fetches. onCreate sets it back to "1".
     */
    private String collectionType = "1";
    private LinearLayout favouriteLayout;
    private LinearLayout loginPromptLayout;
    private LinearLayout emptyLayout;
    private FrameLayout animateLayout;
    private TextView emptyText;
    private TextView loginDescText;
    private Button loginButton;
    /**
     * Set by computeLayoutSizes. It stays null for a phone in landscape, and the view holders then
     * keep the sizes from their XML.
     */
    private FrameLayout.LayoutParams itemLayoutParams;
    /**
     * Cast from the host context in onCreate, so a host that does not implement GoldLoadCallback
     * makes onCreate throw ClassCastException.
     */
    private GoldLoadCallback navigationHost;

    // Accessors used by the loading tasks of this screen.
    static DatabaseHelper getDatabase(FavouriteFragment fragment) {
        return fragment.database;
    }

    static String getCollectionType(FavouriteFragment fragment) {
        return fragment.collectionType;
    }

    static Context getHostContext(FavouriteFragment fragment) {
        return fragment.hostContext;
    }

    static RecyclerView getFavouriteGrid(FavouriteFragment fragment) {
        return fragment.favouriteGrid;
    }

    static LinearLayout getLoginPromptLayout(FavouriteFragment fragment) {
        return fragment.loginPromptLayout;
    }

    static LinearLayout getFavouriteLayout(FavouriteFragment fragment) {
        return fragment.favouriteLayout;
    }

    static LinearLayout getEmptyLayout(FavouriteFragment fragment) {
        return fragment.emptyLayout;
    }

    static FrameLayout getAnimateLayout(FavouriteFragment fragment) {
        return fragment.animateLayout;
    }

    static TextView getLoginDescText(FavouriteFragment fragment) {
        return fragment.loginDescText;
    }

    static void configureGridOf(FavouriteFragment fragment) {
        fragment.configureGrid();
    }

    static void fadeToGridOf(FavouriteFragment fragment, View grid, View animate) {
        fragment.fadeToGrid(grid, animate);
    }

    static void fadeToLoginOf(FavouriteFragment fragment, View grid, View animate) {
        fragment.fadeToLogin(grid, animate);
    }

    /**
     * Called from task callbacks that can run after the fragment is detached. The isAdded check
     * matters because getResources throws IllegalStateException on a detached fragment. The column
     * count comes from an integer resource chosen by the current orientation.
     */
    private void configureGrid() {
        if (isAdded()) {
            GridLayoutManager gridLayoutManager;
            if (Configuration.ORIENTATION_PORTRAIT == hostContext.getResources().getConfiguration().orientation) {
                gridLayoutManager = new GridLayoutManager(hostContext, getResources().getInteger(R.integer.grid_count));

                favouriteGrid.setHasFixedSize(true);
                favouriteGrid.setLayoutManager(gridLayoutManager);
            } else {
                gridLayoutManager = new GridLayoutManager(hostContext, getResources().getInteger(R.integer.grid_count_land));

                favouriteGrid.setHasFixedSize(true);
                favouriteGrid.setLayoutManager(gridLayoutManager);
            }
            if (adapter == null) {
                adapter = new FavouriteAdapter(hostContext);
            }
            // The adapter is attached only the first time. After that, notifyDataSetChanged makes
            // it re-read the purchases list, which the fetch task may have replaced.
            if (favouriteGrid.getAdapter() != adapter) {
                favouriteGrid.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Called after the fetch finishes. It brings the grid back from the 30% opacity set by
     * fadeToLogin and fades out the overlay, then removes it from layout.
     */
    private void fadeToGrid(final View grid, final View animate) {
        if (isAdded()) {
            // Animate the content view to 100% opacity, and clear any animation
            // listener set on the view.
            grid.animate()
                    .alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);

            // Animate the loading view to 0% opacity. After the animation ends,
            // set its visibility to GONE.
            animate.animate()
                    .alpha(0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animate.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Despite its name, this shows the loading overlay over a grid dimmed to 30%. It has no
     * isAdded check, so callers must make sure the fragment is attached; LoadDataTask checks this
     * before calling.
     */
    private void fadeToLogin(final View grid, final View animate) {
        // Dim the content view and animate the loading view to 100% opacity.
        // After the animation ends, make the loading view visible.
        grid.animate()
                .alpha(0.300f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(null);
        animate.animate()
                .alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animate.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void setupLoginButton() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "collection_store_instance" flag is cleared before leaving this screen. The
                // thumbnail click does the same.
                PrefsManager.getInstance(hostContext).setFlag("collection_store_instance", false);
                Intent i = new Intent(hostContext, LoginNewActivity.class);
                // Request code 501; onActivityResult only forwards to super, so the login result
                // is not acted on here.
                startActivityForResult(i, 501);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        hostContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigationHost = (GoldLoadCallback) hostContext;
        // screenType must be set before computeLayoutSizes, which calls equals on it and would
        // throw NullPointerException if it were null.
        screenType = hostContext.getResources().getString(R.string.screen_type);
        imageLoader = new ImageLoader(hostContext);

        database = new DatabaseHelper(hostContext);
        // The database is opened only when it is not already open.
        if (!database.getDatabase().isOpen()) {
            database.open();
        }


        // Requires an arguments bundle; if getArguments returns null, this line throws
        // NullPointerException.
        position = getArguments().getInt("position");
        computeLayoutSizes(hostContext);
        collectionType = "1";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the XML root are not applied.
        View layout = inflater.inflate(R.layout.favourite_layout, null);

        favouriteLayout = layout.findViewById(R.id.mLinearFavourite);
        loginPromptLayout = layout.findViewById(R.id.mLinearFavLogin);
        emptyLayout = layout.findViewById(R.id.mNothingFoundFavFrag);
        favouriteGrid = layout.findViewById(R.id.mGridFavourite);
        animateLayout = layout.findViewById(R.id.favorite_list_animate_layout);
        emptyText = layout.findViewById(R.id.mTxtNothingFoundFavFrag);
        loginDescText = layout.findViewById(R.id.mTxtLoginMagazineDesc);
        loginButton = layout.findViewById(R.id.mBtnLogFavFrag);


        // Scroll Listener
        favouriteGrid.setOnScrollListener(new HideOnScrollListener() {
            @Override
            public void onHide() {
                if (navigationHost != null) {
                    navigationHost.onLoadFailed();
                }
            }

            @Override
            public void onShow() {
                if (navigationHost != null) {
                    navigationHost.onLoadFinished();
                }
            }
        });

        // The views above must be bound before this call, because the task's main-thread callback
        // reads them through the static accessors.
        loadPurchases();
        setupLoginButton();

        return layout;
    }


    /**
     * Each call starts a new task on the thread pool executor, so it runs alongside other tasks
     * instead of queueing on the serial default.
     */
    public void loadPurchases() {
        LoadDataTask loadDataTask = new LoadDataTask(this);
        loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void reloadGrid() {
        configureGrid();
    }

    /**
     * Tile width is the screen width divided by the column count plus a half, and the padding
     * spreads the leftover width. Example for a phone in portrait, 1080 px wide: tile = 1080/3.5 =
     * 308.57, so the params are 308 wide. Height is (int)(308.57/4)*5 = 77*5 = 385, because the
     * cast is applied before the multiply. Padding is (1080 - 925.71)/6 = 25. A phone in landscape
     * matches no branch and leaves the earlier values unchanged.
     */
    public void computeLayoutSizes(Context context) {
        double tileWH;
        metrics = new DisplayMetrics();
        if (context != null) {
            CommonUtils.getScreenAspectRatio(context, metrics.heightPixels, metrics.widthPixels);
        }
        // The context is cast to Activity, so it must be an Activity and must not be null.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        if (CommonUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
            if (screenType.equals("2") || screenType.equals("3")) // Tablet
            {
                // Tablet portrait, 1600 px wide: tile 355.56, so the params are 355 wide and
                // (int)88.89*5 = 440 high. Padding is (1600 - 1422.22)/8 = 22.
                itemLayoutParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 4.5), (int) ((metrics.widthPixels / 4.5) / 4) * 5);
                // Width of per tile
                tileWH = metrics.widthPixels / 4.5;
                // Horizontal / vertical padding around grid view.
                double d2 = metrics.widthPixels - (tileWH * 4);
                gridPadding = (int) (d2 / 8);

            } else // Mobile
            {

                itemLayoutParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 3.5), (int) ((metrics.widthPixels / 3.5) / 4) * 5);
                tileWH = metrics.widthPixels / 3.5;
                // Horizontal / vertical padding around grid view.
                double d2 = metrics.widthPixels - (tileWH * 3);
                gridPadding = (int) (d2 / 6);
            }
        } else {
            if (screenType.equals("2") || screenType.equals("3")) // Tablet
            {
                // Width of per tile
                tileWH = metrics.widthPixels / 6.5;
                // Horizontal / vertical padding around grid view.
                double d2 = metrics.widthPixels - (tileWH * 6);
                gridPadding = (int) (d2 / 12);
                // Landscape tablet height is a third of the screen height, not derived from the
                // width. At 2560 px wide the tiles are 393 px wide.
                itemLayoutParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 6.5), metrics.heightPixels / 3);
            }
        }
    }


    /**
     * Binds each purchase to a thumbnail cell; getItemId returns 0 for every item.
     */
    private class FavouriteAdapter extends RecyclerView.Adapter {
        LayoutInflater inflater;

        public FavouriteAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.nameText.setText(((Purchases) purchases.get(position)).getMagName());
            // The image URL is a fixed base path followed by the magazine id.
            imageLoader.loadImage("https://images.example/static/mag/" + ((Purchases) purchases.get(position)).getMagId(), itemHolder.thumbnail);
            // A new listener is set on every bind, so a recycled holder opens the purchase at its
            // current position, not a stale one.
            itemHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is logged with fixed analytics parameters, then IssueActivity
                    // opens with the magazine id passed as a string.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("OS", "Android");
                    params.put("Type", "Magazine Page");
                    params.put("Action", "MC - Faves - Magazine Click");
                    params.put("Page", "My Collections Page");
                    CommonUtils.trackAppClick(hostContext, params);
                    PrefsManager.getInstance(hostContext).setFlag("collection_store_instance", false);
                    Intent received = new Intent(hostContext, IssueActivity.class);
                    received.putExtra("magazine_id", ((Purchases) purchases.get(position)).getMagId() + "");
                    startActivity(received);
                }
            });
        }

        @Override
        public int getItemCount() {
            return purchases.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = inflater.inflate(R.layout.purchasescreen, null);
            ItemViewHolder holder = new ItemViewHolder(convertView);
            return holder;
        }


        /**
         * The thumbnail and the gold badge share one itemLayoutParams instance, so both get the
         * same size. The name text is hidden.
         */
        private class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView nameText;
            private ImageView thumbnail;
            private ImageView goldBadge;

            public ItemViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.img);
                thumbnail.setAdjustViewBounds(true);
                thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
                goldBadge = itemView.findViewById(R.id.mag_Gold);
                goldBadge.setAdjustViewBounds(true);
                goldBadge.setScaleType(ImageView.ScaleType.FIT_CENTER);
                nameText = itemView.findViewById(R.id.home_grid_mag_name);
                nameText.setVisibility(View.GONE);
                nameText.setSelected(true);
                if (itemLayoutParams != null) {
                    thumbnail.setLayoutParams(itemLayoutParams);
                    goldBadge.setLayoutParams(itemLayoutParams);
                }
            }
        }
    }
}
