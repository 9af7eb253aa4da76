package com.privalio.mian.entity;

/**
 * 解绑第三方
 */
public class UnBind {
}
