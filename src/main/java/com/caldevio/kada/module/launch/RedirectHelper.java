/*
 * Turns a link into navigation. redirect finds the top activity, sends http and https links to
 * WebViewActivity, and sends kada-scheme links to open. open matches the link's host against route
 * constants in an ordered if-else chain and then starts an activity, a fragment host or a video
 * screen, launches a WeChat mini program, or posts a refresh event. Numeric query values go
 * through longParam, so a missing or malformed number becomes 0 and routes that need an id then do
 * nothing. openSource rewrites a type code and id as another kada link and feeds it back through
 * redirect, and openController opens only class names on a fixed list.
 */
package com.caldevio.kada.module.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.helper.ActivityHelper;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.DeepLinkRoutes;
import com.caldevio.kada.URLScheme;
import com.caldevio.kada.coin.CoinFragment;
import com.caldevio.kada.coin.TaskActivity;
import com.caldevio.kada.coin.VipFragment;
import com.caldevio.kada.coin.state.CoinRefreshEvent;
import com.caldevio.kada.main.common.ActivityNavigator;
import com.caldevio.kada.main.event.BookSubscribeStatusEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.SubscribeSuccessEvent;
import com.caldevio.kada.main.event.UpdateMainTabEvent;
import com.caldevio.kada.main.manager.WChatManager;
import com.caldevio.kada.main.model.Category;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.model.RedirectPositionSubjectInfo;
import com.caldevio.kada.main.ui.activity.BabyInfoSettingActivity;
import com.caldevio.kada.main.ui.activity.BindingPhoneActivity;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.main.ui.activity.SettingActivity;
import com.caldevio.kada.main.ui.activity.WebViewActivity;
import com.caldevio.kada.main.ui.book.BookCollectionCategoryActivity;
import com.caldevio.kada.main.ui.book.BookCollectionPayListActivity;
import com.caldevio.kada.main.ui.book.CateBookListFragment;
import com.caldevio.kada.main.ui.fragment.PayExcellentMoreFragment;
import com.caldevio.kada.main.ui.lostbyname.LostByNameHistoryListFragment;
import com.caldevio.kada.main.ui.lostbyname.LostUserInfoFragment;
import com.caldevio.kada.main.ui.story.CateStoryListFragment;
import com.caldevio.kada.main.ui.story.StoryCollectionCategoryActivity;
import com.caldevio.kada.main.ui.story.StoryCollectionPayListActivity;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.module.bookplayer.BookPlayerActivity;
import com.caldevio.kada.module.collectionlist.CollectionListActivity;
import com.caldevio.kada.module.excellent.SelectBookActivity;
import com.caldevio.kada.module.excellent.SelectStoryActivity;
import com.caldevio.kada.module.medal.MedalActivity;
import com.caldevio.kada.module.shelf.ShelfActivity;
import com.caldevio.kada.module.story.NewStoryCollectionActivity;
import com.caldevio.kada.module.storyplayer.StoryPlayerActivity;
import com.caldevio.kada.module.talentplan.TalentPlanUtils;
import com.caldevio.kada.module.talentplan.activity.TalentPlanContentActivity;
import com.caldevio.kada.module.talentplan.playback.TalentPlanPlaybackActivity;
import com.caldevio.kada.module.wallet.activity.RedPackageActivity;
import com.caldevio.kada.module.wallet.activity.RedPackageHistoryActivity;
import com.caldevio.kada.module.wallet.activity.WalletActivity;
import com.caldevio.kada.organization.BookIpHomeActivity;
import com.caldevio.kada.organization.BookIpListActivity;
import com.caldevio.kada.organization.OrgHomeActivity;
import com.caldevio.kada.organization.OrgListFragment;
import com.caldevio.kada.record.RecordFragment;
import com.caldevio.kada.store.ui.StoreListFragment;
import com.caldevio.kada.store.ui.address.StoreAddressListFragment;
import com.caldevio.kada.store.ui.detail.StoreDetailFragment;
import com.caldevio.kada.store.ui.mall.StoreMallFragment;
import com.caldevio.kada.store.ui.orderlist.StoryOrderListFragment;
import com.caldevio.kada.store.ui.virtual.ui.fragment.VirtualOrderItemFragment;
import com.caldevio.kada.video.CategoryInfo;
import com.caldevio.kada.video.VideoCateListFragment;
import com.caldevio.kada.video.VideoFragment;
import com.caldevio.kada.video.VideoPlayActivity;
import com.caldevio.logger.LogHelper;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

/**
 * The kada:// router: opens the screen a link names (routes in {@link URLScheme}), over the top
 * activity. http(s) links open in the web view.
 */
public class RedirectHelper {

    private static final String TAG = LogHelper.makeLogTag(RedirectHelper.class);

    /**
     * Prefers the redirect URI and falls back to the plain link when the URI is null or empty; a
     * null info does nothing.
     */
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

    /**
     * Same as the two-argument form, with no calling page to return to after a login.
     */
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
        // Screens open over whichever activity is on top at this moment, not over one the caller
        // owns. With no usable activity, the link is logged and dropped.
        Activity activity = ActivityHelper.getTopActivity();
        if (!ActivityUtil.isValidContext(activity)) {
            LogHelper.e(TAG, "no activity to open " + uri);
            return;
        }
        try {
            // The link is trimmed before parsing, so leading or trailing spaces don't break the
            // scheme or host, and the web view also gets the trimmed string.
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
        // Uses the same scheme and host tests as redirect, without needing an activity.
        Uri link = Uri.parse(uri.trim());
        String scheme = link.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return true;
        }
        if (!URLScheme.SCHEMA.equalsIgnoreCase(scheme) || link.getHost() == null) {
            return false;
        }
        String host = link.getHost().trim();
        // The five hosts listed are the ones open answers by posting an event or going back to
        // MainActivity. Any other kada host counts as a new page, even one open has no branch for,
        // and links of other schemes count as none. A route added to open that opens no page must
        // also be added here.
        return !(host.equalsIgnoreCase(URLScheme.REDIRECT_URI_FORMAT_REFRESHCOIN)
                || host.equalsIgnoreCase(URLScheme.REDIRECT_URI_FORMAT_REFRESHSTORYSUBSCRIBELIST)
                || host.equalsIgnoreCase(URLScheme.REDIRECT_URI_FORMAT_REFRESHBOOKSUBSCRIBELIST)
                || host.equalsIgnoreCase(URLScheme.REDIRECT_URI_FORMAT_BACKTOHOME)
                || host.equalsIgnoreCase(URLScheme.REDIRECT_URI_FORMAT_OPENMAINTAB));
    }

    /**
     * The first matching test wins, so a route that can match two branches depends on their order.
     * Hosts compare ignoring case through is.
     */
    private static void open(Activity activity, Uri link, String host, String fromUrl) {
        if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENBOOK) || is(host, "play")) {
            // "play" is the link URLScheme.buildRedirectURIPlay builds
            long bookId = longParam(link, "bookId");
            // longParam gives 0 for a missing or non-numeric id, so a link with bookId=abc opens
            // nothing.
            if (bookId > 0) {
                BookPlayerActivity.start(activity, bookId);
            }
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENBOOKCOLLECTION)
                || is(host, URLScheme.REDIRECT_URI_FORMAT_OPENBOOKCOLLECTION2)
                || is(host, URLScheme.REDIRECT_URI_FORMAT_OPENBOOKCOLLECTIONCOMMON)) {
            // Accepts either collectionId or collectId, as worked out in collectionId below.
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
            // getQueryParameter returns the value decoded, so a percent-encoded web address opens
            // as written.
            String url = link.getQueryParameter("url");
            if (!TextUtils.isEmpty(url)) {
                WebViewActivity.startActivity(activity, url);
            }
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENLOGIN)) {
            // Without a calling page, the login screen opens with no page to return to.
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
            // No screen opens here; the event goes to listeners on the default EventBus.
            EventBus.getDefault().post(new CoinRefreshEvent());
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENBOOKCATEGORY)) {
            // with a categoryId the category's collections, else the categories
            if (longParam(link, CollectionListActivity.EXTRA_CAT_ID) > 0) {
                CollectionListActivity.startBook(activity, listType(link), (int) longParam(link, CollectionListActivity.EXTRA_CAT_ID),
                        link.getQueryParameter("title"), (int) longParam(link, CollectionListActivity.EXTRA_EXT_FLAG),
                        (int) longParam(link, CollectionListActivity.EXTRA_SORT_FLAG));
            } else {
                ActivityUtil.next(activity, BookCollectionCategoryActivity.class);
            }
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENSTORYCATEGORY) && longParam(link, CollectionListActivity.EXTRA_CAT_ID) > 0) {
            CollectionListActivity.startStory(activity, listType(link), (int) longParam(link, CollectionListActivity.EXTRA_CAT_ID),
                    link.getQueryParameter("title"), (int) longParam(link, CollectionListActivity.EXTRA_EXT_FLAG),
                    (int) longParam(link, CollectionListActivity.EXTRA_SORT_FLAG));
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENSTORYCOLLECTIONCATEGORY)
                || is(host, URLScheme.REDIRECT_URI_FORMAT_OPENSTORYCATEGORY)
                || is(host, URLScheme.REDIRECT_URI_FORMAT_OPENSTORYCATEGORYHOME)) {
            ActivityUtil.next(activity, StoryCollectionCategoryActivity.class);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENCATEGORY)) {
            // the books (or, with type 8, the stories) of one category
            Category category = new Category((int) longParam(link, CollectionListActivity.EXTRA_CAT_ID), link.getQueryParameter("title"));
            ActivityNavigator.startFragmentInActivity(longParam(link, "type") == URLScheme.TYPE_STORY_CATEGORY
                    ? CateStoryListFragment.class : CateBookListFragment.class, category, true);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENSOURCE)) {
            openSource(link, fromUrl);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_DATALIST)) {
            // The fragment receives the whole link as a string, query included; the
            // excellent-subject route below does the same.
            ActivityNavigator.startFragmentInActivity(PayExcellentMoreFragment.class, link.toString(), true);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENCONTROLLER)) {
            // The class name comes from the link itself; openController checks it against
            // CONTROLLERS before loading anything.
            openController(activity, link.getQueryParameter("name"));
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_REFRESHSTORYSUBSCRIBELIST)) {
            // Like the book route below, this only fires an EventCenter event and opens no page.
            EventCenter.fireEvent(new SubscribeSuccessEvent(0L));
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_REFRESHBOOKSUBSCRIBELIST)) {
            EventCenter.fireEvent(new BookSubscribeStatusEvent());
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENRECORD)) {
            ActivityNavigator.startFragmentInActivity(RecordFragment.class, (int) longParam(link, "originalId"), true);
        } else if (is(host, DeepLinkRoutes.ROUTE_OPEN_VIDEO) && longParam(link, "videoId") > 0) {
            VideoPlayActivity.startWithId((int) longParam(link, "videoId"));
        } else if (is(host, DeepLinkRoutes.ROUTE_OPEN_VIDEO_CATEGORY) || is(host, DeepLinkRoutes.ROUTE_OPEN_VIDEO_COLLECTION)) {
            // Here the category id stays a long; missing values give 0 and a null title.
            VideoCateListFragment.start(new CategoryInfo(longParam(link, CollectionListActivity.EXTRA_CAT_ID), link.getQueryParameter("title")));
        } else if (is(host, DeepLinkRoutes.ROUTE_OPEN_VIDEO_LIST_HOME)) {
            VideoFragment.showFragment();
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENPRODUCTLIST)) {
            // All four list arguments are passed as raw strings, each null when the link lacks it.
            ActivityNavigator.startFragmentInActivity(StoreListFragment.class, new StoreListFragment.ListArgs(link.getQueryParameter("ruleId"),
                    link.getQueryParameter("tag"), link.getQueryParameter("title"), link.getQueryParameter("source")), true);
        } else if (is(host, DeepLinkRoutes.ROUTE_OPEN_ORDER_LIST)) {
            ActivityNavigator.startFragmentInActivity(StoreMallFragment.class, null, true);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENMYADDRESS)) {
            ActivityNavigator.startFragmentInActivity(StoreAddressListFragment.class, null, true);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENLOSTHOME)) {
            ActivityNavigator.startFragmentInActivity(LostUserInfoFragment.class, null, true);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENLOSTBOOK)) {
            ActivityNavigator.startFragmentInActivity(LostByNameHistoryListFragment.class, null, true);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENLOSTBOOKSTORE)) {
            // the custom-name book's goods in the store
            String goodsId = link.getQueryParameter("goodsId");
            if (!TextUtils.isEmpty(goodsId)) {
                // The login state is read when the link is followed and handed to the detail
                // fragment; the goods-detail route below builds the same arguments.
                ActivityNavigator.startFragmentInActivity(StoreDetailFragment.class,
                        new StoreDetailFragment.StoreDetailArgs(goodsId, UserService.getInstance().isLogining()), true);
            }
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENTALENTPLANBOOK)) {
            long bookId = longParam(link, "bookId");
            if (bookId > 0) {
                // Only the book id is checked; version and issueId become 0 when absent.
                TalentPlanPlaybackActivity.startActivity(activity, bookId, (int) longParam(link, "version"), (int) longParam(link, "issueId"));
            }
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPEN_COMPLETE_BABY_INFO)) {
            BabyInfoSettingActivity.start(activity);
        } else if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENMINIPROGRAM)) {
            // the WeChat SDK opens the mini program named by userName at path
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = link.getQueryParameter("userName");
            req.path = link.getQueryParameter("path");
            // A missing type becomes 0. The request is sent through the WXAPI of the service
            // registered as w_chat_manager.
            req.miniprogramType = (int) longParam(link, "miniprogramType");
            ((WChatManager) ServiceProxyFactory.getProxy().getService("w_chat_manager")).WXAPI.sendReq(req);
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
            // The org id is cut to an int and must be positive; the book IP home below follows the
            // same rule.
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
            // back to the home screen; openmaintab then shows the tab the link names
            Intent intent = new Intent(activity, MainActivity.class);
            // The link becomes the intent's data, so MainActivity receives the route and its
            // query.
            intent.setData(link);
            // CLEAR_TOP with SINGLE_TOP closes the activities above an existing MainActivity in
            // the task and hands it this intent instead of creating a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            if (is(host, URLScheme.REDIRECT_URI_FORMAT_OPENMAINTAB)) {
                // Fired after the start call; both indexes are 0 when the link lacks them.
                EventCenter.fireEvent(new UpdateMainTabEvent((int) longParam(link, "tabIndex"), false, (int) longParam(link, "subTabIndex")));
            }
        } else {
            // Unknown routes are only logged.
            LogHelper.e(TAG, "no screen for " + link);
        }
    }

    /**
     * A book, story, collection, category, web page, organisation or data list given by its type
     * code (URLScheme.TYPE_*) and id: opens the link of that kind.
     */
    private static void openSource(Uri link, String fromUrl) {
        // A missing id gives 0. The rebuilt book, story, collection or org-home link then carries
        // id 0, and its route ignores it because it needs an id above 0.
        long id = longParam(link, "id");
        switch ((int) longParam(link, "type")) {
            case URLScheme.TYPE_BOOK:
                // Each case builds a new kada link and calls redirect again, so it passes the
                // top-activity check and the route chain once more with the same fromUrl.
                redirect(URLScheme.SCHEMA + "://" + URLScheme.REDIRECT_URI_FORMAT_OPENBOOK + "?bookId=" + id, fromUrl);
                break;
            case URLScheme.TYPE_BOOK_COLLECTION:
                redirect(URLScheme.SCHEMA + "://" + URLScheme.REDIRECT_URI_FORMAT_OPENBOOKCOLLECTION + "?collectionId=" + id, fromUrl);
                break;
            case URLScheme.TYPE_STORY:
                redirect(URLScheme.SCHEMA + "://" + URLScheme.REDIRECT_URI_FORMAT_OPENSTORY + "?storyId=" + id, fromUrl);
                break;
            case URLScheme.TYPE_STORY_COLLECTION:
                redirect(URLScheme.SCHEMA + "://" + URLScheme.REDIRECT_URI_FORMAT_OPENSTORYCOLLECTION + "?collectionId=" + id, fromUrl);
                break;
            case URLScheme.TYPE_BOOK_CATEGORY:
                redirect(URLScheme.SCHEMA + "://" + URLScheme.REDIRECT_URI_FORMAT_OPENBOOKCATEGORY + "?categoryId=" + id, fromUrl);
                break;
            case URLScheme.TYPE_STORY_CATEGORY:
                redirect(URLScheme.SCHEMA + "://" + URLScheme.REDIRECT_URI_FORMAT_OPENSTORYCATEGORY + "?categoryId=" + id, fromUrl);
                break;
            case URLScheme.TYPE_ORG_HOME:
                redirect(URLScheme.SCHEMA + "://" + URLScheme.REDIRECT_URI_FORMAT_OPENORGHOME + "?orgId=" + id, fromUrl);
                break;
            case URLScheme.TYPE_ORG_LIST:
                redirect(URLScheme.SCHEMA + "://" + URLScheme.REDIRECT_URI_FORMAT_OPENORGLIST, fromUrl);
                break;
            case URLScheme.TYPE_URL:
            case URLScheme.TYPE_DATA_LIST_URL:
                // The url value may be a web link or another kada link; an empty one is dropped by
                // redirect.
                redirect(link.getQueryParameter("url"), fromUrl);
                break;
            default:
                LogHelper.e(TAG, "no screen for " + link);
        }
    }

    /**
     * The controllers a link may name: only these pages open by their class name, so that a link
     * (one from a web page too) can't start the app's other screens.
     */
    private static final List<String> CONTROLLERS = Arrays.asList(RedPackageHistoryActivity.class.getName(),
            VirtualOrderItemFragment.class.getName(), StoryOrderListFragment.class.getName());

    /**
     * A page (its fragment or activity, the app's controllers) named by its class.
     */
    private static void openController(Activity activity, String name) {
        // A null or unlisted name is refused before Class.forName, so no class outside the list is
        // ever loaded.
        if (!CONTROLLERS.contains(name)) {
            LogHelper.e(TAG, "no page " + name);
            return;
        }
        try {
            Class<?> page = Class.forName(name);
            // Fragments go to a fragment host and activities start directly; a listed class that
            // is neither is loaded but opens nothing.
            if (Fragment.class.isAssignableFrom(page)) {
                ActivityNavigator.startFragmentInActivity(page, null, true);
            } else if (Activity.class.isAssignableFrom(page)) {
                ActivityUtil.next(activity, page);
            }
        } catch (ClassNotFoundException e) {
            LogHelper.e(TAG, "no page " + name);
        }
    }

    private static int listType(Uri link) {
        // For example, a list type of 3 gives 3, while a missing, zero, negative or non-numeric
        // value gives LIST_TYPE_CATEGORY.
        int listType = (int) longParam(link, CollectionListActivity.EXTRA_LIST_TYPE);
        return listType > 0 ? listType : CollectionListActivity.LIST_TYPE_CATEGORY;
    }

    private static boolean is(String host, String route) {
        return host.equalsIgnoreCase(route);
    }

    /**
     * A value of " 42 " gives 42, while missing, empty, "4.2" or "abc" give 0, so every caller
     * reads 0 as absent.
     */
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
        // For example, collectionId=7 gives 7; collectId=7 with no collectionId also gives 7; with
        // both missing the result is 0.
        long id = longParam(link, "collectionId");
        return id > 0 ? id : longParam(link, "collectId");
    }

    /**
     * A list of charged collections: the link's title and extFlag.
     */
    private static void openPayList(Context context, Uri link, Class<?> activityClass) {
        // A missing title puts a null extra, and a missing extFlag puts 0.
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("INTENT_KEY_COLLECTION_PAY_LIST_TITLE", link.getQueryParameter("title"));
        intent.putExtra("INTENT_KEY_COLLECTION_PAY_LIST_EXTFLAG", (int) longParam(link, "extFlag"));
        context.startActivity(intent);
    }
}
