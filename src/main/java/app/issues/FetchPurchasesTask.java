/*
 * Loads the logged-in user's favourite purchases from the local database on a background thread.
 * On the main thread it then shows either the grid or the empty notice and fades out the loading
 * overlay. It reaches the fragment through RefreshRunnable.loadTask, so it relies on LoadDataTask
 * having already filled in userDetails.
 */
package app.issues;

import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;

import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.models.UserId;

class FetchPurchasesTask extends AsyncTask<Void, Void, Void> {
    final RefreshRunnable refreshRunnable;


    FetchPurchasesTask(RefreshRunnable refreshRunnable) {
        this.refreshRunnable = refreshRunnable;
    }

    @Override
    protected Void doInBackground(Void[] params) {
        // The device's ANDROID_ID is stored as the udid, next to the stored user's uid.
        String android_id = Settings.Secure.getString(FavouriteFragment.getHostContext(refreshRunnable.loadTask.fragment).getContentResolver(),
                Settings.Secure.ANDROID_ID);
        UserId userId = new UserId();
        userId.setUid(LoadDataTask.getUserDetails(refreshRunnable.loadTask).getUuID());
        userId.setUdid(android_id);
        userId.setDev("android");
        userId.setOs("android");
        String langCode = "mag_lang='" + "All" + "'";
        // Uses the saved "store_language" value as the language filter, falling back to the
        // mag_lang='All' clause when none is saved.
        langCode = "" + PrefsManager.getInstance(refreshRunnable.loadTask.fragment.getActivity()).getStringWithDefault("store_language", langCode);

        // Replaces the fragment's list from the background thread; the age rating from userDetails
        // also filters the query.
        refreshRunnable.loadTask.fragment.purchases = FavouriteFragment.getDatabase(refreshRunnable.loadTask.fragment).getFavouritePurchases(LoadDataTask.getUserDetails(refreshRunnable.loadTask).getAgeRating(), langCode);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // With favourites, this shows the grid and rebinds it. With none, it hides the grid and
        // the login prompt and shows the empty notice. Either way the overlay fades out.
        if (refreshRunnable.loadTask.fragment.purchases.size() > 0) {
            FavouriteFragment.getEmptyLayout(refreshRunnable.loadTask.fragment).setVisibility(View.GONE);
            FavouriteFragment.getFavouriteLayout(refreshRunnable.loadTask.fragment).setVisibility(View.VISIBLE);
            FavouriteFragment.configureGridOf(refreshRunnable.loadTask.fragment);
        } else {
            FavouriteFragment.getFavouriteLayout(refreshRunnable.loadTask.fragment).setVisibility(View.GONE);
            FavouriteFragment.getLoginPromptLayout(refreshRunnable.loadTask.fragment).setVisibility(View.GONE);
            FavouriteFragment.getEmptyLayout(refreshRunnable.loadTask.fragment).setVisibility(View.VISIBLE);
        }
        FavouriteFragment.fadeToGridOf(refreshRunnable.loadTask.fragment,
                FavouriteFragment.getFavouriteGrid(refreshRunnable.loadTask.fragment),
                FavouriteFragment.getAnimateLayout(refreshRunnable.loadTask.fragment));
    }
}
