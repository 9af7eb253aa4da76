package com.privalio.mian.entity;

/**
 * app 信息流的未读
 */
public class GetNoticeApp {
    /**
     * Unread count; a primitive, so zero when absent and never null.
     */
    public int num;//app 信息流的未读
}
