package com.evrorex.mynewstand.models;

/** Whether the user may read an issue, with the issue's key when the issue is protected. */
public class IsIssuePurchased {
    private String result;
    private String msg;
    private String fp;
    private String pw;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getFp() {
        return fp;
    }

    public String getPw() {
        return pw;
    }
}
