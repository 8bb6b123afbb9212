/*
 * Holds the prices worked out for one batch, with the request's start and end positions and
 * special-issue flag, so the receiver knows which slice of which list the prices belong to.
 */
package com.evrorex.mynewstand.models;

import java.util.ArrayList;

/** ForexPriceTask's answer: one price per requested issue and the range they fill. */
public class GetPriceResult {
    /**
     * Starts empty, so getPriceArrayList returns null only if setPriceArrayList was given null.
     */
    private ArrayList<SingleIssuePrice> priceArrayList = new ArrayList<>();
    private int startPosition;
    private int endPosition;
    private boolean specialIssue;

    public ArrayList<SingleIssuePrice> getPriceArrayList() { return priceArrayList; }
    public void setPriceArrayList(ArrayList<SingleIssuePrice> priceArrayList) { this.priceArrayList = priceArrayList; }
    public int getStartPosition() { return startPosition; }
    public void setStartPosition(int startPosition) { this.startPosition = startPosition; }
    public int getEndPosition() { return endPosition; }
    public void setEndPosition(int endPosition) { this.endPosition = endPosition; }
    public boolean isSpecialIssue() { return specialIssue; }
    public void setSpecialIssue(boolean specialIssue) { this.specialIssue = specialIssue; }
}
