/*
 * Builds the server endpoint URLs as compile-time string constants by appending a path to
 * PUBLIC_URL; PUBLIC_IMAGE is a separate base that no constant here extends. Because these are
 * constant expressions, Java inlines their values into the classes that use them, so a changed
 * value only takes effect once those callers are recompiled too.
 */
package com.privalio.mian.https;

public class API {
    /**
     * Must keep its trailing slash: each path below is concatenated directly, so removing it would
     * run the host and the path together, for example ending the host with userLogin.
     */
    public final static String PUBLIC_URL = "https://api.appserver.example/";
    /**
     * Has no trailing slash, unlike PUBLIC_URL, so anything appended to it needs its own leading
     * separator.
     */
    public final static String PUBLIC_IMAGE = "https://thumbs.imagehost.example/f/thumb";
    /**
     * These paths are appended directly after the trailing slash of PUBLIC_URL.
     */
    public final static String IMAGE = PUBLIC_URL + "m/upload.image";
    /**
     * The upload and mob endpoints share the m/ prefix followed by a dotted action name, so FILE
     * is PUBLIC_URL followed by m/upload.file.
     */
    public final static String FILE = PUBLIC_URL + "m/upload.file";
    public final static String VOICE = PUBLIC_URL + "m/upload.voice";
    public final static String SAVETEMPFILES = PUBLIC_URL + "m/upload.savetempfiles";
    public final static String USERS = PUBLIC_URL + "m/mob.users";

    public final static String SHARE = PUBLIC_URL + "m/mob.share";
    public final static String REGCODE = PUBLIC_URL + "m/mob.regcode";
    public final static String QUICKREG = PUBLIC_URL + "m/mob.quickreg";
    public final static String LOGIN = PUBLIC_URL + "m/mob.login";
    public final static String COMMENT = PUBLIC_URL + "m/mob.comment";
    public final static String FRIEND_LIST = PUBLIC_URL + "m/mob.friend";

    ///// 登录注册接口
    // 登录
    public final static String UserLogin = PUBLIC_URL + "userLogin";
    // 注销账号
    public final static String UserLogout = PUBLIC_URL + "userLogout";
    // 获取用户信息
    public final static String GetUserInfo = PUBLIC_URL + "getUserInfo";
    // 修改头像
    public final static String EditUserAvatar = PUBLIC_URL + "editUserAvatar";
    // 修改昵称
    public final static String EditUserName = PUBLIC_URL + "editUserName";
    // 修改性别
    public final static String EditUserSex = PUBLIC_URL + "editUserSex";
    // 解除第三方绑定
    public final static String UnBind = PUBLIC_URL + "unBind";

    ////// 信息接口
    // 获取微型群列表
    public final static String GetFocusApp = PUBLIC_URL + "getFocusApp";
    // 微型群详情
    public final static String GetFocusGDetail = PUBLIC_URL + "getFocusDetail";
    // 取消点赞
    public final static String DelDig = PUBLIC_URL + "delDig";
    // 动态赞
    public final static String SaveDig = PUBLIC_URL + "saveDig";
    // 单条动态
    public final static String GetListOrder = PUBLIC_URL + "getListOrder";
    // 消息的动态
    public final static String GetNoticeFeed = PUBLIC_URL + "getNoticeFeed";
    // 获取@列表
    public final static String GetAt = PUBLIC_URL + "getAt";
    // 用户@信息
    public final static String SetAt = PUBLIC_URL + "setAt";
    ////// 卖场
    // 微卖场列表
    public final static String GetListApp = PUBLIC_URL + "getListApp";
    // 微型群参与人数+1
    public final static String SaveShare = PUBLIC_URL + "saveShare";
    /**
     * These four constants have no comment; each is PUBLIC_URL followed by exactly the method
     * name, as with the commented ones above.
     */
    public final static String GetView = PUBLIC_URL + "getView";
    public final static String GetList = PUBLIC_URL + "getList";
    public final static String GetShareSetting = PUBLIC_URL + "getShareSetting";
    public final static String GetListFeed = PUBLIC_URL + "getListFeed";
    ////// 消息接口
    // 评论列表
    public final static String GetListComment = PUBLIC_URL + "getListComment";
    // 评论
    public final static String SaveComment = PUBLIC_URL + "saveComment";
    // 消息列表
    public final static String GetNotice = PUBLIC_URL + "getNotice";
    public final static String GetListDig = PUBLIC_URL + "getListDig";
    // 能量值
    public final static String GetListNew = PUBLIC_URL + "getListNew";
    /**
     * The three getNotice variants differ only by suffix and resolve to distinct paths, such as
     * PUBLIC_URL followed by getNoticeOrder.
     */
    public final static String GetNoticeApp = PUBLIC_URL + "getNoticeApp";
    public final static String GetNoticeNew = PUBLIC_URL + "getNoticeNew";
    public final static String GetNoticeOrder = PUBLIC_URL + "getNoticeOrder";

    ////// 个人接口
    public final static String GetMyCollect = PUBLIC_URL + "getMyCollect";
    /**
     * As elsewhere, a constant's name is its path with an upper-case first letter, so GetMyCollect
     * maps to getMyCollect; the one exception in this class is GetFocusGDetail, whose path is
     * getFocusDetail.
     */
    public final static String GetListCollect = PUBLIC_URL + "getListCollect";
    public final static String SaveCollect = PUBLIC_URL + "saveCollect";
    public final static String DeleteCollect = PUBLIC_URL + "deleteCollect";
}
