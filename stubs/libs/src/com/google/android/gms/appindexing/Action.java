package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for play-services-appindexing's Action (not served by the registry): a user action on
 * a Thing, as the app builds it.
 */
public class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

    private final String type;
    private final Thing object;
    private final String actionStatus;

    private Action(String type, Thing object, String actionStatus) {
        this.type = type;
        this.object = object;
        this.actionStatus = actionStatus;
    }

    /** An action of the given type on a Thing named title at webUrl (appUri is not kept). */
    public static Action newAction(String actionType, String title, Uri webUrl, Uri appUri) {
        Thing thing = new Thing.Builder().setName(title).setUrl(webUrl).build();
        return new Builder(actionType).setObject(thing).build();
    }

    public static class Builder {

        private final String type;
        private Thing object;
        private String actionStatus = STATUS_TYPE_COMPLETED;

        public Builder(String actionType) {
            this.type = actionType;
        }

        public Builder setObject(Thing thing) {
            this.object = thing;
            return this;
        }

        public Builder setActionStatus(String actionStatusType) {
            this.actionStatus = actionStatusType;
            return this;
        }

        public Action build() {
            return new Action(type, object, actionStatus);
        }
    }
}
