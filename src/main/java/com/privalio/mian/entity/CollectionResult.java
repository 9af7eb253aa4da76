/*
 * Result wrapper holding a count string, a Gson-renamed order value, an int isorder flag and a
 * list of GetList entries.
 */
package com.privalio.mian.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑更新结果集
 */
public class CollectionResult {
    public String count;

    @SerializedName("ordernum")
    public String order;//未读
    public int isorder;//订阅专辑是否需要添加easemobgroup

    /**
     * Initialised empty, so the list is non-null when the JSON leaves it out.
     */
    public List<GetList> list = new ArrayList<GetList>();
}
