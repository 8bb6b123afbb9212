package com.evrorex.mynewstand.models;

/**
 * One entry of an article's share list: the article itself (title, summary, link) or one of its
 * images (url).
 */
public class PhotoGalleryValues {
    private String shareTitle;
    private String shareShortDesc;
    private String shareUrl;
    private String mUrl;
    private String mTitle;

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareShortDesc(String shareShortDesc) {
        this.shareShortDesc = shareShortDesc;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }
}
