package com.privalio.mian.entity;

/**
 * 首页合照信息流聊天记录
 */
public class ChatRecord {
}
