package com.evrorex.mynewstand.models;

/** The issue and page a shared link opens on the magazine page ("" for none). */
public class SharingProperty {
    private String issueId = "";
    private String pageNo = "";

    public String getIssueId() { return issueId; }
    public void setIssueId(String issueId) { this.issueId = issueId; }
    public String getPageNo() { return pageNo; }
    public void setPageNo(String pageNo) { this.pageNo = pageNo; }
}
