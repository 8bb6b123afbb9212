/*
 * Maps a reply holding a status string and a list of bought issues. Each Msg gives the magazine
 * and issue ids, their names and the cover image path.
 */
package com.evrorex.mynewstand.models;

import java.util.ArrayList;

/** The user's purchased issues. */
public class PurchasedMagazineResponse {
    private String status;
    /**
     * Has no initializer, so getMsg returns null until the field is populated.
     */
    private ArrayList<Msg> msg;

    public String getStatus() {
        return status;
    }

    public ArrayList<Msg> getMsg() {
        return msg;
    }

    /** One bought issue. */
    public static class Msg {
        private String mid;
        private String mag_name;
        private String iss_id;
        private String iss_name;
        private String imgPath;

        public String getMid() {
            return mid;
        }

        public String getMag_name() {
            return mag_name;
        }

        public String getIss_id() {
            return iss_id;
        }

        public String getIss_name() {
            return iss_name;
        }

        public String getImgPath() {
            return imgPath;
        }
    }
}
