package com.evrorex.mynewstand.models;

import java.io.Serializable;
import java.util.List;

/** A news article's full text; detail holds its body parts. */
public class DetailArticleModel implements Serializable {
    private List<Detail> detail;

    public List<Detail> getDetail() {
        return detail;
    }

    /** One body part of a news article. */
    public static class Detail implements Serializable {
        private String srcname;
        private String body;
        private String savedtime;

        public String getSrcname() {
            return srcname;
        }

        public String getBody() {
            return body;
        }

        public String getSavedtime() {
            return savedtime;
        }
    }
}
