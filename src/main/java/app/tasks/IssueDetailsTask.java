/*
 * Loads everything an issue-list screen needs for one magazine from the local database, off the
 * main thread, and delivers it in a single IssueDetailsHolder. Either constructor opens the
 * database and starts the task at once on the thread pool, so callers never call execute
 * themselves, and doInBackground closes the database when loading ends. loadIssueDetails reads the
 * user, metadata and issues. It then adds favourites, purchases, gold status and subscribed issues
 * for a logged-in user, or only the geo-based gold flag for a guest, followed by downloads and
 * config text. Whether the library id is empty decides if gold status is checked.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.talvarex.evrorex.utils.CommonUtils;
import com.evrorex.mynewstand.models.AppConfigModel;
import com.evrorex.mynewstand.models.GetMagGold;
import com.evrorex.mynewstand.models.GetMagazineData;
import com.evrorex.mynewstand.models.GetSubscribedIssues;
import com.evrorex.mynewstand.models.IssueDetailsHolder;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.SingleIssuePrice;
import com.evrorex.mynewstand.models.UserDetails;

import app.issues.IssueListFragment5;
import app.issues.IssueListFragment6;
import storage.DatabaseHelper;

import java.util.ArrayList;

public class IssueDetailsTask extends AsyncTask<String, Void, IssueDetailsHolder> {

    private Context context;
    private IssueDetailsListener listener;
    private DatabaseHelper dbHelper;
    private String libraryId;

    public interface IssueDetailsListener {
        void onIssueDetailsLoaded(IssueDetailsHolder holder);
    }

    /**
     * The database is opened here and closed in doInBackground, so each instance runs exactly
     * once, with magId as its only parameter.
     */
    public IssueDetailsTask(IssueListFragment5 fragment, String magId, String libId) {
        this.listener = fragment;
        this.context = fragment.getContext();
        this.libraryId = libId;
        this.dbHelper = new DatabaseHelper(context);
        dbHelper.open();
        if (dbHelper != null) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magId);
        }
    }

    /**
     * Works like the other constructor for the second fragment type; both store the fragment as
     * the listener, so each fragment class must implement IssueDetailsListener.
     */
    public IssueDetailsTask(IssueListFragment6 fragment, String magId, String libId) {
        this.listener = fragment;
        this.context = fragment.getContext();
        this.libraryId = libId;
        this.dbHelper = new DatabaseHelper(context);
        dbHelper.open();
        if (dbHelper != null) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magId);
        }
    }

    /**
     * Produces one price entry per issue in the same order, so index i of the price list matches
     * index i of the issue list; null or empty input gives an empty list.
     */
    private ArrayList<SingleIssuePrice> buildPriceList(ArrayList<Issues> issueArray) {
        ArrayList<SingleIssuePrice> priceList = new ArrayList<>();
        if (issueArray != null && issueArray.size() > 0) {
            for (Issues issue : issueArray) {
                SingleIssuePrice singleIssuePrice = new SingleIssuePrice();
                // Any of three capitalizations of free inside the edition price gives an empty
                // price label, and every other price shows Buy; both paths set the same false
                // payment flag.
                if (issue.getEditionPrice().contains("FREE")
                        || issue.getEditionPrice().contains("Free")
                        || issue.getEditionPrice().contains("free")) {
                    singleIssuePrice.setPrice("");
                    singleIssuePrice.setPaymentThroughGoogle(false);
                } else {
                    singleIssuePrice.setPrice("Buy");
                    singleIssuePrice.setPaymentThroughGoogle(false);
                }
                priceList.add(singleIssuePrice);
            }
        }
        return priceList;
    }

    // Issues published strictly inside one of the user's subscription periods
    private ArrayList<String> findSubscribedIssueIds(ArrayList<Issues> issueList, String magId) {
        // Every subscription period is checked against every issue, so an issue falling in two
        // periods is added twice, and a date that fails to parse skips only that pair. Example: a
        // period from 100 to 200 keeps an issue published at 150 but not one at 100 or 200, since
        // both comparisons must be strict.
        ArrayList<String> subscribedIds = new ArrayList<>();
        ArrayList<GetSubscribedIssues> subList = dbHelper.getSubscribedIssues(magId);
        if (subList != null && subList.size() > 0) {
            if (issueList != null && issueList.size() > 0) {
                for (int i = 0; i < subList.size(); i++) {
                    for (int j = 0; j < issueList.size(); j++) {
                        try {
                            Long publishedDate = Long.parseLong(issueList.get(j).getEditionPublished());
                            int val = publishedDate.compareTo(Long.valueOf(subList.get(i).getStartDate()));
                            int val2 = publishedDate.compareTo(Long.valueOf(subList.get(i).getEndDate()));
                            if (val == 1 && val2 == -1) {
                                subscribedIds.add(issueList.get(j).getEditionId());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return subscribedIds;
    }

    /**
     * Returns 0 unless the library id is empty and the magazine's first metadata row has gold 1.
     * Then a subscription of kind 1 gives 1. Otherwise a kind 2 subscription compares magId with
     * the comma-separated ids of the first gold row: a match among at most five ids gives 2, and
     * no match among fewer than five ids gives 3. Five ids without a match, or more than five ids,
     * leave 0. Example: with ids 10,20,30, magId 20 gives 2 and magId 40 gives 3.
     */
    private String getGoldStatus(String uuid, String magId) {
        String goldFlag = "0";
        if (libraryId.isEmpty()) {
            ArrayList<GetMagazineData> dataArray = dbHelper.getMagazineData(magId);
            if (dataArray != null && dataArray.size() > 0 && dataArray.get(0).getMag_gold().equalsIgnoreCase("1")) {
                if (dbHelper.hasSubscription(uuid, "1")) {
                    goldFlag = "1";
                } else {
                    if (dbHelper.hasSubscription(uuid, "2")) {
                        ArrayList<GetMagGold> goldList = dbHelper.getMagGold(uuid , "2");
                        if (goldList.size() > 0) {
                            String magIds = goldList.get(0).getMids();
                            String[] magGoldArrays = magIds.split(",");
                            boolean isGoldMag = false;
                            if (magGoldArrays.length <= 5) {
                                for (int i = 0; i < magGoldArrays.length; i++) {
                                    if (magGoldArrays[i].equals("" + magId)) {
                                        isGoldMag = true;
                                        goldFlag = "2";
                                        break;
                                    }
                                }
                            }
                            if (!isGoldMag && magGoldArrays.length < 5) {
                                goldFlag = "3";
                            }
                        }
                    }
                }
            }
        }
        return goldFlag;
    }

    private boolean isFavourite(String magId) {
        return dbHelper.isFavourite(magId);
    }

    /**
     * Returns a new empty list only when there is no helper; otherwise the database result is
     * returned as is, possibly null or empty, and callers check both.
     */
    private ArrayList<Issues> getIssueList(String magId) {
        if (dbHelper != null) {
            if (libraryId.isEmpty()) {
                return dbHelper.getIssues(magId, "0", "");
            } else {
                return dbHelper.getIssues(magId, "0", "");
            }
        }
        return new ArrayList<>();
    }

    private ArrayList<GetMagazineData> getMagazineMeta(String magId) {
        if (dbHelper != null) {
            return dbHelper.getMagazineData(magId);
        }
        return new ArrayList<>();
    }

    /**
     * Only magId[0] is used. The holder fields for metadata, issues and prices stay unset when the
     * matching query is empty, so the receiver must allow for missing values.
     */
    protected IssueDetailsHolder loadIssueDetails(String... magId) {
        IssueDetailsHolder holder = new IssueDetailsHolder();
        UserDetails userDetails = dbHelper.getUserDetails();
        holder.setUserDetails(userDetails);

        ArrayList<GetMagazineData> metaList = getMagazineMeta(magId[0]);
        if (metaList != null && metaList.size() > 0) {
            holder.setMetaData(metaList.get(0));
        }

        ArrayList<Issues> issueList = getIssueList(magId[0]);
        if (issueList != null && issueList.size() > 0) {
            holder.setIssueList(issueList);
            holder.setIssuePriceList(buildPriceList(issueList));
        }

        // A user counts as logged in only with a user id that is non-null, non-empty and not 0;
        // everyone else takes the guest branch, which only checks geo-based gold.
        if (userDetails != null && userDetails.getUserID() != null
                && !userDetails.getUserID().isEmpty()
                && !userDetails.getUserID().equals("0")) {

            holder.setIsFavourite(isFavourite(magId[0]));
            holder.setSingleIssuePurchasedList(dbHelper.getPurchasedIssueIds(magId[0]));

            // Gold status is computed only outside a library. A result of 0 falls back to the
            // geo-based check, while any other code is stored as the gold status and leaves the
            // geo flag unset.
            if (libraryId.isEmpty()) {
                String goldFlag = getGoldStatus(userDetails.getUuID(), magId[0]);
                if (goldFlag.equals("0")) {
                    boolean isGeoBased = dbHelper.isGeoBasedGold(magId[0]);
                    if (isGeoBased) {
                        holder.setGeoBasedGoldUser(true);
                    }
                } else {
                    holder.setGoldStatus(goldFlag);
                }
            }

            if (issueList != null && issueList.size() > 0) {
                holder.setSubscribedIssueListArray(findSubscribedIssueIds(issueList, magId[0]));
            }

        } else {
            boolean isGeoBased = dbHelper.isGeoBasedGold(magId[0]);
            if (isGeoBased) {
                holder.setGeoBasedGoldUser(true);
            }
        }

        // Downloading issue ids are added for every user, logged in or not.
        holder.setDownloadingArrayList(dbHelper.getDownloadingIssueIds(magId[0], "1"));

        // Only the first config row and its first issue text are read. When the referral flag is
        // set, the gold type is forced to 0 while the message still comes from the config.
        ArrayList<AppConfigModel> configList = dbHelper.getAppConfig();
        if (configList != null && configList.size() > 0) {
            AppConfigModel config = configList.get(0);
            ArrayList<AppConfigModel.IssueText> issueTextList = config.getIssueTexts();
            if (issueTextList != null && issueTextList.size() > 0) {
                holder.setGoldMessage(issueTextList.get(0).getTitle());
                if (CommonUtils.isReferralFlagSet(context)) {
                    holder.setGoldType("0");
                } else {
                    holder.setGoldType(issueTextList.get(0).getType());
                }
            }
        }

        holder.setLibraryId(libraryId);
        return holder;
    }

    @Override
    protected IssueDetailsHolder doInBackground(String... params) {
        // The finally block closes the database that the constructor opened, even when loading
        // throws.
        try {
            return loadIssueDetails(params);
        } finally {
            dbHelper.close();
        }
    }

    @Override
    protected void onPostExecute(IssueDetailsHolder holder) {
        super.onPostExecute(holder);
        if (listener != null) {
            listener.onIssueDetailsLoaded(holder);
        }
    }
}
