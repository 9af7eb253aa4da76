/*
 * Plain public-field model filled by Gson, with explicit JSON keys on two fields.
 */
package com.privalio.mian.entity;

import com.google.gson.annotations.SerializedName;

public class BookingGuideModel {
    public String id;
    /**
     * Gson reads and writes this field under the JSON key ordernum, not order.
     */
    @SerializedName("ordernum")
    public String order;
    @SerializedName("isorder")
    public int isorder;
    public String cover;
    public String name;
    public String desc;
}
