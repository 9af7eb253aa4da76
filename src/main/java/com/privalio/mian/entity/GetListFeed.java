/*
 * Plain holder of one feed entry: author, content, images, long timestamp and subscription flag.
 */
package com.privalio.mian.entity;

/**
 * 动态的信息流列表
 */
public class GetListFeed {
    public int id;
    public String content;
    public String username;
    public String thumb;
    public long addtime;
    public String avatar;
    public int touid;//消息是否操作过
    public boolean isSubscribed;
}
