/*
 * Refreshes a magazine's regular issues from the network into the local database and reports back.
 * attach(context, fetchAll) sets the final-result listener and the mode. attachFragment(fragment)
 * sets the progress listener, and each creates its own DatabaseHelper, so the last one called
 * supplies the helper. In full mode every issue is downloaded and saved. Otherwise only issues
 * since params[1] are fetched, and an IssueProgress with them, their prices and the subscribed
 * subset is published (null when nothing came back). Both modes return the full stored list read
 * back from the database.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.IssueVersionNew;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.IssuesNew;
import com.evrorex.mynewstand.models.SingleIssuePrice;

import java.util.ArrayList;
import java.util.HashMap;

import app.api.ApiClientFactory;
import storage.DatabaseHelper;

public class IssuesFetcher extends AsyncTask<String, IssuesFetcher.IssueProgress, ArrayList<Issues>> {

    public interface IssueProgressListener {
        void onIssueProgress(IssueProgress progress);
    }

    public interface IssuesListener {
        void onIssuesLoaded(ArrayList<Issues> issues);
    }

    /**
     * An inner holder for one progress update. Each list starts empty and is replaced by reference
     * through its setter.
     */
    public class IssueProgress {
        public ArrayList<Issues> getIssues() {
            return issues;
        }

        public ArrayList<SingleIssuePrice> getPrices() {
            return prices;
        }

        public ArrayList<Issues> getSubscribedIssues() {
            return subscribedIssues;
        }
        private ArrayList<Issues> issues=new ArrayList<>();
        private ArrayList<SingleIssuePrice> prices=new ArrayList<>();
        private ArrayList<Issues> subscribedIssues=new ArrayList<>();

        public void setIssues(ArrayList<Issues> issuesa){
            issues=issuesa;
        }
        public void setPrices(ArrayList<SingleIssuePrice> priceb){
            prices=priceb;
        }
        public void setSubscribedIssues(ArrayList<Issues> issuesc){
            subscribedIssues=issuesc;
        }

    }



    private DatabaseHelper database;
    private IssuesListener listener;
    private IssueProgressListener progressCallback;
    private final String platform = "android";
    /**
     * Stays false, which means incremental mode, unless attach is called with true.
     */
    private boolean fetchAll = false;

    /**
     * Maps each returned IssuesNew to an Issues and saves the whole list under flag "0". Any
     * exception, including a null body failing at getEdtDetails(), is caught and yields null with
     * nothing saved.
     */
    private ArrayList<Issues> fetchAllIssues(String magazineId, String userId) {
        try {
            ApiServices api = ApiClientFactory.createMagServicesApi2();
            HashMap<String, String> params = new HashMap<>();
            params.put("mid", magazineId);

            IssueVersionNew versionNew = api.getMagIssues(params).execute().body();

            ArrayList<Issues> issuesList = new ArrayList<>();
            for (IssuesNew update : versionNew.getEdtDetails()) {
                Issues single_issue = new Issues();
                single_issue.setEditionName(update.getEditionName());
                single_issue.setEditionImage(update.getEditionImage());
                single_issue.setEditionId(update.getEditionId());
                single_issue.setEditionDescription(update.getEditionDescription());
                single_issue.setEditionPrice(update.getEditionPrice());
                single_issue.setEditionPriceIdentifier(update.getEditionPriceIdentifierMynewstand());
                single_issue.setEditionPriceIdentifierNewsstand(update.getEditionPriceIdentifierNewsstand());
                // String.valueOf converts these two fields to the strings the Issues model takes.
                single_issue.setEditionPublished(String.valueOf(update.getEditionPublished()));
                single_issue.setFormat_type(update.getFormatType());
                single_issue.setNumber_pages(String.valueOf(update.getNumberPages()));

                issuesList.add(single_issue);
            }

            // Saving happens only after every item is mapped, so a failure partway through the
            // loop saves nothing.
            database.saveIssues(magazineId, "0", issuesList);
            return issuesList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same mapping and save as fetchAllIssues, but the request adds lst_dt, so the list holds only
     * what the server returns for that date.
     */
    private ArrayList<Issues> fetchIssuesSince(String magazineId, String lastUpdatedDate) {
        try {
            ApiServices api = ApiClientFactory.createMagServicesApi2();
            HashMap<String, String> params = new HashMap<>();
            params.put("mid", magazineId);
            params.put("lst_dt", lastUpdatedDate);

            IssueVersionNew versionNew = api.getMagIssues(params).execute().body();

            ArrayList<Issues> issuesList = new ArrayList<>();
            for (IssuesNew update : versionNew.getEdtDetails()) {
                Issues single_issue = new Issues();
                single_issue.setEditionName(update.getEditionName());
                single_issue.setEditionImage(update.getEditionImage());
                single_issue.setEditionId(update.getEditionId());
                single_issue.setEditionDescription(update.getEditionDescription());
                single_issue.setEditionPrice(update.getEditionPrice());
                single_issue.setEditionPriceIdentifier(update.getEditionPriceIdentifierMynewstand());
                single_issue.setEditionPriceIdentifierNewsstand(update.getEditionPriceIdentifierNewsstand());
                single_issue.setEditionPublished(String.valueOf(update.getEditionPublished()));
                single_issue.setFormat_type(update.getFormatType());
                single_issue.setNumber_pages(String.valueOf(update.getNumberPages()));

                issuesList.add(single_issue);
            }

            database.saveIssues(magazineId, "0", issuesList);
            return issuesList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected ArrayList<Issues> doInBackground(String... params) {
        database.open();
        String mid = params[0];

        if (fetchAll) {
            // The fetched list is discarded here and no progress is published in this mode. Only
            // the database read at the end reaches the listener.
            fetchAllIssues(mid, "");
        } else {
            // params[1] is read only in incremental mode.
            String lastUpdatedTime = params[1];
            ArrayList<Issues> arrayList = fetchIssuesSince(mid, lastUpdatedTime);
            if (arrayList != null && arrayList.size() > 0) {
                // Prices and the subscription filter are computed from the newly fetched issues
                // only, not from the full stored list.
                ArrayList<SingleIssuePrice> prices = new IssuePriceMapper().toSingleIssuePrices(arrayList);
                IssueFilter filter = new IssueFilter();
                ArrayList<Issues> subscribedIssue = filter.filterIssuesBySubscription(
                        database, arrayList, mid);
                IssueProgress progress = new IssueProgress();
                progress.setIssues(arrayList);
                progress.setPrices(prices);
                progress.setSubscribedIssues(subscribedIssue);
                publishProgress(progress);
            } else {
                // Casting the null makes varargs build a one-element array holding null, so
                // reportProgress gets progress[0] == null instead of a null array.
                publishProgress((IssueProgress) null);
            }
        }
        // Re-reading flag "0" returns everything stored, including any issues just saved.
        return database.getIssues(mid, "0", "");
    }

    protected void reportProgress(IssueProgress... progress) {
        super.onProgressUpdate(progress);
            // The listener may receive null, meaning no new issues (see 453).
            if (progressCallback != null && progress != null) {
                progressCallback.onIssueProgress(progress[0]);
            }
    }

    protected void deliverIssues(ArrayList<Issues> result) {
        super.onPostExecute(result);
            if (listener != null) {
                listener.onIssuesLoaded(result);
            }

    }

    public void attach(Context context, boolean fetchAllIssues) {
        // The context must implement IssuesListener, or this cast throws ClassCastException.
        this.listener = (IssuesListener) context;
        this.database = new DatabaseHelper(context);
        this.fetchAll = fetchAllIssues;
    }

    public void attachFragment(Fragment fragment) {
        this.progressCallback = (IssueProgressListener) fragment;
        // This replaces any DatabaseHelper created by attach, so the call order decides which
        // helper doInBackground opens.
        this.database = new DatabaseHelper(fragment.getActivity());
    }

    @Override
    protected void onPostExecute(ArrayList<Issues> result) {
        deliverIssues(result);
    }

    @Override
    protected void onProgressUpdate(IssueProgress... progress) {
        reportProgress(progress);
    }
}
