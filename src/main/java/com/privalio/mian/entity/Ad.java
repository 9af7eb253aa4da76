/*
 * Plain public-field holder for one advertisement: id, title, description, image and link.
 */
package com.privalio.mian.entity;

/**
 * 资讯列表广告
 */
public class Ad {
    public String id;
    public String title;
    public String desc;
    public String img;
    public String url;
}
