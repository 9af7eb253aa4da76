/*
 * Plain holder of one recommended collection: id, text, cover and sort order.
 */
package com.privalio.mian.entity;

/**
 * 推荐专辑列表
 */
public class GetListCollect {
    public int id;
    public String desc;
    public String cover;
    public String name;
    public int order;//排序
}
