package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import com.caldevio.kada.coin.state.CoinRefreshEvent;
import com.caldevio.kada.main.common.FragmentHolderActivity;
import com.caldevio.kada.main.event.BookSubscribeStatusEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.SubscribeSuccessEvent;
import com.caldevio.kada.main.event.UpdateMainTabEvent;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.main.ui.activity.RedirectActivity;
import com.caldevio.kada.main.ui.story.StoryCollectionsTest;
import com.caldevio.kada.module.bookplayer.BookReadingTest;
import com.caldevio.kada.module.launch.RedirectHelper;
import com.caldevio.kada.module.storyplayer.IStoryPlayer;
import com.caldevio.kada.module.storyplayer.StoryPlayerService;
import com.caldevio.kada.organization.OrgHomeActivity;
import com.caldevio.stubserver.StubServer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** The kada:// router: each route name of URLScheme and DeepLinkRoutes opens its screen inside the app, and a link from outside reaches it. */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    /** Link, the screen (activity, or fragment in its holder) it opens, and one parameter the screen reads with its value. */
    private static final String[][] ROUTES = {
            {"kada://openbook?bookId=1001", "BookPlayerActivity", "bookId", "1001"},
            {"kada://play/?bookId=1002", "BookPlayerActivity", "bookId", "1002"},
            {"kada://openbookcollection?collectionId=2001", "BookCollectionActivity", "INTENT_KEY_COLLECT_ID", "2001"},
            {"kada://openbookcollection2?collectionId=2002", "BookCollectionActivity", "INTENT_KEY_COLLECT_ID", "2002"},
            {"kada://openbookcollectioncommon?collectId=2001", "BookCollectionActivity", "INTENT_KEY_COLLECT_ID", "2001"},
            {"kada://openstory?storyId=3004", "StoryPlayerActivity", "storyId", "3004"},
            {"kada://openstory2?storyId=3001", "StoryPlayerActivity", "storyId", "3001"},
            {"kada://openstorycollection?collectionId=4001", "NewStoryCollectionActivity", "INTENT_KEY_COLLECT_ID", "4001"},
            {"kada://openstorycollection2?collectionId=4002", "NewStoryCollectionActivity", "INTENT_KEY_COLLECT_ID", "4002"},
            {"kada://openstorycollectioncommon?collectionId=4001", "NewStoryCollectionActivity", "INTENT_KEY_COLLECT_ID", "4001"},
            {"kada://datalist?module=config&path=getListConfig.json&title=Picks&configType=1", "PayExcellentMoreFragment", "configType", "1"},
            {"kada://openexcellentsubject?module=config&path=getListConfig.json&title=Top&configType=2", "PayExcellentMoreFragment", "configType", "2"},
            {"kada://opentasklist", "TaskActivity"},
            {"kada://opendailytask", "TaskActivity"},
            {"kada://openbookcategory", "BookCollectionCategoryActivity"},
            {"kada://openbookcategory?categoryId=1&title=Animals", "CollectionListActivity", "categoryId", "1"},
            {"kada://openstorycategory?categoryId=11&title=Bedtime", "CollectionListActivity", "sexType", "2"},
            {"kada://openstorycategoryhome", "StoryCollectionCategoryActivity"},
            {"kada://openstorycollectioncategory", "StoryCollectionCategoryActivity"},
            {"kada://opencategory?categoryId=12&title=Fun&type=8", "CateStoryListFragment", "categoryId", "12"},
            {"kada://openbookshelf", "ShelfActivity"},
            {"kada://openstoryshelf", "ShelfActivity"},
            {"kada://openmaintab?tabIndex=1", "MainActivity"},
            {"kada://backtohome?site=mom", "MainActivity"},
            {"kada://openlogin", "LoginOrRegisterActivity"},
            {"kada://openSource?type=3&id=3004", "StoryPlayerActivity", "storyId", "3004"},
            {"kada://opencontroller?name=com.caldevio.kada.module.wallet.activity.RedPackageHistoryActivity", "RedPackageHistoryActivity"},
            {"kada://opencontroller?name=com.caldevio.kada.main.ui.story.PaySucceedActivity", null},
            {"kada://openproductlist?tag=toy&title=Toys", "StoreListFragment", "tag", "toy"},
            {"kada://openrecord?originalId=3001", "RecordFragment", "", "3001"},
            {"kada://openvideo?videoId=7001", "VideoPlayFragment"},
            {"kada://openvideocategory?categoryId=1&title=Songs", "VideoCateListFragment"},
            {"kada://openvideocollection?categoryId=2&title=Cartoons", "VideoCateListFragment"},
            {"kada://openvideolisthome", "VideoFragment"},
            {"kada://openurl?url=http://127.0.0.1:18765/page.html", "TitleWebViewActivity"},
            {"kada://openweburl?url=http://127.0.0.1:18765/page.html", "TitleWebViewActivity"},
            {"kada://openexcellentselectbook", "SelectBookActivity"},
            {"kada://openexcellentselectstory", "SelectStoryActivity"},
            {"kada://opengoodsdetail?goodsId=602", "StoreDetailFragment", "goodsId", "602"},
            {"kada://openbookiplisthome?orgType=7", "BookIpListActivity"},
            {"kada://openbookiphome?orgId=504", "BookIpHomeActivity", "orgId", "504"},
            {"kada://openorglisthome", "OrgListFragment"},
            {"kada://openorghome?orgId=503", "OrgHomeActivity", "orgId", "503"},
            {"kada://openredpacket", "RedPackageActivity"},
            {"kada://openlostmynamehome", "LostUserInfoFragment"},
            {"kada://openlostmynamebook", "LostByNameHistoryListFragment"},
            {"kada://openlostmynamestore?goodsId=603", "StoreDetailFragment", "goodsId", "603"},
            {"kada://openmyaddress", "StoreAddressListFragment"},
            {"kada://openorderlist", "StoreMallFragment"},
            {"kada://openpaybookcollection?title=Paid&extFlag=1024", "BookCollectionPayListActivity", "INTENT_KEY_COLLECTION_PAY_LIST_EXTFLAG", "1024"},
            {"kada://openpaystorycollection?title=Paid&extFlag=32", "StoryCollectionPayListActivity", "INTENT_KEY_COLLECTION_PAY_LIST_EXTFLAG", "32"},
            {"kada://opentalentplan", "TalentPlanContentActivity"},
            {"kada://opentalentplanorintroduction", "TalentPlanIntroduceActivity", "INTENT_KEY_TALENTPLAN_OPEN", "false"},
            {"kada://opentalentplanbook?bookId=1001&version=1&issueId=2", "TalentPlanPlaybackActivity", "bookId", "1001"},
            {"kada://playnewmedal", "MedalActivity"},
            {"kada://opencoinhome", "CoinFragment"},
            {"kada://opencoincenter", "CoinFragment"},
            {"kada://openvip", "VipFragment"},
            {"kada://opensetting", "SettingActivity"},
            {"kada://openmywallet", "WalletActivity"},
            {"kada://opencompletebabyinfo", "BabyInfoSettingActivity"},
            {"kada://openbindphone", "BindingPhoneActivity"},
            // actions: no screen
            {"kada://refreshcoin", null},
            {"kada://refreshstorysubscribelist", null},
            {"kada://refreshbooksubscribelist", null},
            {"kada://openminiprogram?userName=gh_1&path=pages/index", null},
    };

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        // Grants both storage permissions up front, so any permission check the routed screens
        // make passes without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // The choreographer is paused, so frame callbacks run only as the looper clock advances
        // through idle and idleFor.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /** WeChat's side of its SDK: the provider that a mini-program launch asks, as the WeChat app has on a phone. */
    public static class WeChat extends ContentProvider {
        /**
         * Holds the selection arguments of the last launchWXMiniprogram query. It is static so the
         * test can read it after routing, and it stays null until such a query arrives.
         */
        static String[] launched;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the mini-program launch path is recorded; any other query is ignored.
            if (uri.getPath().equals("/launchWXMiniprogram")) {
                launched = selectionArgs;
            }
            // Every query answers with a null cursor, whether or not it was recorded.
            return null;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded, so queries reach it.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void everyRouteNameOpensItsScreen() throws Exception {
        // Registers WeChat under the WeChat SDK's authority, so the openminiprogram route's query
        // lands in this provider.
        Robolectric.setupContentProvider(WeChat.class, "com.tencent.mm.sdk.comm.provider");
        // Signs in first with the server's SMS code, so every route is walked as a logged-in user.
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        Screens.idleUntil(null);
        // Drains every activity the main screen started by itself, so the first route sees only
        // its own start.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        final List<Object> events = new ArrayList<>();
        // Each public onEvent method records one event type in arrival order. After the walk, the
        // recorded list must hold exactly the four events the action routes post.
        Object listener = new Object() {
            public void onEvent(SubscribeSuccessEvent event) {
                events.add(event);
            }

            public void onEvent(BookSubscribeStatusEvent event) {
                events.add(event);
            }

            public void onEvent(CoinRefreshEvent event) {
                events.add(event);
            }

            public void onEvent(UpdateMainTabEvent event) {
                events.add(event);
            }
        };
        EventCenter.register(listener);

        TreeSet<String> walked = new TreeSet<>();
        for (String[] route : ROUTES) {
            walked.add(Uri.parse(route[0]).getHost());
            // Marks a new step before each redirect, so any wait for a request looks only at what
            // this route asked for.
            Screens.step();
            RedirectHelper.redirect(route[0]);
            // For this route, the walk waits for a plan/getSubscribeInfo.json request, for up to
            // 200 rounds of looper time, before looking for the screen.
            if (route[0].startsWith("kada://opentalentplanorintroduction")) {
                Screens.idleUntil("plan/getSubscribeInfo.json");
            }
            // Allows 300 ms of looper clock for starts that were posted rather than made directly.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Rows with a null screen are the action routes and the PaySucceedActivity controller
            // link, and each must start nothing.
            if (route[1] == null) {
                assertNull(route[0] + " opens no screen", opened);
                continue;
            }
            assertNotNull(route[0] + " opens a screen", opened);
            // A fragment route starts FragmentHolderActivity with the fragment class in
            // EXTRA_CLASS_NAME, so that name is compared instead of the holder's.
            String screen = opened.hasExtra(FragmentHolderActivity.EXTRA_CLASS_NAME)
                    ? opened.getStringExtra(FragmentHolderActivity.EXTRA_CLASS_NAME) : opened.getComponent().getClassName();
            // Only the simple name after the last dot is compared. For example, com.x.CoinFragment
            // gives CoinFragment, and a name with no dot stays whole because lastIndexOf returns
            // -1 and the substring starts at 0.
            assertEquals(route[0], route[1], screen.substring(screen.lastIndexOf('.') + 1));
            if (route.length > 2) {
                // String.valueOf lets typed extras match the table's text: a long 1001 gives
                // "1001", false gives "false", and a missing value gives "null", which fails.
                assertEquals(route[0] + " " + route[2], route[3], String.valueOf(param(opened, route[2])));
            }
            if (route[1].equals("OrgHomeActivity")) {
                // The storyteller home is built from the very intent the route started, so its
                // header is checked with the id the link passed.
                storytellersHeaderShowsItsBannerThenItsDetails(Robolectric.buildActivity(OrgHomeActivity.class, opened).setup().get());
            }
            // Drains whatever else this route started, so the next route starts clean.
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            }
        }
        // Exactly four events in this order, and no others: UpdateMainTabEvent, CoinRefreshEvent,
        // SubscribeSuccessEvent, then BookSubscribeStatusEvent.
        assertEquals(Arrays.asList(UpdateMainTabEvent.class, CoinRefreshEvent.class, SubscribeSuccessEvent.class, BookSubscribeStatusEvent.class),
                classes(events));
        assertEquals(1, ((UpdateMainTabEvent) events.get(0)).tabIndex);
        // Only the arguments at indexes 1 and 2, the user name and the path, are compared; index 0
        // is not checked.
        assertEquals("the mini program reaches WeChat", Arrays.asList("gh_1", "pages/index"), Arrays.asList(WeChat.launched).subList(1, 3));

        // every route name of both tables is walked (opencategory of books: the next test; openstorycategory without
        // its categoryId: StoryPicksTest)
        TreeSet<String> names = new TreeSet<>(routeNames(URLScheme.class));
        // routeNames keeps only static String fields that are neither the scheme nor a full link,
        // so names from both tables merge into one set.
        names.addAll(routeNames(DeepLinkRoutes.class));
        names.add("play");
        // Set equality fails both on a table name no row walks and on a walked host that neither
        // table declares.
        assertEquals(names, walked);
        EventCenter.unregister(listener);
    }

    @Test
    public void aCategoryRowOpensItsCollectionsNotTheCategoriesAgain() throws Exception {
        // The main screen is created, and the book home's tile is tapped on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Screens.idleUntil(null);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // the book home's "Categories" tile of the data set carries kada://openbookcategory
        View tile = Screens.waitShown(main.getWindow().getDecorView(), "Categories");
        assertNotNull("the book home's categories tile", tile);
        // Two seconds of looper clock let the tile settle before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AccountTest.tapOnScreen(tile);
        // started waits up to 600 rounds for the tile's screen and builds it.
        Activity categories = Screens.started();
        Screens.idleUntil("book2/category.json");
        View animals = Screens.waitShown(categories.getWindow().getDecorView(), "Animals");
        // Tapping the Animals row must open that category's collections, not the category list
        // again.
        Screens.tap(animals);

        Activity list = Screens.started();
        assertEquals("CollectionListActivity", list.getClass().getSimpleName());
        Screens.idleUntil("book2/getCollectList.json");
        // The collection list asks the server for category 1, the id the Animals row carries.
        assertEquals("1", StubServer.lastRequest("book2/getCollectList.json").params().get("categoryId"));
        // the list's title bar stands at the top of its screen, the tabs under it
        View bar = list.findViewById(R.id.title_bar);
        int[] barAt = new int[2];
        int[] tabsAt = new int[2];
        bar.getLocationInWindow(barAt);
        list.findViewById(R.id.tabLayout).getLocationInWindow(tabsAt);
        // The bar's window y must be 0, and the tabs' y must equal the bar's height. For example,
        // a 48 px bar puts the tabs at y 48.
        assertTrue("title bar on top, tabs under it", barAt[1] == 0 && tabsAt[1] == bar.getHeight());

        // opencategory: the books of one category
        RedirectHelper.redirect("kada://opencategory?categoryId=3&title=Science");
        Activity books = Screens.started();
        Screens.idleUntil("book/getList.json");
        // categoryId 3 from the link reaches the request.
        assertEquals("3", StubServer.lastRequest("book/getList.json").params().get("categoryId"));
        assertNotNull(Screens.waitShown(books.getWindow().getDecorView(), "Science"));

        // opencategory of type 8: the stories of one category in a row of three, and a tapped one (free to try) plays
        RedirectHelper.redirect("kada://opencategory?type=8&categoryId=12&title=Fun");
        View stories = Screens.started().getWindow().getDecorView();
        View tiger = Screens.waitShown(stories, "Tiger Learns to Count");
        assertNotNull("the category's stories show", tiger);
        View row = tiger;
        // Climbs from the story's title to its item_container, the row it shares with the other
        // two stories.
        while (row.getId() != R.id.item_container) {
            row = (View) row.getParent();
        }
        assertNotNull(TabsTest.shown(row, "The Green Frog"));
        assertNotNull(TabsTest.shown(row, "Red Kite Flying"));
        // The story player service is bound before the tap, so the playing story can be watched
        // after it.
        IStoryPlayer player = ((StoryPlayerService.ServiceBinder) BookReadingTest.bindable(StoryPlayerService.class)).getStoryPlayer();
        BookReadingTest.playableSounds();
        Screens.tap(tiger);
        Activity screen = Screens.started();
        // The tapped story's screen receives all three stories of the category as its playlist.
        assertEquals("the category's stories are the playlist", 3, ((List<?>) screen.getIntent().getSerializableExtra("storyListExtra")).size());
        Screens.idleUntil("key/getSecurityKey.json");
        Screens.tap(screen.findViewById(R.id.play_control));
        // The tapped story, id 3004, must end up playing.
        StoryCollectionsTest.waitPlaying(player, 3004L);
    }

    @Test
    public void aKadaLinkFromOutsideTheAppReachesTheRouter() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("kada://openstory?storyId=3004"));
        // BROWSABLE is the category a browser adds to a link, so only activities that accept such
        // links resolve.
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertNotNull("an activity takes kada:// links", target);
        assertEquals(RedirectActivity.class.getName(), target.activityInfo.name);

        // Naming the resolved class makes the intent explicit, so it can build that activity
        // directly.
        link.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name);
        Robolectric.buildActivity(RedirectActivity.class, link).setup();
        Screens.idleUntil(null);
        Intent story = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Skips other started screens until StoryPlayerActivity, and stops with null if none was
        // started.
        while (story != null && !story.getComponent().getClassName().endsWith("StoryPlayerActivity")) {
            story = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("the link's story opens", story);
        // The default of 0 makes a missing storyId fail.
        assertEquals(3004L, story.getLongExtra("storyId", 0));
    }

    /** The storyteller's home opened by its id, as openorghome opens it, recreated by Android before its details came: each of its pages loads them. */
    @Test
    public void storytellersHomeRecreatedBeforeItsDetailsCameStillLoadsThem() throws Exception {
        // Uses id 503, the same id that openorghome?orgId=503 passes.
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), OrgHomeActivity.class).putExtra(OrgHomeActivity.ORG_ID, 503);
        Bundle state = new Bundle();
        // The first instance is created and saved before its details could load, and only the
        // saved state is kept.
        Robolectric.buildActivity(OrgHomeActivity.class, opened).create().start().saveInstanceState(state).stop().destroy();
        // setup(state) recreates the screen from that saved state, as Android does after killing
        // it.
        OrgHomeActivity org = Robolectric.buildActivity(OrgHomeActivity.class, opened).setup(state).get();
        for (Fragment page : org.getSupportFragmentManager().getFragments()) {
            // Each restored page must still show the storyteller's name, so every page loads its
            // details anew.
            assertNotNull(Screens.waitShown(page.getView(), "Jo King"));
        }
    }

    /** The storyteller's home: one page of its header is its banner, filling it; another shows its picture, name and introduction together. */
    private static void storytellersHeaderShowsItsBannerThenItsDetails(Activity org) throws Exception {
        // The header's data comes from the organization/getList.json request, so the check waits
        // for it first.
        Screens.idleUntil("organization/getList.json");
        Screens.until(() -> org.findViewById(R.id.banner_viewpager) != null);
        ViewPager pager = org.findViewById(R.id.banner_viewpager);
        View name = Screens.waitShown(pager, "Jo King");
        View introduction = TabsTest.shown(pager, "Funny animal tales.");
        View picture = ((View) name.getParent()).findViewById(R.id.small_cover);
        View banner = pager.getChildAt(0).findViewById(R.id.cover);
        // Starts with the first page and takes the first whose cover is shown; if no other page's
        // cover is shown, the loop ends at the child count.
        for (int i = 1; !banner.isShown() && i < pager.getChildCount(); i++) {
            banner = pager.getChildAt(i).findViewById(R.id.cover);
        }
        // The banner page's image is red.png, read from the tag that holds the image URL.
        assertEquals(StubServer.baseUrl() + "files/img/red.png", banner.getTag(R.id.book_list_item_image_url));
        // The banner's width and height must equal the pager's.
        assertEquals("the banner fills the header", Arrays.asList(pager.getWidth(), pager.getHeight()),
                Arrays.asList(banner.getWidth(), banner.getHeight()));
        // the header turns to the storyteller's page by itself
        Screens.drawnUntil(org, () -> Screens.reachable(name) && Screens.reachable(introduction) && Screens.reachable(picture));
        // The wait does not fail by itself, so the condition is asserted again.
        assertTrue("the name, introduction and picture show together",
                Screens.reachable(name) && Screens.reachable(introduction) && Screens.reachable(picture));
        // The small picture beside the name shows yellow.png.
        assertEquals(StubServer.baseUrl() + "files/img/yellow.png", picture.getTag(R.id.book_list_item_image_url));
    }

    /** The parameter name of the screen's intent, or the field name of the data its fragment is entered with ("" for the data itself). */
    private static Object param(Intent intent, String name) throws Exception {
        // A plain intent extra is checked first, which covers the activity routes.
        if (intent.hasExtra(name)) {
            return intent.getExtras().get(name);
        }
        // Fragment routes carry their data under EXTRA_PARAM_DATA of FragmentHolderActivity.
        Object data = intent.getSerializableExtra(FragmentHolderActivity.EXTRA_PARAM_DATA);
        // An empty name returns the data itself, as in the openrecord row expecting 3001. A String
        // data value is read as a URI, and its query parameter is returned.
        if (name.isEmpty() || data instanceof String) {
            return name.isEmpty() ? data : Uri.parse((String) data).getQueryParameter(name);
        }
        // getDeclaredField sees only fields declared on one class, so the search walks up the
        // superclasses.
        for (Class<?> type = data.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(data);
            } catch (NoSuchFieldException e) {
                // the field is in a super class
            }
        }
        // When no class declares the field, the result is null, which the caller turns into
        // "null".
        return null;
    }

    private static List<String> routeNames(Class<?> table) throws Exception {
        List<String> names = new ArrayList<>();
        // getFields returns public fields only, including inherited public ones.
        for (Field field : table.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                String value = (String) field.get(null);
                if (!value.equals("kada") && !value.contains("://")) {
                    names.add(value);
                }
            }
        }
        return names;
    }

    /**
     * Maps events to their classes, so the order and types can be compared as one list.
     */
    private static List<Class<?>> classes(List<Object> events) {
        List<Class<?>> types = new ArrayList<>();
        for (Object event : events) {
            types.add(event.getClass());
        }
        return types;
    }

}
