/*
 * Static helpers that build intents for the app's screens. Most of them go through start. start
 * does nothing for a context that is null, finishing or destroyed, adds NEW_TASK when the context
 * is not an activity, and logs a missing target instead of throwing. nextNewBookCollectionActivity
 * and nextMedalActivity check the context the same way but leave the launch to the target's own
 * start method.
 */
package com.caldevio.kada.main.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.caldevio.kada.R;
import com.caldevio.kada.main.model.AccountUnifyInfo;
import com.caldevio.kada.main.model.BookCollectionDetailInfo;
import com.caldevio.kada.main.model.CapabilityModelInfo;
import com.caldevio.kada.main.model.TalentPlanCollectInfo;
import com.caldevio.kada.main.ui.activity.BindingConflictActivity;
import com.caldevio.kada.main.ui.activity.BindingResultActivity;
import com.caldevio.kada.main.ui.activity.ReadingModelDetailActivity;
import com.caldevio.kada.main.ui.activity.BookCollectionActivity;
import com.caldevio.kada.main.ui.book.BookCollectionTitleWebViewActivity;
import com.caldevio.kada.module.medal.MedalActivity;
import com.caldevio.kada.module.recharge.RedPacketInvitationActivity;
import com.caldevio.kada.module.talentplan.activity.TalentPlanContentActivity;
import com.caldevio.kada.module.talentplan.activity.TalentPlanIntroduceActivity;
import com.caldevio.kada.module.wallet.activity.WalletActivity;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;

/**
 * Starts the app's screens. The extra keys are those the target screens read.
 */
public class ActivityUtil {

    /**
     * Public so that the target screens read their extras under these same keys.
     */
    public static final String INTENT_KEY_BOOK_COLLECTION_DETAIL_INFO = "INTENT_KEY_BOOK_COLLECTION_DETAIL_INFO";
    public static final String INTENT_KEY_CAPABILITY_MODEL_INFO = "INTENT_KEY_CAPABILITY_MODEL_INFO";
    public static final String INTENT_KEY_DIMENSION_INDEX = "INTENT_KEY_DIMENSION_INDEX";
    public static final String INTENT_KEY_LEVEL_INDEX = "INTENT_KEY_LEVEL_INDEX";
    public static final String INTENT_KEY_ACCOUNT_UNIFY_LIST = "INTENT_KEY_ACCOUNT_UNIFY_LIST";
    public static final String INTENT_KEY_BINDING_SUCCESS = "INTENT_KEY_BINDING_SUCCESS";

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * Whether the context can still show things: not null, and not a finishing or destroyed
     * activity.
     */
    public static boolean isValidContext(Context context) {
        // A null context can start nothing.
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }
            // isDestroyed only exists from API 17, so older devices are checked for finishing
            // only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return false;
            }
        }
        return true;
    }

    public static void next(Context context, Class<?> activityClass) {
        start(context, new Intent(context, activityClass));
    }

    private static void start(Context context, Intent intent) {
        if (!isValidContext(context)) {
            return;
        }
        if (!(context instanceof Activity)) {
            // The platform requires a new task when a screen is started from a context that is not
            // an activity, such as the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A target that cannot be found, such as a settings page the device lacks, is logged
            // rather than crashing the caller.
            LogHelper.printStackTrace(e);
        }
    }

    /**
     * Opens a book collection's page.
     */
    public static void nextNewBookCollectionActivity(Context context, long collectId) {
        if (!isValidContext(context)) {
            return;
        }
        // The collection screen builds its own intent, so only the context check is done here.
        BookCollectionActivity.start(context, collectId);
    }

    /**
     * Opens a book collection's web page with its subscribe bar.
     */
    public static void nextBookCollectionTitleWebViewActivity(Context context, BookCollectionDetailInfo info) {
        // A null collection opens nothing.
        if (info == null) {
            return;
        }
        Intent intent = new Intent(context, BookCollectionTitleWebViewActivity.class);
        intent.putExtra(INTENT_KEY_BOOK_COLLECTION_DETAIL_INFO, info);
        start(context, intent);
    }

    public static void nextMedalActivity(Context context, int defaultCategoryId, boolean ignoreOpenAnimate) {
        if (isValidContext(context)) {
            MedalActivity.startActivity(context, defaultCategoryId, ignoreOpenAnimate);
        }
    }

    /**
     * Opens the wallet; from an order it asks to recharge the amount still needed.
     */
    public static void nextWalletActivity(Context context, long needPayPrice, int entrance) {
        Intent intent = new Intent(context, WalletActivity.class);
        // These keys are literal strings, unlike the constants above, so they must match those
        // that WalletActivity reads.
        intent.putExtra("INTENT_KEY_WALLET_PAY_PRICE", needPayPrice);
        intent.putExtra("INTENT_KEY_WALLET_ENTRANCE", entrance);
        start(context, intent);
    }

    public static void nextTalentPlanIntroduceActivity(Context context, TalentPlanCollectInfo info, boolean isOpen) {
        Intent intent = new Intent(context, TalentPlanIntroduceActivity.class);
        intent.putExtra("INTENT_KEY_TALENTPLAN_OPEN", isOpen);
        // The collection info is optional, and the open flag is always sent.
        if (info != null) {
            intent.putExtra("INTENT_KEY_TALENTPLAN_COLLECT_INFO", info);
        }
        start(context, intent);
    }

    /**
     * Opens the talent plan on the given week.
     */
    public static void nextTalentPlanContentActivity(Context context, String week) {
        Intent intent = new Intent(context, TalentPlanContentActivity.class);
        intent.putExtra("INTENT_KEY_TALENTPLAN_CURRENT_WEEK", week);
        start(context, intent);
    }

    public static void nextRedPacketInvitationActivity(Context context, long activityId, String title) {
        Intent intent = new Intent(context, RedPacketInvitationActivity.class);
        intent.putExtra("INTENT_KEY_INVITATION_ACTIVITY_ID", activityId);
        intent.putExtra("INTENT_KEY_INVITATION_TITLE", title);
        start(context, intent);
    }

    public static void nextReadingModelDetailActivity(Context context, CapabilityModelInfo info, int dimensionIndex,
                                                      int levelIndex) {
        Intent intent = new Intent(context, ReadingModelDetailActivity.class);
        // Both indexes are sent with the model, and the detail screen reads all three under the
        // public keys.
        intent.putExtra(INTENT_KEY_CAPABILITY_MODEL_INFO, info);
        intent.putExtra(INTENT_KEY_DIMENSION_INDEX, dimensionIndex);
        intent.putExtra(INTENT_KEY_LEVEL_INDEX, levelIndex);
        start(context, intent);
    }

    /**
     * Shows the accounts already bound to the phone, to choose the one to keep.
     */
    public static void nextBindingConflictActivity(Context context, ArrayList<AccountUnifyInfo> accounts) {
        Intent intent = new Intent(context, BindingConflictActivity.class);
        // The conflict screen reads the accounts back under INTENT_KEY_ACCOUNT_UNIFY_LIST.
        intent.putExtra(INTENT_KEY_ACCOUNT_UNIFY_LIST, accounts);
        start(context, intent);
    }

    public static void nextBindingSuccessActivity(Context context, boolean merged) {
        Intent intent = new Intent(context, BindingResultActivity.class);
        // The result screen reads the flag under INTENT_KEY_BINDING_SUCCESS.
        intent.putExtra(INTENT_KEY_BINDING_SUCCESS, merged);
        start(context, intent);
    }

    /**
     * Opens the system's settings page of this app (to grant permissions).
     */
    public static void skipToAppDetailSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI points the settings page at this app, not at a chosen one.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        start(context, intent);
    }

    /**
     * Opens WeChat; a toast says so when it isn't installed.
     */
    public static void openWeChatApp(Context context) {
        // The package manager gives null when no launchable app has this package.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
        if (intent == null) {
            // Nothing is started in that case; the user only sees the toast.
            ToastUtils.showToast(R.string.uninstall_wx);
            return;
        }
        start(context, intent);
    }
}
