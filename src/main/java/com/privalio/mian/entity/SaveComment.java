package com.privalio.mian.entity;

/**
 * 发表评论
 */
public class SaveComment {
}
