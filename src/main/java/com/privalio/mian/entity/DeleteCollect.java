package com.privalio.mian.entity;

/**
 * 取消收藏
 */
public class DeleteCollect {
}
