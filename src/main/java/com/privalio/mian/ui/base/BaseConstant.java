package com.privalio.mian.ui.base;

/**
 * Shared constants; most string values are codes exchanged with the server, so changing one
 * changes what is sent or matched.
 */
public class BaseConstant {

    /**
     * Page size 20, with page numbering starting at 1.
     */
    public static final int PAGE_NUM = 20;
    public static final int PAGE = 1;

    public static final String ACCOUNT_USERNAME_KEY = "account_username";

    public static final String ACCOUNT_PASSWORD_KEY = "account_password";
    public static final String LAST_LOGIN_USERNAME_KEY = "last_account_username";

    /**
     * Note the ordering: "2" marks the default address and "1" a non-default one.
     */
    public static final String ADDRESS_DEFAULT = "2";
    public static final String ADDRESS_NOT_DEFAULT = "1";

    public static final String ADDRESS_TYPE_ADD = "1";
    public static final String ADDRESS_TYPE_MODIFY = "2";

    /**
     * Panic-buying states: "2" waiting, "3" in progress, "4" finished.
     */
    public static final String PANIC_BUYING = "3";
    public static final String PANIC_BUYING_WAITING = "2";

    public static final String PANIC_BUYING_FINISH = "4";

    // 任务的类型
    public static enum TASKTYPE {
        /**
         * Codes are not in declaration order: NOVICE is "1", DAILY "2", RECOMMEND "3".
         */
        RECOMMEND("3"), NOVICE("1"), DAILY("2");
        private final String value;

        TASKTYPE(String v) {
            value = v;
        };

        public String getValue() {
            return value;
        }
    };

    public static enum SEND_STATE {

        /**
         * Integer states, with SENDING as 0.
         */
        SUCCESS(1), FAILURE(2), SENDING(0);
        public final int value;

        SEND_STATE(int value) {
            this.value = value;
        }

    }

    public static enum FreePanic_STATE {
        Success("1"), FreePanic("2"), Failure("3"),

        Time_No("4"), Point_No("5");
        private final String value;

        FreePanic_STATE(String v) {
            value = v;
        };

        public String getValue() {
            return value;
        }

    }

    public static enum DELIVER_STATE {

        Express("1"), Eticket("2");
        private final String value;

        DELIVER_STATE(String v) {
            value = v;
        };

        public String getValue() {
            return value;
        }
    }

    public static enum FIT {
        /**
         * These values are appended as the fit query parameter by App.downloadImage; CENTER is its
         * default.
         */
        CENTER("center"), FORCE("force"), SCALE("scale"), SCALE_FILL("scale_fill");

        public final String value;

        FIT(String value) {
            this.value = value;
        }

    };

    public static enum ORDERSTATUS {
        /**
         * "1" is not used; LACKADDRESS is "0".
         */
        LACKADDRESS("0"), START("2"), ING("3"), OVER("4");
        private final String value;

        ORDERSTATUS(String v) {
            value = v;
        };

        public String getValue() {
            return value;
        }

    };

    public static enum ORDERTYPE {
        ZEROBYPC("1"), ZERO("2"), INTEGRATION("3"), SECURITIES("10");
        private final String value;

        ORDERTYPE(String v) {
            value = v;
        };

        public String getValue() {
            return value;
        }

    };

    public static enum ORDER_COMMENT {
        /**
         * Comment ratings: good "1", neutral "0", bad "-1".
         */
        COMMENT_good("1"), COMMENT_center("0"), COMMENT_bad("-1");

        private final String value;

        ORDER_COMMENT(String v) {
            value = v;
        };

        public String getValue() {
            return value;
        }

    };

    public static enum ORDER_COMMENT_STATE {
        COMMENT_YES("1"), COMMENT_NO("0");

        private final String value;

        ORDER_COMMENT_STATE(String v) {
            value = v;
        };

        public String getValue() {
            return value;
        }
    }

    public static final String TASK_DOAGAIN_NO = "0";

    public static final String prefName = "mian";

    /**
     * Mutable and null until assigned at runtime.
     */
    public static String OPEN_ID = null;
    public static String TOKEN = null;

    public static String TAB_LISTS = "lists";

    public static String IM_TYPE = "MSG";
    public static String IM_TYPE_MSG = "MSG";
    public static String IM_TYPE_IMG = "IMG";
    public static String IM_TYPE_RECORD = "RECORD";

    /**
     * View type ids run without gaps from 0 to 10, eleven values in total.
     */
    public static int IMVT_COM_MSG = 0;
    public static int IMVT_COM_IMG = 1;
    public static int IMVT_COM_POS = 2;
    public static int IMVT_COM_RECORD = 3;
    public static int IMVT_COM_CARD = 4;
    public static int IMVT_TO_MSG = 5;
    public static int IMVT_TO_IMG = 6;
    public static int IMVT_TO_POS = 7;
    public static int IMVT_TO_RECORD = 8;
    public static int IMVT_TO_CARD = 9;
    public static int IMVT_HISTORY = 10;

    /**
     * 0 for vertical
     */
    public static final String GAMESCREEN_VERTICAL = "0";

    public static final String recordFold = "record";
    public static final String cacheFold = "crop";

    public static final String TIANGOU = "tiangou.db";
    public static final String Attention = "Attention.db";
    public static final String ALARM_0 = "alarm_0.db";
    public static final String DATABASE_FILENAME = "BaseData.sqlite";

    public static final String IMAGE_UNSPECIFIED = "image/*";

    /**
     * TAKE_PICTURE equals 0.
     */
    public static final int TAKE_PICTURE = 0x000000;

    // 首页
    public static final int HOME_FRAGMENT = 0;
    // 首页-精华
    public static final int ESSENCE_FRAGMENT = 1;
    // 首页 - 话题
    public static final int TOPIC_FRAGMENT = 2;
    // 首页-娱乐
    public static final int Entertainment_Fragment = 3;
    // 游戏中心
    public static final int GAME_CENTRE_FRAGMENT = 4;
    // 转换中心
    public static final int CONVERSIO_CENTER_FRAGMENT = 5;
    // 排行榜
    public static final int RANKING_FRAGMENT = 6;
    // 历史
    public static final int HISTORY_FRAGMENT = 7;
    // 公告
    public static final int NEWS_CENTER_FRAGMENT = 3;

    /**
     * 显示笑话与福利
     */
    public static final boolean SHOWJOKE = true;

    /**
     * 重要界面的requests code
     */
    // 个人信息
    public static final int PersonalMessActivity = 100;
    // 订单界面
    public static int OrderActivityType = 0;
    /**
     * Request codes for startActivityForResult start at 100.
     */
    public static final int OrderActivity = 101;

    public static final int AddressListActivity = 102;

    public static final int CommentActivity = 103;

    public static final int MyTaskActivity = 104;

    public static final int HomeFragment = 105;

    public static final int AlarmRecordActivity = 106;

    public static final int SettingActivity = 107;
    public static final int GoodsDetailActivity = 108;
    public static final int LoginActivity = 108;
    public static final int PersonalMessageActivity = 109;
    public static final int MyIntegralActivity = 110;

    public static String dbName = "souzhou";

}
