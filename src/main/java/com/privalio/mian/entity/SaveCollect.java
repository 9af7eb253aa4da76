package com.privalio.mian.entity;

/**
 * 订阅专辑/取消订阅专辑
 */
public class SaveCollect {
}
