/*
 * Shows a grid of categories that the user picks as interests, and keeps the picked ids as a
 * comma-separated list under the "mag_orderid" preference. onCreate shows a loading dialog and
 * reads the "fromSettings" argument. onCreateView builds the views, opens the database, starts a
 * background load of categories and fills the adapter. Each tap in CategoryViewHolder flips a
 * category's selected flag, redraws the tile, reports to the host through
 * InterestSelectionListener, rewrites the saved list in persistSelection and fetches that
 * category's magazines into the database. Tile sizes and grid span counts follow the screen width,
 * the orientation and the screen_type string resource.
 */
package app.issues;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.CrashReporter;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.SettingsActivity;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.Category;
import com.evrorex.mynewstand.models.CategoryMagazines;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.views.LoadingDialog;
import com.evrorex.yctbooks.R;

import app.api.ApiClientFactory;
import storage.DatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

/**
 * Interest Page Class
 */
@SuppressLint("NewApi")
public class InterestGridFragment extends Fragment {

    private TextView labelTextView;
    private TextView interestTextView;
    private TextView swipeTextView;
    private TextView dummyTextView;
    private RecyclerView recyclerView;
    private CategoryAdapter adapter;
    private InterestSelectionListener listener;
    private DatabaseHelper dbHelper;
    /**
     * Reset to "1" in onCreate and passed as the category key to loadCategories and
     * populateAdapter; persistSelection writes preferences and fetches magazines only when it is
     * "1".
     */
    private String viewMode = "1";
    /**
     * Set from the "fromSettings" argument; the value "settings" changes which header views show
     * and keeps an empty selection from being written.
     */
    private String source = "";
    /**
     * Tile dimensions in pixels, filled by computeTileSizes and read by resizeTiles whenever a
     * tile is created or bound.
     */
    private int tileWidth;
    private int tileHeight;
    private int tileHeightNarrow;
    private int tileHeightWide;
    private GridLayoutManager layoutManager;
    private Point screenSize;
    private View lineView;
    private LoadingDialog loadingDialog;
    /**
     * The list the click handler indexes by adapter position; the background loader replaces it
     * with the rows read back from the database.
     */
    private ArrayList categories = new ArrayList();
    /**
     * Despite its name, this holds every non-null category whenever a saved selection exists, with
     * only the saved ones flagged; it is cleared at the start of each populateAdapter.
     */
    private final ArrayList selectedCategories = new ArrayList();
    private String userId = "";
    private String screenType = "";
    private Context context;

    /**
     * Implemented by the hosting activity: it gets the toggled id and new state, the number of
     * saved ids after each tap, and this class's name once the activity is created.
     */
    public interface InterestSelectionListener {
        void onCategoryToggled(String categoryId, boolean isSelected);

        void onCountChanged(int count);

        void onFragmentShown(String tag);
    }

    /**
     * Sizes scale with screen width, e.g. 1080 px gives tileHeight, tileWidth and tileHeightWide
     * of 216 and tileHeightNarrow of 432 (width / 2.5).
     */
    private void computeTileSizes() {
        screenSize = CommonUtils.getScreenSize(context);
        tileHeight = (int) (((float) screenSize.x) / 5.0f);
        tileHeightWide = tileHeight;
        tileHeightNarrow = (int) (((float) screenSize.x) / 2.5d);
        tileWidth = tileHeight;
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        // Adds 15 px of space to the right of and below each tile.
        recyclerView.addItemDecoration(new SpacingDecoration(15));
        screenType = context.getString(R.string.screen_type);
        // Span counts: 2 columns for screen type "1" and 3 for others when the orientation is 1,
        // and 4 in the other orientation.
        if (CommonUtils.getOrientation(context) == 1) {
            if (screenType.equalsIgnoreCase("1")) {
                this.layoutManager = new GridLayoutManager(context, 2);
            } else {
                this.layoutManager = new GridLayoutManager(context, 3);
            }
        } else {
            this.layoutManager = new GridLayoutManager(context, 4);
        }
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.swipeTextView = (TextView) view.findViewById(R.id.swipe_textView);
        this.dummyTextView = (TextView) view.findViewById(R.id.dummyTextView);
        this.labelTextView = (TextView) view.findViewById(R.id.mTxtLabel);
        this.interestTextView = (TextView) view.findViewById(R.id.mTxtMyInterest);
        this.lineView = view.findViewById(R.id.line);
        // Opened from settings, the intro label is hidden and the "my interest" header and divider
        // line are shown; otherwise only the label is made visible and the others keep their
        // layout defaults.
        if (this.source.equals("settings")) {
            this.labelTextView.setVisibility(View.GONE);
            this.interestTextView.setVisibility(View.VISIBLE);
            this.lineView.setVisibility(View.VISIBLE);
            return;
        }
        this.labelTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Works only with a mobile or Wi-Fi connection; offline it shows a toast and the grid keeps
     * whatever populateAdapter built from the database.
     */
    private void loadCategories(String id) {
        if (CommonUtils.isMobileOrWifiConnected(getActivity())) {
            AsyncTask<String, Void, Boolean> categoryLoader = new AsyncTask<String, Void, Boolean>() {

                @Override
                public Boolean doInBackground(String... strings) {
                    // The category key passed to executeOnExecutor.
                    String a = strings[0];
                    // Cached categories for this id are used when present; a fresh download is
                    // written to the database and read back from it.
                    if (InterestGridFragment.this.dbHelper.getCategories(a).size() > 0) {
                        InterestGridFragment interestGridFragment = InterestGridFragment.this;
                        interestGridFragment.categories = interestGridFragment.dbHelper.getCategories(a);
                        return true;
                    }
                    Call<List<Category>> call = ApiClientFactory.createMagServicesApi().getCategories();
                    try {
                        List<Category> categories = call.execute().body();
                        InterestGridFragment.this.dbHelper.insertCategories(a, categories);
                        InterestGridFragment.this.categories = InterestGridFragment.this.dbHelper.getCategories(a);
                        return true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        CrashReporter.logException(e);
                        return false;
                    }
                }

                @Override
                public void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    if (aBoolean) {
                        // onPostExecute runs on the main thread, so populateAdapter can safely
                        // touch the RecyclerView here.
                        populateAdapter(id);
                    }
                }
            };
            // The thread-pool executor lets this load run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            categoryLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
        } else {
            Toast.makeText(context, getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the magazines for one category using the stored user's country code and store id,
     * then saves the magazine ids, category id and description against that store id. Any
     * exception on the first attempt is logged and the same request is sent once more; a second
     * failure is only logged. Nothing is reported back to the screen.
     */
    private void loadMagazinesForCategory(String categoryId) {
        AsyncTask<Void, Void, Void> magazineLoader = new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {
                // User details are read once, before the connectivity check, and reused by both
                // attempts.
                UserDetails userDetails = InterestGridFragment.this.dbHelper.getUserDetails();
                if (CommonUtils.isMobileOrWifiConnected(context)) {
                    ApiServices service = ApiClientFactory.createDevClApi();
                    try {
                        Call<CategoryMagazines> call = service.getMagazineForCategories(
                                userDetails.getCountry_Code(), userDetails.getStoreID(), String.valueOf(categoryId), "android");
                        CategoryMagazines res = call.execute().body();
                        if (res != null) {
                            InterestGridFragment.this.dbHelper.insertCategoryMagazines(
                                    res.getMid(), res.getCid(), res.getCat_desc(), InterestGridFragment.this.dbHelper.getUserDetails().getStoreID());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CrashReporter.logException(e);
                        // Retry the request once
                        try {
                            CategoryMagazines res = service.getMagazineForCategories(
                                    userDetails.getCountry_Code(), userDetails.getStoreID(),
                                    String.valueOf(categoryId), "android").execute().body();
                            if (res != null) {
                                InterestGridFragment.this.dbHelper.insertCategoryMagazines(
                                        res.getMid(), res.getCid(), res.getCat_desc(), InterestGridFragment.this.dbHelper.getUserDetails().getStoreID());
                            }
                        } catch (Exception er) {
                            er.printStackTrace();
                            CrashReporter.logException(er);
                        }
                    }
                }
                return null;
            }
        };
        // Runs on the thread pool so the tap that triggered it is not held up by the network call.
        magazineLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Builds the adapter from the saved selection: when fromBo is "1" and the saved list is
     * non-empty, every non-null category is shown with those whose id is in the list marked
     * selected. For example, a saved "3,7" with categories 3, 5 and 7 shows all three with 3 and 7
     * ticked. With no saved ids it shows the database categories for fromBo, and if there are none
     * the current adapter is kept.
     */
    private void populateAdapter(String fromBo) {
        this.selectedCategories.clear();
        // Called from onPostExecute as well as onCreateView, so the helper is recreated or
        // reopened if needed before reading.
        if (this.dbHelper == null) {
            this.dbHelper = new DatabaseHelper(context);
        }
        if (!this.dbHelper.getDatabase().isOpen()) {
            this.dbHelper.open();
        }
        UserDetails userDetails = this.dbHelper.getUserDetails();
        if (userDetails != null) {
            this.userId = userDetails.getUuID();
        } else {
            this.userId = null;
        }
        // Each repopulate overwrites mag_orderid with the mag_temp_selected value, so the grid
        // always starts from that stored selection.
        PrefsManager.getInstance(context).putString("mag_orderid",
                PrefsManager.getInstance(context).getStringOrEmpty("mag_temp_selected"));
        String oderId = "";
        if (fromBo.equals("1")) {
            if (this.userId == null || this.userId.equalsIgnoreCase("")) {
                oderId = PrefsManager.getInstance(context).getStringOrEmpty("mag_orderid");
            } else {
                oderId = PrefsManager.getInstance(context).getStringOrEmpty("mag_orderid");
            }
        }
        if (oderId.length() > 0 || !oderId.equalsIgnoreCase("")) {
            // Ids are matched as exact strings from the comma split, so "3" does not match "30".
            String[] arrayOdr = oderId.split(",");
            for (int i = 0; i < this.categories.size(); i++) {
                Category category = (Category) this.categories.get(i);
                if (category != null) {
                    if (Arrays.asList(arrayOdr).contains(category.getCategory_id())) {
                        category.setSelected(true);
                        this.selectedCategories.add(category);
                    } else {
                        this.selectedCategories.add(category);
                    }
                }
            }
            this.adapter = new CategoryAdapter(this.selectedCategories);
            this.recyclerView.setAdapter(this.adapter);
        } else if (this.dbHelper.getCategories(fromBo).size() > 0) {
            this.categories = this.dbHelper.getCategories(fromBo);
            this.adapter = new CategoryAdapter(this.categories);
            this.recyclerView.setAdapter(this.adapter);
        }
    }

    /**
     * Reads the tapped category from the adapter, whose flag onClick has already flipped, to
     * decide between adding and removing. Adding appends the id to the saved list; removing
     * rebuilds it without that id. Each path builds msg with a leading comma, which is stripped
     * before saving; e.g. "3,7" plus 9 gives ",3,7,9" and is stored as "3,7,9", while removing 3
     * from that gives "7,9".
     */
    private void persistSelection(String categoryId, String categoryName, int position) {
        Category category = ((CategoryAdapter) this.recyclerView.getAdapter()).getCategory(position);
        String msg = "";
        if (category.isSelected()) {
            String saved = PrefsManager.getInstance(context).getStringOrEmpty("mag_orderid");
            // With nothing saved yet, the id becomes the whole list, so the stored value never
            // starts with a comma.
            if (saved.length() == 0) {
                saved = categoryId;
            } else {
                saved = PrefsManager.getInstance(context).getStringOrEmpty("mag_orderid") + "," + categoryId;
            }
            PrefsManager.getInstance(context).putString("mag_orderid", saved);
            for (String id : PrefsManager.getInstance(context).getStringOrEmpty("mag_orderid").split(",")) {
                msg = msg + "," + id;
            }
        } else {
            for (String id2 : PrefsManager.getInstance(context).getStringOrEmpty("mag_orderid").split(",")) {
                if (!id2.equalsIgnoreCase(categoryId)) {
                    msg = msg + "," + id2;
                }
            }
        }
        if (this.viewMode.equals("1")) {
            if (msg.length() > 0) {
                String res = msg.substring(1, msg.length());
                PrefsManager.getInstance(context).putString("mag_orderid", res);
                // Four or more saved ids switch the hint to the swipe prompt; fewer show the grid
                // title text.
                if (res.split(",").length >= 4) {
                    this.swipeTextView.setText(getResources().getString(R.string.awsome_swipe));
                } else {
                    this.swipeTextView.setText(getResources().getString(R.string.gridview_TitleText));
                }
            } else if (!this.source.equals("settings")) {
                PrefsManager.getInstance(context).putString("mag_orderid", "");
            }
            // Runs for both adding and removing, fetching the tapped category's magazines each
            // time.
            loadMagazinesForCategory(categoryId);
        }
    }

    /**
     * One grid tile; the constructor registers the holder as the tile's click listener and sizes
     * the image through resizeTiles.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView titleView;
        public final ImageView imageView;
        public final ImageView backgroundView;
        public final ImageView tickView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.titleView = (TextView) itemView.findViewById(R.id.item_title);
            this.titleView.setTextSize(14.0f);
            this.titleView.setSelected(true);
            this.imageView = (ImageView) itemView.findViewById(R.id.item_img);
            this.backgroundView = (ImageView) itemView.findViewById(R.id.trasculent_img);
            this.tickView = (ImageView) itemView.findViewById(R.id.tick_mark_img);
            resizeTiles(this.imageView, this.backgroundView);
        }

        @Override
        public void onClick(View v) {
            // The position indexes the fragment's categories list, while setItemSelected updates
            // the adapter's own copy of the list; both flags are set before persistSelection,
            // which reads the adapter copy.
            int position = getAdapterPosition();
            ImageView imageRemove = (ImageView) v.findViewById(R.id.item_remove);
            ImageView imageTransculent = (ImageView) v.findViewById(R.id.trasculent_img);
            TextView titleView = (TextView) v.findViewById(R.id.item_title);
            ImageView tickImg = (ImageView) v.findViewById(R.id.tick_mark_img);
            // A selected tile is deselected: the settings tracking event is sent if the host is
            // SettingsActivity, the flags are cleared, the tile is drawn unselected, the listener
            // is told and the saved list is rewritten, in that order.
            if (((Category) InterestGridFragment.this.categories.get(position)).isSelected()) {
                if (InterestGridFragment.this.getActivity() instanceof SettingsActivity) {
                    HashMap<String, String> settingTracking = new HashMap<>();
                    settingTracking.put("OS", "Android");
                    settingTracking.put("Type", "My Interests Page");
                    settingTracking.put("Action", "SP - My Interests Remove");
                    settingTracking.put("Page", "Settings Page");
                    CommonUtils.trackAppClick(context, settingTracking);
                }
                InterestGridFragment.this.adapter.setItemSelected(position, false);
                imageRemove.setVisibility(View.INVISIBLE);
                ((Category) InterestGridFragment.this.categories.get(position)).setSelected(false);
                imageTransculent.setBackgroundResource(R.drawable.interest_un_select);
                this.titleView.setTextColor(InterestGridFragment.this.getResources().getColor(R.color.black));
                tickImg.setVisibility(View.GONE);
                if (InterestGridFragment.this.listener != null) {
                    InterestGridFragment.this.listener.onCategoryToggled(
                            ((Category) InterestGridFragment.this.categories.get(position)).getCategory_id(), false
                    );
                }
                InterestGridFragment.this.persistSelection(
                        ((Category) InterestGridFragment.this.categories.get(position)).getCategory_id(),
                        ((Category) InterestGridFragment.this.categories.get(position)).getName(), position);
            } else {
                // An unselected tile goes through the same steps with the selected drawing, the
                // remove icon and tick shown, and an "Add" tracking action.
                if (InterestGridFragment.this.getActivity() instanceof SettingsActivity) {
                    HashMap<String, String> settingTracking = new HashMap<>();
                    settingTracking.put("OS", "Android");
                    settingTracking.put("Type", "My Interests Page");
                    settingTracking.put("Action", "SP - My Interests Add");
                    settingTracking.put("Page", "Settings Page");
                    CommonUtils.trackAppClick(context, settingTracking);
                }
                InterestGridFragment.this.adapter.setItemSelected(position, true);
                ((Category) InterestGridFragment.this.categories.get(position)).setSelected(true);
                imageRemove.setVisibility(View.VISIBLE);
                imageTransculent.setBackgroundResource(R.drawable.interest_select);
                titleView.setTextColor(InterestGridFragment.this.getResources().getColor(R.color.white));
                tickImg.setVisibility(View.VISIBLE);
                if (InterestGridFragment.this.listener != null) {
                    InterestGridFragment.this.listener.onCategoryToggled(
                            ((Category) InterestGridFragment.this.categories.get(position)).getCategory_id(), true
                    );
                }
                InterestGridFragment.this.persistSelection(
                        ((Category) InterestGridFragment.this.categories.get(position)).getCategory_id(),
                        ((Category) InterestGridFragment.this.categories.get(position)).getName(), position);
            }
            if (InterestGridFragment.this.listener != null) {
                String savedOrder = PrefsManager.getInstance(InterestGridFragment.this.context).getStringOrEmpty(
                        "mag_orderid");
                // The empty check is needed because splitting "" on a comma yields one empty
                // element, which would report a count of 1 instead of 0.
                String[] arrayOdr = savedOrder.isEmpty() ? new String[0] : savedOrder.split(",");
                InterestGridFragment.this.listener.onCountChanged(arrayOdr.length);
            }
        }
    }

    /**
     * The constructor copies the given list's entries into its own list, so later additions or
     * removals in that list do not reach the adapter, while the Category objects themselves are
     * shared.
     */
    public class CategoryAdapter extends RecyclerView.Adapter {

        private List items = new ArrayList<>();
        private ImageLoader imageLoader;

        public CategoryAdapter(List items) {
            this.items.addAll(items);
            this.imageLoader = new ImageLoader(InterestGridFragment.this.getContext());
        }

        /**
         * Titles are upper-cased with the English locale so the result does not change with the
         * device language; items that are not Category leave the recycled tile as it was.
         */
        void bindItem(CategoryViewHolder holder, Object item) {
            if (item instanceof Category) {
                Category category = (Category) item;
                holder.titleView.setText(category.getName().toUpperCase(Locale.ENGLISH));
                if (category.isSelected()) {
                    holder.backgroundView.setBackgroundResource(R.drawable.interest_select);
                    holder.titleView.setTextColor(InterestGridFragment.this.getResources().getColor(R.color.white));
                    holder.tickView.setVisibility(View.VISIBLE);
                } else {
                    holder.backgroundView.setBackgroundResource(R.drawable.interest_un_select);
                    holder.titleView.setTextColor(InterestGridFragment.this.getResources().getColor(R.color.black));
                    holder.tickView.setVisibility(View.GONE);
                }
                InterestGridFragment.this.resizeTiles(holder.imageView, holder.backgroundView);
            }
        }


        public Category getCategory(int pos) {
            return (Category) this.items.get(pos);
        }

        public void bindCategory(CategoryViewHolder holder, int position) {
            bindItem(holder, items.get(position));
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent ignores the layout_ attributes on the item's root, and
            // RecyclerView supplies default layout params instead.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid, (ViewGroup) null);
            return new CategoryViewHolder(view);
        }

        /**
         * Changes only the flag and does not notify the adapter, so the caller redraws the tile
         * itself.
         */
        public void setItemSelected(int index, boolean selected) {
            ((Category) this.items.get(index)).setSelected(selected);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder itemViewHolder, int position) {
            bindCategory((CategoryViewHolder) itemViewHolder, position);
        }
    }

    /**
     * Offsets only the right and bottom edges, so tiles in the first column and the first row sit
     * flush with the left and top of the grid.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = this.spacing;
            outRect.bottom = this.spacing;
        }
    }

    /**
     * In orientation 1, screen type "1" gets tiles two-fifths of the screen width tall and others
     * one-fifth; in the other orientation, type "1" gets square tiles of tileWidth and others
     * tileHeightWide. The width copied from the background's layout params may be a MATCH_PARENT
     * or WRAP_CONTENT constant rather than pixels.
     */
    private void resizeTiles(ImageView image, ImageView background) {
        if (image != null && background != null) {
            if (CommonUtils.getOrientation(this.context) == 1) {
                if (this.screenType.equalsIgnoreCase("1")) {
                    image.setLayoutParams(new LinearLayout.LayoutParams(background.getLayoutParams().width, this.tileHeightNarrow));
                } else {
                    image.setLayoutParams(new LinearLayout.LayoutParams(background.getLayoutParams().width, this.tileHeight));
                }
            } else if (this.screenType.equalsIgnoreCase("1")) {
                image.setLayoutParams(new LinearLayout.LayoutParams(this.tileWidth, this.tileWidth));
            } else {
                image.setLayoutParams(new LinearLayout.LayoutParams(background.getLayoutParams().width, this.tileHeightWide));
            }
        }
    }

    /**
     * Opens the database before any read; a null view skips the category load but leaves the
     * helper open for populateAdapter.
     */
    private void initData(View view) {
        this.dbHelper = new DatabaseHelper(context);
        if (!this.dbHelper.getDatabase().isOpen()) {
            this.dbHelper.open();
        }
        if (view == null) {
            return;
        }
        loadCategories(this.viewMode);
    }

    /**
     * Recomputes tile sizes and rebinds every tile; the adapter must already have been built by
     * populateAdapter.
     */
    public void refreshLayout() {
        computeTileSizes();
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener, if any, was set in onAttach, which runs before this callback.
        if (this.listener != null) {
            this.listener.onFragmentShown(InterestGridFragment.class.getName());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without a host that implements the interface, the listener stays null and every callback
        // is skipped.
        if (context instanceof InterestSelectionListener) {
            this.listener = (InterestSelectionListener) getActivity();
        }
    }

    /**
     * Android calls this only when the activity handles configuration changes itself. Only screen
     * types other than "1" get a new span count (3 in orientation 1, 4 otherwise); type "1"
     * re-applies its current manager, and tile sizes are left for refreshLayout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.recyclerView != null) {
            if (CommonUtils.getOrientation(this.context) == 1) {
                if (!this.screenType.equalsIgnoreCase("1")) {
                    this.layoutManager = new GridLayoutManager(this.context, 3);
                }
            } else if (!this.screenType.equalsIgnoreCase("1")) {
                this.layoutManager = new GridLayoutManager(this.context, 4);
            }
            this.recyclerView.setHasFixedSize(true);
            this.recyclerView.setLayoutManager(this.layoutManager);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        this.viewMode = "1";
        // The dialog shown here is dismissed in onStart, so it covers the synchronous view and
        // database setup in onCreateView, not the background category download.
        this.loadingDialog = new LoadingDialog(this.context, false);
        this.loadingDialog.show();
        if (getArguments() != null) {
            // Bundle.getString returns null when the "fromSettings" key is absent.
            this.source = getArguments().getString("fromSettings");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null parent here means the root's layout_ attributes from grid_fragment are not
        // applied.
        View view = inflater.inflate(R.layout.grid_fragment, (ViewGroup) null);
        initViews(view);
        initData(view);
        // Fills the grid right away from what the database already holds; the background load
        // calls populateAdapter again once it finishes.
        populateAdapter(this.viewMode);
        // Sizes are computed after the adapter is set, before the grid is laid out and its tiles
        // are created.
        computeTileSizes();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }
}
