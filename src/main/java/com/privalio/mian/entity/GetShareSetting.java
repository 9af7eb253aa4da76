/*
 * Serializable holder of the title, link and image used when sharing.
 */
package com.privalio.mian.entity;

import java.io.Serializable;

/**
 * 分享设置实体
 */
public class GetShareSetting implements Serializable {

    public String share_title;
    public String share_url;
    public String share_img;
}
