package com.evrorex.mynewstand.models;

/**
 * A download that is still running: its url and format type.
 */
public class DownloadingList {
    private String url = "";
    private String formatType = "";

    public String getUrl() {
        return url;
    }

    public String getFormatType() {
        return formatType;
    }
}
