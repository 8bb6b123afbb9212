/*
 * Wraps the clippings reply: a status plus a list of Msg entries. Each Msg is a read-only clipping
 * with the same eight String fields as Clippings.
 */
package com.evrorex.mynewstand.models;

import java.util.ArrayList;

/** The user's clippings. */
public class GetClippings {
    private String status;
    /**
     * getMsg returns this list itself, without copying, and it is null when unset.
     */
    private ArrayList<Msg> msg;

    public String getStatus() {
        return status;
    }

    public ArrayList<Msg> getMsg() {
        return msg;
    }

    /** One clipping. */
    public static class Msg {
        private String cid;
        private String mid;
        private String iid;
        private String uid;
        private String page;
        private String notes;
        private String ad;
        private String status;

        public String getCid() {
            return cid;
        }

        public String getMid() {
            return mid;
        }

        public String getIid() {
            return iid;
        }

        public String getUid() {
            return uid;
        }

        public String getPage() {
            return page;
        }

        public String getNotes() {
            return notes;
        }

        public String getAd() {
            return ad;
        }

        public String getStatus() {
            return status;
        }
    }
}
