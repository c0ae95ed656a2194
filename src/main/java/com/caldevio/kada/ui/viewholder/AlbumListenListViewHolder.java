/*
 * Shows up to three story covers of one collection in a row, sized from the screen width, and
 * marks the story being read with a visualizer overlay on its cover. The constructor computes the
 * slot width and registers with EventBus. initView sizes each slot and wires the cover clicks.
 * loadData fills the slots and records their StoryInfo in storyInfos, and the onEvent handlers map
 * a reading event to a slot index and call setMode. loadData must run before any event can
 * highlight a slot, and recycle must be called so the bus stops delivering events to this holder.
 */
package com.caldevio.kada.ui.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldevio.KaDaApplication;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.core.model.StoryVO;
import com.caldevio.core.service.StoryService;
import com.caldevio.kada.R;
import com.caldevio.kada.ui.activity.ListenActivity;
import com.caldevio.kada.main.views.RoundedImageView;
import com.caldevio.kada.main.views.VisualizerView;
import com.caldevio.utils.ScreenUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlbumListenListViewHolder extends BaseViewHolder {
    ViewGroup container;
    View view;
    /**
     * Width of one slot in pixels: a third of the screen width after the two side margins and the
     * two gaps between three slots are removed.
     */
    int mItemWidth;
    VisualizerView mVisualView;
    public final static int PLAY_MODE = 1;
    public final static int PAUSE_MODE = 2;
    public final static int STOP_MODE = 3;
    List<StoryVO.Story> storys;
    int collectionId;
    /**
     * Stories shown in slots 0 to 2, in slot order. loadData clears and refills it on each call,
     * and the reading events search it.
     */
    List<StoryInfo> storyInfos;

    public AlbumListenListViewHolder(Context mContext, int collectionId) {
        super(mContext);
        int layoutLeftMargin = (int) mContext.getResources().getDimension(R.dimen.listen_grid_view_item_margin_right);
        int layoutRightMargin = (int) mContext.getResources().getDimension(R.dimen.listen_grid_view_item_margin_right);
        int gap = (int) mContext.getResources().getDimension(R.dimen.listen_grid_view_spacing);
        int screenWidth = ScreenUtil.getScreenSize(mContext).x;
        // Dividing by 3f keeps the fraction until the int cast truncates it. With a 1080 px
        // screen, 20 px margins and 10 px gaps, (1080 - 20 - 20 - 20) / 3 = 346.67, which becomes
        // 346.
        mItemWidth = (int) ((screenWidth - layoutLeftMargin - layoutRightMargin - 2 * gap) / 3f);
        this.collectionId = collectionId;
        storyInfos = new ArrayList<>();
        // Pairs with unregister in recycle; greenrobot EventBus finds the onEvent methods below by
        // their name.
        EventBus.getDefault().register(this);

    }

    @Override
    public void recycle() {
        super.recycle();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View initView() {
        // Each child of the container is cast to a FrameLayout slot: child 0 is the cover, child 1
        // an image, child 2 the title TextView and child 3 the badge. The casts here and in
        // loadData depend on that order.
        view = View.inflate(mContext, R.layout.album_listen_book_layout, null);
        container = (ViewGroup) getChildView(view, R.id.container);

        for (int i = 0; i < container.getChildCount(); i++) {
            final FrameLayout frameLayout = (FrameLayout) container.getChildAt(i);
            final RoundedImageView cover = (RoundedImageView) frameLayout.getChildAt(0);
            ImageView imageView = (ImageView) frameLayout.getChildAt(1);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
            FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) cover.getLayoutParams();
            FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.width = mItemWidth;
            // The slot height adds the title strip below the square cover area.
            layoutParams.height = mItemWidth + (int) mContext.getResources().getDimension(R.dimen.listen_albumplaylistview_number_height);

            layoutParams1.width = mItemWidth - (int) mContext.getResources().getDimension(R.dimen.story_margin);
            layoutParams1.height = mItemWidth;
            // The cover and the image at child 1 are both narrowed by story_margin and pushed down
            // by the same amount, so they line up inside the slot.
            layoutParams1.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.story_margin), 0, 0);

            layoutParams2.width = mItemWidth - (int) mContext.getResources().getDimension(R.dimen.story_margin);
            layoutParams2.height = mItemWidth;
            layoutParams2.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.story_margin), 0, 0);
            // Gravity follows the column. For i = 0, (1 % 3) == 1 gives left; for i = 1 the
            // remainder is 2, which gives center; for i = 2 the remainder is 0, which gives right.
            if ((i + 1) % 3 == 0) {
                layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER;
            } else if ((i + 1) % 3 == 1) {
                layoutParams.gravity = Gravity.LEFT | Gravity.CENTER;
            } else {
                layoutParams.gravity = Gravity.CENTER;
            }
            frameLayout.setLayoutParams(layoutParams);
            cover.setLayoutParams(layoutParams1);
            imageView.setLayoutParams(layoutParams2);
            cover.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // loadData sets this tag and clears it on unused slots, so a click on an empty
                    // slot does nothing.
                    Object object = cover.getTag(R.id.listen_list_book_info);
                    if (object != null && object instanceof StoryInfo) {
                        StoryInfo info = (StoryInfo) object;
                        // Type 1 opens the story. The badge is hidden and isNew and the wrapped
                        // Story's ext flag are cleared first, so the badge stays off if loadData
                        // is given the same objects again.
                        if (info.getType() == 1) {
                            ((View) frameLayout.getChildAt(3)).setVisibility(View.GONE);
                            if (info.isNew()) {
                                info.setIsNew(false);
                                if (info.getObject() instanceof StoryVO.Story) {
                                    ((StoryVO.Story) info.getObject()).setExtFlag(0);
                                }
                            }
                            ListenActivity.startActivity(mContext, collectionId, (int) info.getId(), true);
                        } else if (info.getType() == 2) {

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
    public void loadData(List<BaseVO> list) {
        // Cleared first so that positions in storyInfos match only the slots this call fills.
        storyInfos.clear();
        storys = StoryService.loadCollectionFromCache(collectionId).getItems();
        // A null or empty list leaves storyInfos empty, while the slots keep their previous covers
        // and tags.
        if (list != null && list.size() > 0) {
            // Only the first three items are shown. Five items fill slots 0 to 2; two items fill
            // slots 0 and 1, and the loop below hides slot 2.
            int fristSize = list.size() > 3 ? 3 : list.size();
            for (int i = 0; i < fristSize; i++) {
                // An item that is not a StoryInfo leaves its slot as it was and shifts the
                // positions of later stories in storyInfos.
                if (list.get(i) instanceof StoryInfo) {
                    StoryInfo storyInfo = (StoryInfo) list.get(i);
                    storyInfos.add(storyInfo);
                    FrameLayout layout = (FrameLayout) container.getChildAt(i);
                    layout.setVisibility(View.VISIBLE);
                    RoundedImageView roundedImageView = (RoundedImageView) layout.getChildAt(0);
                    ImageView islabel = (ImageView) layout.getChildAt(3);
                    if (storyInfo.isNew()) {
                        islabel.setVisibility(View.VISIBLE);
                    } else
                        islabel.setVisibility(View.GONE);
                    TextView listenlabel = (TextView) layout.getChildAt(2);
                    roundedImageView.setDefaultImageResId(R.drawable.books_two);
                    roundedImageView.setImageUrl(storyInfo.getCoverUrl(),
                            mContext.getResources().getDimensionPixelSize(R.dimen.story_list_item_size),
                            mContext.getResources().getDimensionPixelSize(R.dimen.story_list_item_size));

                    roundedImageView.setVisibility(View.VISIBLE);
                    // The click handler and setMode read this tag to find the slot's story.
                    roundedImageView.setTag(R.id.listen_list_book_info, storyInfo);
                    listenlabel.setText(storyInfo.getItemName());
                }
            }

            // Slots past the shown items are emptied and hidden, and their tag is cleared so
            // clicks and setMode treat them as empty.
            for (int i = fristSize; i < container.getChildCount(); i++) {
                FrameLayout layout = (FrameLayout) container.getChildAt(i);
                RoundedImageView roundedImageView = (RoundedImageView) layout.getChildAt(0);
                roundedImageView.setImageBitmap(null);
                roundedImageView.setVisibility(View.GONE);
                layout.setVisibility(View.GONE);
                roundedImageView.setTag(R.id.listen_list_book_info, null);
            }
        }
    }


    public void onEvent(StoryService.StartReadingEvent event) {
        // The lookup uses StoryInfo.equals, and the position in storyInfos serves as the slot
        // index; 1 is PLAY_MODE and 3 is STOP_MODE. A story not in the row turns every overlay
        // off.
        if (storyInfos != null) {
            if (storyInfos.contains(event.getStoryInfo())) {
                int pos = storyInfos.indexOf(event.getStoryInfo());
                setMode(1, pos);
            } else {
                setMode(3, -1);
            }
        } else {
            setMode(3, -1);
        }
    }


    public void onEvent(StoryService.PauseReadingEvent event) {
        // A pause is handled like a stop here, so every overlay is hidden rather than frozen.
        setMode(STOP_MODE, -1);
    }

    public void onEvent(StoryService.StopReadingEvent event) {
        setMode(STOP_MODE, -1);
    }

    // Shows the visualizer overlay on the item at pos and hides it on all others.
    public void setMode(int mode, int pos) {

        for (int i = 0; i < container.getChildCount(); i++) {
            FrameLayout frameLayout = (FrameLayout) container.getChildAt(i);
            Object object = frameLayout.getTag(R.id.listen_visualview);
            Object object1 = frameLayout.getChildAt(0).getTag(R.id.listen_list_book_info);
            if (i == pos) {
                if (object != null && object instanceof VisualizerView) {
                    mVisualView = (VisualizerView) object;
                } else {
                    mVisualView = new VisualizerView(mContext);
                    if (object1 != null && object1 instanceof StoryInfo) {
                        // The margins match the cover's top offset and the title strip below it,
                        // so the overlay covers only the cover area. A slot without a story keeps
                        // default layout params.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.setMargins(0, (int) mContext.getResources().getDimensionPixelSize(R.dimen.story_margin)
                                , 0, (int) mContext.getResources().getDimensionPixelSize(R.dimen.listen_albumplaylistview_number_height));
                        mVisualView.setLayoutParams(layoutParams);
                    }
                    // 0x88000000 is ARGB black at roughly half opacity, which dims the cover under
                    // the visualizer.
                    mVisualView.setBackgroundColor(0x88000000);
                    frameLayout.addView(mVisualView);
                    frameLayout.setTag(R.id.listen_visualview, mVisualView);
                }
                if (mode == PLAY_MODE) {
                    mVisualView.setVisibility(View.VISIBLE);
                    mVisualView.setDrawing(true);
                } else if (mode == PAUSE_MODE) {
                    mVisualView.setDrawing(false);
                } else {
                    mVisualView.setDrawing(false);
                    mVisualView.setVisibility(View.GONE);
                }

            } else {
                // Only slots that already have an overlay are touched; afterwards mVisualView
                // refers to the last overlay handled.
                if (object != null && object instanceof VisualizerView) {
                    mVisualView = (VisualizerView) object;
                    mVisualView.setDrawing(false);
                    mVisualView.setVisibility(View.GONE);
                }
            }
        }

    }

    // Ignores clicks that follow the previous one within MIN_CLICK_DELAY_TIME ms.
    public abstract class NoDoubleClickListener extends KaDaApplication.OnClickWithSound {
        public static final int MIN_CLICK_DELAY_TIME = 100;
        /**
         * Kept per listener instance, so each cover throttles its own clicks.
         */
        private long lastClickTime = 0;

        public void onClickWithSound(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();

            // The first click always passes because lastClickTime starts at 0. A second click 80
            // ms later is dropped; one 150 ms later passes.
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {

                lastClickTime = currentTime;
                onNoDoubleClick(v);
            }
        }

        public abstract void onNoDoubleClick(View v);

    }

}
