/*
 * Collects shared constants: an action string, status, level, mode and type codes, intent and
 * preference keys, and image aspect ratios for covers and banners. Numeric codes repeat across
 * groups (1 is ONLINE, LEVEL_1, PLAY_MODE, TYPE_BOOK and TYPE_STORY_SINGLE), so a code has meaning
 * only inside its own group. isMedalCocos2dInitialized is mutable static state, not a constant.
 */
package com.caldevio.kada;

public class Constants {
    
	/**
	 * Namespaced under the package name; anything matching on it must use this exact string.
	 */
	public static final String ACTION_CLEANUP = "com.caldevio.kada.cleanup";
	
	/**
	 * Bookshelf item codes 100 and 101 sit well apart from the small 1 to 7 ranges used below.
	 */
	public static final int ACTION_BOOKSHELF_ITEM = 100;
	public static final int ACTION_BOOKSHELF_ITEM_DELETE = 101; 
	
	/**
	 * Seven consecutive status codes from 1 to 7, one per state.
	 */
	public static final int ONLINE = 1;
	public static final int AUDITING = 2;
	public static final int OFFLINE = 3;
	public static final int NO_PIC = 4;
	public static final int DELETE = 5;
	public static final int TESTING = 6;
	public static final int HIDE = 7;
	
	/** 当前cocos2d view 处于loading的状态 **/ 
	public static final int COCOS2D_LOADING_VIEW_STATUS_LOADING = 1;
	/** 当前cocos2d view 处于loading error状态 **/
	public static final int COCOS2D_LOADING_VIEW_STATUS_ERROR = 2;
	/** 当前cocos2d view  处于无数据空状态**/
	public static final int COCOS2D_LOADING_VIEW_STATUS_EMPTY = 3;
	
	/**
	 * DEFAULT is -1, outside the 0 to 4 range of the LEVEL values, so it never equals a real
	 * level.
	 */
	public static final int DEFAULT = -1;
	public static final int LEVEL_0 = 0;
	public static final int LEVEL_1 = 1;
	public static final int LEVEL_2 = 2;
	public static final int LEVEL_3 = 3;
	public static final int LEVEL_4 = 4;

	/**
	 * Playback mode codes 1 to 3.
	 */
	public static final int PLAY_MODE = 1;
	public static final int PAUSE_MODE = 2;
	public static final int STOP_MODE = 3;
	
	public static final String WEIXIN_LOGIN_TAG = "WEIXIN_LOGIN_TAG";
	public static final String IS_NEED_SHOW_INIT_FRAGMENT = "IS_NEED_SHOW_INIT_FRAGMENT";
	public static final String LOGIN_WX_TRANSACTION = "kada_weixin";
	
	/**
	 * Upper bound of 99, the largest value that fits in two digits.
	 */
	public static final int TASK_MAX_SHOW_COUNT = 99;
	/**
	 * 12 * 60 * 60 * 1000 = 43,200,000 ms, far below the int limit of about 2.1 billion. The same
	 * int arithmetic would overflow for a span above about 596 hours.
	 */
	public static final int ORDER_CANCEL_LIMIT_TIME = 12 * 60 * 60 * 1000;//微信支付中的、12小时内取消的订单不展现

	
	//用账号登录的用户名长度
	public static final int NAME_LENGHT = 20;
	/** 商铺模块故事类型 */
	public static final int TYPE_STORE = 5;

	/**
	 * Story collection type codes 2 to 4. TYPE_H5 below also uses 4, so these are only distinct
	 * within their own field.
	 */
	public static final int TYPE_STORY_OLD_COLLECT = 2;
	public static final int TYPE_STORY_OLD_COLLECT_LONG = 3;
	public static final int TYPE_STORY_COLLECT = 4;

	/**
	 * 165F / 120F = 1.375, matching the 110 x 80 artboard named in the comment (110 / 80 = 1.375).
	 * The F suffixes force float division.
	 */
	public static final float STORY_HOME_SCHEMA_COVER_RATIO = 165F/120F; //宝爸宝妈模块图书封面长宽比例：artboard尺寸是110 x 80

	
	
	/**
	 * 200 / 256 = 0.78125 exactly, width over height.
	 */
	public static final float BOOK_COVER_RATIO = 0.78125F; //书籍的封面宽高比： 图片尺寸是200 x 256
	/**
	 * 140 / 225 ≈ 0.6222222, stored as the nearest float.
	 */
	public static final float MOTHER_TOW_COVER_RATIO = 0.62222224F; //两本书籍的封面宽高比： 图片尺寸是140 x 225
	/**
	 * Height over width: 332 / 691 ≈ 0.4805, rounded to 0.48, so width times this ratio gives the
	 * height.
	 */
	public static final float MOTHER_BANNER_RATIO = 0.48F; //宝爸宝妈首页广告位比例： 691 x 332
	/**
	 * 141 / 691 ≈ 0.204, rounded to 0.2.
	 */
	public static final float MOTHER_SUBJECT_RATIO = 0.2F; //专题广告位比例：691 x 141
	public static final float CHILDREN_BANNER_RATIO = 0.48F; //儿童版首页广告位比例： 691 x 332
	/**
	 * Defined as MOTHER_TOW_COVER_RATIO, so changing that value changes this one too.
	 */
	public static final float GOOD_LIST_COVER_RATIO = MOTHER_TOW_COVER_RATIO; //优选书单封面： 140 x 225
	public static final float MOTHER_SINGLE_IMG_TEXT_RATIO = 0.5733333F; //宝爸宝妈单个干货文章比例

    /**
     * Defined as CHILDREN_BANNER_RATIO, i.e. 0.48.
     */
    public static final float IMG_PAY_EXCELLENT_HEADER_RATIO = Constants.CHILDREN_BANNER_RATIO; //绘本壳: 全部故事
	public static final float STORY_DETAIL_HEADER_BANNER_RATIO = 0.44533333F; //故事壳: 排行、最新故事
	public static final int kAvatarSize = 400;
	
	
	/**
	 * TYPE_STORY_SINGLE and TYPE_BOOK are both 1 and TYPE_STORY is 2, so only the context reading
	 * a value tells these codes apart.
	 */
	public static final int TYPE_STORY_SINGLE = 1;
	public static final int TYPE_BOOK = 1;
    public static final String KEY_AVATAR_CHANGE_TIMES = "KEY_AVATAR_CHANGE_TIMES";
	public static final int TYPE_STORY = 2;
	public static final String KEY_BOOK_AGE_TYPE = "KEY_BOOK_AGE_TYPE";
	public static final String KEY_STORY_AGE_TYPE = "KEY_STORY_AGE_TYPE";

	/**
	 * Collection type 6 follows TYPE_STORE (5) in the same numbering.
	 */
	public static final int TYPE_BOOK_COLLECTION = 6;

	public static final int TYPE_H5 = 4;

    /**
     * Medal category ids run 1 to 7 without gaps.
     */
    public static final int MEDAL_CATEGORY_ID_RECENT = 1;//最近
    public static final int MEDAL_CATEGORY_ID_SOON = 2; //即将
    public static final int MEDAL_CATEGORY_ID_EXPLORE = 3;//敬请期待
    public static final int MEDAL_CATEGORY_ID_BOOK = 4;//绘本
    public static final int MEDAL_CATEGORY_ID_STORY = 5;//故事
    public static final int MEDAL_CATEGORY_ID_FESTIVAL = 6;//节日
    public static final int MEDAL_CATEGORY_ID_COIN = 7;//赠币

    /**
     * Short lowercase dimension keys, matched exactly as written; their meanings are in the
     * trailing comments.
     */
    public static final String  MEDAL_DIMEN_HOLIDAY = "holiday";//特殊日
    public static final String  MEDAL_DIMEN_BRC = "brc";//连绘本 连读书
    public static final String  MEDAL_DIMEN_KCVC = "kcvc";//卡达老手
    public static final String  MEDAL_DIMEN_SRC = "src";//连故事
    public static final String  MEDAL_DIMEN_BRLT = "brlt";//最长绘本
    public static final String  MEDAL_DIMEN_SRLT = "srlt";//最长故事
    public static final String  MEDAL_DIMEN_BRDC = "brdc";//绘本达人
    public static final String  MEDAL_DIMEN_SRDC = "srdc";//故事达人

    /**
     * Every INTENT_KEY value in this block repeats its own constant name, so the keys stay
     * distinct as long as the names do.
     */
    public static final String INTENT_KEY_MEDAL = "INTENT_KEY_MEDAL";
    public static final String INTENT_KEY_MEDAL_AUTO_SHOW = "INTENT_KEY_MEDAL_AUTO_SHOW";
    public static final String INTENT_KEY_MEDAL_DEFAULT_CATEGORY_ID = "INTENT_KEY_MEDAL_DEFAULT_CATEGORY_ID";
    public static final String INTENT_KEY_MEDAL_IGNORE_ANIM = "INTENT_KEY_MEDAL_IGNORE_ANIM";
    /**
     * The one non-final field in this class. It starts false, any code can change it, and the
     * change is visible process-wide.
     */
    public static boolean isMedalCocos2dInitialized = false;
    public final static String INTENT_KEY_WALLET_ENTRANCE = "INTENT_KEY_WALLET_ENTRANCE";
    public final static String INTENT_KEY_WALLET_PAY_PRICE = "INTENT_KEY_WALLET_PAY_PRICE";
    public final static String INTENT_KEY_LEVEL_INDEX = "INTENT_KEY_LEVEL_INDEX";
    public final static String INTENT_KEY_DIMENSION_INDEX = "INTENT_KEY_DIMENSION_INDEX";
    public final static String INTENT_KEY_INVITATION_TITLE = "INTENT_KEY_INVITATION_TITLE";
    public final static String INTENT_KEY_INVITATION_ACTIVITY_ID = "INTENT_KEY_INVITATION_ACTIVITY_ID";
    public final static String INTENT_KEY_RECHARGE_WALLET_LEVEL_INFO = "INTENT_KEY_RECHARGE_WALLET_LEVEL_INFO";
	public final static String INTENT_KEY_SPLASH_REDIRECT_INFO = "INTENT_KEY_SPLASH_REDIRECT_INFO";
	public final static String INTENT_KEY_LAUNCH_REDIRECT_INFO = "INTENT_KEY_LAUNCH_REDIRECT_INFO";
	public final static String INTENT_KEY_ACTIVITY_CONFIG_INFO = "INTENT_KEY_ACTIVITY_CONFIG_INFO";
	public final static String INTENT_KEY_ACTIVITY_SHOW_ID_LIST = "INTENT_KEY_ACTIVITY_SHOW_ID_LIST";
	public static final String INTENT_KEY_ACTIVITY_ANIM_TRANSLATION_X ="INTENT_KEY_ACTIVITY_ANIM_TRANSLATION_X";
	public static final String INTENT_KEY_ACTIVITY_ANIM_TRANSLATION_Y ="INTENT_KEY_ACTIVITY_ANIM_TRANSLATION_Y";
	public static final String INTENT_KEY_RECOMMEND_CONTENT_INFO ="INTENT_KEY_RECOMMEND_CONTENT_INFO";
	public static final String INTENT_KEY_RECOMMEND_DIMENSION_ID ="INTENT_KEY_RECOMMEND_DIMENSION_ID";
	public static final String INTENT_KEY_RECOMMEND_DIMENSION_INFO ="INTENT_KEY_RECOMMEND_DIMENSION_INFO";
	public static final String INTENT_KEY_RECOMMEND_TOAST ="INTENT_KEY_RECOMMEND_TOAST";
	public static final String INTENT_KEY_BOOk_COLLECTION_DETAIL ="INTENT_KEY_BOOk_COLLECTION_DETAIL";
	public static final String INTENT_KEY_BOOk_COLLECTION_ID ="INTENT_KEY_BOOk_COLLECTION_ID";
	public static final String INTENT_KEY_BOOK_COLLECTION_CONTINUE_PLAY ="INTENT_KEY_BOOK_COLLECTION_CONTINUE_PLAY";
	public static final String INTENT_KEY_COLLECTION_PAY_LIST_EXTFLAG = "INTENT_KEY_COLLECTION_PAY_LIST_EXTFLAG";
	public static final String INTENT_KEY_COLLECTION_PAY_LIST_TITLE = "INTENT_KEY_COLLECTION_PAY_LIST_TITLE";
	public static final String INTENT_KEY_PERMISSION_TYPE = "INTENT_KEY_PERMISSION_TYPE";
	public static final String INTENT_KEY_LAUNCH_FROM_TYPE = "INTENT_KEY_LAUNCH_FROM_TYPE";
	/**
	 * Launch origin codes 0 to 2, with 0 as the default.
	 */
	public static final int LAUNCH_FROM_TYPE_DEFAULT = 0;
	public static final int LAUNCH_FROM_TYPE_PUSH = 1;
	public static final int LAUNCH_FROM_TYPE_REDIRECT = 2;
	public static final String INTENT_KEY_TASK_H5_URL = "INTENT_KEY_TASK_H5_URL";
	public static final String INTENT_KEY_TASK_H5_ID = "INTENT_KEY_TASK_H5_ID";
	public static final String INTENT_KEY_PARAM = "INTENT_KEY_PARAM";
	public static final String INTENT_KEY_COLLECTION_INFO = "INTENT_KEY_COLLECTION_INFO";
	public static final String INTENT_KEY_COIN = "INTENT_KEY_COIN";
	public static final String INTENT_KEY_CAPABILITY_MODEL_INFO = "INTENT_KEY_CAPABILITY_MODEL_INFO";
	public static final String INTENT_KEY_UNLOCK_SLEEP_INFO = "INTENT_KEY_UNLOCK_SLEEP_INFO";
	public static final String INTENT_KEY_RED_PACKET_ITEM = "INTENT_KEY_RED_PACKET_ITEM";
	public static final String INTENT_KEY_SETTING_SHOWLOCKDIALOG = "INTENT_KEY_SETTING_SHOWLOCKDIALOG";

	public static final String INTENT_KEY_TALENTPLAN_NOW_WEEK = "INTENT_KEY_TALENTPLAN_NOW_WEEK";
	public static final String INTENT_KEY_TALENTPLAN_WEEK_INFO = "INTENT_KEY_TALENTPLAN_WEEK_INFO";
	public static final String INTENT_KEY_TALENTPLAN_COLLECT_INFO = "INTENT_KEY_TALENTPLAN_COLLECT_INFO";
	public static final String INTENT_KEY_TALENTPLAN_CURRENT_WEEK = "INTENT_KEY_TALENTPLAN_CURRENT_WEEK";
	public static final String INTENT_KEY_TALENTPLAN_OPEN = "INTENT_KEY_TALENTPLAN_OPEN";


	/*
	* 绑定微信返回参数
	* */
	public static final String INTENT_KEY_ACCOUNT_UNIFY_INFO = "INTENT_KEY_ACCOUNT_UNIFY_INFO";

	/*
	* 绑定手机结果
	* */
	public static final String INTENT_KEY_UNIFY_RESULT_TEXT = "INTENT_KEY_UNIFY_RESULT_TEXT";
	/**
	 * Follows the same name-equals-value pattern as the intent keys above.
	 */
	public static final String INTENT_KEY_UNIFY_RESULT_NEED_LOGIN = "INTENT_KEY_UNIFY_RESULT_NEED_LOGIN";
	/*
	* 手机号业务、上次登录方式
	* */
	public static final String CODE_GET_TYPE_LOGINPHONE = "loginPhone";
	/**
	 * Unlike the upper-case keys, these values are camelCase words, and LAST_LOGIN_WAY is
	 * lowercase with underscores.
	 */
	public static final String CODE_GET_TYPE_UNIFYPHONE = "unifyPhone";
	public static final String LAST_LOGIN_WAY = "last_login_way";

	public static final String INTENT_KEY_IDENTIFIER = "INTENT_KEY_IDENTIFIER";

	/**
	 * Some preference keys here are lowercase strings and others equal their constant names. The
	 * exact string is what matters, so changing a value breaks matching with anything saved or
	 * passed under the old one.
	 */
	public static final String KEY_IS_INIT_BOOK_FRAGMENT_SHOW_TALENTPLAN = "is_init_book_fragment_show_talentplan";
	public static final String KEY_IS_BOOK_FRAGMENT_SHOW_TALENTPLAN = "KEY_IS_BOOK_FRAGMENT_SHOW_TALENTPLAN";
	public static final String IS_BOOK_FRAGMENT_TALENT_NEW_CLICKED = "is_book_fragment_talent_new_clicked";
	public static final String IS_CHILDREN_LOCK_ANSWER_RIGHT = "is_children_lock_answer_right";



	/**
	 * Kept as a String, not an int, so it is compared as text.
	 */
	public static final String TALENT_PLAN_COLLECT_ID = "700001";
	public static final String TALENT_PLAN_ISSUE = "talent_plan_issue";
	public static final String TASK_RED_DOT_EVERYDAY = "TASK_RED_DOT_EVERYDAY";
	public static final String TASK_AUDIO_EVERYDAY = "TASK_AUDIO_EVERYDAY";
	public static final String KEY_NEW_USER_GIFT_SHOWN = "KEY_NEW_USER_GIFT_SHOWN";

	public static final String KEY_USING_DURATION = "KEY_USING_DURATION";
	/**
	 * A date string in year-month-day form.
	 */
	public static final String USER_BEGIN_DATE = "2002-01-01";

	/**
	 * Lowercase keys, unlike the name-equals-value keys that follow.
	 */
	public static final String SP_IP_CONFIG = "ipConfig";
	public static final String PREFS_USER_STORY_TIME = "user_story_time";

	public static final String KEY_FROM_TYPE = "KEY_FROM_TYPE";
	public static final String KEY_VER_NAME  = "KEY_VER_NAME";
	public static final String KEY_CHANNEL   = "KEY_CHANNEL";

	/**
	 * This block, like the one below it, uses values identical to the constant names.
	 */
	public static final String KEY_IS_NO_LIMITING_USING = "KEY_IS_NO_LIMITING_USING";
	public static final String KEY_TRANSFER = "KEY_TRANSFER";
	public static final String KEY_REST_TIME = "KEY_REST_TIME";
	public static final String KEY_WAKEUP_TIME = "KEY_WAKEUP_TIME";
	public static final String KEY_SLEEP_TIME = "KEY_SLEEP_TIME";
	public static final String KEY_SLEEP_TIME_UNENABLED = "KEY_SLEEP_TIME_UNENABLED";
	public static final String KEY_TEMPORARY_MODIFY = "KEY_TEMPORARY_MODIFY";
	public static final String KEY_USE_TIME = "KEY_USE_TIME";
	public static final String KEY_RUN_TIMES = "KEY_RUN_TIMES";
	public static final String KEY_IS_SOUND_ENABLE = "KEY_IS_SOUND_ENABLE";
	public static final String KEY_IS_TRANSLATION = "KEY_IS_TRANSLATION";
	public static final String KEY_IS_SHOW_QUESTION = "KEY_IS_SHOW_QUESTION";
	public static final String KEY_IS_FLIP_BY_USER = "KEY_IS_FLIP_BY_USER";
	public static final String REST_TIME_START = "REST_TIME_START";
	public static final String KEY_WALLET_ROD_DOT_SHOWN_IN_USER_INFO_ACTIVITY = "KEY_WALLET_ROD_DOT_SHOWN_IN_USER_INFO_ACTIVITY";
	public static final String KEY_WALLET_ROD_DOT_SHOWN_IN_MOTHER_HEAD_VIEW = "KEY_WALLET_ROD_DOT_SHOWN_IN_MOTHER_HEAD_VIEW";
}
