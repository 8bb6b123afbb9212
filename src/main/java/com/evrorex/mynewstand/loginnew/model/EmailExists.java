/*
 * Holds the three string fields of the e-mail check reply behind getters only; nothing here
 * interprets their values.
 */
package com.evrorex.mynewstand.loginnew.model;

/** Reply to the e-mail check. */
public class EmailExists {
    private String status;
    private String isUsrAvail;
    private String reason;

    public String getStatus() {
        return status;
    }

    public String getIsUsrAvail() {
        return isUsrAvail;
    }

    public String getReason() {
        return reason;
    }
}
