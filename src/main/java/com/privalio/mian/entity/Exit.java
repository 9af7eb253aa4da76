package com.privalio.mian.entity;

/**
 * 退出登录
 */
public class Exit {
}
