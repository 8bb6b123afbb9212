/*
 * Holds a format's path, bucket, page count and flags as read-only Strings. Unlike
 * CurrentIssue.Format, number_pages and is_sei stay Strings, so callers must parse them and handle
 * null or non-numeric text.
 */
package com.evrorex.mynewstand.models;

import java.io.Serializable;

/** A downloadable format of an issue: its path, bucket and page count. */
public class Formats implements Serializable {
    private String path;
    private String issthree;
    private String number_pages;
    private String bucketname;
    private String is_sei;
    private String format_type;

    public String getPath() {
        return path;
    }

    public String getIssthree() {
        return issthree;
    }

    public String getNumber_pages() {
        return number_pages;
    }

    public String getBucketname() {
        return bucketname;
    }

    public String getIs_sei() {
        return is_sei;
    }

    public String getFormat_type() {
        return format_type;
    }
}
