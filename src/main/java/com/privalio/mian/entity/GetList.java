/*
 * Serializable entry of a collection update list: post id, cover and thumb images, title, share
 * link, category id and counts of comments, shares and likes.
 */
package com.privalio.mian.entity;

import java.io.Serializable;

/**
 * 专辑更新结果
 */
public class GetList implements Serializable {

    public String cover;
    public String post;
    public String id;
    public String name;
    public long addtime;
    public String title;
    public int imgnum;
    public String shareurl;
    public String cid;
    public int comment;//评论数
    public int share;
    public String thumb;
    public int dig;
    /**
     * An int rather than a boolean, so readers compare it against a numeric value.
     */
    public int isdig;//是否赞过
}
