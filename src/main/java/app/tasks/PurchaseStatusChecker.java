package app.tasks;

import com.evrorex.mynewstand.models.GetMagGold;
import com.evrorex.mynewstand.models.GetMagazineData;

import java.util.ArrayList;

import storage.DatabaseHelper;

public class PurchaseStatusChecker{

    /*Type will be like this :
     * 0 : Not purchased or Stored in device
     * 1 : Already purchased by the user
     * 2 : File is in the 5 magazines of gold included so hidden it.
     * 3 : If number of magazines is less than five and its not in that list
     * 4 : Any istance , the file is present in device . ( Could be a broken download so even if not purchased ..and user has bought previously . we still allow use to see the content.
     * */
    public String getPurchaseStatus(DatabaseHelper database,String magID,String userID) {
        String type = "0";
        // Without a user id, only the download check applies: "4" if the file is present,
        // otherwise "0".
        if(userID==null||userID.isEmpty()) {
            if (database.isMagazineDownloaded(magID)) {
                type = "4";//Any istance , the file is present in device . ( Could be a broken download so even if not purchased ..and user has bought previously . we still allow use to see the content.
            }
        }else {

            ArrayList getData = database.getMagazineData(magID);
            //Makse sure Database is not empty
            if (getData != null && getData.size() > 0) {
                // Only magazines flagged gold "1" can get a non-zero status for a signed-in user.
                // A missing metadata row gives "0".
                if (((GetMagazineData) getData.get(0)).getMag_gold().equalsIgnoreCase("1")) {//Check in goldmags first
                    if (database.hasSubscription(userID,"1") ) {//it is in golden mags
                        type = "1";
                        return type;
                    } else if ( database.hasSubscription(userID,"2")) {//it is in golden mags
                        boolean available = false;
                        String mIds = "";
                        ArrayList currentGoldList = database.getMagGold(userID,"2");
                        if (currentGoldList.size() > 0) {
                            mIds = ((GetMagGold) currentGoldList.get(0)).getMids();
                            String[] getList = mIds.split(",");
                            // Membership is checked only when the list has five ids or fewer. A
                            // longer list never yields "2".
                            if (getList.length <= 5) {
                                for (int m = 0; m < getList.length; m++) {
                                    if (getList[m].equals("" + magID)) {
                                        available = true;
                                        type = "2";
                                        break;
                                    }
                                }
                            }
                            if (!available) {
                                // Not in a list shorter than five gives "3". For example, "a,b,c"
                                // without magID gives "3". A full list of five without it stays
                                // "0". An empty mids string splits into one entry and also gives
                                // "3".
                                if (getList.length < 5) {
                                    type = "3";
                                    return type;
                                }
                            }
                        }
                    } else {
                        // The download check is reached only when the user is neither gold "1" nor
                        // gold "2".
                        if (database.isMagazineDownloaded(magID)) {
                            type = "4";//Any istance , the file is present in device . ( Could be a broken download so even if not purchased ..and user has bought previously . we still allow use to see the content.
                        }
                    }
                }
            }

        }

        return type;
    }

}
