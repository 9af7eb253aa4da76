package com.privalio.mian.entity;

/**
 * 编辑页面 图片实体
 */
public class CaoImgModel {
    public String url = "http://www.aa.aal.jpg";
    public boolean bar_hide = false;//是否显示添加标签按钮
    /**
     * Defaults to false, so an image counts as uploaded until marked failed.
     */
    public boolean failure;//上传图片是否失败
}
