/*
 * Holds one shared post as string fields: its id, deleted flag, type, title, files, text and
 * location, plus the posting user's account, gender, nickname and head picture. Every field is
 * private behind a getter and setter, with codes such as isdel, type and gender kept as strings.
 * getPics turns the comma-separated share_files string into a list of file entries, and position
 * is a separate int kept alongside.
 */
package com.privalio.mian.entity;

import java.util.ArrayList;

/**
 * 分享
 */
public class Share {
    private String share_id;                // 分享消息 id

    private String share_isdel;             // 是否删除 0：未删除，1：已删除

    private String share_time;              // 发布时间

    private String share_type;              // 发布类型 文字1,图片2，音频3，视频4

    private String share_title;

    private String share_title_pic;

    private String share_files;             // 不同的发布类型用不同的字段保存

    private String share_content;

    private String share_map_lat;           // 纬度

    private String share_map_lng;           // 经度

    private String share_address;           // 地址位置

    private String user_openid;

    private String user_account;            // 用户登录的手机号或用户名

    private String user_gender;             // 性别 0：保密，1：男，2：女

    private String user_nickname;

    private String user_headpic;

    /**
     * Set only by getPics, and only on a call where share_files is null, which stores an empty
     * list.
     */
    private ArrayList<String> pics;

    private int position;

    public String getShare_id() {
        return share_id;
    }

    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }

    public String getShare_isdel() {
        return share_isdel;
    }

    public void setShare_isdel(String share_isdel) {
        this.share_isdel = share_isdel;
    }

    public String getShare_time() {
        return share_time;
    }

    public void setShare_time(String share_time) {
        this.share_time = share_time;
    }

    public String getShare_type() {
        return share_type;
    }

    public void setShare_type(String share_type) {
        this.share_type = share_type;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_title_pic() {
        return share_title_pic;
    }

    public void setShare_title_pic(String share_title_pic) {
        this.share_title_pic = share_title_pic;
    }

    public String getShare_files() {
        return share_files;
    }

    /**
     * Later getPics calls split this new value, unless an earlier call already cached an empty
     * list in pics.
     */
    public void setShare_files(String share_files) {
        this.share_files = share_files;
    }

    public String getShare_content() {
        return share_content;
    }

    public void setShare_content(String share_content) {
        this.share_content = share_content;
    }

    public String getShare_map_lat() {
        return share_map_lat;
    }

    public void setShare_map_lat(String share_map_lat) {
        this.share_map_lat = share_map_lat;
    }

    public String getShare_map_lng() {
        return share_map_lng;
    }

    public void setShare_map_lng(String share_map_lng) {
        this.share_map_lng = share_map_lng;
    }

    public String getShare_address() {
        return share_address;
    }

    public void setShare_address(String share_address) {
        this.share_address = share_address;
    }

    public String getUser_openid() {
        return user_openid;
    }

    public void setUser_openid(String user_openid) {
        this.user_openid = user_openid;
    }

    public String getUser_account() {
        return user_account;
    }

    public void setUser_account(String user_account) {
        this.user_account = user_account;
    }

    public String getUser_gender() {
        return user_gender;
    }

    public void setUser_gender(String user_gender) {
        this.user_gender = user_gender;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getUser_headpic() {
        return user_headpic;
    }

    public void setUser_headpic(String user_headpic) {
        this.user_headpic = user_headpic;
    }

    /**
     * share_files 按 "," 分隔
     * @return 分享图片集合
     */
    public ArrayList<String> getPics() {
        // Once pics is non-null the cached list is returned directly and share_files is not read
        // again.
        if (pics == null) {
            ArrayList<String> list = new ArrayList<String>();
            // A null share_files skips the whole branch, so the empty list is cached below and
            // returned from then on.
            if (share_files != null) {
                // The comma must come after the first character: "a.jpg,b.jpg" has indexOf 5 and
                // is split, while ",a.jpg" has indexOf 0 and is added whole as one entry.
                if (share_files.indexOf(",") > 0) {
                    // String.split drops trailing empty pieces, so "a,b," yields two entries,
                    // while "a,,b" keeps an empty middle entry and yields three.
                    String[] r = share_files.split(",");
                    for (int i = 0; i < r.length; i++) {
                        list.add(r[i]);
                    }
                } else {
                    list.add(share_files);
                }
                // Returns from inside the branch without assigning pics, so each call with a
                // non-null share_files builds a fresh list.
                return list;
            }
            // Reached only when share_files was null, so the value cached here is always an empty
            // list.
            pics = list;
        }
        return pics;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
