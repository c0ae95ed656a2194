/*
 * Shows up to three story or collection covers in a row of square cells, opens the matching screen
 * when a cover is tapped, and lays an animated visualizer over the cell whose item is playing. The
 * constructor sizes the cells from the screen width and subscribes to the event bus. initView must
 * run next; it inflates the row and wires the click handlers, after which loadData fills the cells
 * and records each StoryInfo with its cell index. Playback events from the bus call setMode, which
 * maps the playing story, or the collection holding it, back to a cell through storyInfos and
 * cellIndexes. recycle unsubscribes, so each holder must be recycled to stop receiving events.
 */
package com.caldevio.kada.ui.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.caldevio.KaDaApplication;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.core.model.StoryVO;
import com.caldevio.core.service.StoryService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.ui.activity.ListenActivity;
import com.caldevio.kada.ui.activity.ListenCollectionActivity;
import com.caldevio.kada.main.views.RoundedImageView;
import com.caldevio.kada.main.views.VisualizerView;
import com.caldevio.utils.ScreenUtil;
import com.caldevio.utils.TimeUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ListenListViewHolder extends BaseViewHolder {
    ViewGroup container;
    View view;
    /**
     * Side length in pixels of each square cell, computed once in the constructor.
     */
    int mItemWidth;
    /**
     * Modes passed to setMode; any value other than PLAY_MODE or PAUSE_MODE is handled like
     * STOP_MODE.
     */
    public static final int PLAY_MODE = 1;
    public static final int PAUSE_MODE = 2;
    public static final int STOP_MODE = 3;
    /**
     * Overlay last handled by setMode. Each cell keeps its own overlay as its listen_visualview
     * tag, so this field only holds whichever overlay was processed last.
     */
    VisualizerView mVisualView;
    /**
     * Items bound by the last loadData call, in list order, skipping entries that were not
     * StoryInfo.
     */
    List<StoryInfo> storyInfos;
    // Cell index of each entry in storyInfos.
    List<Integer> cellIndexes = new ArrayList<Integer>();
    /**
     * Screen mode chosen by the caller. The value 4 makes a tap on a single story resume at its
     * saved listen position and uses a different tracking key.
     */
    int type;
    public ListenListViewHolder(Context context,int type) {
        super(context);
        int left = (int)mContext.getResources().getDimension(R.dimen.listen_grid_view_item_margin_left);
        int right = (int)mContext.getResources().getDimension(R.dimen.listen_grid_view_item_margin_right);
        int paddingright = (int)mContext.getResources().getDimension(R.dimen.listen_grid_view_item_padding_right);
        int paddingleft = (int)mContext.getResources().getDimension(R.dimen.listen_grid_view_item_padding_left);
        int spacing = (int)mContext.getResources().getDimension(R.dimen.listen_grid_view_spacing);
        int width = ScreenUtil.getScreenSize(mContext).x;
        // Screen width minus the outer margins, the paddings and the two gaps between three cells,
        // divided by three and truncated. For example, width 1080 with those deductions summing to
        // 140 gives (1080 - 140) / 3 = 313 pixels.
        mItemWidth = (int) ((width - left - right-paddingleft - paddingright- spacing *2) / 3.0f);
        storyInfos = new ArrayList<StoryInfo>();
        this.type = type;
        // This registration pairs with the unregister in recycle; until recycle runs, the holder
        // receives every playback event on the default bus.
        EventBus.getDefault().register(this);
    }

    @Override
    public void recycle() {
        super.recycle();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View initView() {
        // Each direct child of the container is a FrameLayout cell whose children are, in order,
        // the cover, a border image and a "new" badge. The code below relies on that order.
        view = View.inflate(mContext, R.layout.listen_book_layout, null);
        container = (ViewGroup) getChildView(view,R.id.container);
        for (int i = 0;i < container.getChildCount();i++) {
            final FrameLayout frameLayout = (FrameLayout) container.getChildAt(i);
            final RoundedImageView cover = (RoundedImageView)frameLayout.getChildAt(0);
            ImageView imageview = (ImageView)frameLayout.getChildAt(1);
            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)frameLayout.getLayoutParams();
            FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams)cover.getLayoutParams();
            FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams)imageview.getLayoutParams();
            lp.width = mItemWidth;
            lp.height = mItemWidth;
            // Cover and border are narrowed by story_margin, leaving room for the story_margin
            // right margin that loadData sets on the cover.
            lp1.width = mItemWidth - (int)mContext.getResources().getDimension(R.dimen.story_margin);
            lp1.height = mItemWidth;
            lp2.width = mItemWidth - (int)mContext.getResources().getDimension(R.dimen.story_margin);
            lp2.height = mItemWidth;
            lp2.setMargins(0,(int)mContext.getResources().getDimension(R.dimen.story_margin),0,0);
            // Position within a row of three: i=0 gives (0+1)%3 = 1 and aligns left, i=1 gives 2
            // and centres, i=2 gives 0 and aligns right.
            if ((i+1) % 3 == 0) {
                lp.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            } else if ((i+1) % 3 == 1) {
                lp.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
            } else {
                lp.gravity = Gravity.CENTER;
            }
            frameLayout.setLayoutParams(lp);
            cover.setLayoutParams(lp1);
            imageview.setLayoutParams(lp2);
            // The click reads its item from the cover's tag, so it acts on whatever loadData last
            // bound to this cell and does nothing on a cell whose tag was cleared.
            cover.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    Object obj = cover.getTag(R.id.listen_list_book_info);
                    if (obj != null && obj instanceof StoryInfo) {
                        // The badge is hidden at once; the item's isNew flag is cleared further
                        // down, after the screen is started.
                        frameLayout.getChildAt(2).setVisibility(View.GONE);
                        StoryInfo storyInfo = (StoryInfo)obj;
                        // Type 1 is a single story and type 2 a collection; any other type only
                        // reaches the isNew handling below.
                        if (storyInfo.getType() == 1) {
                            if (type == 4) {
                                UserHabitService.getInstance().track(UserHabitService.newUserHabit(storyInfo.getId()+"",  "clikckmystoryopen", TimeUtil.currentTime()));
                                ListenActivity.startActivity(mContext, (int) storyInfo.getId(), storyInfo.getListenPosition(), true);
                            } else {
                                UserHabitService.getInstance().track(UserHabitService.newUserHabit(storyInfo.getId()+"",  "clickstorylistopen", TimeUtil.currentTime()));
                                ListenActivity.startActivity(mContext, (int) storyInfo.getId());
                            }
                        } else if (storyInfo.getType() == 2) {
                            UserHabitService.getInstance().track(UserHabitService.newUserHabit(storyInfo.getId()+"",  "clickstorycollection", TimeUtil.currentTime()));
                            // Opening a collection writes a listening-history entry with position
                            // 0 and notifies subscribers through the bus before the collection
                            // screen starts.
                            DatabaseManager.getInstance().listenhistoryDB().refresh(StoryInfo.createHistoryByInfo(storyInfo,0l));
                            EventBus.getDefault().post(new StoryService.ListenHistoryUpdatedEvent());
                            // isNew is read before it is cleared below, so the collection screen
                            // receives the value the item had when it was tapped.
                            ListenCollectionActivity.StartActivity(mContext, (int) storyInfo.getId(),storyInfo.isNew());
                        }
                        // The flag is cleared on the StoryInfo and, through setExtFlag(0), on the
                        // underlying story or collection object.
                        if (storyInfo.isNew()) {
                            storyInfo.setIsNew(false);
                            if (storyInfo.getObject() instanceof StoryVO.Story) {
                                ((StoryVO.Story)storyInfo.getObject()).setExtFlag(0);
                            } else if (storyInfo.getObject() instanceof StoryVO.Collection) {
                                ((StoryVO.Collection) storyInfo.getObject()).setExtFlag(0);
                            }
                        }
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void loadData(BaseVO dataObject) {
    }

    @Override
    public void loadData(List<BaseVO> list) {
        // Both lists are cleared together so positions in storyInfos keep matching cellIndexes.
        // With a null or empty list nothing else changes, and the cells keep their previous
        // content.
        storyInfos.clear();
        cellIndexes.clear();
        if (list != null && list.size() > 0) {
            // At most three entries are shown, one per cell; a list of two fills cells 0 and 1.
            int size = 3;
            if (list.size() > 3) {
            } else {
                size = list.size();
            }
            for (int i = 0;i < size;i++) {
                // An entry that is not a StoryInfo is skipped without touching its cell. For
                // example, [A, other, B] gives storyInfos [A, B] and cellIndexes [0, 2].
                if (list.get(i) instanceof StoryInfo) {
                    StoryInfo storyInfo = (StoryInfo) list.get(i);
                    storyInfos.add(storyInfo);
                    cellIndexes.add(i);
                    FrameLayout frameLayout = (FrameLayout) container.getChildAt(i);
                    frameLayout.setVisibility(View.VISIBLE);
                    RoundedImageView cover = (RoundedImageView) frameLayout.getChildAt(0);
                    FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams)cover.getLayoutParams();
                    ImageView border = (ImageView) frameLayout.getChildAt(1);
                    ImageView newimage = (ImageView) frameLayout.getChildAt(2);
                    // Collections use a different border and a story_margin_top top margin;
                    // setMode reads the same type to give the overlay identical margins.
                    if(storyInfo.getType() == 2){
                        border.setImageResource(R.drawable.listen_collection_border);
                        lp1.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.story_margin_top), (int) mContext.getResources().getDimension(R.dimen.story_margin), 0);
                    } else {
                        border.setImageResource(R.drawable.listen_single_border1);
                        lp1.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.story_margin), (int) mContext.getResources().getDimension(R.dimen.story_margin), 0);
                    }
                    if (storyInfo.isNew()) {
                        newimage.setVisibility(View.VISIBLE);
                    } else {
                        newimage.setVisibility(View.GONE);
                    }
                    cover.setImageUrl(storyInfo.getCoverUrl(),mContext.getResources().getDimensionPixelSize(R.dimen.story_list_item_size),mContext.getResources().getDimensionPixelSize(R.dimen.story_list_item_size));
                    cover.setVisibility(View.VISIBLE);
                    cover.setLayoutParams(lp1);
                    // The click handler and setMode read this tag to find the cell's item.
                    cover.setTag(R.id.listen_list_book_info, storyInfo);
                }
            }
            // Cells past the bound count are emptied and hidden, and their tag is cleared so taps
            // on them do nothing.
            for (int i = size ;i <  container.getChildCount();i++) {
                FrameLayout frameLayout = (FrameLayout) container.getChildAt(i);
                RoundedImageView cover = (RoundedImageView) frameLayout.getChildAt(0);
                cover.setImageBitmap(null);
                cover.setVisibility(View.GONE);
                frameLayout.setVisibility(View.GONE);
                cover.setTag(R.id.listen_list_book_info, null);
            }
        }
    }

    /**
     * Does nothing before initView, since container is only set there.
     */
    public void setBackground(int color) {
        if (container != null) {
            container.setBackgroundColor(color);
        }
    }

    /**
     * Click listener that drops a click arriving within MIN_CLICK_DELAY_TIME ms of the last
     * accepted one. Each instance keeps its own timestamp, so the limit applies per cover.
     */
    public abstract class NoDoubleClickListener extends KaDaApplication.OnClickWithSound {
        //如果没过这么多ms，不做处理
        public static final int MIN_CLICK_DELAY_TIME = 100;
        private long lastClickTime = 0;

        @Override
        public void onClickWithSound(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // A gap of exactly 100 ms is also dropped, because the test is strictly greater.
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onNoDoubleClick(v);
            }
        }

        public abstract void onNoDoubleClick(View v);
    }

    /**
     * If the playing story is among the shown items, its cell is highlighted. Otherwise a shown
     * collection whose id equals the story's collection id is highlighted. If neither matches,
     * every overlay is hidden.
     */
    public void onEvent(StoryService.StartReadingEvent event) {
        if (storyInfos != null) {
            if (!storyInfos.contains(event.getStoryInfo())) {
                boolean flag = false;
                for (int i = 0;i < storyInfos.size();i++) {
                    // Matches a shown collection that holds the playing story, and stops at the
                    // first match.
                    if (storyInfos.get(i).getId() == event.getStoryInfo().getCollectionId()) {
                        flag = true;
                        setMode(PLAY_MODE, cellIndexes.get(i));
                        break;
                    }
                }
                if (!flag) {
                    setMode(STOP_MODE, -1);
                }
                return;
            }
            // contains and indexOf rely on StoryInfo.equals, and cellIndexes maps the position in
            // storyInfos back to its cell.
            int index = storyInfos.indexOf(event.getStoryInfo());
            setMode(PLAY_MODE, cellIndexes.get(index));
        } else {
            setMode(STOP_MODE, -1);
        }
    }

    /**
     * A pause is handled like a stop here, hiding every overlay rather than using PAUSE_MODE.
     */
    public void onEvent(StoryService.PauseReadingEvent event) {
        setMode(STOP_MODE, -1);
    }

    public void onEvent(StoryService.StopReadingEvent event) {
        setMode(STOP_MODE, -1);
    }

    /**
     * An index of -1 matches no cell, so every existing overlay is stopped and hidden. An overlay
     * is created lazily only for the targeted cell and is reused afterwards through the
     * listen_visualview tag on that cell.
     */
    public void setMode(int mode, int index) {
        for (int i = 0;i < container.getChildCount();i++) {
            FrameLayout layout = (FrameLayout) container.getChildAt(i);
            Object o = layout.getTag(R.id.listen_visualview);
            Object obj = layout.getChildAt(0).getTag(R.id.listen_list_book_info);
            if (i == index) {
                if (o != null && o instanceof VisualizerView) {
                    mVisualView = (VisualizerView)o;
                } else {
                    mVisualView = new VisualizerView(mContext);
                    mVisualView.setBackgroundColor(Color.parseColor("#88000000"));
                    // The overlay is added as the last child so it draws over the cover and
                    // border; a cell therefore has four children after its first play.
                    layout.addView(mVisualView);
                    layout.setTag(R.id.listen_visualview, mVisualView);
                }
                // If the cover has no StoryInfo tag, the overlay keeps its current layout
                // params.
                if (obj != null && obj instanceof StoryInfo) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    StoryInfo info = (StoryInfo)obj;
                    if (info.getType() == 2) {
                        lp.setMargins(0, mContext.getResources().getDimensionPixelSize(R.dimen.story_margin_top), mContext.getResources().getDimensionPixelSize(R.dimen.story_margin), 0);
                    } else {
                        lp.setMargins(0, mContext.getResources().getDimensionPixelSize(R.dimen.story_margin), mContext.getResources().getDimensionPixelSize(R.dimen.story_margin), 0);
                    }
                    mVisualView.setLayoutParams(lp);
                }
                if (mode == PLAY_MODE)  {
                    mVisualView.setVisibility(View.VISIBLE);
                    mVisualView.setDrawing(true);
                } else if (mode == PAUSE_MODE) {
                    mVisualView.setDrawing(false);
                } else {
                    mVisualView.setDrawing(false);
                    mVisualView.setVisibility(View.GONE);
                }
            } else {
                // Cells without an overlay are left alone; none is created for them.
                if (o != null && o instanceof VisualizerView) {
                    mVisualView = (VisualizerView)o;
                    mVisualView.setDrawing(false);
                    mVisualView.setVisibility(View.GONE);
                }
            }
        }
    }
}
