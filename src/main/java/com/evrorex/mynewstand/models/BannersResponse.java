package com.evrorex.mynewstand.models;

import java.util.ArrayList;

/** A page of store banners. */
public class BannersResponse {
    private ArrayList<BannersNew> banners;

    public ArrayList<BannersNew> getBanners() {
        return banners;
    }
}
