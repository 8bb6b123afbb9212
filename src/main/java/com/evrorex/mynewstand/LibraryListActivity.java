/*
 * Lists the libraries passed in through the "libraryList" extra and opens a library's magazine
 * screen when one is tapped. onCreate reads the list, sets up the toolbar and status bar and finds
 * the RecyclerView. onStart attaches a layout manager and adapter only once, and only when the
 * list has entries, so a missing or empty extra leaves the list blank. Each row shows a one-based
 * number and the library name, and tapping it passes that library's ID, name and type to
 * LibraryMagazineActivity.
 */
package com.evrorex.mynewstand;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.mynewstand.models.LibUser;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;

public class LibraryListActivity extends AppCompatActivity {
    private RecyclerView libraryRecycler;
    private ArrayList libraries;

    private void applyStatusBarColor(int color) {
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getResources().getColor(color));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_list);
        // A screen_type resource of "1" locks the screen to portrait; any other value leaves
        // orientation to the system.
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The extra must hold LibUser parcelables, because the adapter casts every entry to
        // LibUser when binding and on click.
        libraries = getIntent().getParcelableArrayListExtra("libraryList");
        Toolbar libToolbar = (Toolbar) findViewById(R.id.library_list_toolbar);
        setSupportActionBar(libToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        libToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        applyStatusBarColor(R.color.magazineStatusColor);
        libraryRecycler = (RecyclerView) findViewById(R.id.library_list_recycle);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, and the adapter check stops the list
        // from being rebuilt each time.
        if (libraryRecycler.getAdapter() == null) {
            if (libraries != null && libraries.size() > 0) {
                LinearLayoutManager libraryLayoutManager = new LinearLayoutManager(LibraryListActivity.this);
                libraryLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                libraryRecycler.setLayoutManager(libraryLayoutManager);
                LibraryAdapter libraryAdapter = new LibraryAdapter(libraries);
                libraryRecycler.setAdapter(libraryAdapter);
            }
        }
    }

    class LibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList libraries;

        /**
         * Copies the given entries into a list of its own, so the adapter's contents are fixed
         * when it is constructed.
         */
        public LibraryAdapter(ArrayList libraries) {
            if (this.libraries == null) {
                this.libraries = new ArrayList();
            }
            this.libraries.addAll(libraries);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.library_item, parent, false);
            final LibraryViewHolder holder = new LibraryViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final LibraryViewHolder libHolder = (LibraryViewHolder) holder;
            // Numbers rows from one, e.g. position 0 for a library named "City" shows "1. City".
            libHolder.nameView.setText((position + 1) + ". " + ((LibUser) libraries.get(position)).getLibName());
            // A new listener is set on every bind, and it reads the entry at the position captured
            // by that bind.
            libHolder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent libIntent = new Intent(LibraryListActivity.this, LibraryMagazineActivity.class);
                    libIntent.putExtra("libraryId", ((LibUser) libraries.get(position)).getLibId());
                    libIntent.putExtra("libraryName", ((LibUser) libraries.get(position)).getLibName());
                    libIntent.putExtra("libraryType", ((LibUser) libraries.get(position)).getLibraryType());
                    startActivity(libIntent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return libraries.size();
        }

        class LibraryViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;

            public LibraryViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.library_list_view_item_name);
            }
        }
    }
}
