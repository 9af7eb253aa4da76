/*
 * Plain holder of a subscribed channel: name, cid, cover and count of new items.
 */
package com.privalio.mian.entity;

/**
 * 粉华合照删除自己订阅的频道用
 */
public class GetMyCollect {
    public String name;
    public int newnum;
    public int cid;
    public String cover;
}
