/*
 * Holds one on-device issue record whose fields all start as "" and, apart from the download
 * percentage, are read-only here. compareTo orders records by their numeric time string, newest
 * first, and treats unparsable times as 0.
 */
package com.evrorex.mynewstand.models;

/**
 * An issue kept on the device (downloaded or being read). Lists sort most recently used first.
 */
public class OnMyDevice implements Comparable<OnMyDevice> {
    private String mid = "";
    private String eid = "";
    private String mn = "";
    private String en = "";
    private String issueImage = "";
    private String authour = "";
    private String formatType = "";
    private String downloadType = "";
    private String lastreadissue = "";
    private String downloadPercentage = "";
    private String time = "";

    public String getMid() {
        return mid;
    }

    public String getEid() {
        return eid;
    }

    public String getMn() {
        return mn;
    }

    public String getEn() {
        return en;
    }

    public String getIssueImage() {
        return issueImage;
    }

    public String getAuthour() {
        return authour;
    }

    public String getFormatType() {
        return formatType;
    }

    public String getDownloadType() {
        return downloadType;
    }

    public String getLastreadissue() {
        return lastreadissue;
    }

    public String getDownloadPercentage() {
        return downloadPercentage;
    }

    public String getTime() {
        return time;
    }

    public void setDownloadPercentage(String downloadPercentage) {
        this.downloadPercentage = downloadPercentage;
    }

    @Override
    public int compareTo(OnMyDevice other) {
        // The operands are swapped for descending order: this.time "100" against other.time "200"
        // yields Long.compare(200, 100) = 1, which places the "200" record first.
        return Long.compare(parse(other.time), parse(time));
    }

    private static long parse(String value) {
        try {
            // Empty, non-numeric or null text, and values outside the long range, throw
            // NumberFormatException and count as 0, so such records sort after any positive time.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
