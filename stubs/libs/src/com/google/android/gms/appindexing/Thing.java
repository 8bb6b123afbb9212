/*
 * Thing.Builder gathers a name, description and url, and build() puts them into one Thing, leaving
 * any unset one null.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for play-services-appindexing's Thing (not served by the registry): the indexed item
 * the app describes (name, description, url).
 */
public class Thing {

    private final String name;
    private final String description;
    private final Uri url;

    private Thing(String name, String description, Uri url) {
        this.name = name;
        this.description = description;
        this.url = url;
    }

    public static class Builder {

        private String name;
        private String description;
        private Uri url;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setUrl(Uri url) {
            this.url = url;
            return this;
        }

        public Thing build() {
            return new Thing(name, description, url);
        }
    }
}
