package com.evrorex.mynewstand.models;

/** Reply to a coupon. */
public class RedeemCoupons {
}
