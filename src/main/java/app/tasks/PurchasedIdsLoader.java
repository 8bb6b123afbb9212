/*
 * Collects the ids of the magazines the user holds through purchases, gold magazines or a gold
 * selection list, and refreshes each one's cached metadata when it is stale. The constructor opens
 * the database and reads the user details but does not start the task. loadPurchasedIds merges the
 * ids into a set, copies them into magazineIds and walks that list with checkMagazine.
 * checkMagazine fetches metadata from the server, then either saves it or deletes the magazine
 * locally. Nothing is returned; the work shows only as database changes.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.GetMagGold;
import com.evrorex.mynewstand.models.MagazineMetaDataNew;
import com.evrorex.mynewstand.models.Purchases;
import com.evrorex.mynewstand.models.UserDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.api.ApiClientFactory;
import retrofit2.Call;
import retrofit2.Response;
import storage.DatabaseHelper;

public class PurchasedIdsLoader extends AsyncTask {

    private Context context;
    private DatabaseHelper database;
    /**
     * magazineIds holds the deduplicated ids in the set's iteration order and is the list that
     * checkMagazine walks.
     */
    private List purchases, magazineIds = new ArrayList<>(), goldMagazines;
    private Set purchasedIdSet;
    /**
     * Index of the id checkMagazine is handling; the walk starts at 0.
     */
    private int currentIndex = 0;
    private UserDetails user;

    public PurchasedIdsLoader(Context context) {
        this.context = context;
        purchases = new ArrayList();
        goldMagazines = new ArrayList();
        purchasedIdSet = new HashSet();

        init();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Handles one index, then recurses with the next. With three ids, mSize is 2, so positions 0,
     * 1 and 2 are handled and position 3 ends the walk.
     */
    private void checkMagazine(int position) {
        int mSize = magazineIds.size() - 1;
        currentIndex = position;

        if (position <= mSize) {
            String mID = (String) magazineIds.get(currentIndex);
            // Ids that contain a comma are skipped.
            if (!mID.contains(",")) {

                if (database.isMetaStale((String) magazineIds.get(currentIndex))) {

                    ApiServices mapiService = ApiClientFactory.createMagServicesApi2();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("mid", (String) magazineIds.get(currentIndex));
                    Call<MagazineMetaDataNew> magazineMetaDataCall = mapiService.getMagMetaData(params);

                    try {
                        Response<MagazineMetaDataNew> response = magazineMetaDataCall.execute();
                        MagazineMetaDataNew magazineMetaDataNew = response.body();

                        if (magazineMetaDataNew != null && magazineMetaDataNew.getMagId() != null) {

                            // A status of "1" keeps the magazine by storing the fresh metadata;
                            // any other status deletes the magazine from the database.
                            if (magazineMetaDataNew.getStatus() != null && !magazineMetaDataNew.getStatus().equalsIgnoreCase("") && magazineMetaDataNew.getStatus().equalsIgnoreCase("1")) {
                                database.saveMagazineMeta(magazineMetaDataNew.getMagId(), magazineMetaDataNew);
                            } else {
                                database.deleteMagazine((String) magazineIds.get(currentIndex));
                            }

                            checkMagazine(position + 1);

                        } else {
                            checkMagazine(position + 1);
                        }
                    } catch (Exception ex) {
                        // An exception stops the walk here, so later ids go unchecked.
                        ex.printStackTrace();
                    }
                } else {
                    checkMagazine(position + 1);
                }
            } else {
                checkMagazine(position + 1);
            }
        }
    }

    private void init() {
        database = new DatabaseHelper(context);
        database.open();

        user = database.getUserDetails();
    }

    protected Void loadPurchasedIds(Void... voids) {

        purchases = database.getPurchases();
        // The user details read in init must be present, since the age rating and uid come from
        // them.
        goldMagazines = database.getGoldMagazines(user.getAgeRating());

        ArrayList currentGoldList = database
                .getMagGold(user.getUuID(), "2");

        if (currentGoldList.size() > 0) {
            // The gold selection's mids field is a comma-separated id list; an empty value adds
            // nothing.
            if (!((GetMagGold) currentGoldList.get(0)).getMids().equalsIgnoreCase("")) {
                String mIds[] = ((GetMagGold) currentGoldList.get(0)).getMids().split(",");
                for (String id : mIds) {
                    purchasedIdSet.add(id);
                }
            }
        }

        if (purchases != null && purchases.size() > 0 || (goldMagazines != null && goldMagazines.size() > 0)) {
            // Gold magazines are merged into the purchases list so that one loop records every
            // magazine id in the set, where duplicates collapse.
            purchases.addAll(goldMagazines);

            for (Purchases purchase : (List<Purchases>) purchases) {
                purchasedIdSet.add(purchase.getMagId());
            }

            //Convert Set to List
            for (String id : (Set<String>) purchasedIdSet) {
                magazineIds.add(id);
            }

        }

        if(magazineIds != null && magazineIds.size() > 0) {
            checkMagazine(currentIndex);
        }

        return null;
    }

    protected void finishLoad(Void aVoid) {
        super.onPostExecute(aVoid);
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return loadPurchasedIds((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        finishLoad((Void) o);
    }
}
