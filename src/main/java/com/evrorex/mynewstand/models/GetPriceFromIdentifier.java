/*
 * Holds a batch of issues to price, with the start and end positions the batch fills in the
 * caller's list and whether it is a special-issue batch; GetPriceResult carries the same range and
 * flag back.
 */
package com.evrorex.mynewstand.models;

import java.util.ArrayList;

/** A request to ForexPriceTask: the issues whose prices to compute and where they sit in the list. */
public class GetPriceFromIdentifier {
    /**
     * Starts as an empty list, so getIssuesArrayList returns an empty list, not null, until
     * setIssuesArrayList replaces it.
     */
    private ArrayList<Issues> issuesArrayList = new ArrayList<>();
    private int startPosition;
    private int endPosition;
    private boolean specialIssue;

    public ArrayList<Issues> getIssuesArrayList() { return issuesArrayList; }
    public void setIssuesArrayList(ArrayList<Issues> issuesArrayList) { this.issuesArrayList = issuesArrayList; }
    public int getStartPosition() { return startPosition; }
    public void setStartPosition(int startPosition) { this.startPosition = startPosition; }
    public int getEndPosition() { return endPosition; }
    public void setEndPosition(int endPosition) { this.endPosition = endPosition; }
    public boolean isSpecialIssue() { return specialIssue; }
    public void setSpecialIssue(boolean specialIssue) { this.specialIssue = specialIssue; }
}
