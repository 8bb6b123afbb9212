/*
 * Configuration holder: string settings and flags, plus three lists of nested records for home
 * banners, home texts and issue texts. Scalar fields start as empty strings and the lists start
 * empty, so a fresh instance returns no null until a setter stores one. Flag-like fields such as
 * isTrialAvailable are plain strings; nothing here parses or checks them.
 */
package com.evrorex.mynewstand.models;

import java.util.ArrayList;

public class AppConfigModel {

    private String issues = "";

    private String mags = "";

    private String free_trial = "";

    private String default_banner = "";

    private String bannerImg = "";

    private String isTrialAvailable = "";

    private String isOfferAvailable = "";

    private String isOfferCountries = "";
    /**
     * The version value and its message are kept as text; no comparison happens here.
     */
    private String ver = "";
    private String ver_msg = "";
    private String isGoldOfferAvailable = "";

    /**
     * A non-static inner class, so creating one with new needs an enclosing AppConfigModel, as in
     * config.new HomePageBanners().
     */
    public class HomePageBanners {

        /**
         * Both fields default to empty strings, unlike HomeText and IssueText whose fields start
         * as null.
         */
        private String store_id = "";

        private String thumb = "";

        public String getStore_id() {
            return store_id;
        }

        public String getThumb() {
            return thumb;
        }

        public void setStore_id(String store_id) {
            this.store_id = store_id;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }
    }

    /**
     * Same shape as IssueText, a title and a type, but a separate class, so the two are not
     * interchangeable.
     */
    public class HomeText {
        /**
         * Starts null, since no default is given.
         */
        private String title;

        private String type;

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Also non-static, so it too needs an enclosing instance to construct.
     */
    public class IssueText {
        private String title;

        private String type;

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Starts empty; getBanners hands back this same list, so changes made through the returned
     * reference change this model.
     */
    private ArrayList<HomePageBanners> banners = new ArrayList<>();

    private ArrayList<HomeText> homeTexts = new ArrayList<>();

    private ArrayList<IssueText> issueTexts = new ArrayList<>();

    public String getBannerImg() {
        return bannerImg;
    }

    public ArrayList<HomePageBanners> getBanners() {
        return banners;
    }

    public String getDefault_banner() {
        return default_banner;
    }

    public String getFree_trial() {
        return free_trial;
    }

    public ArrayList<HomeText> getHomeTexts() {
        return homeTexts;
    }

    public String getIsGoldOfferAvailable() {
        return isGoldOfferAvailable;
    }

    public String getIsOfferAvailable() {
        return isOfferAvailable;
    }

    public String getIsOfferCountries() {
        return isOfferCountries;
    }

    public String getIsTrialAvailable() {
        return isTrialAvailable;
    }

    public ArrayList<IssueText> getIssueTexts() {
        return issueTexts;
    }

    public String getIssues() {
        return issues;
    }

    public String getMags() {
        return mags;
    }

    public String getVer() {
        return ver;
    }

    public String getVer_msg() {
        return ver_msg;
    }

    public void setBannerImg(String bannerImg) {
        this.bannerImg = bannerImg;
    }

    /**
     * Replaces the list reference outright; passing null makes getBanners return null.
     */
    public void setBanners(ArrayList<HomePageBanners> banners) {
        this.banners = banners;
    }

    public void setDefault_banner(String default_banner) {
        this.default_banner = default_banner;
    }

    public void setFree_trial(String free_trial) {
        this.free_trial = free_trial;
    }

    /**
     * Replaces the reference; a null argument is stored as is and later returned by getHomeTexts.
     */
    public void setHomeTexts(ArrayList<HomeText> homeTexts) {
        this.homeTexts = homeTexts;
    }

    public void setIsGoldOfferAvailable(String isGoldOfferAvailable) {
        this.isGoldOfferAvailable = isGoldOfferAvailable;
    }

    public void setIsOfferAvailable(String isOfferAvailable) {
        this.isOfferAvailable = isOfferAvailable;
    }

    public void setIsOfferCountries(String isOfferCountries) {
        this.isOfferCountries = isOfferCountries;
    }

    public void setIsTrialAvailable(String isTrialAvailable) {
        this.isTrialAvailable = isTrialAvailable;
    }

    public void setIssueTexts(ArrayList<IssueText> issueTexts) {
        this.issueTexts = issueTexts;
    }

    public void setIssues(String issues) {
        this.issues = issues;
    }

    public void setMags(String mags) {
        this.mags = mags;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setVer_msg(String ver_msg) {
        this.ver_msg = ver_msg;
    }
}
