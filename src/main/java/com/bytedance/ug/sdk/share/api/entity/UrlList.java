/*
 * Holds one URL that can be carried by Gson under the key "url", by Java serialization and by
 * Android Parcel. The writeToParcel method and the Parcel constructor must write and read the same
 * fields in the same order. CREATOR rebuilds instances through that constructor.
 */
package com.bytedance.ug.sdk.share.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UrlList implements Serializable, Parcelable {
    @SerializedName("url")
    public String url;

    public UrlList() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);

    }

    public UrlList(Parcel in) {
        // Reads fields in the order that writeToParcel wrote them; adding a field means changing
        // both places.
        this.url = in.readString();
    }

    public static final Creator<UrlList> CREATOR = new Creator<UrlList>() {
        @Override
        public UrlList createFromParcel(Parcel source) {
            return new UrlList(source);
        }

        @Override
        public UrlList[] newArray(int size) {
            return new UrlList[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

}
