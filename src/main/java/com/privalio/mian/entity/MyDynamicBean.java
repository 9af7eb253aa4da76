/*
 * Serializable row for the user's comment and like activity; every field is a string except the
 * int id.
 */
package com.privalio.mian.entity;

import java.io.Serializable;

public class MyDynamicBean implements Serializable {

    public String commenterAvatarUrl; // 我参与的评论，以及赞过的评论者 的头像
    public String commenter; // 我参与的评论时的文本内容，以及赞过时的备注消息
    public String time;
    public String postImgUrl;
    public int id;
    public String commenterId; // 评论/赞过的id
}
