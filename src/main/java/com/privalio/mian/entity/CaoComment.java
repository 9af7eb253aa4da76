package com.privalio.mian.entity;

/**
 * 编辑页面 评论实体
 */
public class CaoComment {

    public String uid;
    public int pos;//评论的图片是第几张
    public String posi;//评论、或标签的图片坐标
    public String content;//评论的内容
    public String avatar;//头像地址，单独设置
    public String url;
    public int x;
    public int y;
    public boolean hide; //标签是否已经展示

    /**
     * Only this flag has an explicit default; the others start zero or null.
     */
    public boolean select = false;//是否选中
}
