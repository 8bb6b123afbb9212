/*
 * Shows one user's community activity in two tabs, Posts and Likes, through a pager whose
 * fragments are built from user, store and language values taken from the intent, the local
 * database and preferences. setupTabs wires the toolbar, tabs, pager and edit icon, and
 * initUserData then fills the fields the fragments read. The edit icon toggles editMode and turns
 * loading on or off in the current fragment, found through the adapter's weak-reference cache. The
 * activity also answers fragment callbacks: it opens posts via ArticleLoader, starts login, and
 * shares a post by saving its image to a temporary JPEG in the background before opening a share
 * chooser.
 */
package com.evrorex.mynewstand;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.issues.CommunityUserPostsFragment;
import app.issues.UserPostsFragment;
import app.tasks.ArticleLoader;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PrefsManager;
import com.google.android.material.tabs.TabLayout;
import com.evrorex.mynewstand.models.GetArticle;
import com.evrorex.mynewstand.models.IssueSharingProperty;
import com.evrorex.mynewstand.models.PostModels;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import storage.DatabaseHelper;
import callbacks.ParentCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class CommunityUserPostsActivity extends AppCompatActivity implements ParentCallback,ArticleLoader.ArticleListener {
    /**
     * Static so code outside this instance can reach the edit icon; it is assigned in setupTabs
     * and changed by the tab listener, setEditEnabled and showSelectedTick.
     */
    public static ImageView modifyPostsView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * This and the uuid, storeId and language fields below keep their empty defaults unless
     * initUserData finds a non-empty topUserId extra.
     */
    private String topUserId = "";
    private String uuid = "";
    private String storeId = "";
    private String language = "";
    private DatabaseHelper dbHelper;
    private UserDetails userDetails;
    /**
     * Copied straight from the isLike extra, so it is null when that extra is absent.
     */
    private String isLike = "";
    private String placeholder = "";
    CommunityUserPostsFragment postsFragment;

    boolean flag = false;
    /**
     * Set through setEditEnabled; while false, selecting the Posts tab hides the edit icon.
     */
    boolean editEnabled = false;
    /**
     * Flipped by each tap on the edit icon; true means loading was last switched on in the current
     * fragment.
     */
    boolean editMode = false;
    /**
     * Must run after setContentView, because it looks up the toolbar, tabs, pager and edit icon in
     * the inflated layout.
     */
    private void setupTabs() {
        Toolbar toolbar = findViewById(R.id.community_user_post_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true); // show back button
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        tabLayout = findViewById(R.id.community_user_post_sliding_tabs);
        tabLayout.addTab(tabLayout.newTab().setText("Posts"));
        tabLayout.addTab(tabLayout.newTab().setText("Likes"));

        viewPager = findViewById(R.id.community_user_post_pager);

        final PostsPagerAdapter adapter = new PostsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps the tab indicator in step with swipes; the tab listener below covers the other
        // direction, moving the pager when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        modifyPostsView = findViewById(R.id.modify_posts);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

                // Looked up after setCurrentItem, so this is the page for the selected tab; it can
                // be null if that page has no live fragment.
                Fragment fragment = adapter.getCachedFragment(getViewPager(CommunityUserPostsActivity.this).getCurrentItem());

                // Only the Posts tab at position 0 shows the icon, and only once editEnabled is
                // true; loading in that fragment is switched off here while editMode keeps its
                // value.
                if (tab.getPosition()==0 && editEnabled) {
                    modifyPostsView.setImageResource(R.drawable.for_you_edit);
                    modifyPostsView.setVisibility(View.VISIBLE);
                    if (fragment instanceof CommunityUserPostsFragment) {
                        ((CommunityUserPostsFragment) fragment).setLoadingEnabled(false);
                    }
                } else {
                    modifyPostsView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        modifyPostsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first tap enters edit mode and turns loading on in the current fragment; the
                // next tap leaves edit mode, restores the edit image and turns loading off. The
                // instanceof checks skip the Likes page and a null lookup.
                if (!editMode) {

                    editMode = true;

                    Fragment fragment = adapter.getCachedFragment(getViewPager(CommunityUserPostsActivity.this).getCurrentItem());

                    if (fragment instanceof CommunityUserPostsFragment) {
                        ((CommunityUserPostsFragment) fragment).setLoadingEnabled(true);
                    }
                } else {
                    editMode = false;
                    modifyPostsView.setImageResource(R.drawable.for_you_edit);

                    Fragment fragment = adapter.getCachedFragment(getViewPager(CommunityUserPostsActivity.this).getCurrentItem());

                    if (fragment instanceof CommunityUserPostsFragment) {
                        ((CommunityUserPostsFragment) fragment).setLoadingEnabled(false);
                    }
                }
            }
        });
    }

    private void closeActivity() {
            finish();
    }

    /**
     * Sends the text and image URI through a system chooser and then records the share with fixed
     * metadata; any exception, including one from starting the chooser, is printed and the
     * tracking call is skipped.
     */
    private void shareWithChooser(String shareDescription, Uri uri) {
        try {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    getString(R.string.read) + "  on " + getString(R.string.app_name));
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareDescription);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri.toString()));
            startActivity(Intent.createChooser(sharingIntent, "Share image"));

        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("Platform", "More");
        metadata.put("Type", "Magazine");
        metadata.put("OS", "Android");
        CommonUtils.trackShare(getApplicationContext(), metadata);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colours the status bar from a colour resource; the flag lets the window draw the system bar
     * background so the colour shows.
     */
    private void applyStatusBarColor(int color) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getResources().getColor(color));
    }

    /**
     * The database is opened only if it is not already open. The stored language preference
     * defaults to All, which is turned into an empty string.
     */
    private void initUserData(){

        applyStatusBarColor(R.color.followingStatusColor);

        dbHelper = new DatabaseHelper(this);

        if (!dbHelper.getDatabase().isOpen()) {
            dbHelper.open();
        }

        if (getIntent() != null && getIntent().hasExtra("topUserId")) {
            topUserId = getIntent().getStringExtra("topUserId");
        }

        isLike = getIntent().getStringExtra("isLike");

        if (topUserId != null && !topUserId.isEmpty()) {

            userDetails = dbHelper.getUserDetails();

            // uuid keeps its empty default when the stored user has no UUID, while storeId is
            // copied even if it is null.
            if (userDetails.getUuID() != null) {
                uuid = userDetails.getUuID();
            }

            storeId = userDetails.getStoreID();
            language = PrefsManager.getInstance(getApplicationContext()).getStringWithDefault("community_lang_selected","All");
            if (language.equals("All")) {
                language = "";
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_user_posts);
        setupTabs();
        initUserData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id  = menuItem.getItemId();
        menuItem.getTitle();
        switch (id) {
            // The toolbar back arrow arrives as the home item and closes the screen; the item is
            // still handed to the superclass afterwards.
            case android.R.id.home:
                closeActivity();
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    public void openUrl(String url, String title, String desc) {

    }

    @Override
    public void onOpenArticle(Context context, GetArticle article, String pageNum, String postType, String tagName, String isTag) {

    }

    /**
     * Opens the login screen for a result with request code 56, putting groupName under grpId,
     * postId under type and sourceInfo under followStatus.
     */
    @Override
    public void requireLogin(String groupName, String postId, String sourceInfo) {
        Intent intent = new Intent(this, FollowingLoginActivity.class);
        intent.putExtra("grpId", groupName);
        intent.putExtra("type", postId);
        intent.putExtra("followStatus", sourceInfo);
        startActivityForResult(intent, 56);
    }

    /**
     * The loader gets this activity as its listener; onArticleReady opens the loaded article and
     * onArticleFailed shows a toast.
     */
    @Override
    public void openPost(String magId, String issId, String pageNo) {
        new ArticleLoader(this, magId, issId, pageNo);
    }

    @Override
    public void onArticleFailed() {
        Toast.makeText(this, getResources().getString(R.string.net_toast_article), Toast.LENGTH_LONG).show();
    }

    /**
     * Serves exactly two pages to match the two tabs: position 0 builds the Posts fragment and
     * position 1, the Likes tab, a UserPostsFragment, both from the same five values.
     */
    private class PostsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps page position to a WeakReference to its live fragment, filled in instantiateItem
         * and cleared in destroyItem, so the activity can reach pages without keeping destroyed
         * ones alive.
         */
        private final SparseArray cachedFragments = new SparseArray();

        public PostsPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {

            if (position == 0) {
                // The Posts fragment is also kept in the postsFragment field, which is replaced
                // each time this page is built again.
                postsFragment = CommunityUserPostsFragment.newInstance(getUuid(CommunityUserPostsActivity.this), getTopUserId(CommunityUserPostsActivity.this), getIsLike(CommunityUserPostsActivity.this), getStoreId(CommunityUserPostsActivity.this), getLanguage(CommunityUserPostsActivity.this));
                return postsFragment;
            } else {
                return UserPostsFragment.newInstance(getUuid(CommunityUserPostsActivity.this), getTopUserId(CommunityUserPostsActivity.this), getIsLike(CommunityUserPostsActivity.this), getStoreId(CommunityUserPostsActivity.this), getLanguage(CommunityUserPostsActivity.this));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may hand back a fragment it already holds instead of calling getItem,
            // so caching here covers both new and existing fragments.
            final Fragment fragment = (Fragment) super.instantiateItem(container, position);
            cachedFragments.put(position, new WeakReference<>(fragment));
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            cachedFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * Returns null when the position was never instantiated, has been destroyed, or its
         * fragment has been garbage collected.
         */
        @Nullable
        public Fragment getCachedFragment(int position) {
            WeakReference<Fragment> wr = (WeakReference<Fragment>) cachedFragments.get(position);
            if (wr != null) {
                return wr.get();
            }
            return null;
        }

    }

    /**
     * Passes the post's image as the link argument and its post id as the page number, so article
     * links end in the post id.
     */
    @Override
    public void onSharePost(Drawable bitmap, PostModels.Post post) {
        shareArticle(bitmap,post.getImage() , post.getIssid(), post.getMagid(), post.getPosttype(), post.getPostid(), post.getTitle());
    }

    /**
     * These static accessors let the inner adapter read the activity's field values at the moment
     * a page is created.
     */
    static String getUuid(CommunityUserPostsActivity communityUserPostsActivity) {
        return communityUserPostsActivity.uuid;
    }

    static String getTopUserId(CommunityUserPostsActivity communityUserPostsActivity) {
        return communityUserPostsActivity.topUserId;
    }

    static String getIsLike(CommunityUserPostsActivity communityUserPostsActivity) {
        return communityUserPostsActivity.isLike;
    }

    static String getStoreId(CommunityUserPostsActivity communityUserPostsActivity) {
        return communityUserPostsActivity.storeId;
    }

    static String getLanguage(CommunityUserPostsActivity communityUserPostsActivity) {
        return communityUserPostsActivity.language;
    }

    static ViewPager getViewPager(CommunityUserPostsActivity communityUserPostsActivity) {
        return communityUserPostsActivity.viewPager;
    }

    /**
     * Records whether editing is allowed and shows the icon whatever tab is current; the edit
     * image is set only on the Posts tab, so on Likes the icon keeps its last image.
     */
    @Override
    public void setEditEnabled(boolean isolded) {
        editEnabled = isolded;
        if (viewPager.getCurrentItem() == 0) {
            modifyPostsView.setImageResource(R.drawable.for_you_edit);
        }
        modifyPostsView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the loaded article at position 0 in MainActivity1, marking it as coming from shared
     * articles.
     */
    @Override
    public void onArticleReady(GetArticle article) {
        Intent intent = new Intent(this, MainActivity1.class);
        intent.putExtra("article", article);
        intent.putExtra("position", 0);
        intent.putExtra("from", "shared_articles");
        startActivity(intent);
    }

    /**
     * postType "2", compared case-insensitively, gives a magazine link from magId; anything else
     * gives an article link whose path ends in magId/issId/pageNo, such as 7/3/12 for magId 7,
     * issId 3 and pageNo 12. The user ID is added as utm_ID only when it is non-null, non-empty
     * and not "0", and a read prompt with the app name goes in front. The image is then saved and
     * shared off the main thread.
     */
    public void shareArticle(@Nullable Drawable bitmap, String urlLink, String issId, String magId, String postType,String pageNo,String articleTitle) {

        String shareDescription = null;

        urlLink = urlLink.replaceAll(" ", "%20");

        if (postType.equalsIgnoreCase("2")) {
            shareDescription = "http://www.readhub.example/share/mag/" + magId+"?mg_pf=android_readhub";

            if (null != userDetails && null != userDetails.getUserID() && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
                shareDescription = shareDescription + "&utm_ID=" + userDetails.getUserID();
            }

            shareDescription = getString(R.string.read) + "  on " + getString(R.string.app_name) + " " + shareDescription;
        } else {
            shareDescription = "http://www.readhub.example/articles/" + magId + "/" + issId + "/" + pageNo+"?mg_pf=android_readhub";

            if (null != userDetails && null != userDetails.getUserID() && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
                shareDescription = shareDescription + "&utm_ID=" + userDetails.getUserID();
            }

            shareDescription = articleTitle + " Read more on Readhub Community: " + getString(R.string.app_name) + " " + shareDescription;
        }

        // The anonymous task can only capture an effectively final variable, hence this copy.
        String finalShareDescription = shareDescription;
        new AsyncTask<String, Void, IssueSharingProperty>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected IssueSharingProperty doInBackground(String... objects) {
                IssueSharingProperty property = null;

                String targetPath = getExternalFilesDir(null).toString();

                // Every share reuses the same "temp.jpg" in the hidden ".ReadhubShare" folder in
                // the app's own external files, deleting the previous file first.
                File file = new File(targetPath + "/" + ".ReadhubShare");

                file.mkdirs();

                File shareImageFile = new File(file, "temp.jpg");

                if (shareImageFile.exists()) shareImageFile.delete();

                try {
                    // A write error is printed and ignored, and the URI is still built for
                    // whatever file is at that path.
                    FileOutputStream out = new FileOutputStream(shareImageFile);

                    // The drawable is cast to BitmapDrawable for its bitmap, which is written as
                    // JPEG at quality 80 of 100.
                    Bitmap bmp = ((BitmapDrawable) bitmap).getBitmap();

                    bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                property = new IssueSharingProperty();
                // The authority, the package name plus ".provider", has to match a FileProvider
                // the app declares, otherwise getUriForFile throws.
                property.setScreenShotUri(FileProvider.getUriForFile(CommunityUserPostsActivity.this,
                        getPackageName() + ".provider", shareImageFile));
                // objects[1] is the share description, the second argument given to
                // executeOnExecutor.
                property.setShareUrl(objects[1]);
                return property;

            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(IssueSharingProperty aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread, so the chooser starts from here with the captured
                // description and the content URI of the saved image.
                shareWithChooser(finalShareDescription, aVoid.getScreenShotUri());
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlLink, shareDescription);


    }

    /**
     * Swaps the edit icon for a white tick and makes it visible, whatever editMode is.
     */
    public void showSelectedTick() {
        modifyPostsView.setImageResource(R.drawable.white_tick);
        modifyPostsView.setVisibility(View.VISIBLE);
    }
}
