/*
 * Serializable list item with id, image, title, description, post count and a per-item subscribed
 * flag that defaults to false.
 */
package com.privalio.mian.entity;

import java.io.Serializable;

public class CollectionItemBean implements Serializable {
    public int id;
    public String imageUrl;
    public String title;
    public String desc;
    public int postNum;
    public boolean isSubscribed;//针对内部某些item，遇到对应id是否已经是被订阅过的了
}
