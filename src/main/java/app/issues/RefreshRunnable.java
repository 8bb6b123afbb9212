/*
 * Runs on the main thread after the delay. It clears the list and starts FetchPurchasesTask, but
 * only when the collection type is "1". Otherwise nothing runs and the overlay stays as it was.
 */
package app.issues;

import android.os.AsyncTask;

class RefreshRunnable implements Runnable {
    final LoadDataTask loadTask;


    RefreshRunnable(LoadDataTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void run() {
        if (FavouriteFragment.getCollectionType(loadTask.fragment).equals("1")) {
            // Cleared before the fetch replaces the list, so a rebind in between shows an empty
            // grid.
            loadTask.fragment.purchases.clear();
            FetchPurchasesTask fetchTask = new FetchPurchasesTask(this);
            fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
