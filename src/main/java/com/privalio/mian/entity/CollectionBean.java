/*
 * Serializable holder of a collection's display data: avatar, name, comment, repost and like
 * counts, and its newest post's text, time and image.
 */
package com.privalio.mian.entity;

import java.io.Serializable;

/**
 * 专辑实体
 */
public class CollectionBean implements Serializable {

    public int id;
    public String collectionAvatar;//头像
    public String collectionName;//名称
    public int commentNum;
    public int zhuanNum;
    public int zanNum;
    public String title;//最更新的文字内容
    public String updateTime;//最新更新时间
    public String thumbImgUrl;//最新文章的图片
}
