/*
 * Shows the signed-in user's locally stored bookmarks as a list of text rows, and opens the PDF
 * reader at a bookmark's page when a row is tapped. onCreateView builds the list and its adapter,
 * then calls reloadFeed. reloadFeed refills the bookmarks list and the adapter together, in the
 * same order, so a row's position indexes straight into bookmarks. The empty-state text also
 * serves as the sign-in prompt when no user id is stored.
 */
package app.issues;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrorex.mynewstand.models.Bookmarks;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.pdf.PDFActivity;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;

import storage.DatabaseHelper;

/**
 * The bookmarks tab of My collection: the signed-in user's page bookmarks, each opening the reader
 * at its page.
 */
public class FeedFragment extends Fragment {
    /**
     * Runs parallel to the adapter's rows: entry i backs row i. Both are cleared and rebuilt only
     * in reloadFeed.
     */
    private final ArrayList<Bookmarks> bookmarks = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        emptyText = view.findViewById(R.id.feed_empty);
        ListView list = view.findViewById(R.id.feed_list);
        // The adapter holds only the row labels, in a list of its own; the Bookmarks objects stay
        // in bookmarks.
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // position is valid here only because reloadFeed adds exactly one row per
                // bookmark, in list order.
                Bookmarks bookmark = bookmarks.get(position);
                Intent intent = new Intent(getActivity(), PDFActivity.class);
                intent.putExtra("magazineId", bookmark.getMid());
                intent.putExtra("editionId", bookmark.getIss_id());
                // Only the part of getPi before the first "-" is sent, trimmed; "12-13" gives
                // "12", and a value with no dash is sent whole.
                intent.putExtra("pNo", bookmark.getPi().split("-")[0].trim());
                intent.putExtra("user_selected", "bookmark");
                startActivity(intent);
            }
        });
        // Runs after the adapter exists; otherwise reloadFeed's guard would return without loading
        // anything.
        reloadFeed();
        return view;
    }

    /** Reads the bookmarks again; without a signed-in user the tab asks to log in. */
    public void reloadFeed() {
        // Returns when the view isn't built yet (adapter is null) or the fragment has no host,
        // because the database helper and getString need the activity.
        if (adapter == null || !isAdded()) {
            return;
        }
        DatabaseHelper database = new DatabaseHelper(getActivity());
        database.open();
        UserDetails user = database.getUserDetails();
        // Both lists are cleared before either branch, so a reload while signed out also empties
        // rows left from an earlier user.
        bookmarks.clear();
        adapter.clear();
        // A null or empty user id counts as signed out, and no bookmarks are read.
        if (user.getUserID() == null || user.getUserID().isEmpty()) {
            emptyText.setText(R.string.please_login_to_view_your_bookmarks);
        } else {
            // The query is keyed by the user's uuid, not the user id checked above, and is
            // filtered by the user's age rating.
            bookmarks.addAll(database.getBookmarks(user.getUuID(), "1", "", user.getAgeRating()));
            emptyText.setText(R.string.no_bookmarks);
        }
        for (Bookmarks bookmark : bookmarks) {
            // The row label is formatted from the issue id and the same leading page part that the
            // tap sends to the reader.
            adapter.add(getString(R.string.bookmark_row, bookmark.getIss_id(), bookmark.getPi().split("-")[0].trim()));
        }
        // The text set above is visible only when the list ended up empty.
        emptyText.setVisibility(bookmarks.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
