/*
 * Plain holder of one comment: ids, text, author name, thumbnail and timestamp.
 */
package com.privalio.mian.entity;

/**
 * 我参与的评论
 */
public class GetListComment {
    public String id;
    public String touid;
    public String content;
    public String username;
    public String thumb;
    public long addtime;
}
