package com.privalio.mian.entity;

/**
 * feed 信息流的未读
 */
public class GetNoticeFeed {
    /**
     * Unread count; a primitive, so zero when absent and never null.
     */
    public int num;//feed 信息流的未读
}
