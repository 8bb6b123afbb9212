/*
 * Assembles an IssueDetailsHolder for one magazine's special issues. The loader reads them from
 * the database, and only if none are stored it fetches them with isSpecialIssue=1, saves them
 * under flag "1" and reads them back. The constructor starts the task at once, on the thread pool.
 * On the worker thread the issues are cut to issue_count, a "view all" flag is set, and prices,
 * purchased and downloading IDs, purchase status and the display currency are added. Any exception
 * makes the result null, and onPostExecute then calls onSpecialIssuesFailed instead of
 * onSpecialIssuesLoaded.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.Forex;
import com.evrorex.mynewstand.models.ForexPrice;
import com.evrorex.mynewstand.models.GetMagazineData;
import com.evrorex.mynewstand.models.IssueDetailsHolder;
import com.evrorex.mynewstand.models.IssueVersionNew;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.IssuesNew;
import com.evrorex.mynewstand.models.SingleIssuePrice;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.api.ApiClientFactory;
import storage.DatabaseHelper;

public class SpecialIssuesLoader extends AsyncTask<String, Void, IssueDetailsHolder> {


    public interface SpecialIssuesListener {
        void onSpecialIssuesLoaded(IssueDetailsHolder holder);

        /**
         * Called when loadSpecialIssues returns null, which happens after any exception during
         * loading.
         */
        void onSpecialIssuesFailed();
    }

    private SpecialIssuesListener callback;
    private DatabaseHelper database;
    private Context context;

    public SpecialIssuesLoader(Fragment fragment, String mid, String issue_count) {
        // The fields are assigned before executeOnExecutor because the worker thread may start
        // using them as soon as the task is submitted.
        this.callback = (SpecialIssuesListener) fragment;
        this.context = fragment.getActivity();
        this.database = new DatabaseHelper(fragment.getActivity());
        // Arguments go in as mid, "android", issue_count. doInBackground reads only positions 0
        // and 2.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mid, "android", issue_count);
    }

    protected IssueDetailsHolder loadSpecialIssues(String mid, String issue_count) {
        try {
            // Opening inside the try means the finally closes the database on success and on
            // failure.
            database.open();

            IssueDetailsHolder holder = new IssueDetailsHolder();
            UserDetails userDetails = database.getUserDetails();

            // Metadata
            ArrayList<GetMagazineData> metaList = database.getMagazineData(mid);
            if (metaList != null && metaList.size() > 0) {
                holder.setMetaData(metaList.get(0));
            }

            // Special issues from DB
            ArrayList<Issues> specialIssue = database.getIssues(mid, "1", "");
            ArrayList<Issues> limitedSpecialIssue = new ArrayList<>();

            // If nothing in DB, fetch from API
            if (specialIssue == null || specialIssue.size() == 0) {
                ApiServices api = ApiClientFactory.createMagServicesApi2();
                HashMap<String, String> params = new HashMap<>();
                params.put("mid", mid);
                params.put("isSpecialIssue", "1");

                // A null body throws at getEdtDetails(), which the outer catch turns into a null
                // result and the failure callback.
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
                database.saveIssues(mid, "1", issuesList);
                // The list is read back from the database after saving, so later steps use the
                // stored rows rather than the freshly mapped list.
                specialIssue = database.getIssues(mid, "1", "");
            }

            // Limit issues
            if (issue_count != null && !issue_count.isEmpty()) {
                try {
                    int count = Integer.parseInt(issue_count);
                    // With 10 stored: "4" takes 4 and sets the view-all flag true, "10" takes all
                    // 10 and sets it true, and "15" is clamped to 10 and sets it false. A parse
                    // failure leaves the flag unset and uses every issue, as does a null or empty
                    // count.
                    if (count > specialIssue.size()) {
                        count = specialIssue.size();
                        holder.setHasToShowSpecialIssueViewAll(false);
                    } else {
                        holder.setHasToShowSpecialIssueViewAll(true);
                    }

                    List<Issues> sub = specialIssue.subList(0, count);
                    // A count of 0 gives an empty sublist, so the whole list is used instead.
                    if (sub != null && sub.size() > 0) {
                        limitedSpecialIssue.addAll(sub);
                    } else {
                        limitedSpecialIssue.addAll(specialIssue);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    limitedSpecialIssue.addAll(specialIssue);
                }
            } else {
                limitedSpecialIssue.addAll(specialIssue);
            }

            // The special list, prices, user details and purchased IDs are set only when at least
            // one special issue exists.
            if (limitedSpecialIssue.size() > 0) {
                IssuePriceMapper mapper = new IssuePriceMapper();
                ArrayList<SingleIssuePrice> prices = mapper.toSingleIssuePrices(limitedSpecialIssue);
                holder.setSpecialIssueList(limitedSpecialIssue);
                holder.setSpecialIssuePriceList(prices);
                holder.setUserDetails(userDetails);

                if (userDetails != null && userDetails.getUserID() != null
                        && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                    holder.setSingleIssuePurchasedList(database.getPurchasedIssueIds(mid));
                }
            }

            // Downloading issues
            holder.setDownloadingArrayList(database.getDownloadingIssueIds(mid, "1"));

            // Purchase status
            if (userDetails != null && userDetails.getUserID() != null
                    && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                // The logged-in user's UuID goes to the purchase check. The else branch passes an
                // empty string instead.
                PurchaseStatusChecker checker = new PurchaseStatusChecker();
                holder.setGoldStatus(checker.getPurchaseStatus(database, mid, userDetails.getUuID()));
            } else {
                // Not logged in — still check purchase status without userId
                PurchaseStatusChecker checker = new PurchaseStatusChecker();
                holder.setGoldStatus(checker.getPurchaseStatus(database, mid, ""));
            }

            // Forex
            String[] currencyCodeArray = context.getResources().getStringArray(R.array.currencycode);
            // As in the regular-issue loader, comma-separated entries are flattened so that the
            // code list and the sign list share positions.
            String[] currencySignArray = context.getResources().getStringArray(R.array.currencysign);

            ArrayList<String> currencycode = new ArrayList<>();
            ArrayList<String> currencySign = new ArrayList<>();

            for (String code : currencyCodeArray) {
                Collections.addAll(currencycode, code.split(","));
            }
            for (String sign : currencySignArray) {
                Collections.addAll(currencySign, sign.split(","));
            }

            String currencyCode = "USD";
            String currencyForex = "1";
            String forexDcr = "";

            // A missing user record makes this call throw. The outer catch then turns that into a
            // null result and the failure callback.
            ArrayList<Forex> forexArrayList = database.getForexList(userDetails.getCountry_Code());
            if (forexArrayList != null && forexArrayList.size() != 0) {
                try {
                    if (forexArrayList.size() > 0) {
                        currencyCode = forexArrayList.get(0).getCurrencyCode();
                        currencyForex = forexArrayList.get(0).getRate();
                        // For VND, a fixed dcr constant replaces the stored dcr.
                        if (currencyCode.equalsIgnoreCase("VND")) {
                            forexDcr = "0.000044";
                        } else {
                            forexDcr = forexArrayList.get(0).getDcr();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    currencyCode = "USD";
                    forexDcr = "1";
                    currencyForex = "1";
                }
            } else {
                currencyCode = "USD";
                forexDcr = "1";
                currencyForex = "1";
            }

            // A currency missing from the resource list falls back to USD, so the lookup below
            // finds a position as long as USD is listed.
            if (currencycode.indexOf(currencyCode) < 0) {
                currencyCode = "USD";
                forexDcr = "1";
                currencyForex = "1";
            }

            String currentSign = currencySign.get(currencycode.indexOf(currencyCode));
            ForexPrice forexPrice = new ForexPrice();
            forexPrice.setCurrencySymbol(currentSign);
            forexPrice.setCurrencyCodes(currencyCode);
            forexPrice.setForexDcr(forexDcr);
            forexPrice.setForexPrice(currencyForex);
            holder.setForexPrice(forexPrice);

            return holder;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
        return null;
    }

    protected void deliverSpecialIssues(IssueDetailsHolder result) {
        super.onPostExecute(result);
        if (result != null) {
            if (callback != null) {
                callback.onSpecialIssuesLoaded(result);
            }
        } else {
            if (callback != null) {
                callback.onSpecialIssuesFailed();
            }
        }
    }

    @Override
    protected IssueDetailsHolder doInBackground(String... params) {
        String mid = params[0];
        // The issue count is at index 2, because the constructor places "android" at index 1.
        String issue_count = params[2];
        return loadSpecialIssues(mid, issue_count);
    }

    @Override
    protected void onPostExecute(IssueDetailsHolder result) {
        deliverSpecialIssues(result);
    }
}
