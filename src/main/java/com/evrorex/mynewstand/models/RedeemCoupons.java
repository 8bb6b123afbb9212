package com.evrorex.mynewstand.models;

/** Reply to a coupon: status "1" when redeemed, with the server's message either way. */
public class RedeemCoupons {
    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
