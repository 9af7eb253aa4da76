/*
 * Serializable draft entry with an id, one image link, text and a time string.
 */
package com.privalio.mian.entity;

import java.io.Serializable;

/**
 * 草稿箱实体
 */
public class MyCaoBean implements Serializable {

    public int id;
    public String imgUrl;//图片地址
    public String content;
    public String time;//更新时间
}
