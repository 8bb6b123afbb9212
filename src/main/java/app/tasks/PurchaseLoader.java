/*
 * Gathers purchase state for one magazine from the local database in the background and delivers
 * it to the creating Context, which the constructor casts to PurchaseNotifyListener. Unlike the
 * other loaders, the constructor does not start the task, so the caller must execute it with the
 * magazine id as the first param. buildPurchase combines single-issue purchases, subscribed
 * issues, the favourite flag, user details and a status from PurchaseStatusChecker into one
 * PurchaseNotifyModel.
 */
package app.tasks;

import android.content.Context;

import com.talvarex.evrorex.utils.BackgroundTask;
import com.evrorex.mynewstand.models.PurchaseNotifyModel;
import com.evrorex.mynewstand.models.UserDetails;

import java.util.ArrayList;

import storage.DatabaseHelper;

public class PurchaseLoader extends BackgroundTask {
    private PurchaseNotifyListener listener;
    private DatabaseHelper database;

    public PurchaseLoader(Context context) {
        listener = (PurchaseNotifyListener) context;
        database = new DatabaseHelper(context);
    }
    @Override
    protected Object doInBackground(Object[] params) {
        return buildPurchase((String[]) params);
    }

    @Override
    protected void onPostExecute( Object result) {
        deliverResult((PurchaseNotifyModel) result);
    }

    protected PurchaseNotifyModel buildPurchase(String... params) {
        // Opens the database on the background thread before any query.
        database.open();
        UserDetails userDetails = database.getUserDetails();
        PurchaseNotifyModel purchaseNotifyModel = null;
        // A model is built only when the user id is non-null, non-empty and not "0". In every
        // other case null is returned, and the listener still receives that null.
        if(userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            ArrayList singleIssuePurchases = database.getSingleIssuePurchases(params[0]);
            IssueFilter filter = new IssueFilter();
            // The magazine's issues, fetched with "0" and "", are passed to IssueFilter together
            // with the database and the magazine id.
            ArrayList subscribedIssues = filter
                    .filterIssuesBySubscription(
                            database,
                            database.getIssues(
                                    params[0],
                                    "0",
                                    ""
                            ),
                            params[0]
                    );
            purchaseNotifyModel = new PurchaseNotifyModel();
            purchaseNotifyModel.setIsFavourite(database.isFavourite(params[0]));
            purchaseNotifyModel.setSingleIssuePurchase(singleIssuePurchases);
            purchaseNotifyModel.setSubscribedIssueList(subscribedIssues);
            purchaseNotifyModel.setUserDetails(userDetails);
            // The status is looked up with the user's UuID, not the user id used in the checks
            // above.
            purchaseNotifyModel.setGoldStatus(new PurchaseStatusChecker().getPurchaseStatus(database,
                    params[0],userDetails.getUuID()));
        }
        return purchaseNotifyModel;
    }

    protected void deliverResult(PurchaseNotifyModel result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPurchaseNotified(result);
        }
    }

    public interface PurchaseNotifyListener {
        void onPurchaseNotified(PurchaseNotifyModel purchaseNotifyModel);
    }
}
