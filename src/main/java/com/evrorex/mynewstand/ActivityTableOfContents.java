/*
 * Shows a table of contents for one magazine edition and returns the chosen page to the calling
 * activity. onCreate sets the layout and status-bar color, then loadArticles reads the magazine
 * and edition IDs from the launching intent and queries the local database on a background thread.
 * If rows come back and the activity is not finishing, showToc sets up the toolbar and a vertical
 * RecyclerView backed by TocAdapter. Tapping a row returns result code 220 with the trimmed page
 * number under "pageNo" and finishes. An empty or missing result leaves the list without an
 * adapter.
 */
package com.evrorex.mynewstand;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.utils.CommonUtils;
import com.evrorex.mynewstand.models.Article_keywords;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;

import storage.DatabaseHelper;

public class ActivityTableOfContents extends AppCompatActivity {

    /**
     * The status-bar color is only drawn when the window draws system bar backgrounds, so that
     * flag is added before the color is set; colorId is a resource ID resolved through
     * getResources.
     */
    private void setStatusBarColor(int colorId)    {
        Window window = getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        window.setStatusBarColor(getResources().getColor(colorId));
    }

    /**
     * Binds each Article_keywords row to a title, a page number and an optional description; it
     * holds a raw ArrayList, so every access casts to Article_keywords.
     */
    private class TocAdapter extends RecyclerView.Adapter<TocAdapter.TocViewHolder> {

        ArrayList items;

        public TocAdapter(ArrayList items) {
            // Copies the caller's list into a new one, so later changes to the passed list do not
            // alter the adapter's items.
            this.items = new ArrayList();
            this.items.addAll(items);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(TocViewHolder holder, final int position) {
            holder.titleView.setText(((Article_keywords) items.get(position)).getArt_title());
            holder.pageNoView.setText(((Article_keywords) items.get(position)).getPagenum());
            // The description is shown only when it is non-null and non-empty; otherwise it is set
            // GONE, which also resets a recycled holder that showed a description before.
            if (((Article_keywords) items.get(position)).getArt_description() != null && !((Article_keywords) items.get(position)).getArt_description().isEmpty()) {
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.descriptionView.setText(((Article_keywords) items.get(position)).getArt_description());
            } else {
                holder.descriptionView.setVisibility(View.GONE);
            }
            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent resultIntent = new Intent();
                    // Sends the trimmed page number back under "pageNo" with result code 220, then
                    // closes this screen.
                    resultIntent.putExtra("pageNo", ((Article_keywords) items.get(position)).getPagenum().trim());
                    setResult(220, resultIntent);
                    finish();
                }
            });
        }

        @Override
        public TocViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_toc_item, parent, false);

            TocViewHolder viewHolder = new TocViewHolder(itemLayoutView);
            return viewHolder;
        }

        class TocViewHolder extends RecyclerView.ViewHolder {

            LinearLayout parentLayout;
            AppCompatTextView titleView, pageNoView, descriptionView;

            public TocViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                parentLayout = (LinearLayout) itemLayoutView.findViewById(R.id.toc_parent_layout);
                titleView = (AppCompatTextView) itemLayoutView.findViewById(R.id.toc_title);
                pageNoView = (AppCompatTextView) itemLayoutView.findViewById(R.id.toc_page_no);
                descriptionView = (AppCompatTextView) itemLayoutView.findViewById(R.id.toc_description);
            }
        }
    }

    /**
     * Runs on the main thread from onPostExecute, so the toolbar only becomes the action bar once
     * contents have loaded. The 15dp side padding is converted to pixels through
     * CommonUtils.dpToPx.
     */
    private void showToc(ArrayList tocList) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toc_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.toc_list);
        int padding = (int) CommonUtils.dpToPx(15, this);
        recyclerView.setPadding(padding, 0, padding, 0);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        TocAdapter tocAdapter = new TocAdapter(tocList);
        recyclerView.setAdapter(tocAdapter);
    }

    private void loadArticles() {
        // Intent extras are read on the main thread and passed as the task's varargs: index 0 is
        // magazineId and index 1 is editionId.
        String[] params = {getIntent().getStringExtra("magazineId"), getIntent().getStringExtra("editionId")};
        new AsyncTask<String, Void, ArrayList<Article_keywords>>() {
            @Override
            protected ArrayList<Article_keywords> doInBackground(String... params) {
                DatabaseHelper myDb = new DatabaseHelper(ActivityTableOfContents.this);
                // The helper is opened and closed inside the background call, and the finally
                // block closes it even if the query throws.
                myDb.open();
                ArrayList<Article_keywords> serializationObject;
                try {
                    serializationObject = myDb.getArticleKeywords(params[0], params[1]);
                } finally {
                    myDb.close();
                }
                // A null or empty result becomes null, so onPostExecute has a single case to skip.
                if (serializationObject != null && serializationObject.size() > 0) {
                    return serializationObject;
                } else {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<Article_keywords> articleKeywordsArrayList) {
                super.onPostExecute(articleKeywordsArrayList);
                // Skips the UI update when the activity is already finishing, since the task can
                // complete after the screen is closed.
                if (!isFinishing()) {
                    if (articleKeywordsArrayList != null) {
                        showToc(articleKeywordsArrayList);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_of_contents);

        setStatusBarColor(R.color.magazineStatusColor);

        loadArticles();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home (back arrow) item closes the screen without setting a result; the call still
        // falls through to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
