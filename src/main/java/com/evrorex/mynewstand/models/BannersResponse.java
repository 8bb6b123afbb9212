package com.evrorex.mynewstand.models;

import java.util.ArrayList;

/** A page of store banners. */
public class BannersResponse {
    private ArrayList<Banners> banners;

    public ArrayList<Banners> getBanners() {
        return banners;
    }
}
