package com.privalio.mian.entity;

/**
 * 头像修改结束
 */
public class EditUserAvatar {
}
