/*
 * Bundles a user's details, bought single issues, subscribed issues, gold status and favourite
 * flag for one magazine into a mutable holder.
 */
package com.evrorex.mynewstand.models;

import java.util.ArrayList;

/** What changed for the user on a magazine after a purchase or sync, handed to the issue lists. */
public class PurchaseNotifyModel {
    private UserDetails userDetails;
    /**
     * Both raw lists start empty, and each setter stores the list passed in, so the getters return
     * the same live list the caller handed over.
     */
    private ArrayList singleIssuePurchase = new ArrayList();
    private ArrayList subscribedIssueList = new ArrayList();
    /**
     * Defaults to "0" rather than null, so string comparisons on it work before any setter runs.
     */
    private String goldStatus = "0";
    private boolean isFavourite;

    public UserDetails getUserDetails() { return userDetails; }
    public void setUserDetails(UserDetails userDetails) { this.userDetails = userDetails; }
    public ArrayList getSingleIssuePurchase() { return singleIssuePurchase; }
    public void setSingleIssuePurchase(ArrayList singleIssuePurchase) { this.singleIssuePurchase = singleIssuePurchase; }
    public ArrayList getSubscribedIssueList() { return subscribedIssueList; }
    public void setSubscribedIssueList(ArrayList subscribedIssueList) { this.subscribedIssueList = subscribedIssueList; }
    public String getGoldStatus() { return goldStatus; }
    public void setGoldStatus(String goldStatus) { this.goldStatus = goldStatus; }
    public boolean isFavourite() { return isFavourite; }
    public void setIsFavourite(boolean favourite) { isFavourite = favourite; }
}
