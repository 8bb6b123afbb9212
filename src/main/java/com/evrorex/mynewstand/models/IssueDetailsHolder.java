/*
 * Shared, mutable holder: each loader fills its part through setters and the page reads the result
 * afterwards. Nothing here checks that a part was set before it is read. The lists, the sharing
 * property and the gold strings start non-null, while userDetails, metaData and forexPrice start
 * null.
 */
package com.evrorex.mynewstand.models;

import java.util.ArrayList;

/**
 * What the magazine page's issue lists show for one magazine, gathered in one pass by the issue
 * loaders: the magazine row, its issues and special issues with their prices, what the user owns
 * and downloads, and the user's gold status for it. Lists start empty, gold status "0".
 */
public class IssueDetailsHolder {
    /**
     * Starts null, like metaData and forexPrice; with no default, readers must wait until these
     * are set or check them for null.
     */
    private UserDetails userDetails;
    private GetMagazineData metaData;
    /**
     * Getters return the live list, not a copy, so adding to the result changes this holder.
     * Setters replace the whole list, and passing null makes the getter return null.
     */
    private ArrayList<Issues> issueList = new ArrayList<>();
    private ArrayList<SingleIssuePrice> issuePriceList = new ArrayList<>();
    private ArrayList<Issues> specialIssueList = new ArrayList<>();
    private ArrayList<SingleIssuePrice> specialIssuePriceList = new ArrayList<>();
    /**
     * These four are raw, untyped lists: nothing checks element types when items are added, so a
     * wrong type only shows up as a ClassCastException where an element is cast.
     */
    private ArrayList singleIssuePurchasedList = new ArrayList();
    private ArrayList subscribedIssueListArray = new ArrayList();
    private ArrayList downloadingArrayList = new ArrayList();
    private ArrayList relatedMagazineList = new ArrayList();
    private ForexPrice forexPrice;
    /**
     * Created at construction, so getSharingProperty is non-null unless setSharingProperty is
     * given null.
     */
    private SharingProperty sharingProperty = new SharingProperty();
    /**
     * The gold status is text defaulting to "0", and goldType, goldMessage and libraryId default
     * to empty strings, so a holder the gold step never filled reads "0" and blanks rather than
     * null.
     */
    private String goldStatus = "0";
    private String goldType = "";
    private String goldMessage = "";
    private String libraryId = "";
    /**
     * All three flags start false until their setters run.
     */
    private boolean isFavourite;
    private boolean geoBasedGoldUser;
    private boolean hasToShowSpecialIssueViewAll;

    public UserDetails getUserDetails() { return userDetails; }
    public void setUserDetails(UserDetails userDetails) { this.userDetails = userDetails; }
    public GetMagazineData getMetaData() { return metaData; }
    public void setMetaData(GetMagazineData metaData) { this.metaData = metaData; }
    public ArrayList<Issues> getIssueList() { return issueList; }
    public void setIssueList(ArrayList<Issues> issueList) { this.issueList = issueList; }
    public ArrayList<SingleIssuePrice> getIssuePriceList() { return issuePriceList; }
    public void setIssuePriceList(ArrayList<SingleIssuePrice> issuePriceList) { this.issuePriceList = issuePriceList; }
    public ArrayList<Issues> getSpecialIssueList() { return specialIssueList; }
    public void setSpecialIssueList(ArrayList<Issues> specialIssueList) { this.specialIssueList = specialIssueList; }
    public ArrayList<SingleIssuePrice> getSpecialIssuePriceList() { return specialIssuePriceList; }
    public void setSpecialIssuePriceList(ArrayList<SingleIssuePrice> specialIssuePriceList) { this.specialIssuePriceList = specialIssuePriceList; }
    public ArrayList getSingleIssuePurchasedList() { return singleIssuePurchasedList; }
    public void setSingleIssuePurchasedList(ArrayList singleIssuePurchasedList) { this.singleIssuePurchasedList = singleIssuePurchasedList; }
    public ArrayList getSubscribedIssueListArray() { return subscribedIssueListArray; }
    public void setSubscribedIssueListArray(ArrayList subscribedIssueListArray) { this.subscribedIssueListArray = subscribedIssueListArray; }
    public ArrayList getDownloadingArrayList() { return downloadingArrayList; }
    public void setDownloadingArrayList(ArrayList downloadingArrayList) { this.downloadingArrayList = downloadingArrayList; }
    public ArrayList getRelatedMagazineList() { return relatedMagazineList; }
    public void setRelatedMagazineList(ArrayList relatedMagazineList) { this.relatedMagazineList = relatedMagazineList; }
    public ForexPrice getForexPrice() { return forexPrice; }
    public void setForexPrice(ForexPrice forexPrice) { this.forexPrice = forexPrice; }
    public SharingProperty getSharingProperty() { return sharingProperty; }
    public void setSharingProperty(SharingProperty sharingProperty) { this.sharingProperty = sharingProperty; }
    public String getGoldStatus() { return goldStatus; }
    public void setGoldStatus(String goldStatus) { this.goldStatus = goldStatus; }
    public String getGoldType() { return goldType; }
    public void setGoldType(String goldType) { this.goldType = goldType; }
    public String getGoldMessage() { return goldMessage; }
    public void setGoldMessage(String goldMessage) { this.goldMessage = goldMessage; }
    public String getLibraryId() { return libraryId; }
    public void setLibraryId(String libraryId) { this.libraryId = libraryId; }
    public boolean isFavourite() { return isFavourite; }
    public void setIsFavourite(boolean favourite) { isFavourite = favourite; }
    public boolean isGeoBasedGoldUser() { return geoBasedGoldUser; }
    public void setGeoBasedGoldUser(boolean geoBasedGoldUser) { this.geoBasedGoldUser = geoBasedGoldUser; }
    /**
     * Holds false until setHasToShowSpecialIssueViewAll sets it.
     */
    public boolean isHasToShowSpecialIssueViewAll() { return hasToShowSpecialIssueViewAll; }
    public void setHasToShowSpecialIssueViewAll(boolean show) { hasToShowSpecialIssueViewAll = show; }
}
