package com.privalio.mian.entity;

/**
 * 分享
 */
public class SaveShare {
}
