package com.privalio.mian.entity;

/**
 * 每日精选NEWS
 */
public class GetNoticeNew {
    /**
     * Unread count; a primitive, so zero when absent and never null.
     */
    public int num;//news 信息流的未读
}
