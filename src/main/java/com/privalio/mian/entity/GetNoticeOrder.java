package com.privalio.mian.entity;

/**
 * 我预定的 信息流的未读
 */
public class GetNoticeOrder {
    /**
     * Unread count; a primitive, so zero when absent and never null.
     */
    public int num;//order 信息流的未读
}
