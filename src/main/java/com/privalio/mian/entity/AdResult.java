/*
 * Bundles a list of Ad entries with three string settings sent alongside it.
 */
package com.privalio.mian.entity;

import java.util.List;

/**
 * 资讯列表广告结果集
 */
public class AdResult {
    public String gdt;//是否使用广点通
    public String gdtpid;
    public String gdtkey;
    public List<Ad> list;
}
