/*
 * Maps one friend record onto the SQLite table friend through the afinal annotations, and is
 * Serializable so a whole record can be passed along. Each value is a private field with a
 * matching getter and setter that copy it without checks, so null is stored as given. Almost every
 * value, including times, status, star, watch and blacklist flags, is kept as a string, leaving
 * parsing to callers. The last three fields hold list display state: a message count, a flag for
 * showing a letter before the entry, and that letter.
 */
package com.privalio.mian.entity;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 好友
 */
@Table(name = "friend")
public class Friend implements Serializable {

    /**
     * Primary key of the row, stored in the column named id.
     */
    @Id(column = "id")
    private int id;

    /**
     * Owner of this friend entry, kept as a string rather than an int.
     */
    private String user_id;

    private String friend_account;

    private String friend_openid;

    private String friend_gender;

    private String friend_headpic;

    private String friend_nickname;

    private String friend_nickname_py;

    private String friend_nickname_first_letters;

    /**
     * Status is a string code; callers compare or parse it themselves.
     */
    private String friend_status;

    private String friend_star;

    private String friend_watch;

    private String friend_blacklist;

    private String friend_name;

    private String friend_tel;

    private String friend_pic;

    private String friend_info;

    private String friend_px;

    /**
     * Create and update times are plain strings; no date parsing happens in this class.
     */
    private String friend_create_time;

    private String friend_update_time;

    /**
     * Defaults to 0 until a caller sets it, so an unset record shows no count.
     */
    private int friend_msg_size;//显示 最新消息的条数

    /**
     * Defaults to false; callers set it on the first entry of each letter group and read the
     * letter from the field below.
     */
    private boolean firstLetter;//true 开头显示letter

    /**
     * Only meaningful when firstLetter is true; otherwise it may stay null.
     */
    private String letter;

    public int getId() {
        return id;
    }

    /**
     * Sets the key; any int is accepted, including 0, which is also the default for a new record.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getFriend_account() {
        return friend_account;
    }

    public void setFriend_account(String friend_account) {
        this.friend_account = friend_account;
    }

    public String getFriend_openid() {
        return friend_openid;
    }

    public void setFriend_openid(String friend_openid) {
        this.friend_openid = friend_openid;
    }

    public String getFriend_gender() {
        return friend_gender;
    }

    public void setFriend_gender(String friend_gender) {
        this.friend_gender = friend_gender;
    }

    public String getFriend_headpic() {
        return friend_headpic;
    }

    public void setFriend_headpic(String friend_headpic) {
        this.friend_headpic = friend_headpic;
    }

    public String getFriend_nickname() {
        return friend_nickname;
    }

    public void setFriend_nickname(String friend_nickname) {
        this.friend_nickname = friend_nickname;
    }

    public String getFriend_nickname_py() {
        return friend_nickname_py;
    }

    public void setFriend_nickname_py(String friend_nickname_py) {
        this.friend_nickname_py = friend_nickname_py;
    }

    public String getFriend_nickname_first_letters() {
        return friend_nickname_first_letters;
    }

    public void setFriend_nickname_first_letters(String friend_nickname_first_letters) {
        this.friend_nickname_first_letters = friend_nickname_first_letters;
    }

    public String getFriend_status() {
        return friend_status;
    }

    public void setFriend_status(String friend_status) {
        this.friend_status = friend_status;
    }

    public String getFriend_star() {
        return friend_star;
    }

    public void setFriend_star(String friend_star) {
        this.friend_star = friend_star;
    }

    public String getFriend_watch() {
        return friend_watch;
    }

    public void setFriend_watch(String friend_watch) {
        this.friend_watch = friend_watch;
    }

    public String getFriend_blacklist() {
        return friend_blacklist;
    }

    public void setFriend_blacklist(String friend_blacklist) {
        this.friend_blacklist = friend_blacklist;
    }

    public String getFriend_name() {
        return friend_name;
    }

    public void setFriend_name(String friend_name) {
        this.friend_name = friend_name;
    }

    public String getFriend_tel() {
        return friend_tel;
    }

    public void setFriend_tel(String friend_tel) {
        this.friend_tel = friend_tel;
    }

    public String getFriend_pic() {
        return friend_pic;
    }

    public void setFriend_pic(String friend_pic) {
        this.friend_pic = friend_pic;
    }

    public String getFriend_info() {
        return friend_info;
    }

    public void setFriend_info(String friend_info) {
        this.friend_info = friend_info;
    }

    public String getFriend_px() {
        return friend_px;
    }

    public void setFriend_px(String friend_px) {
        this.friend_px = friend_px;
    }

    public String getFriend_create_time() {
        return friend_create_time;
    }

    public void setFriend_create_time(String friend_create_time) {
        this.friend_create_time = friend_create_time;
    }

    public String getFriend_update_time() {
        return friend_update_time;
    }

    public void setFriend_update_time(String friend_update_time) {
        this.friend_update_time = friend_update_time;
    }

    public int getFriend_msg_size() {
        return friend_msg_size;
    }

    /**
     * Stores the count as given, so negative values are not rejected here.
     */
    public void setFriend_msg_size(int friend_msg_size) {
        this.friend_msg_size = friend_msg_size;
    }

    public boolean isFirstLetter() {
        return firstLetter;
    }

    /**
     * Pairs with setLetter; set both so the group header has text to show.
     */
    public void setFirstLetter(boolean firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }
}
