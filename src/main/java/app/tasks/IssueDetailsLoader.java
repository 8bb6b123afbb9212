/*
 * Gathers a magazine's issue details from the local database in the background and hands them to
 * the owning issue-list fragment. Each constructor takes the fragment as the listener, opens the
 * database with its context and starts the task with the magazine id. loadDetails fills an
 * IssueDetailsHolder with user details, special issues and their price labels, purchased issue ids
 * for a signed-in user, and downloading issue ids. doInBackground closes the database once
 * loadDetails returns or throws.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evrorex.mynewstand.models.IssueDetailsHolder;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.SingleIssuePrice;
import com.evrorex.mynewstand.models.UserDetails;

import app.issues.IssueListFragment2;
import app.issues.IssueListFragment3;
import storage.DatabaseHelper;

import java.util.ArrayList;

public class IssueDetailsLoader extends AsyncTask {

    public interface IssueDetailsListener {
        void onIssueDetails(IssueDetailsHolder result);
    }

    private IssueDetailsListener listener;
    private Context context;
    private DatabaseHelper database;

    public IssueDetailsLoader(IssueListFragment2 listener, String magazineId) {
        this.listener = listener;
        this.context = listener.getContext();
        database = new DatabaseHelper(context);
        database.open();

        if (database != null) {
            executeOnExecutor(THREAD_POOL_EXECUTOR, new String[]{magazineId});
        }
    }

    /**
     * Builds one price entry per issue in the same order, so positions line up with the special
     * issue list. "FREE", "Free" or "free" anywhere in the edition price gives an empty label,
     * anything else gives "Buy", and both cases set payment through Google to false.
     */
    private ArrayList buildPriceList(ArrayList issues) {
        ArrayList prices = new ArrayList();

        if (issues != null && issues.size() > 0) {
            for (Issues issue : (ArrayList<Issues>) issues) {
                SingleIssuePrice price = new SingleIssuePrice();
                if (issue.getEditionPrice().contains("FREE") || issue.getEditionPrice().contains("Free")
                        || issue.getEditionPrice().contains("free")) {
                    price.setPrice("");
                    price.setPaymentThroughGoogle(false);
                } else {
                    price.setPrice("Buy");
                    price.setPaymentThroughGoogle(false);
                }
                prices.add(price);
            }
        }

        return prices;
    }

    private ArrayList loadSpecialIssues(String magazineId) {
        if (database != null) {
            return database.getIssues(magazineId, "1", "");
        }

        return new ArrayList();
    }

    protected IssueDetailsHolder loadDetails(String... params) {
        IssueDetailsHolder holder = new IssueDetailsHolder();

        UserDetails userDetails;

        userDetails = database.getUserDetails();

        holder.setUserDetails(userDetails);

        ArrayList specialIssueList = loadSpecialIssues(params[0]);
        holder.setSpecialIssueList(specialIssueList);

        // The price list is set only when special issues exist, so an empty result leaves the
        // holder's price list unset.
        if (specialIssueList != null && specialIssueList.size() > 0) {
            ArrayList specialIssuePriceList = buildPriceList(specialIssueList);
            holder.setSpecialIssuePriceList(specialIssuePriceList);
        }

        // Purchased ids are loaded only for a signed-in user, meaning a non-empty id other than
        // "0"; otherwise that list stays unset.
        if (userDetails != null && userDetails.getUserID() != null
                && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            ArrayList purchasedList = database.getPurchasedIssueIds(params[0]);

            holder.setSingleIssuePurchasedList(purchasedList);
        }

        ArrayList downloading= database.getDownloadingIssueIds(params[0], "1");
        holder.setDownloadingArrayList(downloading);

        return holder;
    }

    protected void deliverDetails(IssueDetailsHolder result) {
        super.onPostExecute(result);

        if (listener != null) {
            listener.onIssueDetails(result);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            return loadDetails((String[]) params);
        } finally {
            // Runs after loadDetails returns or throws, so the database opened in the constructor
            // is closed on every path of the background work.
            database.close();
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverDetails((IssueDetailsHolder) o);
    }
    /**
     * Same steps as the other constructor, for the other fragment type.
     */
    public IssueDetailsLoader(IssueListFragment3 listener, String magazineId) {
        this.listener = listener;
        this.context = listener.getContext();
        database = new DatabaseHelper(context);
        database.open();

        if (database != null) {
            executeOnExecutor(THREAD_POOL_EXECUTOR, new String[]{magazineId});
        }
    }
}
