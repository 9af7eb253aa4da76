package com.privalio.mian.entity;

/**
 * 聊天记录. dateTime is in seconds, as text.
 */
public class ChatEntity {
    private String headpic;
    private String nickname;
    private String text;
    private String dateTime;

    public String getHeadpic() {
        return headpic;
    }

    public String getNickname() {
        return nickname;
    }

    public String getText() {
        return text;
    }

    public String getDateTime() {
        return dateTime;
    }
}
