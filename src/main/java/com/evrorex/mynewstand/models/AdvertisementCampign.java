package com.evrorex.mynewstand.models;

import java.util.List;

/** The ad campaign of a magazine: its interactive pages. */
public class AdvertisementCampign {
    private List<Interactive> interactives;

    public List<Interactive> getInteractives() {
        return interactives;
    }
}
