/*
 * Shows one row of up to three story covers and plays the tapped story. Stories arrive through
 * loadData, which fills the FrameLayout slots in order, so index i in storyInfos always matches
 * slot i. A tap on a cover reads the story stored in that cover's tag and starts the player.
 * Reading events arriving through EventBus call setMode, which shows an animated VisualizerView
 * over the playing slot and hides it on the others. initView must run before loadData or setMode,
 * since both use the container it sets, and the EventBus registration made in the constructor
 * lasts until recycle.
 */
package com.caldevio.kada.main.ui.viewholder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.core.service.StoryService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.model.StoryCollectionDetail;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.utils.ScreenUtil;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.views.VisualizerView;
import com.caldevio.kada.module.storyplayer.StoryPlayerActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AlbumListenListViewHolder extends BaseViewHolder {
    View view;
    ViewGroup container;
    /**
     * Stories currently bound, in slot order; onEvent uses indexOf on it to find which slot to
     * animate.
     */
    List<StoryInfo> storyInfos;

    int mItemWidth;

    /**
     * Holds whichever visualizer setMode touched last; each slot's own visualizer is kept in that
     * slot's tag.
     */
    VisualizerView mVisualView;

    public AlbumListenListViewHolder(Context context) {
        super(context);

        int itemMarginLeft = (int) mContext.getResources().getDimension(R.dimen.listen_grid_view_item_margin_right);
        int itemMarginRight = (int) mContext.getResources().getDimension(R.dimen.listen_grid_view_item_margin_right);
        int paddingRight = (int) mContext.getResources().getDimension(R.dimen.listen_grid_view_item_padding_right);
        int paddingLeft = (int) mContext.getResources().getDimension(R.dimen.listen_grid_view_item_padding_left);
        int horizontalSpacing = (int) mContext.getResources().getDimension(R.dimen.listen_grid_view_spacing);

        // The usable width is split into three columns, e.g. a 1080px screen with margins 20+20,
        // paddings 10+10 and spacing 15 gives (1080-40-20-30)/3 = 330px per item.
        mItemWidth = (int) ((ScreenUtil.getScreenSize(mContext).x - itemMarginLeft - itemMarginRight - paddingRight - paddingLeft - horizontalSpacing * 2)/3f);

        storyInfos = new ArrayList<>();

        // Registration is what lets the onEvent methods receive reading events; recycle must undo
        // it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void recycle() {
        super.recycle();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public View initView() {
        view = View.inflate(mContext, R.layout.album_listen_layout, null);
        container = (ViewGroup) getChildView(view, R.id.container);

        // Each slot's children are used by index: 0 cover, 1 title, 2 flag image, 3 count text.
        for (int i = 0 ; i< container.getChildCount() ; i++) {

            final FrameLayout item = (FrameLayout) container.getChildAt(i);
            final ScaleDraweeView cover = (ScaleDraweeView) item.getChildAt(0);

            TextView playCountTxt = (TextView) item.getChildAt(3);
            Drawable countDrawable = mContext.getResources().getDrawable(R.drawable.icon_discover_relisten);
            // setCompoundDrawables draws with the drawable's current bounds, so without setting
            // them the icon would not appear.
            countDrawable.setBounds(0, 0, countDrawable.getMinimumWidth(), countDrawable.getMinimumHeight());
            playCountTxt.setCompoundDrawables(countDrawable, null, null, null);

            FrameLayout.LayoutParams itemParams = (FrameLayout.LayoutParams) item.getLayoutParams();
            FrameLayout.LayoutParams coverParams = (FrameLayout.LayoutParams) cover.getLayoutParams();

            //条目高度为封面高度加上数字区域高度
            itemParams.width = mItemWidth;
            itemParams.height = mItemWidth + (int) mContext.getResources().getDimension(R.dimen.listen_albumplaylistview_number_height);
            // The cover is narrower than the item by story_margin, leaving a gap, while the extra
            // item height holds the number area below the cover.
            coverParams.width = mItemWidth - (int) mContext.getResources().getDimension(R.dimen.story_margin);
            coverParams.height = mItemWidth;

            // Gravity follows the position within a row of three: pos 1 sits left, pos 2 centred,
            // pos 3 right, e.g. i=4 gives pos 5, 5%3=2, so centred.
            int pos = i+1;
            if (pos%3 == 0) {
                itemParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            } else if (pos%3 == 1){
                itemParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            } else {
                itemParams.gravity = Gravity.CENTER;
            }

            coverParams.gravity = Gravity.LEFT | Gravity.TOP;

            item.setLayoutParams(itemParams);
            cover.setLayoutParams(coverParams);


            // The listener reads the story from the cover tag at tap time, so it always acts on
            // the latest binding; a slot whose tag was cleared does nothing.
            cover.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
                @Override
                public void OnClickWithAnim(View v) {
                    //播放
                    Object obj = cover.getTag(R.id.listen_list_book_info);
                    if (obj == null) {
                        return;
                    }

                    if (obj instanceof StoryInfo) {
                        StoryInfo storyInfo = (StoryInfo) obj;
                        if (storyInfo.getType() == 1) {
                            item.getChildAt(2).setVisibility(View.GONE);

                            // Playback only starts when the collection is in the cache; otherwise
                            // the tap has no effect.
                            StoryCollectionDetail detail = StoryService.loadCollectionFromCache((int)storyInfo.getCollectionId());
                            if (detail != null) {
                                List<com.caldevio.core.model.StoryInfo> storyInfos = new ArrayList<>();
                                for (int i = 0; i < detail.getItems().size() ; i++) {
                                    // Each cached item is converted with the tapped story's
                                    // collection id, cover and collect type, so the player gets
                                    // the whole collection as its list.
                                    com.caldevio.core.model.StoryInfo s = StoryInfo.fromLegacyStory((com.caldevio.kada.main.model.StoryInfo) detail.getItems().get(i), (int)storyInfo.getCollectionId(), storyInfo.getCoverUrl(), storyInfo.getCollectType());
                                    storyInfos.add(s);
                                }
                                // The player opens at the tapped story's id within that list.
                                StoryPlayerActivity.start(mContext, (int) storyInfo.getId(), storyInfos);
                            }
                        } else if (storyInfo.getType() == 2) {
                        }
                    }
                }

            });

        }




        return view;
    }

    @Override
    public void loadData(BaseVO vo) {

    }

    @Override
    public void loadData(List<BaseVO> vos) {
        // Cleared first because the slot for each story is taken from the list's size.
        storyInfos.clear();

        if (vos != null && vos.size() > 0) {
            // Only the first three entries are scanned, and an entry that is not a StoryInfo uses
            // no slot: for [A, x, B] A goes to slot 0, B to slot 1, and slot 2 is hidden below.
            int count = vos.size() > 3 ? 3 : vos.size();
            for (int i = 0 ; i< count ; i++) {
                if (vos.get(i) instanceof StoryInfo) {
                    StoryInfo data = (StoryInfo) vos.get(i);
                    final FrameLayout item = (FrameLayout) container.getChildAt(storyInfos.size());
                    storyInfos.add(data);
                    item.setVisibility(View.VISIBLE);


                    //item上的"推荐"和"最新"的标签
                    ImageView flagView = (ImageView) item.getChildAt(2);
                    // The recommended flag wins when a story is both recommended and new.
                    if (Extflag.isOfficialRecStory(data.getExtFlag())) {
                        flagView.setVisibility(View.VISIBLE);
                        flagView.setImageResource(R.drawable.icon_hot_flag);
                    } else if (Extflag.isNewStory(data.getExtFlag())) {
                        flagView.setVisibility(View.VISIBLE);
                        flagView.setImageResource(R.drawable.icon_new_flag);
                    } else {
                        flagView.setVisibility(View.GONE);

                    }


                    //item上方的标题
                    TextView nameTxt = (TextView) item.getChildAt(1);
                    nameTxt.setText(data.getItemName());


                    //封面
                    final ScaleDraweeView cover = (ScaleDraweeView) item.getChildAt(0);
                    final String url = data.getCoverUrl();
                    boolean isUrlChanged = true;
                    // TextUtils.equals treats two nulls as equal, but a missing tag always counts
                    // as a change, so the first bind of a slot always loads its image.
                    if (cover.getTag(R.id.list_item_image_url) != null && TextUtils.equals((String)cover.getTag(R.id.list_item_image_url), url)) {
                        isUrlChanged = false;
                    }
                    // Reloading only when the URL changes avoids fetching the same cover again
                    // when the row is rebound.
                    if (isUrlChanged) {
                        cover.setTag(R.id.list_item_image_url, url);
                        FrescoUtils.showUrl(url, cover, mItemWidth, mItemWidth);
                    }

                    //阅读次数
                    TextView countTxt = (TextView) item.getChildAt(3);
                    countTxt.setText(StringUtil.formatClickCount(data.getClickCount()));


                    // This tag is what the cover's click listener reads to know which story to
                    // play.
                    cover.setTag(R.id.listen_list_book_info, data);
                }

            }


        }

        // Slots past the bound stories are hidden. Their story tag is cleared so a stale tap
        // cannot start playback.
        for (int j = storyInfos.size() ; j < container.getChildCount();j++) {
            FrameLayout item = (FrameLayout) container.getChildAt(j);
            ScaleDraweeView cover = (ScaleDraweeView) item.getChildAt(0);

            item.setVisibility(View.GONE);

            cover.setTag(R.id.listen_list_book_info, null);

        }
    }

    /**
     * Equality is by StoryInfo.equals; when the started story is not in this row, every visualizer
     * in the row is hidden.
     */
    public void onEvent(StoryService.StartReadingEvent event) {
        if (storyInfos != null) {
            if (storyInfos.contains(event.getStoryInfo())) {
                setMode(1, storyInfos.indexOf(event.getStoryInfo()));
            } else {
                setMode(3, -1);
            }
        } else {
            setMode(3, -1);
        }
    }

    /**
     * Pause and stop are handled alike, ending the animation in every slot.
     */
    public void onEvent(StoryService.PauseReadingEvent event) {
        setMode(3, -1);
    }

    public void onEvent(StoryService.StopReadingEvent event) {
        setMode(3, -1);
    }
    /**
     * 设置动画
     * @param mode 1: 播放 2:正在播放结束 3: 结束
     * @param pos 动画的位置
     */
    public void setMode(int mode, int pos) {
        // A pos of -1 matches no slot, so only the else branch runs and every visualizer already
        // created is stopped and hidden.
        for (int i = 0 ; i< container.getChildCount() ; i++) {

            FrameLayout item = (FrameLayout) container.getChildAt(i);
            Object obj = item.getTag(R.id.listen_visualview);

            if (i == pos) {

                // A visualizer is created once per slot and kept in the slot's tag, so repeated
                // calls reuse it rather than adding more views.
                if (obj != null && obj instanceof VisualizerView) {
                    mVisualView = (VisualizerView) obj;
                } else {
                    mVisualView = new VisualizerView(mContext);

                    // Same size and top-left gravity as the cover, so it lies exactly over it.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mItemWidth - (int) mContext.getResources().getDimension(R.dimen.story_margin), mItemWidth);
                    params.gravity = Gravity.LEFT | Gravity.TOP;
                    mVisualView.setLayoutParams(params);
                    mVisualView.setBackgroundResource(R.drawable.round_corner_visual_view);
                    // Appended as the last child, so it draws above the cover and leaves child
                    // indexes 0 to 3 unchanged.
                    item.addView(mVisualView);

                    item.setTag(R.id.listen_visualview, mVisualView);
                }

                if (mode == 1) {
                    mVisualView.setVisibility(View.VISIBLE);
                    mVisualView.setDrawing(0);
                } else if (mode == 2) {
                    // Mode 2 changes only the drawing state and keeps the current visibility.
                    mVisualView.setDrawing(1);
                } else {
                    mVisualView.setDrawing(2);
                    mVisualView.setVisibility(View.GONE);
                }
            } else {

                // Slots that never received a visualizer are left unchanged.
                if (obj != null && obj instanceof VisualizerView) {
                    mVisualView = (VisualizerView) obj;
                    mVisualView.setDrawing(2);
                    mVisualView.setVisibility(View.GONE);
                }
            }
        }
    }
}
