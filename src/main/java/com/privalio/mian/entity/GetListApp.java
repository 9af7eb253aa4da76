/*
 * Plain holder of one recommended app's id, text, image and link.
 */
package com.privalio.mian.entity;

/**
 * 推荐应用
 */
public class GetListApp {
    public int id;
    public String desc;
    public String img;
    public String title;
    public String url;
}
