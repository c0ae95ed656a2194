/*
 * Shows one category's books as a list that loads more when pulled up from the end, grouping books
 * into rows of three as HomeVO items for HomeListAdapter. onCreate reads the category id, name,
 * icon, an optional start position and optional preloaded rows from the intent. Books come from a
 * file cache, or else from MyThread, which fetches page 1 of 60. Later pages come from onLoadMore
 * through the request queue. When a non-zero startY is given, two screenshots slide apart while
 * the list area grows from the tapped position to full screen, and onBackPressed runs this in
 * reverse before finishing. Book taps arrive as EventBus events, are debounced, and start playback
 * with up to ten neighbouring books.
 */
package com.caldevio.kada.ui.activity;

import com.caldevio.kada.main.ui.activity.BaseActivity;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Listener;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldevio.KaDaApplication;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.BookInfo;
import com.caldevio.core.model.Category;
import com.caldevio.core.model.HomeVO;
import com.caldevio.core.request.GetBookListByCateRequest;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.R;
import com.caldevio.kada.playback.PlaybackActivity;
import com.caldevio.kada.ui.adapter.HomeListAdapter;
import com.caldevio.kada.ui.tabfragment.MainFragment;
import com.caldevio.kada.ui.viewholder.BannerViewHolder;
import com.caldevio.kada.ui.viewholder.CateBookListViewHolder;
import com.caldevio.kada.main.views.RoundedDrawable;
import com.caldevio.kada.main.views.UrlImageView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.caldevio.utils.FileUtils;
import com.caldevio.utils.ScreenUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Registered as the list's refresh listener in initViews, so a pull-up from the end reaches
 * onLoadMore.
 */
public class CateBookListActivity extends BaseActivity implements PullToRefreshBase.PullRefreshListener<PullToRefreshGridView> {



    /**
     * Time in milliseconds of the last accepted book tap; onEvent ignores taps closer than
     * MIN_CLICK_DELAY_TIME to it.
     */
    private long lastClickTime = 0;

    /**
     * First page of books, from the cache file or from MyThread; loadData uses its size to decide
     * whether more pages can be pulled.
     */
    List<BookInfo> bookInfoList;
    int categoryId;
    String categoryName;//用于标题
    String categoryUrl;//用于标题头像
    PullToRefreshListView mListView;
    HomeListAdapter mAdapter;
    FrameLayout title_bar;
    TextView title;
    ImageView more;
    UrlImageView titleIcon;
    /**
     * Screen y of the tapped category row, given by the caller. Zero means no opening animation,
     * and it also selects the plain paths in onBackPressed and finish.
     */
    float startY;
    /**
     * Subtracted from startY each time startY becomes a layout position for mainLayout.
     */
    public int statusBarHeight;
    LinearLayout layoutTitle;
    FrameLayout mainLayout;
    FrameLayout contain;
    private ImageView gifView;  //页面加载到底部的图片
    ViewGroup.LayoutParams oriParams;
    /**
     * view1 holds the lower screenshot and view2 the upper one; startTran moves them apart
     * vertically as the list opens and back together as it closes.
     */
    ImageView view1;
    ImageView view2;
    FrameLayout  animcontainer;
    /**
     * Set in onCreate to a fifth of the screen height, e.g. 384 pixels on a 1920-pixel screen.
     */
    public int bottomanimHeight;
    /**
     * Rows the caller already showed. They are added to the adapter before any loading, and the
     * first loadMoreData call skips as many books as they hold.
     */
    private List<HomeVO> homeVOList;

    View footerView;
    int screenheight;  //屏幕高度
    int screenwidth;  //屏幕宽度
    /**
     * Updated with the y of every down touch in dispatchTouchEvent.
     */
    float mFirstLocation;
    /**
     * Height of the list area at the start of the opening animation, computed in startAnim and
     * used by initTransfrom and startTran.
     */
    private  int height;
    /**
     * Reacts only to the network-changed action with a true state: an empty list gets a refresh,
     * and otherwise the adapter is bound again at the same position.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("com.caldevio.kada.network_changed",intent.getAction())) {
                boolean status = intent.getBooleanExtra("network_state_key",true);
                if (status) {
                    // With no rows shown yet, onRefresh is posted to the handler from getHandler
                    // instead of rebinding.
                    if(mAdapter != null && mAdapter.getCount() == 0){
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                CateBookListActivity.this.onRefresh();
                            }
                        });
                    }else {
                        int i ;
                        // Saved before setAdapter because binding the adapter again returns the
                        // list to its top.
                        i = mListView.getRefreshableView().getFirstVisiblePosition();   //记录刷新前的位置
                        // A top position of 0 does not overwrite a position remembered by an
                        // earlier broadcast.
                        if(i != 0 ){
                            refreshPosition = i;
                        }
                        mListView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        // Restores the saved row; with nothing saved the list stays at the top.
                        if(refreshPosition != 0){
                            mListView.getRefreshableView().setSelection(refreshPosition);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };
    private Bitmap screenShotHead;
    private Bitmap screenShotBottom;
    /**
     * Next page for onLoadMore. It starts at 2 because page 1 comes from the cache or MyThread.
     * Each successful response adds one, and a failed MyThread fetch sets it back to 1.
     */
    int pageNumber = 2;
    final static public int MIN_CLICK_DELAY_TIME = 500;
    /**
     * 刷新前记录的列表位置
     */
    int refreshPosition;

    /**
     * True only while the user drags or flings, so onScroll ignores position changes reported at
     * other times.
     */
    private boolean scrollFlag = false;// 标记是否滑动
    /**
     * Compared with the new first visible row to tell the scroll direction.
     */
    private int lastVisibleItemPosition = 0;// 标记上次滑动位置

    /**
     * Duration in milliseconds of the open and close animation sets; onBackPressed also waits this
     * long before finishing, so the close animation can run.
     */
    public final int  TIME = 500;
    /**
     * Picks the direction in startTran: false opens and true closes. It turns true when the
     * opening set ends.
     */
    private boolean isStartAnimEnd = false;
    /**
     * Start and end rectangles filled by initTransfrom and read by startTran.
     */
    final Transfrom mTransfrom = new Transfrom();


    /**
     * Passes only the id, so the screen opens with no title text, no icon and no animation.
     */
    public static final void startActivity(Context context,int categoryId){
        Intent intent = new Intent(context,CateBookListActivity.class);
        intent.putExtra("categoryId",categoryId);
        context.startActivity(intent);
    }


    /**
     * Adds title and icon, but startY stays 0, so there is still no opening animation.
     */
    public static final void startActivity(Context context,Category category){
        Intent intent = new Intent(context,CateBookListActivity.class);
        intent.putExtra("categoryId",category.getCategoryId());
        intent.putExtra("categoryName",category.getCategoryName());
        intent.putExtra("categoryUrl",category.getIconUrl());
        context.startActivity(intent);
    }

    /**
     * The non-zero startY turns on the opening animation, and startAnim sizes the list area from
     * homeVOList. The list is cast to Serializable, so it must be a serializable list class such
     * as ArrayList.
     */
    public static final void startActivity(Context context,Category category,float startY,List homeVOList){
        Intent intent = new Intent(context,CateBookListActivity.class);
        intent.putExtra("categoryId",category.getCategoryId());
        intent.putExtra("categoryName",category.getCategoryName());
        intent.putExtra("categoryUrl",category.getIconUrl());
        intent.putExtra("startY",startY);
        intent.putExtra("homeVOList", (Serializable) homeVOList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cate_book_list);
        Intent intent = getIntent();
        // finish only schedules closing, so the else branch keeps this path from setting up views.
        if(intent == null){
            finish();
        }else {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.caldevio.kada.network_changed");
            // Registered before the id check, so it is registered even when the activity then
            // finishes; onDestroy unregisters it.
            KaDaApplication.registerLocalBroadcastReceiver(mBroadcastReceiver,filter);


            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            screenheight = metric.heightPixels;  //屏幕高度
            screenwidth = metric.widthPixels;  //屏幕宽度
            bottomanimHeight = (int) (screenheight * 0.2);  //下方图片的高度
            // A missing id reads as 0, which the check below treats as invalid and closes the
            // screen.
            categoryId = intent.getIntExtra("categoryId", 0);
            categoryName = intent.getStringExtra("categoryName");
            categoryUrl = intent.getStringExtra("categoryUrl");
            homeVOList = (List<HomeVO>) intent.getSerializableExtra("homeVOList");

            if (categoryId <= 0) {
                finish();
            } else {
                // Needed before any CateBookListReadEvent can reach onEvent.
                EventBus.getDefault().register(this);

				startY = intent.getFloatExtra("startY",0);
                statusBarHeight = KaDaApplication.getStatusBarHeight(this);

                // Static flag shared with the row view holder; cleared while this screen is open
                // and set again in onBackPressed.
                CateBookListViewHolder.isInMainActivity = false;

                // A null result means the cache gave nothing. MyThread then fetches page 1 and
                // hands it back by posting to the handler.
                bookInfoList = FileUtils.loadFromFile(MainFragment.cateBookListCacheFilePath(categoryId),
                        new TypeToken<List<BookInfo>>(){});
                if(bookInfoList == null) {
                    MyThread thread = new MyThread(getHandler());
                    thread.start();
                }
                // initViews must come first, because loadData uses mListView and mAdapter.
                initViews();

                loadData();
            }


        }
    }



    protected void initViews(){

        // Wires the list, footer, scroll handling, adapter, header and title bar. It ends with the
        // opening animation when a start position was passed.
        mListView = (PullToRefreshListView)findViewById(R.id.listview);
        // Only pulling up from the end is enabled; it triggers onLoadMore for the next page.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setOnRefreshListener(this);
        // Inflated without a parent and kept hidden until onChangeScale shows it near the end of
        // the list.
        footerView = LayoutInflater.from(this).inflate(R.layout.listview_item_footer,null);

        gifView = (ImageView)footerView.findViewById(R.id.GifView);
        footerView.setVisibility(View.GONE);
        // Loads the raw resource into the footer image through Glide.
        Glide.with(this).load(R.raw.searchcrab).into(gifView);


        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                // When scrolling stops, replyImage shrinks the footer back and hides it.
                switch (scrollState){
                    case SCROLL_STATE_IDLE:
                        replyImage();
                        scrollFlag = false;
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        scrollFlag = true;
                        break;
                    case SCROLL_STATE_FLING:
                        scrollFlag = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollFlag) {
                    // The last row is visible during a user scroll, so the footer grows with how
                    // far the list is pulled.
                    if(visibleItemCount+firstVisibleItem == totalItemCount){
                        onChangeScale();
                    }

                    // A larger first row means content moved up; the adapter is told the
                    // direction, and only this direction changes the title bar background.
                    if (firstVisibleItem > lastVisibleItemPosition) {
						// 上移
                        mAdapter.setDirection(HomeListAdapter.UPWARD);
                        title_bar.setBackgroundResource(R.drawable.title_background2);
                        mListView.invalidate();

					} else if (firstVisibleItem < lastVisibleItemPosition) {
						// 下拉
                        mAdapter.setDirection(HomeListAdapter.DOWNWARD);
                        mListView.invalidate();
					} else {
						// An unchanged first row leaves the stored position as it is.
						return;
					}
                    lastVisibleItemPosition = firstVisibleItem;
                }

            }
        });


        // Rows passed by the caller go in first, so the list starts with them; loadMoreData later
        // skips their books.
        mAdapter = new HomeListAdapter(this);
        if(homeVOList != null && homeVOList.size() > 0){
            for(int i = 0 ;i< homeVOList.size();i++){
                mAdapter.add(homeVOList.get(i));
            }
        }
        // The banner header is shared with the adapter and added as not selectable.
        BannerViewHolder viewHolder = new BannerViewHolder(this);
        View handleview = viewHolder.initHeadView();
        mAdapter.setHeaderView(handleview);
        // Header and footer are added before setAdapter, which older ListView versions require.
        mListView.getRefreshableView().addHeaderView(handleview,null,false);
        mListView.getRefreshableView().addFooterView(footerView,null,false);
        mListView.setAdapter(mAdapter);

        title = (TextView) findViewById(R.id.title);
        more =(ImageView) findViewById(R.id.more);
        titleIcon = (UrlImageView) findViewById(R.id.title_icon);
        layoutTitle = (LinearLayout)findViewById(R.id.layout_title);
        title_bar = (FrameLayout)findViewById(R.id.title_bar);
        // Tapping anywhere on the title bar behaves like the back button, including the closing
        // animation.
        title_bar.setOnClickListener(new KaDaApplication.OnClickWithSound() {
            @Override
            public void onClickWithSound(View v) {
                CateBookListActivity.this.onBackPressed();
            }
        });
        mainLayout = (FrameLayout)findViewById(R.id.layout_cate_book_list);
        contain = (FrameLayout)findViewById(R.id.cate_book_layout);

        if(categoryName != null){
            title.setText(categoryName);
        }

        if(categoryUrl != null){
            titleIcon.setImageUrl(categoryUrl);
        }
        // Only the four-argument startActivity sets a non-zero startY.
        if(startY != 0){

            startAnim();
        }


    }



    /**
     * Takes two screenshots from the application's bitmap list, the upper one first and the lower
     * one second. It clears that list so the same bitmaps are not picked up again. With fewer than
     * two entries, the fields keep their earlier values, which start as null.
     */
    void  startAnim(){

        view1 = (ImageView)findViewById(R.id.view1);
        view2 = (ImageView)findViewById(R.id.view2);
        List<Bitmap> list = KaDaApplication.getInstance().getBitmapList();
        if(list != null && list.size()>1){
            screenShotHead = list.get(0);
            screenShotBottom = list.get(1);
            list.clear();
        }
        view1.setImageBitmap(screenShotBottom);
        view2.setImageBitmap(screenShotHead);

        // Title bar plus one row height per preloaded row plus two grid item heights. For example,
        // a 50 title bar, 2 rows of 200 and item height 150 give 50 + 400 + 300 = 750 pixels.
        height  = (int) (getResources().getDimension(R.dimen.titlebar_height) + homeVOList.size() * CateBookListViewHolder.height + 2* getResources().getDimension(R.dimen.grid_view_item_layout_height));//计算高度
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mainLayout.getLayoutParams();
        // Puts the list area where the tapped row was, at its computed height, before anything
        // animates.
        mainLayout.setY(startY - statusBarHeight);
        layoutParams.height = height;
        mainLayout.setLayoutParams(layoutParams);
        initTransfrom();
        startTran(layoutParams);


    }


    /**
     * The start rectangle is full width at the tapped position with the computed height, and the
     * end rectangle is the whole screen from the top. The y start scale is height over screen
     * height, e.g. 750 / 1920 ≈ 0.39, and the start scale is the smaller of that and 1. All end
     * scales are 1.
     */
    void initTransfrom() {
        int screenHeight = ScreenUtil.getScreenHeight(this);
        int screenWidth = ScreenUtil.getScreenWidth(this);
        float strtSacle = 1f;
        float xStartScale = 1f;
        xStartScale = 1.0f;
        float yStartScale = (float) (height ) / (float) screenHeight;
        strtSacle = xStartScale > yStartScale ? yStartScale : xStartScale;
        mTransfrom.startScale = strtSacle;
        mTransfrom.startXScale = xStartScale;
        mTransfrom.startYScale = yStartScale;
        float endScale = 1f;
        float endXScale = 1f;
        float endYScale = 1.0f;
        endScale = endXScale < endYScale ? endXScale : endYScale;
        mTransfrom.endScale = endScale;
        mTransfrom.endXScale = endXScale;
        mTransfrom.endYScale = endYScale;
        mTransfrom.startRect = new LocationSizeF();
        mTransfrom.startRect.left = 0;
        mTransfrom.startRect.top = startY - statusBarHeight;
        mTransfrom.startRect.width = screenWidth ;
        mTransfrom.startRect.height = height;
        mTransfrom.endRect = new LocationSizeF();
        float bitmapEndWidth = (float) (screenWidth) * mTransfrom.endXScale;
        int bitmapEndHeight = screenHeight;
        mTransfrom.endRect.left = 0;
        mTransfrom.endRect.top = 0;
        mTransfrom.endRect.width = bitmapEndWidth;
        mTransfrom.endRect.height = bitmapEndHeight;

    }

    /**
     * Animates mainLayout's y and height between the two rectangles together with the screenshots,
     * title and more button. It opens while isStartAnimEnd is false and reverses every value once
     * it is true.
     */
    void startTran(final FrameLayout.LayoutParams layoutParams){
        ValueAnimator valueAnimator =new ValueAnimator();
        if(!isStartAnimEnd){
            PropertyValuesHolder top = PropertyValuesHolder.ofFloat("top",mTransfrom.startRect.top,mTransfrom.endRect.top);
            // The height is an int in LocationSizeF, so ofInt can animate it and the update
            // listener can cast the value to Integer.
            PropertyValuesHolder height = PropertyValuesHolder.ofInt("height",mTransfrom.startRect.height,mTransfrom.endRect.height);
            valueAnimator.setValues(top,height);
        }else {

            PropertyValuesHolder top = PropertyValuesHolder.ofFloat("top",mTransfrom.endRect.top,mTransfrom.startRect.top);
            PropertyValuesHolder height = PropertyValuesHolder.ofInt("height",mTransfrom.endRect.height,mTransfrom.startRect.height);
            valueAnimator.setValues(top,height);
        }
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public synchronized void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the height into the shared layout params and sets them again,
                // so the new height is laid out along with the new y.
                layoutParams.height = (Integer) animation.getAnimatedValue("height");
                mainLayout.setY((Float) animation.getAnimatedValue("top"));
                mainLayout.setLayoutParams(layoutParams);
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Draws mainLayout through a hardware layer only for the length of this animation.
                mainLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mainLayout.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
        // Space from the bottom of the list area to the bottom of the screen; view1 slides down by
        // it. For example, 1920 - 600 - 750 = 570 pixels.
        final float bottomHeight= ScreenUtil.getScreenHeight(this) - startY -height;
        if(!isStartAnimEnd){
            // Moves the upper screenshot up by startY minus the status bar, e.g. 60 - 600 = -540
            // pixels, out of the expanding area's way.
            ValueAnimator headTranslator =  ObjectAnimator.ofFloat(view2,"translationY",0,statusBarHeight-startY);
            ValueAnimator bottomTranslator = ObjectAnimator.ofFloat(view1,"translationY",0,bottomHeight);
            // The start offset is half the title width plus the two margins minus half the screen
            // width. With width 200, margins 16 and 24 and screen 1080, that is 100 + 40 - 540 =
            // -400 pixels, and the title slides from there to 0.
            ValueAnimator titleTranslation = ObjectAnimator.ofFloat(layoutTitle,"translationX",layoutTitle.getWidth()/2
                            + getResources().getDimension(R.dimen.grid_view_item_margin_left)+ getResources().getDimension(R.dimen.title_margin_left) - ScreenUtil.getScreenWidth(this)/2
                    ,0);
            // The more button starts turned 180 degrees and pushed right by screen width minus two
            // margins minus its width, e.g. 1080 - 48 - 60 = 972 pixels. It turns and slides into
            // place.
            ValueAnimator moreRotate = ObjectAnimator.ofFloat(more,"rotation",180,0);
            ValueAnimator moreTranslation = ObjectAnimator.ofFloat(more,"translationX",ScreenUtil.getScreenWidth(this)-2*getResources().getDimension(R.dimen.title_margin_left)- more.getWidth(),0);
            AnimatorSet set2 = new AnimatorSet();
            set2.setDuration(TIME);
            set2.playTogether(headTranslator, valueAnimator, bottomTranslator,moreRotate,moreTranslation,titleTranslation);

            set2.start();
            // Added after start, which is still before the set can end, so the end callback fires.
            set2.addListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Swaps in the back icon and flips the state so the next startTran closes.
                    // Adapter scrolling is enabled 200 ms later.
                    more.setImageResource(R.drawable.btn_more_back);
                    isStartAnimEnd = true;
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(mAdapter != null){
                                mAdapter.setIsScoller(true);
                            }
                        }
                    }, 200);

                }
            });


        }else {
            // Closing: adapter scrolling is turned off and the title bar background removed before
            // every value runs back to its start.
            mAdapter.setIsScoller(false);
            title_bar.setBackgroundResource(0);
            ValueAnimator titleTranslation = ObjectAnimator.ofFloat(layoutTitle,"translationX",0,layoutTitle.getWidth()/2
                    + getResources().getDimension(R.dimen.title_margin_left) - ScreenUtil.getScreenWidth(this)/2);
            ValueAnimator moreRotate = ObjectAnimator.ofFloat(more,"rotation",0,180);
            ValueAnimator moreTranslation = ObjectAnimator.ofFloat(more,"translationX",0,ScreenUtil.getScreenWidth(this)-2*getResources().getDimension(R.dimen.title_margin_left)- more.getWidth());
            ValueAnimator headTranslator =  ObjectAnimator.ofFloat(view2,"translationY",statusBarHeight-startY,0);
            final ValueAnimator bottomTranslator = ObjectAnimator.ofFloat(view1,"translationY",bottomHeight,0);

            AnimatorSet set2 = new AnimatorSet();
            set2.setDuration(TIME);
            set2.playTogether(headTranslator,valueAnimator,bottomTranslator,moreRotate,moreTranslation,titleTranslation);

            set2.start();
        }
    }


    /**
     * Records the y of each down touch and hands every event on unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {

        case MotionEvent.ACTION_DOWN:
            mFirstLocation = ev.getY();
            break;
        default:
        case MotionEvent.ACTION_UP:
            break;
    }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Guards onBackPressed, so presses during the closing delay do nothing.
     */
    boolean isfinish = false;
    @Override
    public void onBackPressed() {
        if(!isfinish) {
            isfinish = true;
            CateBookListViewHolder.isInMainActivity = true;
            // The list is put back on its first row before the close animation, and finish is
            // delayed by TIME so the animation can finish first.
            if(startY != 0){
                mAdapter.setIsScoller(false);
                mListView.getRefreshableView().setSelection(0);
                startTran((FrameLayout.LayoutParams)mainLayout.getLayoutParams());
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, TIME);
            }else {
                mAdapter.setIsScoller(false);
                finish();
            }
        }
    }

    /**
     * With a start position, the window transition is turned off so only the close animation is
     * seen. TabcontrolAnim is posted on every finish, including the early ones in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        if(startY != 0){
            overridePendingTransition(0, 0);
        }
        EventBus.getDefault().post(new UserService.TabcontrolAnim());  //在页面关掉的时候，开启动画控制
    }

    /**
     * Cached books go through loadMoreData. Pulling stays on unless the first page held fewer than
     * 60 books, the page size; e.g. 45 books means no further page, so pulling is disabled. A null
     * list, while MyThread is still fetching, leaves pulling on.
     */
    void loadData(){
        if(bookInfoList != null && bookInfoList.size() > 0){
            loadMoreData(bookInfoList);
        }
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        if(bookInfoList != null && bookInfoList.size() < 60){
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes the footer, drops both receivers, releases the screenshots and sets the
        // application's bitmap list to null.
        super.onDestroy();
        if (mListView != null) {
            mListView.getRefreshableView().removeFooterView(footerView);
        }
        KaDaApplication.unregisterLocalBroadcastReceiver(mBroadcastReceiver);
        EventBus.getDefault().unregister(this);
        screenShotHead = null;
        screenShotBottom = null;
        KaDaApplication.getInstance().setBitmapList(null);

    }

    /**
     * Fetches page 1 on its own thread by blocking on a RequestFuture. It holds the handler
     * weakly, so a waiting fetch does not keep the handler reachable.
     */
    class MyThread extends Thread {
        RequestFuture<List<BookInfo>> getBookListRequestFuture = null;

        volatile boolean mQuit = false;
        final WeakReference<Handler> handler;

        MyThread(Handler handler) {
            this.handler = new WeakReference<Handler>(handler);
        }

        @Override
        public void run() {
            super.run();
            // Lowers this thread's priority so the fetch competes less with the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            if (categoryId != 0) { //分类专辑列表预加载
                    getBookListRequestFuture = RequestFuture.newFuture();
                    // Page 1 with 60 books, the same page size onLoadMore uses.
                    GetBookListByCateRequest getBookListByCateRequest = new GetBookListByCateRequest(getBookListRequestFuture, categoryId, 1, 60);
                    KaDaApplication.getInstance().addToRequestQueue(getBookListByCateRequest);
                    getBookListRequestFuture.setRequest(getBookListByCateRequest);
                    try {
                        // Blocks until the response arrives; request errors come out as
                        // ExecutionException.
                        final List<BookInfo> listFinal = getBookListRequestFuture.get();
                        // Saved before posting, so the next opening of this category reads the
                        // cache and skips the fetch.
                        FileUtils.saveToFile(listFinal, MainFragment.cateBookListCacheFilePath(categoryId));
                        if (handler.get() != null) {
                            handler.get().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the handler's thread, where the list is stored and
                                    // appended. loadData's page-size check does not run for this
                                    // list, so pulling stays enabled.
                                    bookInfoList = listFinal;
                                    loadMoreData(bookInfoList);
                                }
                            });
                        }
                        getBookListRequestFuture = null;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        getBookListRequestFuture = null;
                        // After a failed fetch, the next pull-up asks for page 1 instead of page
                        // 2.
                        postFirstPageRetry();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        getBookListRequestFuture = null;
                        postFirstPageRetry();
                    }
                }
            }

        /**
         * Lets the next pull-up ask for page 1 again when it could not be fetched here.
         */
        private void postFirstPageRetry() {
            final Handler h = handler.get();
            if (h != null) {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        pageNumber = 1;
                    }
                });
            }
        }

    }

    /**
     * Appends books as rows of three. A last row with fewer than three is taken apart and refilled
     * first. For example, a last row of 2 plus 5 new books gives 7 books, which become rows of 3,
     * 3 and 1.
     */
    void loadMoreData(List<BookInfo> bookInfoList){
        List<BaseVO> preData = new ArrayList<BaseVO>();
        if(mAdapter !=null && mAdapter.getCount() > 0){
            HomeVO vo = mAdapter.getItemAt(mAdapter.getCount() - 1);
            // A row shorter than three is incomplete, so its books are merged with the new ones.
            if(vo != null && vo.getItemList().size() < 3){
                preData.addAll(vo.getItemList());
                mAdapter.remove( mAdapter.getCount() - 1);
            }
        }
        List<BaseVO> bookInfoListTmp = new ArrayList<BaseVO>();
        if(preData != null && preData.size() > 0){
            //有旧数据
            bookInfoListTmp.addAll(preData);
        }
        int count = bookInfoList.size();
        int i = 0;
        // Runs once: the first call starts past the books already in the caller's rows. For
        // example, two rows of three mean the first new book taken is index 6.
        if(!isLoaded){
            isLoaded = true;
            if(homeVOList != null && homeVOList.size() > 0){
                for(int j=0;j<homeVOList.size();j++){
                    if(homeVOList.get(j).getItemList() != null){
                        i += homeVOList.get(j).getItemList().size();
                    }
                }
            }

        }
        for(;i<count;i++){
            BookInfo bookInfo = bookInfoList.get(i);
            bookInfoListTmp.add(bookInfo);
            // Each full group of three becomes a type 2 row and the working list is cleared for
            // the next group.
            if(bookInfoListTmp.size() >= 3) {
                HomeVO bookListHomeVO = new HomeVO();
                bookListHomeVO.setItemType(2);
                bookListHomeVO.setItemList(bookInfoListTmp);
                mAdapter.add(bookListHomeVO);
                bookInfoListTmp.clear();
            }
        }
        // One or two leftover books form a short last row, which the next call reopens.
        if(bookInfoListTmp.size() > 0) {
            HomeVO bookListHomeVO = new HomeVO();
            bookListHomeVO.setItemType(2);
            bookListHomeVO.setItemList(bookInfoListTmp);
            mAdapter.add(bookListHomeVO);
        }
        mAdapter.notifyDataSetChanged();
        // Ends the pull indicator once the rows are in.
        mListView.onRefreshComplete();
    }
    boolean isLoaded = false;
    /**
     * A non-empty page adds rows. A null or empty page means there are no more, so the list shows
     * it has loaded everything and pulling is disabled. On an error, only loading ends, so the
     * same page can be pulled again.
     */
    com.caldevio.core.service.DefaultCallback<List<BookInfo>> callback = new com.caldevio.core.service.DefaultCallback<List<BookInfo>>() {
        @Override
        public void onDataReceived(List<BookInfo> result) {
            if(result!=null && result.size()>0){

                loadMoreData(result);
            }
            if (mListView != null) {
                mListView.loadComplete();
            }
            if(result == null || result.size() ==0){
                mListView.loadAll();
                mListView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }
        @Override
        public void onException(String errorMsg){
            super.onException(errorMsg);
            if (mListView != null) {
                mListView.loadComplete();
            }
        }
    };

    /**
     * Requests page pageNumber of 60 books. pageNumber grows after every successful response, even
     * an empty one, and stays the same on errors.
     */
    @Override
    public void onLoadMore() {
        GetBookListByCateRequest request = new GetBookListByCateRequest(new Listener<List<BookInfo>>() {
            @Override
            public void onResponse(List<BookInfo> response) {
                if (callback != null) {
                    callback.onDataReceived(response);
                }
                pageNumber++;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null){
                    callback.onException(error.getMessage());
                }
            }
        }, categoryId, pageNumber, 60);
        KaDaApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Grows the footer as it rises: top is the screen height minus the footer's top. It shows only
     * past 150, and scale = (top - 150 + height) / height / 2, capped at 1.5. For example, height
     * 200 and top 450 give (300 + 200) / 200 / 2 = 1.25.
     */
    void onChangeScale(){
        if(footerView!=null) {

            int top = screenheight-footerView.getTop();
            int height = footerView.getHeight();
            if( top > 150){
                footerView.setVisibility(View.VISIBLE);
            }else {
                return;
            }
            float scale = (float) (top-150 + height)/(float) height/2;
            scale = scale>1.5?1.5f:scale;
            footerView.setScaleY(scale);
            footerView.setScaleX(scale);
            Log.d("Scale",gifView.getScaleX()+"/"+scale);

        }
    }
    /**
     * Animates the footer from the scale that onChangeScale's formula gives for its current place
     * back to 1 over 300 ms, then hides it. With scale 1.25, the midpoint is 1.25 - 0.25 × 0.5 =
     * 1.125.
     */
    void replyImage(){
        final ValueAnimator anim = ObjectAnimator.ofFloat(0f,1.0f).setDuration(300);
        int top = screenheight-footerView.getTop();
        Log.d("printTop",""+top);
        int height = footerView.getHeight();

        final float scale = (float) (top-150 + height)/(float) height/2>1.5?1.5f:(float) (top-150 + height)/(float) height/2;
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (float) animation.getAnimatedValue();
                Log.d("Scale",""+gifView.getScaleX());
                footerView.setScaleX(scale - (scale-1) * cVal);
                footerView.setScaleY(scale - (scale-1) * cVal);
                // Only the last frame reaches exactly 1, so the footer is hidden once shrinking
                // ends.
                if(cVal == 1 ){
                    footerView.setVisibility(View.GONE);
                }
            }
        });
        anim.start();
    }


    /**
     * Start and end values of the opening animation, written by initTransfrom and read by
     * startTran.
     */
    private class Transfrom {
        float startScale;
        LocationSizeF startRect;
        float endScale;
        LocationSizeF endRect;
        float startXScale;
        float startYScale;
        float endXScale;
        float endYScale;
    }

    // x:left y:top width:width height:height
    private class LocationSizeF implements Cloneable {
        float left;
        float top;
        float width;
        int height;

        @Override
        public String toString() {
            return "[left:" + left + " top:" + top + " width:" + width + " height:" + height + "]";
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

    }
    /**
     * Carries the tapped book, its on-screen x, y and width, and its cover drawable to onEvent
     * through EventBus.
     */
    public static class CateBookListReadEvent {
        final BookInfo bookInfo;
        final int width;
        final float x;
        final float y;
        final Drawable drawable;

        public CateBookListReadEvent(BookInfo bookInfo, int width, float x, float y, Drawable drawable) {
            this.bookInfo = bookInfo;
            this.width = width;
            this.x = x;
            this.y = y;
            this.drawable = drawable;
        }

        public BookInfo getBookInfo() {
            return bookInfo;
        }

        public int getWidth() {
            return width;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    /**
     * EventBus calls this for each posted CateBookListReadEvent while the activity is registered.
     * Taps within 500 ms of the last accepted one are dropped: taps at 1000 and 1300 accept only
     * the first, and one at 1600 is accepted.
     */
    public void onEvent(CateBookListReadEvent event) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            PlaybackActivity.BookLocation bookLocation = new PlaybackActivity.BookLocation(event.getX(), event.getY(), event.getWidth(), event.getBookInfo().getCoverUrl());
            playBook(event.getBookInfo().getBookId(), bookLocation, event.getBookInfo().getName(), event.getBookInfo().getCoverUrl(), event.getBookInfo().getExtFlag(), event.getBookInfo().getType(), event.getBookInfo().getUploadUser(), event.getDrawable(),event.getBookInfo().getDirection());
        }
    }


    /**
     * Builds the play intent by action and adds the tapped cover's bitmap to the application's
     * bitmap list, creating that list when it is null. Drawables of any other type add nothing.
     */
    public void playBook(int bookId, PlaybackActivity.BookLocation bookLocation, String bookName, String bookCover, int extFlag, int type, String author, Drawable drawable,int direction) {
        Intent intent = new Intent("com.caldevio.kada.play");
        intent.putExtra("bookId", bookId);
        if (bookLocation != null) {
            intent.putExtra("bookLocation", bookLocation);
        }
        List<Bitmap> list = KaDaApplication.getInstance().getBitmapList();
        if(list == null ) list = new ArrayList<>();
        if(drawable instanceof RoundedDrawable){
            list.add(((RoundedDrawable)drawable).getSourceBitmap());
        }else if(drawable instanceof BitmapDrawable){
            list.add(((BitmapDrawable)drawable).getBitmap());
        }
        KaDaApplication.getInstance().setBitmapList(list);

        playWithBookId(bookId, intent);
    }

    /**
     * Collects up to ten recommendations in adapter order: first the books after the tapped one,
     * then, if short, books from the start up to the tapped one. For example, with 20 books and
     * the 15th tapped, books 16 to 20 and then 1 to 5 are taken.
     */
    void playWithBookId(int bookId, Intent originIntent) {
        ArrayList<BookInfo> list = new ArrayList<BookInfo>();
        boolean afterTappedBook = false;
        if (mAdapter != null && mAdapter.getCount() > 0) {
            for(int i=0;i<mAdapter.getCount();i++){
                HomeVO homeVO = (HomeVO)mAdapter.getItem(i);
                if(homeVO != null && homeVO.getItemType() == 2) {
                    for (BaseVO baseVO : homeVO.getItemList()) {
                        if (baseVO instanceof BookInfo) {
                            BookInfo bookInfo = (BookInfo) baseVO;
                            if (bookInfo.getBookId() == bookId) {
                                afterTappedBook = true;
                                // Skips the tapped book itself; only books after it are collected.
                                continue;
                            }
                            if (afterTappedBook) { //点击的书之后的书
                                list.add(bookInfo);
                            }
                        }
                        if (list.size() >= 10 ) { //到达所需数目
                            break;
                        }
                    }
                }
                if (list.size() >= 10 ) { //到达所需数目
                    break;
                }
            }
        }
        // Fills the rest from the start of the list and stops at the tapped book or at ten.
        if (list.size() < 10) { // 个数不够
            //已点击过的书前面的所有书
            boolean reachedTappedBook = false;
            if (mAdapter != null && mAdapter.getCount() > 0) {
                for(int i=0;i<mAdapter.getCount();i++) {
                    HomeVO homeVO = (HomeVO) mAdapter.getItem(i);
                    if (homeVO != null && homeVO.getItemType() == 2) {

                        for (BaseVO baseVO : homeVO.getItemList()) {
                            if (baseVO instanceof BookInfo) {
                                BookInfo bookInfo = (BookInfo) baseVO;
                                if (bookInfo.getBookId() == bookId) {
                                    reachedTappedBook = true;
                                    break;
                                }
                                list.add(bookInfo);
                            }
                            if (list.size() >= 10 || reachedTappedBook) {
                                break;
                            }
                        }
                    }
                    if (list.size() >= 10 || reachedTappedBook) {
                        break;
                    }
                }
            }
        }
        // Copies the play intent and gives it PlaybackActivity as its explicit target.
        Intent intent = new Intent(originIntent);
        intent.setClass(this, PlaybackActivity.class);
        intent.putExtra("recommendBookList", list);
        startActivity(intent);
        // When a book location was given, the default transition is turned off.
        if (originIntent.getSerializableExtra("bookLocation") != null) {
            overridePendingTransition(0, 0);
        }
    }
}
