/*
 * Four-string page record that can travel through an Android Parcel; writeToParcel and the Parcel
 * constructor must handle the fields in the same order.
 */
package com.evrorex.mynewstand.models;

import android.os.Parcel;
import android.os.Parcelable;

public class AdvertisementPage implements Parcelable {

    private String title = "";
    private String page = "";
    private String url = "";
    private String pagetype = "";


    public AdvertisementPage() {
    }

    public String getPage() {
        return page;
    }

    public String getPagetype() {
        return pagetype;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPagetype(String pagetype) {
        this.pagetype = pagetype;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    /**
     * Android uses this factory to rebuild instances from a Parcel and to allocate typed arrays.
     */
    public static final Creator<AdvertisementPage> CREATOR = new Creator<AdvertisementPage>() {
        @Override
        public AdvertisementPage createFromParcel(Parcel in) {
            return new AdvertisementPage(in);
        }

        @Override
        public AdvertisementPage[] newArray(int size) {
            return new AdvertisementPage[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because the object carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is title, page, url, pagetype; a field added or moved here must match the Parcel
        // constructor or values shift.
        dest.writeString(this.title);
        dest.writeString(this.page);
        dest.writeString(this.url);
        dest.writeString(this.pagetype);
    }

    protected AdvertisementPage(Parcel in) {
        // A null stored through a setter comes back as null, not as the empty-string default.
        this.title = in.readString();
        this.page = in.readString();
        this.url = in.readString();
        this.pagetype = in.readString();
    }

}
