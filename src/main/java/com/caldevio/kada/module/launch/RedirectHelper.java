package com.caldevio.kada.module.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.caldevio.core.helper.ActivityHelper;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.URLScheme;
import com.caldevio.kada.coin.CoinFragment;
import com.caldevio.kada.coin.TaskActivity;
import com.caldevio.kada.coin.VipFragment;
import com.caldevio.kada.coin.state.CoinRefreshEvent;
import com.caldevio.kada.main.common.ActivityNavigator;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.model.RedirectPositionSubjectInfo;
import com.caldevio.kada.main.ui.activity.BindingPhoneActivity;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.main.ui.activity.SettingActivity;
import com.caldevio.kada.main.ui.activity.WebViewActivity;
import com.caldevio.kada.main.ui.book.BookCollectionCategoryActivity;
import com.caldevio.kada.main.ui.book.BookCollectionPayListActivity;
import com.caldevio.kada.main.ui.fragment.PayExcellentMoreFragment;
import com.caldevio.kada.main.ui.story.StoryCollectionCategoryActivity;
import com.caldevio.kada.main.ui.story.StoryCollectionPayListActivity;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.module.bookplayer.BookPlayerActivity;
import com.caldevio.kada.module.excellent.SelectBookActivity;
import com.caldevio.kada.module.excellent.SelectStoryActivity;
import com.caldevio.kada.module.medal.MedalActivity;
import com.caldevio.kada.module.shelf.ShelfActivity;
import com.caldevio.kada.module.story.NewStoryCollectionActivity;
import com.caldevio.kada.module.storyplayer.StoryPlayerActivity;
import com.caldevio.kada.module.talentplan.TalentPlanUtils;
import com.caldevio.kada.module.talentplan.activity.TalentPlanContentActivity;
import com.caldevio.kada.module.wallet.activity.RedPackageActivity;
import com.caldevio.kada.module.wallet.activity.WalletActivity;
import com.caldevio.kada.organization.BookIpHomeActivity;
import com.caldevio.kada.organization.BookIpListActivity;
import com.caldevio.kada.organization.OrgHomeActivity;
import com.caldevio.kada.organization.OrgListFragment;
import com.caldevio.kada.store.ui.detail.StoreDetailFragment;
import com.caldevio.logger.LogHelper;

import de.greenrobot.event.EventBus;

/**
 * The kada:// router: opens the screen a link names (routes in {@link URLScheme}), over the top
 * activity. http(s) links open in the web view.
 */
public class RedirectHelper {

    private static final String TAG = LogHelper.makeLogTag(RedirectHelper.class);

    public static void redirect(RedirectInfo info) {
        if (info != null) {
            redirect(TextUtils.isEmpty(info.getRedirectUri()) ? info.getLink() : info.getRedirectUri());
        }
    }

    public static void redirect(RedirectPositionSubjectInfo info) {
        if (info != null) {
            redirect(info.getRedirectUri());
        }
    }

    public static void redirect(String uri) {
        redirect(uri, null);
    }

    /**
     * Opens the link; {@code fromUrl} is the web page that asked, reopened after a login.
     */
    public static void redirect(String uri, String fromUrl) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        Activity activity = ActivityHelper.getTopActivity();
        if (!ActivityUtil.isValidContext(activity)) {
            LogHelper.e(TAG, "no activity to open " + uri);
            return;
        }
        try {
            Uri link = Uri.parse(uri.trim());
            String scheme = link.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                WebViewActivity.startActivity(activity, uri.trim());
            } else if (URLScheme.SCHEMA.equalsIgnoreCase(scheme) && link.getHost() != null) {
                open(activity, link, link.getHost().trim(), fromUrl);
            } else {
                LogHelper.e(TAG, "not a link: " + uri);
            }
        } catch (Throwable throwable) {
            LogHelper.printStackTrace(throwable);
        }
    }

    /**
     * Whether following the link shows another page (refreshes and returns home don't).
     */
    public static boolean isURLSchemeNeedOpenNewPage(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        Uri link = Uri.parse(uri.trim());
        String scheme = link.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return true;
        }
        if (!URLScheme.SCHEMA.equalsIgnoreCase(scheme) || link.getHost() == null) {
            return false;
        }
        String host = link.getHost().trim();
        return !(host.equalsIgnoreCase(URLScheme.REDIRECT_URI_FORMAT_REFRESHCOIN)
                || host.equalsIgnoreCase(URLScheme.REDIRECT_URI_FORMAT_REFRESHSTORYSUBSCRIBELIST)
                || host.equalsIgnoreCase(URLScheme.REDIRECT_URI_FORMAT_REFRESHBOOKSUBSCRIBELIST)
                || host.equalsIgnoreCase(URLScheme.REDIRECT_URI_FORMAT_BACKTOHOME)
                || host.equalsIgnoreCase(URLScheme.REDIRECT_URI_FORMAT_OPENMAINTAB));
    }

    private static void open(Activity activity, Uri link, String host, String fromUrl) {
        if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENBOOK)) {
            long bookId = longParam(link, "bookId");
            if (bookId > 0) {
                BookPlayerActivity.start(activity, bookId);
            }
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENBOOKCOLLECTION)
                || is(host, URLScheme.REDIRECT_URI_FORMAT_OPENBOOKCOLLECTION2)
                || is(host, URLScheme.REDIRECT_URI_FORMAT_OPENBOOKCOLLECTIONCOMMON)) {
            long collectionId = collectionId(link);
            if (collectionId > 0) {
                ActivityUtil.nextNewBookCollectionActivity(activity, collectionId);
            }
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENSTORY) || is(host, URLScheme.REDIRECT_URI_FORMAT_OPENSTORY2)) {
            long storyId = longParam(link, "storyId");
            if (storyId > 0) {
                StoryPlayerActivity.start(activity, storyId);
            }
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENSTORYCOLLECTION)
                || is(host, URLScheme.REDIRECT_URI_FORMAT_OPENSTORYCOLLECTION2)
                || is(host, URLScheme.REDIRECT_URI_FORMAT_OPENSTORYCOLLECTIONCOMMON)) {
            long collectionId = collectionId(link);
            if (collectionId > 0) {
                NewStoryCollectionActivity.start(activity, collectionId);
            }
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENURL) || is(host, URLScheme.REDIRECT_OPEN_WEB_URL)) {
            String url = link.getQueryParameter("url");
            if (!TextUtils.isEmpty(url)) {
                WebViewActivity.startActivity(activity, url);
            }
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENLOGIN)) {
            if (TextUtils.isEmpty(fromUrl)) {
                LoginOrRegisterActivity.startActivity(activity);
            } else {
                LoginOrRegisterActivity.startActivity(activity, "", fromUrl);
            }
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENTASKLIST) || is(host, URLScheme.REDIRECT_URI_FORMAT_OPENDAILYTASK)) {
            ActivityUtil.next(activity, TaskActivity.class);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENCOINHOME) || is(host, URLScheme.REDIRECT_URI_FORMAT_OPENCOINCENTER)) {
            ActivityNavigator.startFragmentInActivity(CoinFragment.class, null, true);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENVIP)) {
            ActivityNavigator.startFragmentInActivity(VipFragment.class, null, true);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_REFRESHCOIN)) {
            EventBus.getDefault().post(new CoinRefreshEvent());
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENBOOKCATEGORY)) {
            ActivityUtil.next(activity, BookCollectionCategoryActivity.class);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENSTORYCOLLECTIONCATEGORY)
                || is(host, URLScheme.REDIRECT_URI_FORMAT_OPENSTORYCATEGORY)) {
            ActivityUtil.next(activity, StoryCollectionCategoryActivity.class);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENPAYBOOKCOLLECTION)) {
            openPayList(activity, link, BookCollectionPayListActivity.class);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENPAYSTORYCOLLECTION)) {
            openPayList(activity, link, StoryCollectionPayListActivity.class);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENBOOKSHELF)) {
            ShelfActivity.start(activity, ShelfActivity.SHELF_TYPE_BOOK, false);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENSTORYSHELF)) {
            ShelfActivity.start(activity, ShelfActivity.SHELF_TYPE_STORY, false);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPEN_BIND_PHONE)) {
            ActivityUtil.next(activity, BindingPhoneActivity.class);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPEN_MY_WALLET)) {
            ActivityUtil.next(activity, WalletActivity.class);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENREDPACKET)) {
            ActivityUtil.next(activity, RedPackageActivity.class);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENTALENTPLAN)) {
            ActivityUtil.next(activity, TalentPlanContentActivity.class);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPEN_TALENTPLAN_OR_INTRODUCTION)) {
            TalentPlanUtils.openTalentPlanOrIntroduction();
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_PLAYNEWMEDAL)) {
            MedalActivity.startActivity(activity, 0, false);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENEXCELLENTSUBJECT)) {
            ActivityNavigator.startFragmentInActivity(PayExcellentMoreFragment.class, link.toString(), true);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENEXCELLENTSELECTBOOK)) {
            SelectBookActivity.start(activity);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENEXCELLENTSELECTSTORY)) {
            SelectStoryActivity.start(activity);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENORGHOME)) {
            int orgId = (int) longParam(link, "orgId");
            if (orgId > 0) {
                OrgHomeActivity.start(activity, orgId, null);
            }
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENBOOKIPHOME)) {
            int orgId = (int) longParam(link, "orgId");
            if (orgId > 0) {
                BookIpHomeActivity.start(activity, orgId, null);
            }
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENBOOKIPLIST)) {
            BookIpListActivity.start(activity);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENORGLIST)) {
            OrgListFragment.launch();
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENGOODSDETAIL)) {
            String goodsId = link.getQueryParameter("goodsId");
            if (!TextUtils.isEmpty(goodsId)) {
                ActivityNavigator.startFragmentInActivity(StoreDetailFragment.class,
                        new StoreDetailFragment.StoreDetailArgs(goodsId, UserService.getInstance().isLogining()), true);
            }
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENSETTING)) {
            ActivityUtil.next(activity, SettingActivity.class);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_BACKTOHOME) || is(host, URLScheme.REDIRECT_URI_FORMAT_OPENMAINTAB)) {
            // the home screen reads the tab or site it is to show from the link
            Intent intent = new Intent(activity, MainActivity.class);
            intent.setData(link);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        } else {
            LogHelper.e(TAG, "no screen for " + link);
        }
    }

    private static boolean is(String host, String route) {
        return host.equalsIgnoreCase(route);
    }

    private static long longParam(Uri link, String name) {
        String value = link.getQueryParameter(name);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long collectionId(Uri link) {
        long id = longParam(link, "collectionId");
        return id > 0 ? id : longParam(link, "collectId");
    }

    /**
     * A list of charged collections: the link's title and extFlag.
     */
    private static void openPayList(Context context, Uri link, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("INTENT_KEY_COLLECTION_PAY_LIST_TITLE", link.getQueryParameter("title"));
        intent.putExtra("INTENT_KEY_COLLECTION_PAY_LIST_EXTFLAG", (int) longParam(link, "extFlag"));
        context.startActivity(intent);
    }
}
