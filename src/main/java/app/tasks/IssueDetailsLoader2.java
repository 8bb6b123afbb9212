/*
 * Builds an IssueDetailsHolder for one magazine from the local database alone. It collects
 * metadata, the regular-issue list (optionally cut to a count) with prices, the favourite,
 * purchase and subscription data when a user is logged in, the purchase status, and the currency
 * used to show prices. The constructor binds the fragment as listener and keeps its activity as
 * context. The caller then executes with mid and issue_count, doInBackground runs loadIssueDetails
 * on the worker thread, and onPostExecute hands the holder to the listener.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.evrorex.mynewstand.models.Forex;
import com.evrorex.mynewstand.models.ForexPrice;
import com.evrorex.mynewstand.models.GetMagazineData;
import com.evrorex.mynewstand.models.IssueDetailsHolder;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import storage.DatabaseHelper;

public class IssueDetailsLoader2 extends AsyncTask<String, Void, IssueDetailsHolder> {


    public interface IssueDetailsListener {
        void onIssueDetailsLoaded(IssueDetailsHolder holder);
    }

    private IssueDetailsListener callback;
    private DatabaseHelper database;
    private Context context;

    public IssueDetailsLoader2(Fragment fragment) {
        // The fragment must implement IssueDetailsListener, or this cast throws
        // ClassCastException.
        callback = (IssueDetailsListener) fragment;
        database = new DatabaseHelper(fragment.getActivity());
        // The context is taken at construction, so the fragment must be attached at that point. It
        // is used later to read the currency resource arrays.
        context=fragment.getActivity();
    }

    protected IssueDetailsHolder loadIssueDetails(String mid, String issue_count) {
        database.open();
        // The try exists only for the finally, which closes the database on every exit. Exceptions
        // still propagate.
        try {

        IssueDetailsHolder holder = new IssueDetailsHolder();
        UserDetails userDetails = database.getUserDetails();
        holder.setUserDetails(userDetails);

        // 1. Metadata
        ArrayList<GetMagazineData> metaList = database.getMagazineData(mid);
        if (metaList != null && metaList.size() > 0) {
            holder.setMetaData(metaList.get(0));
        }

        // 2. Issues
        ArrayList<Issues> issues = database.getIssues(mid, "0", "");
        ArrayList<Issues> limitedIssues = new ArrayList<>();
        // When no issues are stored, neither the issue list nor the price list is set on the
        // holder.
        if (issues != null && issues.size() > 0) {
            if (issue_count != null && !issue_count.isEmpty()) {
                try {
                    // For 12 stored issues: "5" gives the first 5, and "20" is clamped to 12. A
                    // non-numeric value throws NumberFormatException and a negative one makes
                    // subList throw; both are caught and all 12 are used.
                    int count = Integer.parseInt(issue_count);
                    if (count > issues.size()) count = issues.size();
                    List<Issues> sub = issues.subList(0, count);
                    // addAll copies the elements into a separate list, so the holder does not hold
                    // a view backed by the stored list.
                    limitedIssues.addAll(sub);
                } catch (Exception e) {
                    e.printStackTrace();
                    limitedIssues.addAll(issues);
                }
            } else {
                limitedIssues.addAll(issues);
            }
            holder.setIssueList(limitedIssues);

            IssuePriceMapper mapper = new IssuePriceMapper();
            // Prices are built from the same truncated list given to setIssueList.
            holder.setIssuePriceList(mapper.toSingleIssuePrices(limitedIssues));
        }

        // 3. User-specific info (only if logged in)
        if (userDetails != null && userDetails.getUserID() != null
                && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {

            // The favourite flag, purchased IDs, subscription filter and purchase status all use
            // the logged-in user. The else branch only fills in the purchase status, with an empty
            // user ID.
            holder.setIsFavourite(database.isFavourite(mid));
            holder.setSingleIssuePurchasedList(database.getPurchasedIssueIds(mid));

            IssueFilter filter = new IssueFilter();
            holder.setSubscribedIssueListArray(filter.filterIssuesBySubscription(
                    database, limitedIssues, mid));

            PurchaseStatusChecker checker = new PurchaseStatusChecker();
            holder.setGoldStatus(checker.getPurchaseStatus(database, mid, userDetails.getUuID()));
        } else {
            // Not logged in — still check purchase status without userId
            PurchaseStatusChecker checker = new PurchaseStatusChecker();
            holder.setGoldStatus(checker.getPurchaseStatus(database, mid, ""));
        }

        // 4. Forex
        String[] currencyCodeArray = context.getResources().getStringArray(R.array.currencycode);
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

        // Only the first forex row for the user's country code is used.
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

        // A currency missing from the resource list falls back to USD, so the indexOf at 264 finds
        // a position as long as USD is in that list.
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
        } finally {
            database.close();
        }
    }

    protected void deliverResult(IssueDetailsHolder result) {
        super.onPostExecute(result);
            if (callback != null) {
                callback.onIssueDetailsLoaded(result);
            }
    }

    @Override
    protected IssueDetailsHolder doInBackground(String... params) {
        String mid = params[0];
        String issue_count = params[1];
        return loadIssueDetails(mid,issue_count);
    }

    @Override
    protected void onPostExecute(IssueDetailsHolder result) {
            deliverResult(result);
    }
}
