/*
 * Holds an issue's edition name and its read-only list of Format entries. Format keeps the page
 * count and isSei as ints, whereas the separate Formats class keeps them as Strings.
 */
package com.evrorex.mynewstand.models;

import java.util.List;

/** Details of one issue with its download formats. */
public class CurrentIssue {
    private String editionName;
    private List<Format> formats;

    public String getEditionName() {
        return editionName;
    }

    public List<Format> getFormats() {
        return formats;
    }

    /** A download format of the issue. */
    public static class Format {
        private String path;
        private String issthree;
        private String bucketname;
        private String formatType;
        /**
         * Because this is an int, a missing value reads as 0 rather than null, so "no pages"
         * cannot be told apart from "not given".
         */
        private int numberPages;
        private int isSei;

        public String getPath() {
            return path;
        }

        public String getIssthree() {
            return issthree;
        }

        public String getBucketname() {
            return bucketname;
        }

        public String getFormatType() {
            return formatType;
        }

        public int getNumberPages() {
            return numberPages;
        }

        public int getIsSei() {
            return isSei;
        }
    }
}
