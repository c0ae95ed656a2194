package com.caldevio.kada;

public class DeepLinkRoutes {
    public final static String SCHEME = "kada";
    public static final String ROUTE_OPEN_URL = "openurl";
    public static final String ROUTE_OPEN_LOGIN = "openlogin";
    public static final String ROUTE_OPEN_SETTING = "opensetting";
    /**
     * Unlike every other route name here, this one contains an uppercase letter. Code that matches
     * routes by exact string must use this spelling.
     */
    public static final String ROUTE_OPEN_SOURCE = "openSource";
    public static final String ROUTE_OPEN_BOOK = "openbook";
    public static final String ROUTE_OPEN_PAY_BOOK_COLLECTION = "openpaybookcollection";// 付费书单
    public static final String ROUTE_OPEN_BOOK_COLLECTION = "openbookcollection";// 服务端配置的运营书单
    public static final String ROUTE_OPEN_BOOK_COLLECTION_COMMON = "openbookcollectioncommon";// 通用书单书单
    public static final String ROUTE_OPEN_BOOK_CATEGORY = "openbookcategory";// 分类书单
    public static final String ROUTE_OPEN_LOST_MY_NAME_HOME = "openlostmynamehome";// 丢了一个我的名字首页
    public static final String ROUTE_OPEN_LOST_MY_NAME_BOOK = "openlostmynamebook";// 丢了一个我的名字绘本
    public static final String ROUTE_OPEN_LOST_MY_NAME_STORE = "openlostmynamestore";// 姓名定制跳转到商铺
    public static final String ROUTE_OPEN_EXCELLENT_SUBJECT = "openexcellentsubject";// 榜单
    public static final String ROUTE_OPEN_TALENT_PLAN_BOOK = "opentalentplanbook";// 天才计划的绘本
    public static final String ROUTE_OPEN_TALENT_PLAN = "opentalentplan";// 天才计划
    public static final String ROUTE_OPEN_STORY = "openstory";
    /**
     * Differs from ROUTE_OPEN_STORY only by the trailing 2, so the two are separate routes that a
     * matcher must tell apart by the full string.
     */
    public static final String ROUTE_OPEN_STORY2 = "openstory2";
    public static final String ROUTE_OPEN_STORY_COLLECTION = "openstorycollection";
    public static final String ROUTE_OPEN_STORY_COLLECTION_COMMON = "openstorycollectioncommon";// 通用书单
    public static final String ROUTE_OPEN_STORY_COLLECTION_CATEGORY = "openstorycollectioncategory";// 分类书单
    public static final String ROUTE_OPEN_VIDEO_COLLECTION = "openvideocollection";
    public static final String ROUTE_OPEN_CONTROLLER = "opencontroller";
    public static final String ROUTE_OPEN_ORDER_LIST = "openorderlist";
    public static final String ROUTE_OPEN_MY_ADDRESS = "openmyaddress";

    /**
     * The only route name here that starts with none of open, refresh or play.
     */
    public static final String ROUTE_DATA_LIST = "datalist";

    public static final String ROUTE_OPEN_CATEGORY = "opencategory";// 分类
    public static final String ROUTE_OPEN_STORY_CATEGORY = "openstorycategory";// 分类
    public static final String ROUTE_OPEN_VIDEO_CATEGORY = "openvideocategory";// 分类
    public static final String ROUTE_OPEN_STORY_CATEGORY_HOME = "openstorycategoryhome";// 故事列表页面
    public static final String ROUTE_OPEN_VIDEO_LIST_HOME = "openvideolisthome";// 视频列表页面

    public static final String ROUTE_OPEN_BOOK_COLLECTION2 = "openbookcollection2";// 书单2
    public static final String ROUTE_OPEN_STORY_COLLECTION2 = "openstorycollection2";// 书单2
    public static final String ROUTE_OPEN_PAY_STORY_COLLECTION = "openpaystorycollection";// 付费故事书单
    public static final String ROUTE_OPEN_VIDEO = "openvideo";// 视频

    public static final String ROUTE_OPEN_ORG_HOME = "openorghome";// 机构详情
    public static final String ROUTE_OPEN_ORG_LIST_HOME = "openorglisthome"; // 机构列表
    public static final String ROUTE_OPEN_BOOK_IP_HOME = "openbookiphome"; // 书籍IP详情
    public static final String ROUTE_OPEN_BOOK_IP_LIST_HOME = "openbookiplisthome";// 书籍IP列表
    public static final String ROUTE_OPEN_GOODS_DETAIL = "opengoodsdetail"; // 商品详情
    public static final String ROUTE_OPEN_PRODUCT_LIST = "openproductlist";// 商品列表
    public static final String ROUTE_OPEN_MAIN_TAB = "openmaintab"; // 打开主页指定tab
    public static final String ROUTE_OPEN_TASK_LIST = "opentasklist"; // 打开任务页

    public static final String ROUTE_OPEN_VIP = "openvip";// VIP特权
    public static final String ROUTE_OPEN_COIN_HOME = "opencoinhome";// 金币
    public static final String ROUTE_OPEN_RECORD = "openrecord";// 学习记录
    public static final String ROUTE_REFRESH_COIN = "refreshcoin";// 刷新金币
    public static final String ROUTE_REFRESH_BOOK_SUBSCRIBE_LIST = "refreshbooksubscribelist";// 刷新用户订阅书籍列表
    public static final String ROUTE_REFRESH_STORY_SUBSCRIBE_LIST = "refreshstorysubscribelist";// 刷新用户订阅故事列表

    public static final String ROUTE_PLAY_NEW_MEDAL = "playnewmedal";// 播放点亮徽章动画

    public static final String ROUTE_OPEN_DAILY_TASK = "opendailytask";// 每日任务
    public static final String ROUTE_OPEN_WEB_URL = "openweburl";// 打开网页

    /**
     * The type codes run from 1 to 13 and then 15. There is no constant for 14, so a code of 14
     * matches none of these names.
     */
    public final static int ROUTE_TYPE_CODE_1 = 1;// 书籍
    public final static int ROUTE_TYPE_CODE_2 = 2;// 读广告
    public final static int ROUTE_TYPE_CODE_3 = 3;// 绘本书单
    public final static int ROUTE_TYPE_CODE_4 = 4;// 故事
    public final static int ROUTE_TYPE_CODE_5 = 5;// 绘本专题
    public final static int ROUTE_TYPE_CODE_6 = 6;// 消息
    public final static int ROUTE_TYPE_CODE_7 = 7;// 故事书单
    public final static int ROUTE_TYPE_CODE_8 = 8;// 首页推荐位
    public final static int ROUTE_TYPE_CODE_9 = 9;// 榜单
    public final static int ROUTE_TYPE_CODE_10 = 10;// 有声阅读分类
    public final static int ROUTE_TYPE_CODE_11 = 11;// 故事分类
    public final static int ROUTE_TYPE_CODE_12 = 12;// 定制入口专用
    public final static int ROUTE_TYPE_CODE_13 = 13;// 每日推荐专用
    public final static int ROUTE_TYPE_CODE_15 = 15;// 造梦基地专用

    /**
     * Both ranking links end in configType= with no value, so a config type has to be appended
     * before use. The title parameter holds raw, unencoded Chinese text.
     */
    public final static String URL_EXCELLENT_SUBJECT_LISTENER_RANK = "kada://openexcellentsubject?module=config&path=getListConfig.json&title=听书人气榜&configType=";
    public final static String URL_EXCELLENT_SUBJECT_PAINTER_RANK = "kada://openexcellentsubject?module=config&path=getListConfig.json&title=绘本人气榜&configType=";

    public static String getPlayBookUrl(int topicId) {
        return "kada://play/?bookId=" + topicId;
    }
}
