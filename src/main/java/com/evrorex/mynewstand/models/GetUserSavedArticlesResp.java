package com.evrorex.mynewstand.models;

import java.util.List;

/** The user's saved articles. */
public class GetUserSavedArticlesResp {
    private String status;
    private List<Msg> msg;

    public String getStatus() {
        return status;
    }

    public List<Msg> getMsg() {
        return msg;
    }

    /** One saved article: magazine, issue and article ids and its JSON path. */
    public static class Msg {
        private String mid;
        private String issid;
        private String artid;
        private String arturl;

        public String getMid() {
            return mid;
        }

        public String getIssid() {
            return issid;
        }

        public String getArtid() {
            return artid;
        }

        public String getArturl() {
            return arturl;
        }
    }
}
