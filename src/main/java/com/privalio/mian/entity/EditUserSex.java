package com.privalio.mian.entity;

/**
 * 性别修改结束
 */
public class EditUserSex {
}
