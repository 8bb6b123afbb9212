/*
 * Maps a search reply to a list of Magazines hits. Each hit names a magazine, issue, issue date
 * and page number, with the matched title, short description and thumbnail; every value is a
 * string and read-only here.
 */
package com.evrorex.mynewstand.models;

import java.util.List;

/** Magazines found by a search. */
public class SearchMagazinesModel {
    /**
     * Has no initializer, so getMagazines returns null until the field is filled.
     */
    private List<Magazines> magazines;

    public List<Magazines> getMagazines() {
        return magazines;
    }

    /** One magazine found (a page hit: magazine, issue, page). */
    public static class Magazines {
        private String magid;
        private String magname;
        private String issueid;
        private String issuename;
        private String issdate;
        private String pgno;
        private String title;
        private String short_desc;
        private String thumb;
        private String mg;

        public String getMagid() {
            return magid;
        }

        public String getMagname() {
            return magname;
        }

        public String getIssueid() {
            return issueid;
        }

        public String getIssuename() {
            return issuename;
        }

        public String getIssdate() {
            return issdate;
        }

        /**
         * The page number is text, so convert it before using it as an index.
         */
        public String getPgno() {
            return pgno;
        }

        public String getTitle() {
            return title;
        }

        public String getShort_desc() {
            return short_desc;
        }

        public String getThumb() {
            return thumb;
        }

        public String getMg() {
            return mg;
        }
    }
}
