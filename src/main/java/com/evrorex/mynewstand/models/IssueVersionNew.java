package com.evrorex.mynewstand.models;

import java.util.List;

/** The issue list of a magazine (new format). */
public class IssueVersionNew {
    private List<IssuesNew> edtDetails;

    public List<IssuesNew> getEdtDetails() {
        return edtDetails;
    }
}
