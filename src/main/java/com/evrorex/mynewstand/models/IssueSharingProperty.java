package com.evrorex.mynewstand.models;

import android.net.Uri;

/** What an issue share carries: the page image to attach, the text with its link, and the channel. */
public class IssueSharingProperty {
    private Uri screenShotUri;
    private String shareUrl;
    private int shareBy;

    public Uri getScreenShotUri() {
        return screenShotUri;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getShareBy() {
        return shareBy;
    }

    public void setScreenShotUri(Uri screenShotUri) {
        this.screenShotUri = screenShotUri;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShareBy(int shareBy) {
        this.shareBy = shareBy;
    }
}
