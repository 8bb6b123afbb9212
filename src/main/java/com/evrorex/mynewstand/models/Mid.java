package com.evrorex.mynewstand.models;

import java.util.List;

/** Magazine ids of a favourite entry. */
public class Mid {
    private List<String> values;

    public List<String> getValues() {
        return values;
    }
}
