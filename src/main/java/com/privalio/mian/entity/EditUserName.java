package com.privalio.mian.entity;

/**
 * 姓名修改结束
 */
public class EditUserName {
}
