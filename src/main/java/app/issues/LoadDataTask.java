/*
 * Reads the stored user details on a background thread, then on the main thread picks the
 * logged-in or logged-out path. A detached fragment makes the callback do nothing.
 */
package app.issues;

import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

class LoadDataTask extends AsyncTask<Void, Void, Void> {
    private UserDetails userDetails;
    final FavouriteFragment fragment;

    LoadDataTask(FavouriteFragment fragment) {
        this.fragment = fragment;
    }

    static UserDetails getUserDetails(LoadDataTask task) {
        return task.userDetails;
    }

    @Override
    protected Void doInBackground(Void[] params) {
        userDetails = FavouriteFragment.getDatabase(fragment).getUserDetails();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (fragment.isAdded()) {
            // A non-null, non-empty user ID counts as logged in.
            if ((userDetails.getUserID() != null) && (!userDetails.getUserID().equals(""))) {
                FavouriteFragment.fadeToLoginOf(fragment, FavouriteFragment.getFavouriteGrid(fragment), FavouriteFragment.getAnimateLayout(fragment));
                FavouriteFragment.getLoginPromptLayout(fragment).setVisibility(View.GONE);
                // The Handler is created in onPostExecute, so it posts to the main thread. The
                // refresh starts one second later while the overlay is showing.
                new Handler().postDelayed(new RefreshRunnable(this), 1000);
            } else {
                // Logged out: the grid is configured with whatever list is present, then the grid
                // and the empty notice are hidden and the login prompt is shown. Its text depends
                // on collectionType.
                FavouriteFragment.configureGridOf(fragment);
                FavouriteFragment.getFavouriteLayout(fragment).setVisibility(View.GONE);
                FavouriteFragment.getEmptyLayout(fragment).setVisibility(View.GONE);
                FavouriteFragment.getLoginPromptLayout(fragment).setVisibility(View.VISIBLE);
                if (FavouriteFragment.getCollectionType(fragment).equals("1")) {
                    FavouriteFragment.getLoginDescText(fragment).setText(FavouriteFragment.getHostContext(fragment).getResources().getString(R.string.please_login_to_view_your_favourite_magazines));
                } else {
                    FavouriteFragment.getLoginDescText(fragment).setText(FavouriteFragment.getHostContext(fragment).getResources().getString(R.string.please_login_to_view_your_bookmarks));
                }
                // Records "Logout" under "refreshMyCollection".
                PrefsManager.getInstance(FavouriteFragment.getHostContext(fragment)).putString("refreshMyCollection", "Logout");

            }
        }
    }
}
