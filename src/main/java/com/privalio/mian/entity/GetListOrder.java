/*
 * Carries the same post fields as GetListNew, but with an int id, no carousel fields and no
 * Serializable.
 */
package com.privalio.mian.entity;

public class GetListOrder {
    public String cover;
    public int dig;
    public int cid;//合照栏目
    public int id;
    public String name;
    public long addtime;
    public String title;
    public int imgnum;
    public String shareurl;
    public String thumb;
    public int comment;//评论
    public int share;//分享
    public int isdig;//是否赞过当前
}
