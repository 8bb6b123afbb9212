/*
 * Holds the list of library geofences. Each Data entry carries a zone's position, texts, images,
 * access rules and time fields. The fields have getters only, so this code never fills or checks
 * them.
 */
package com.evrorex.mynewstand.geofencing.mylocation;

import java.util.List;

/** Geofences of the libraries. */
public class GeoModel {
    /**
     * getData returns null when nothing has filled the list.
     */
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /** One library geofence and what a visitor inside it gets. */
    public static class Data {
        private String lib_id;
        /**
         * Latitude and longitude are stored as strings, so callers must parse them before using
         * them as numbers.
         */
        private String lat;
        private String lng;
        private String loc_name;
        private String description;
        private String image_url;
        private String icon_url;
        private String access_type;
        /**
         * The passcode, like the other text fields, is returned exactly as stored.
         */
        private String passcode;
        private String start_time;
        private String end_time;
        /**
         * This is the only numeric field, so it reads 0 rather than null when unset.
         */
        private int time_access;
        private String thankmsg;
        private String welcome;

        public String getLib_id() {
            return lib_id;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }

        public String getLoc_name() {
            return loc_name;
        }

        public String getDescription() {
            return description;
        }

        public String getImage_url() {
            return image_url;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getAccess_type() {
            return access_type;
        }

        public String getPasscode() {
            return passcode;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public int getTime_access() {
            return time_access;
        }

        public String getThankmsg() {
            return thankmsg;
        }

        public String getWelcome() {
            return welcome;
        }
    }
}
