package com.evrorex.mynewstand.loginnew.model;

/** Reply to the e-mail login. */
public class NewlogModel {
}
