package com.privalio.mian.entity;

/**
 * 用户信息. bind lists the bound platforms separated by "|".
 */
public class User {
    private String uid;
    private String username;
    private String avatar;
    private int sex;
    private String bind;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBind() {
        return bind;
    }
}
