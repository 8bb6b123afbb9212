/*
 * Hosts one of three fragments in mFrameNewsFragment, chosen by the "fragmentid" extra, which
 * defaults to 1: id 1 shows SavedNewsFragment, 2 and 6 show MyCollectionsFragment, and 4 and 5
 * show SavedArticlesFragment. Any other id commits an empty transaction. onCreate styles the
 * toolbar and status bar, with the article colours for 4, 5 and 6. It creates the fragment only on
 * a fresh start; after recreation it re-links the restored fragment. onActivityResult and
 * onRestart use that stored reference or id to reload or rebuild the fragment.
 */
package com.evrorex.mynewstand;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.views.EvrorexTextViewDaysOne;
import com.evrorex.yctbooks.R;

import app.issues.MyCollectionsFragment;
import app.issues.SavedArticlesFragment;
import app.issues.SavedNewsFragment;

import java.util.ArrayList;
import java.util.Locale;

public class NewsSideMenuActivity extends AppCompatActivity {


    /**
     * Read once from the intent in onCreate. The later callbacks use it to decide which fragment
     * to refresh.
     */
    private int fragmentId;
    private SavedNewsFragment newsFragment;

    private MyCollectionsFragment homeFragment;
    private SavedArticlesFragment articleFragment;



    /**
     * Replaces whatever is in the container, so calling this again from onRestart swaps in a fresh
     * fragment rather than stacking one. The arguments are attached before the commit, while the
     * transaction has not yet run.
     */
    private void showFragment(){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (fragmentId == 1) {
            newsFragment = new SavedNewsFragment();
            ft.replace(R.id.mFrameNewsFragment, newsFragment);
            Bundle b = new Bundle();
            b.putString("commimgFrom", "News");
            newsFragment.setArguments(b);
        } else if (fragmentId == 2 || fragmentId == 6) {
            homeFragment = new MyCollectionsFragment();
            ft.replace(R.id.mFrameNewsFragment, homeFragment);
            Bundle b = new Bundle();
            b.putString("commimgFrom", "News");
            homeFragment.setArguments(b);
        } else if (fragmentId == 4 || fragmentId == 5) {
            articleFragment = new SavedArticlesFragment();
            ft.replace(R.id.mFrameNewsFragment, articleFragment);
            Bundle b = new Bundle();

            if (fragmentId == 4)
                b.putString("commimgFrom", "SavedArticles");
            else {
                // Id 5 also forwards the serializable "articlemodel" list from the intent to the
                // fragment.
                b.putString("commimgFrom", "SearchArticles");
                ArrayList articleList = (ArrayList) getIntent().getSerializableExtra("articlemodel");
                b.putSerializable("articlemodel", articleList);
            }

            articleFragment.setArguments(b);
        }

        // commitAllowingStateLoss lets the commit go through even after the state has been saved,
        // at the cost of the transaction possibly not being restored.
        ft.commitAllowingStateLoss();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_side_menu);
        String screen_options = getResources().getString(R.string.screen_type);
        if (screen_options.equals("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        fragmentId = getIntent().getIntExtra("fragmentid", 1);
        Toolbar toolbar = findViewById(R.id.toolbar);
        EvrorexTextViewDaysOne headerText = findViewById(R.id.headerText);
        // The article ids set "is_saved_article_changed" to 1, which makes the id 4 refresh in
        // onActivityResult reload from the database.
        if (fragmentId == 4 || fragmentId == 5 || fragmentId == 6) {

            PrefsManager.getInstance(this).putInt("is_saved_article_changed",1);
            applyStatusBarColor(R.color.articleStatusColor);
            toolbar.setBackgroundColor(getResources().getColor(R.color.articleColor));
            if (fragmentId == 5) {
                // Id 5 expects a "title" extra, which is upper-cased with the English locale so
                // the result does not depend on the device locale.
                headerText.setText("" + getIntent().getStringExtra("title").toString().toUpperCase(Locale.ENGLISH));
                headerText.setVisibility(View.VISIBLE);
            }
        } else {
            applyStatusBarColor(R.color.newsStatusColor);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        // On recreation the FragmentManager has already restored the fragment, so only the
        // matching field is re-pointed. This lets onActivityResult reach it without adding a
        // duplicate.
        if (savedInstanceState == null) {
            showFragment();
        } else {
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.mFrameNewsFragment);
            if (current instanceof SavedNewsFragment) newsFragment = (SavedNewsFragment) current;
            else if (current instanceof MyCollectionsFragment) homeFragment = (MyCollectionsFragment) current;
            else if (current instanceof SavedArticlesFragment) articleFragment = (SavedArticlesFragment) current;
        }
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
     */
    private void applyStatusBarColor(int color) {
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(color));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes only for a non-zero request code that returned data. For id 4 it reloads only
        // while the changed flag is 1; for id 5 it always reloads.
        if (requestCode != 0 && data != null) {

            if (fragmentId == 1 && newsFragment != null)
                newsFragment.loadSavedArticles();
            else if ((fragmentId == 2 || fragmentId == 6) && homeFragment != null) {
                homeFragment.loadFollowings();
            }

            if (fragmentId == 4 && articleFragment != null) {
                if(PrefsManager.getInstance(NewsSideMenuActivity.this).getInt("is_saved_article_changed")==1)
                    articleFragment.loadArticlesFromDb();
            } else if (fragmentId == 5 && articleFragment != null)
                articleFragment.loadArticlesFromDb();
        }
    }

    @Override
    protected void onRestart() {
        // When "news_download" has been set to false (it reads as true when absent), the flag is
        // reset and the fragment is rebuilt before super.onRestart runs.
        if (!PrefsManager.getInstance(this).getBooleanDefaultTrue("news_download")) {
            PrefsManager.getInstance(this).setFlag("news_download", true);
            showFragment();
        }
        super.onRestart();
    }
}
