package com.privalio.mian.entity;

/**
 * 评论
 */
public class CommentData {
}
