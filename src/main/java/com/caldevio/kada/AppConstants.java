/*
 * Holds shared compile-time constants: activity request codes, login type codes, intent extra
 * names, key strings, layout scale ratios, a day-span in milliseconds, a page limit and small
 * numeric codes for content type, stage, state, sort and tab. Because every field is a static
 * final primitive or String set from a constant expression, Java inlines the values into the
 * classes that use them, so a changed value takes effect only where those classes are recompiled.
 * Key strings are matched by value, not by the constant's name, so renaming a field is harmless
 * but editing its string breaks every pairing that uses the old text.
 */
package com.caldevio.kada;

public class AppConstants {

    /**
     * The pick and crop codes differ, so a result handler comparing against them can tell the two
     * results apart.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 100;

    public static final int REQUEST_CODE_CROP_IMAGE = 101;

    public static final String WEIXIN_LOGIN_TAG = "WEIXIN_LOGIN_TAG";

    /**
     * 登录方式
     * 1手机，2微信，3QQ，4微博，5其他登录方式， 6未登录, 7 未知
     */
    public final static int LOGIN_TYPE_PHONE = 1;
    public final static int LOGIN_TYPE_WEIXIN = 2;
    public final static int LOGIN_TYPE_QQ = 3;
    public final static int LOGIN_TYPE_WEIBO = 4;
    public final static int LOGIN_TYPE_OTHER = 5;
    public final static int LOGIN_TYPE_GUEST = 6;
    public final static int LOGIN_TYPE_UNKNOWN = 7;

    /**
     * The flag pair uses 0 for none and 1 for enabled.
     */
    public static final int FLAG_NONE = 0;

    public static final int FLAG_ENABLED = 1;

    /**
     * The talent-plan extras share the INTENT_KEY_TALENTPLAN_ prefix; the field names add
     * underscores that the string values do not have.
     */
    public static final String EXTRA_TALENT_PLAN_OPEN = "INTENT_KEY_TALENTPLAN_OPEN";

    public static final String EXTRA_TALENT_PLAN_CURRENT_WEEK = "INTENT_KEY_TALENTPLAN_CURRENT_WEEK";

    public static final String EXTRA_TALENT_PLAN_NOW_WEEK = "INTENT_KEY_TALENTPLAN_NOW_WEEK";

    public static final String EXTRA_TALENT_PLAN_WEEK_INFO = "INTENT_KEY_TALENTPLAN_WEEK_INFO";

    public static final String EXTRA_TALENT_PLAN_COLLECT_INFO = "INTENT_KEY_TALENTPLAN_COLLECT_INFO";

    /**
     * 是否显示解锁弹框
     */
    public static final String EXTRA_SETTING_SHOW_LOCK_DIALOG = "INTENT_KEY_SETTING_SHOWLOCKDIALOG";

    /**
     * 标记休息时间开始的时间
     */
    public static final String REST_TIME_START = "REST_TIME_START";

    /**
     * The recommend extras below share the INTENT_KEY_RECOMMEND_ prefix; the sender and receiver
     * of an intent must use the same constant.
     */
    public static final String EXTRA_RECOMMEND_DIMENSION_INFO = "INTENT_KEY_RECOMMEND_DIMENSION_INFO";

    public static final String EXTRA_RECOMMEND_CONTENT_INFO = "INTENT_KEY_RECOMMEND_CONTENT_INFO";

    public static final String EXTRA_RECOMMEND_DIMENSION_ID = "INTENT_KEY_RECOMMEND_DIMENSION_ID";

    public static final String EXTRA_RECOMMEND_TOAST = "INTENT_KEY_RECOMMEND_TOAST";

    public static final String EXTRA_SPLASH_REDIRECT_INFO = "INTENT_KEY_SPLASH_REDIRECT_INFO";

    public static final String EXTRA_LAUNCH_REDIRECT_INFO = "INTENT_KEY_LAUNCH_REDIRECT_INFO";

    public static final String EXTRA_LAUNCH_FROM_TYPE= "INTENT_KEY_LAUNCH_FROM_TYPE";

    public static final String CLEANUP_ACTION = "com.caldevio.kada.cleanup";

    /**
     * The KEY_ strings from here on are matched by their text, so anything written under an old
     * string is not found after the text changes.
     */
    public static final String NO_LIMITING_USING_KEY = "KEY_IS_NO_LIMITING_USING";

    public static final String RUN_TIMES_KEY = "KEY_RUN_TIMES";

    public static final String AVATAR_CHANGE_TIMES_KEY = "KEY_AVATAR_CHANGE_TIMES";

    public static final String FLIP_BY_USER_KEY = "KEY_IS_FLIP_BY_USER";

    public static final String SOUND_ENABLE_KEY = "KEY_IS_SOUND_ENABLE";

    public static final String TRANSLATION_KEY = "KEY_IS_TRANSLATION";

    public static final String SHOW_QUESTION_KEY = "KEY_IS_SHOW_QUESTION";

    public static final String SHOW_TALENT_PLAN_KEY = "KEY_IS_SHOW_TALENTPLAN";

    public static final String VER_NAME_KEY = "KEY_VER_NAME";

    public static final String USE_TIME_KEY = "KEY_USE_TIME";

    public static final String REST_TIME_KEY = "KEY_REST_TIME";

    public static final String SLEEP_TIME_KEY = "KEY_SLEEP_TIME";

    public static final String WAKEUP_TIME_KEY = "KEY_WAKEUP_TIME";

    public static final String TEMPORARY_MODIFY_KEY = "KEY_TEMPORARY_MODIFY";

    /**
     * The login and unify phone keys use lowercase camel-case text, unlike the KEY_ strings above;
     * code that looks them up must use exactly these values.
     */
    public static final String LOGIN_PHONE_KEY = "loginPhone";

    public static final String UNIFY_PHONE_KEY = "unifyPhone";



    /**
     * 解锁信息的传递
     */
    public static final String EXTRA_UNLOCK_SLEEP_INFO = "INTENT_KEY_UNLOCK_SLEEP_INFO";

    public static final String EXTRA_DIMENSION_INDEX = "INTENT_KEY_DIMENSION_INDEX";

    public static final String EXTRA_LEVEL_INDEX = "INTENT_KEY_LEVEL_INDEX";

    public static final String EXTRA_CAPABILITY_MODEL_INFO = "INTENT_KEY_CAPABILITY_MODEL_INFO";

    public static final String EXTRA_COLLECTION_INFO = "INTENT_KEY_COLLECTION_INFO";

    public static final String EXTRA_ACCOUNT_UNIFY_INFO = "INTENT_KEY_ACCOUNT_UNIFY_INFO";

    public static final String EXTRA_UNIFY_RESULT_TEXT = "INTENT_KEY_UNIFY_RESULT_TEXT";

    public static final String EXTRA_UNIFY_RESULT_NEED_LOGIN = "INTENT_KEY_UNIFY_RESULT_NEED_LOGIN";

    public static final String TALENT_PLAN_ISSUE_KEY = "talent_plan_issue";

    public static final String CHILDREN_LOCK_ANSWER_RIGHT_KEY = "is_children_lock_answer_right";

    public static final String BOOK_FRAGMENT_TALENT_NEW_CLICKED_KEY = "is_book_fragment_talent_new_clicked";

    public static final String KEY_FROM_TYPE = "KEY_FROM_TYPE";

    public static final int CAPABILITY_COUNT = 12;

    /**
     * B and D hold the same value, 0.48, but are separate constants, so either can change without
     * affecting the other.
     */
    public static final float RATIO_SCALE_A = 0.78125f;
    public static final float RATIO_SCALE_B = 0.48f;
    public static final float RATIO_SCALE_C = 0.344f;
    public static final float RATIO_SCALE_D = 0.48f;
    public static final float RATIO_SCALE_E = 0.2f;

    /**
     * The default birthday is text in year-month-day form, so any parser must use that pattern.
     */
    public static final String DEFAULT_BIRTHDAY = "2002-01-01";

    /**
     * 12*60*60*1000 is 43,200,000 ms, well inside the int range; a span of 25 days (2,160,000,000
     * ms) would overflow int, so longer spans need long arithmetic.
     */
    public static final int TWELVE_HOURS_MILLIS = 12*60*60*1000;

    public static final String LAST_LOGIN_WAY_KEY = "last_login_way";

    public static final String SLEEP_TIME_UNENABLED_KEY = "KEY_SLEEP_TIME_UNENABLED";

    public static final String TRANSFER_KEY = "KEY_TRANSFER";

    public static final String BOOK_AGE_TYPE_KEY = "KEY_BOOK_AGE_TYPE";

    public static final String STORY_AGE_TYPE_KEY = "KEY_STORY_AGE_TYPE";

    public static final String USING_DURATION_KEY = "KEY_USING_DURATION";

    public static final int MAX_PAGE_ITEMS = 400;

    /**
     * The content type codes start at 1 for book, then story, then course.
     */
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_STORY = 2;
    public static final int TYPE_COURSE = 3;

    public static final String USER_STORY_TIME_KEY = "user_story_time";

    /**
     * Each STAGE_, STATE_, SORT_ and TAB_ constant equals the number in its name; only the STATE_
     * codes start at 0.
     */
    public static final int STAGE_1 = 1;
    public static final int STAGE_2 = 2;
    public static final int STAGE_3 = 3;
    public static final int STAGE_4 = 4;
    public static final int STAGE_5 = 5;
    public static final int STAGE_6 = 6;

    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;

    public static final int SORT_1 = 1;
    public static final int SORT_2 = 2;
    public static final int SORT_3 = 3;
    public static final int SORT_4 = 4;
    public static final int SORT_5 = 5;

    public static final int TAB_1 = 1;
    public static final int TAB_2 = 2;
    public static final int TAB_3 = 3;
    public static final int TAB_4 = 4;
}
