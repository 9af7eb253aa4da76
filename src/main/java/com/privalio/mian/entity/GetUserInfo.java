/*
 * Plain holder of a user's id, sex, avatar, name and binding state.
 */
package com.privalio.mian.entity;

/**
 * 粉华用户信息，用户信息
 */
public class GetUserInfo {
    public int uid;
    public int sex;
    public String avatar;
    public String username;
    public String bind; //0 未绑定，1 已经绑定
}
