package com.privalio.mian.entity;

/**
 * 赞
 */
public class SaveDig {
}
