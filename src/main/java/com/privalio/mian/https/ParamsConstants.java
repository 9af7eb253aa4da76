/*
 * Collects the request parameter key names sent to the server, plus a ShareType enum of
 * single-letter codes. The keys are plain strings, so the server matches them by exact spelling.
 */
package com.privalio.mian.https;

public class ParamsConstants {
    // 以下为 第三方登录时需用到的参数
    // 用户访问凭证
    public final static String ACCESS_TOKEN = "oauth_token";
    // 用户ID
    public static final String OPEN_ID = "openid";
    // 以下为上传图片时所需的参数
    public final static String FILEDATA = "Filedata";
    // 发送分享时用到的参数
    // 动态ID
    public final static String FID = "fid";
    // 评论内容
    public final static String COT = "cot";
    // 更多信息
    public final static String MOREINFO = "moreinfo";
    // 文件名
    public final static String FILENAME = "file_name";
    // 逐条返回的分享内容
    public final static String SHARE_CONTENT = "share_content";
    // 分享列表的ID
    public final static String SHARE_ID = "share_id";
    // 分享ID列表
    public final static String SHARE_FILES = "share_files";
    // 分享的类型
    public final static String SHARE_TYPE = "share_type";
    // 这个是分享到微信或者新浪微博时的标题
    public final static String SHARE_TITLE = "share_title";
    // 这个是分享到微信或者新浪微博时的摘要图片,缩略图
    public final static String SHARE_TITLE_PIC = "share_title_pic";
    // 下面两个是定时的两个标志
    public final static String NEWER_THAN = "newer_than";
    public final static String OLDER_THAN = "older_than";
    //  table的标志，选中的目录类型
    public final static String TAB = "tab";

    public static final String OID = "oid";
    /**
     * 增加 --> 点赞 与 保存时
     */
    public static final String ADD = "add";

    /**
     * This key and PAGE are spelled the same as the rowsofpage and page fields in Pagination.
     */
    public static final String ROWS_OF_PAGE = "rowsofpage";

    public static final String PAGE = "page";

    // 分享的类型
	public enum ShareType {
		/**
		 * Each constant's name field holds the same letter as the constant itself, so
		 * ShareType.T.name and ShareType.T.name() both give "T".
		 */
		T("T"), P("P"), V("V"), F("F"), L("L");
		public final String name;

		private ShareType(String name) {
			this.name = name;
		}
	}
}
