/*
 * Holds the title, description and tips of a token, filled by Gson from the JSON keys given in the
 * annotations. Being Serializable, it can also be stored or passed as a Java-serialized object.
 */
package com.bytedance.ug.sdk.share.impl.network.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TokenInfo implements Serializable {

    @SerializedName("description")
    private String mDescription;
    @SerializedName("tips")
    private String mTips;
    @SerializedName("title")
    private String mTitle;

    public String getDescription() {
        return mDescription;
    }

    public String getTips() {
        return mTips;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setTips(String tips) {
        mTips = tips;
    }

    /**
     * Writes the same field that getTitle reads, which Gson fills from the "title" key.
     */
    public void setmTitle(String title) {
        mTitle = title;
    }


}
