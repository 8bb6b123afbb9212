/*
 * Shows SourceArticleFragment in viewpager_source under a toolbar whose back arrow behaves like
 * the back button. The header shows the "feedname" extra when the intent carries one.
 */
package com.evrorex.mynewstand;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.evrorex.yctbooks.R;

import app.issues.SourceArticleFragment;

public class NewsSourceActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colour is applied before setContentView through the same flag-then-colour
        // sequence used in the helper below.
        applyStatusBarColor(R.color.newsStatusColor);
        setContentView(R.layout.news_source_detail);
        Toolbar toolbar =  findViewById(R.id.toolbar_source);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        TextView headerText = findViewById(R.id.headerText);
        if(getIntent().hasExtra("feedname"))
            headerText.setText(getIntent().getStringExtra("feedname"));
        // The fragment is added only on a fresh start; after recreation the FragmentManager
        // restores it, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            SourceArticleFragment sourceFragment = new SourceArticleFragment();
            ft.add(R.id.viewpager_source, sourceFragment);
            ft.commitAllowingStateLoss();
        }
    }


    /**
     * The toolbar's home arrow delegates to onBackPressed; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void applyStatusBarColor(int color) {
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(color));
    }
}
