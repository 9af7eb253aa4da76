package com.privalio.mian.config;

/**
 * All values are minutes; 4320 is three days, 21600 fifteen days.
 */
public class Configs {

    //资讯更新时间，按需下拉刷新间隔
    public static int Content_ListCacheTime = 5;//分钟

    //每条资讯的缓存时间
    public static int Content_ContentCacheTime = 4320;//分钟

    //图片缓存时间
    public static int ImageCacheTime = 21600;//分钟

    //其他的缓存时间
    public static int Content_DefaultCacheTime = 4320;

    //评论缓存
    public static int DiscussCacheTime = 60;//分钟

}
