/*
 * Serializable home-feed item whose ad, url, icon, desc and img fields carry carousel data next to
 * the usual post fields and counts.
 */
package com.privalio.mian.entity;

import java.io.Serializable;

/**
 * 首页信息流列表实体
 */
public class GetListNew implements Serializable {
    public String cover;
    public int dig;//赞 个数
    public int cid;//合照栏目
    public String id;
    public String name;
    public long addtime;
    public String title;
    public int imgnum;
    public String shareurl;
    public String thumb;
    public int comment;//评论
    public int share;//分享
    public int isdig;//是否赞过当前
    /**
     * Marked transient, so both Java serialization and Gson skip it and it reads false after any
     * round trip.
     */
    public transient boolean isSeparateItem;

    public int ad; // 首页轮播页竖形的数据才有
    public String url;
    public String icon;
    public String desc;
    public String img;


}
