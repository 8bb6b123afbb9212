package com.evrorex.mynewstand.models;

/**
 * A magazine subscription's window from the local database, start and end dates in epoch seconds.
 */
public class GetSubscribedIssues {
    private String startDate = "";
    private String endDate = "";

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
