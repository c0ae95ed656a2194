/*
 * Binds one story row in a story detail list and reports clicks on it. showData unwraps a
 * BaseModelVO into a StoryListItem whose data is a StoryInfo, then decides whether the story can
 * be listened to. It tags the container and play button with that StoryInfo. It then refreshes the
 * cover, title, index and duration, the new badge, the listened label, the download state, the
 * play button and the spectrum view, in that order. The isStoryCanListen field from the last bind
 * is shared by the later update steps, both click listeners and onViewAttachedToWindow. The
 * spectrum view is created lazily and cached as a tag on the row layout.
 */
package com.caldevio.kada.module.story.holders;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.download.DownloadManager;
import com.caldevio.kada.download.DownloadStatusVO;
import com.caldevio.kada.main.model.StoryInfo;
import com.caldevio.kada.main.model.StoryListItem;
import com.caldevio.kada.main.ui.story.CircleProgressBar;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.views.VisualizerView;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.logger.LogHelper;

/**
 * 故事详情item
 */
public class StoryDetailItemViewHolder extends BaseViewHolder<BaseModelVO> {

    private static final String TAG = "StoryDetailVH";

    /**
     * Event code for a container click, passed to mOnEventProcessor.process together with the
     * StoryInfo tagged on the clicked view.
     */
    public static final int TYPE_STORY_COLLECT_ITEM_CONTAINER_CLICKED = 200;
    /**
     * Event code for a play button click, sent with the tagged StoryInfo and an isCurNotPlay flag.
     */
    public static final int TYPE_STORY_COLLECT_PLAY_BTN_CLICKED = 201;

    @BindView(R.id.rl_item_container)
    RelativeLayout rlItemContainer;
    @BindView(R.id.tv_index) TextView tvIndex;
    @BindView(R.id.iv_item_cover)
    ScaleDraweeView ivItemCover;
    @BindView(R.id.new_flag)
    ImageView newFlag;
    @BindView(R.id.tv_item_title) TextView tvItemTitle;
    @BindView(R.id.download_progress_per)
    CircleProgressBar progressBar;
    @BindView(R.id.iv_item_downloaded)
    ImageView ivItemDownloaded;
    @BindView(R.id.tv_last_listen) TextView tvLastListen;
    @BindView(R.id.tv_item_time) TextView tvItemTime;
    @BindView(R.id.iv_item_play_state) ImageView ivItemPlayState;

    /**
     * Cover diameter in pixels, set to 71dp in createView. Covers are decoded at this size, and
     * the spectrum view is half this size and offset by a quarter of it.
     */
    private int mCoverSize;//直径
    /**
     * Recomputed on every showData before any update step runs. Click handling and reattach use
     * whatever value the last bind left.
     */
    private boolean isStoryCanListen = false;
    /**
     * Cleared at the end of the first onViewAttachedToWindow, so only later attaches re-sync the
     * spectrum view.
     */
    private boolean isFirstAttached = true;//首次attach时不刷新频谱图

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_story_detail_item;
    }

    @Override
    public View createView(ViewGroup viewGroup) {
        // The bound fields are used here, so view binding must already have run. This also has to
        // run before showData, which needs mCoverSize.
        mCoverSize = LocalDisplay.dp2px(71);
        progressBar.setRoundWidth(3);
        progressBar.setCricleColor(AppUtils.getColor(R.color.download_progress_color));
        progressBar.setCricleProgressColor(AppUtils.getColor(R.color.download_progress_color));

        // The listeners are set once per holder and read the StoryInfo from the view tag at click
        // time, so they always act on the row currently bound.
        rlItemContainer.setOnClickListener(onContainerClicked);
        ivItemPlayState.setOnClickListener(onPlayBtnClicked);

        initNewFlagParams();
        return rootView;
    }

    private void initNewFlagParams() {
        int leftMargin = LocalDisplay.dp2px(35);
        int topMargin = LocalDisplay.dp2px(20);
        int targetSize = LocalDisplay.dp2px(20);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) newFlag.getLayoutParams();
        // The badge becomes 20dp square at (35 + 71 − 20 = 86dp, 20dp), putting its right edge at
        // 106dp, the right edge of a 71dp-wide span starting at 35dp. The cast requires the
        // badge's parent to be a RelativeLayout.
        layoutParams.leftMargin = leftMargin + LocalDisplay.dp2px(71) -  targetSize;
        layoutParams.topMargin = topMargin;
        layoutParams.width = targetSize;
        layoutParams.height = targetSize;
        newFlag.setLayoutParams(layoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showData(int position, BaseModelVO baseModelVO) {
        // When the model is null, not a StoryListItem, or has no StoryInfo data, the method
        // returns without touching any view, so the row keeps its previous content.
        if (baseModelVO == null) {
            return;
        }
        if (baseModelVO.getModel() instanceof StoryListItem) {
            StoryListItem storyListItem = (StoryListItem) baseModelVO.getModel();
            if (storyListItem == null || !(storyListItem.getData() instanceof StoryInfo)) {
                return;
            }

            StoryInfo bindo = (StoryInfo) storyListItem.getData();
            // This must be set before the update calls below, which read the field.
            isStoryCanListen = isStoryCanListen(storyListItem, bindo);
            // For example, storyId 42 gives "42_1". It is stored as the container's plain tag,
            // separate from the keyed tags.
            String coverKey = bindo.getStoryId() + "_" + 1;
            // These keyed tags are what onContainerClicked and onPlayBtnClicked hand to the event
            // processor.
            rlItemContainer.setTag(R.id.view_holder_item, bindo);
            ivItemPlayState.setTag(R.id.view_holder_item, bindo);
            rlItemContainer.setTag(coverKey);

            updateItemInfo(storyListItem);
            updateNewFlagStatus(storyListItem);
            updateListenedFlagAndLastPlayPosition(storyListItem);
            updateItemDownloadStatus(storyListItem);
            updateItemPlayStatus(storyListItem);
            // Play modes 1 and 2 show the spectrum view, and any other mode hides it.
            setMode(storyListItem.getPlayMode(), rlItemContainer);
        }
    }

    /**
     * True if any one holds: the story's ext flag marks it as a trial listen, the subscribe status
     * is 1, or the collection's ext flag marks it as a limited-free collection.
     */
    private boolean isStoryCanListen(StoryListItem storyListItem, StoryInfo bindo) {
        // 试听/已订阅/限免
        return Extflag.isTryListenStory(bindo.getExtFlag())
                || storyListItem.getSubscribeStatus() == 1
                || Extflag.isLimitFreeStoryCollection(bindo.getCollectExtFlag());
    }

    private void updateNewFlagStatus(StoryListItem storyListItem) {
        // The badge shows only for a story flagged new that is not a placeholder and has no
        // listen-history record for its (storyId, collectId) pair. The database is queried on each
        // bind.
        StoryInfo bindo = (StoryInfo) storyListItem.getData();
        // 新内容，未收听过
        boolean isNewListenStory = Extflag.isNewStory(bindo.getExtFlag())
                && !bindo.isPlaceholder()
                && !DatabaseManager.getInstance().listenHistoryDB().exist(bindo.getStoryId(), bindo.getCollectId());
        if (isNewListenStory) {
            newFlag.setVisibility(View.VISIBLE);
        } else {
            newFlag.setVisibility(View.GONE);
        }
    }

    private void updateItemInfo(StoryListItem storyListItem) {
        StoryInfo bindo = (StoryInfo) storyListItem.getData();
        String url = bindo.getCoverNoLetter();

        // The image reloads unless the stored tag is non-null and equals the new URL. Rebinding
        // the same cover skips Fresco, while a null URL always counts as changed.
        boolean changedImage = !(ivItemCover.getTag(R.id.book_list_item_image_url) != null  && TextUtils.equals((String) ivItemCover.getTag(R.id.book_list_item_image_url), url));
        // image
        if (changedImage) {
            // The raw URL is tagged before the CDN rewrite, so later comparisons use the raw
            // value.
            ivItemCover.setTag(R.id.book_list_item_image_url, url);
            url = CdnUtils.getImgCdnUrl(url, CdnUtils.getStoryCoverSize(), true);
            FrescoUtils.showImg(ivItemCover, url, mCoverSize, mCoverSize);
        }

        // title
        if (bindo.getName() != null) {
            // A null name leaves whatever title the view already shows.
            tvItemTitle.setText(bindo.getName());
        }

        // index, play time
        try {
            if (!bindo.isPlaceholder()) {
                // 有内容的情况下
                tvIndex.setVisibility(View.VISIBLE);
                int index = bindo.getIndex();
                // The index is zero-based and shown one-based, so index 0 displays as "1".
                tvIndex.setText(String.valueOf(index + 1));
                // The time string is parsed as seconds and truncated, so "125.7" becomes 125. A
                // null or non-numeric value throws and falls into the catch block below.
                float totalPlayTime = Float.parseFloat(bindo.getTime());
                tvItemTime.setVisibility(View.VISIBLE);
                tvItemTime.setText(TimeUtil.formatSecToHourMinute((int)totalPlayTime));
            } else {
                // 占位item的情况下
                // 序号置为不可见，但需要占位
                tvIndex.setVisibility(View.INVISIBLE);
                // 不需要时长，隐藏
                tvItemTime.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Only the duration is hidden here. tvIndex keeps the visibility and text it already
            // had.
            tvItemTime.setVisibility(View.GONE);
            LogHelper.printStackTrace(e);
        }
    }

    private void updateListenedFlagAndLastPlayPosition(StoryListItem storyListItem) {
        // A null layout-params value only skips the margin change. The label text is still
        // updated.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvLastListen.getLayoutParams();
        StoryInfo storyInfo = (StoryInfo) storyListItem.getData();
        if (storyInfo == null) {
            return;
        }
        // Only listenable stories get a label. "上次听到" takes precedence over "已听", and they use
        // 18dp and 26dp right margins respectively.
        if (isStoryCanListen) {
            // 上次收听到
            if (storyListItem.isLastListenStoryItem()) {
                if (layoutParams != null) {
                    int margin = LocalDisplay.dp2px(18);
                    layoutParams.setMargins(0, 0, margin, 0);
                }
                tvLastListen.setText("上次听到");
                tvLastListen.setVisibility(View.VISIBLE);
            } else if (DatabaseManager.getInstance().listenHistoryDB().exist(storyInfo.getStoryId(), storyInfo.getCollectId())) { // 已听
                if (layoutParams != null) {
                    int margin = LocalDisplay.dp2px(26);
                    layoutParams.setMargins(0, 0, margin, 0);
                }
                tvLastListen.setText("已听");
                tvLastListen.setVisibility(View.VISIBLE);
            } else {
                tvLastListen.setVisibility(View.GONE);
            }
        } else {
            tvLastListen.setVisibility(View.GONE);
        }

    }

    /**
     * 更改收听状态
     * @param storyListItem
     */
    private void updateItemPlayStatus(StoryListItem storyListItem) {
        StoryInfo bindo = (StoryInfo) storyListItem.getData();
        // A placeholder hides the button. A listenable story shows pause, with the button
        // selected, in play mode 1 and play otherwise. Any other story shows the lock icon. The
        // selected state set here is what the click handler and onViewAttachedToWindow read back.
        if (bindo.isPlaceholder()) {
            ivItemPlayState.setVisibility(View.GONE);
        } else if (isStoryCanListen) {
            ivItemPlayState.setVisibility(View.VISIBLE);
            if (storyListItem.getPlayMode() == 1) {
                ivItemPlayState.setSelected(true);
                ivItemPlayState.setImageResource(R.drawable.icon_story_item_play_state_pause);
            } else {
                ivItemPlayState.setSelected(false);
                ivItemPlayState.setImageResource(R.drawable.icon_story_item_play_state_play);
            }
        } else {
            ivItemPlayState.setVisibility(View.VISIBLE);
            ivItemPlayState.setSelected(false);
            ivItemPlayState.setImageResource(R.drawable.icon_story_item_play_state_lock);
        }
    }

    /**
     * 更改下载状态
     */
    private void updateItemDownloadStatus(StoryListItem storyListItem) {
        StoryInfo bindo = (StoryInfo) storyListItem.getData();

        // The download manager is looked up by service name on every bind.
        DownloadManager downloadManager = (DownloadManager) ServiceProxyFactory.getProxy().getService("download_manager");
        boolean isDownloaded = downloadManager.isStoryDownloadFinished(bindo.getStoryId());
        int collectStatus = storyListItem.getCollectStatus();

        // A finished download shows the done icon regardless of collect status or progress.
        if (isDownloaded) {
            // 下载成功显示完成图标
            ivItemDownloaded.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            return;
        }

        if (collectStatus == 0) {
            // 未收藏
            DownloadStatusVO downloadStatusVO = storyListItem.getDownloadStatusVO();
            if (downloadStatusVO != null) {
                // 下载中
                if (downloadStatusVO.isDownloading()) {
                    // Progress 0–99 shows the ring, exactly 100 shows the done icon, and any other
                    // value, such as −1, hides both.
                    if (storyListItem.progress >= 0 && storyListItem.progress < 100) {
                        // 小于100为下载进度
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(storyListItem.progress);
                        ivItemDownloaded.setVisibility(View.GONE);
                    } else if (storyListItem.progress == 100) {
                        // 100为下载完成
                        progressBar.setProgress(storyListItem.progress);
                        progressBar.setVisibility(View.GONE);
                        ivItemDownloaded.setVisibility(View.VISIBLE);
                    } else if (storyListItem.progress == -1) {
                        progressBar.setVisibility(View.GONE);
                        ivItemDownloaded.setVisibility(View.GONE);
                    } else {
                        // 其他未定义情况
                        progressBar.setVisibility(View.GONE);
                        ivItemDownloaded.setVisibility(View.GONE);
                    }
                } else {
                    // 未在下载
                    progressBar.setVisibility(View.GONE);
                    ivItemDownloaded.setVisibility(View.GONE);
                }
            } else {
                // 下载model为空时
                progressBar.setVisibility(View.GONE);
                ivItemDownloaded.setVisibility(View.GONE);
            }
        } else {
            // 已收藏
            progressBar.setVisibility(View.GONE);
            ivItemDownloaded.setVisibility(View.GONE);
        }
    }

    private KaDaApplication.OnClickWithAnimListener onContainerClicked = new KaDaApplication.OnClickWithAnimListener() {
        @Override
        public void OnClickWithAnim(View v) {
            // With no processor attached, clicks do nothing.
            if (mOnEventProcessor == null) {
                return;
            }

            Object info = v.getTag(R.id.view_holder_item);
            mOnEventProcessor.process(TYPE_STORY_COLLECT_ITEM_CONTAINER_CLICKED, info);
        }
    };

    private KaDaApplication.OnClickWithAnimListener onPlayBtnClicked = new KaDaApplication.OnClickWithAnimListener() {

        @Override
        public void OnClickWithAnim(View v) {
            if (mOnEventProcessor == null) {
                return;
            }

            // This becomes true only when a playing, selected button is switched to the play icon.
            // For a story that can't be listened to, the icon stays unchanged and the event is
            // still sent with false.
            boolean isCurNotPlay = false;
            Object info = v.getTag(R.id.view_holder_item);
            if (isStoryCanListen) {
                if (v.isSelected()) {
                    ((ImageView)v).setImageResource(R.drawable.icon_story_item_play_state_play);
                    v.setSelected(false);
                    isCurNotPlay = true;

                    // The casts require the button's parent to be a RelativeLayout. Mode 3 hides
                    // the spectrum view and mode 1 shows it.
                    setMode(3, (RelativeLayout) v.getParent());
                } else {
                    ((ImageView)v).setImageResource(R.drawable.icon_story_item_play_state_pause);
                    v.setSelected(true);
                    isCurNotPlay = false;

                    setMode(1, (RelativeLayout) v.getParent());
                }
            }

            mOnEventProcessor.process(TYPE_STORY_COLLECT_PLAY_BTN_CLICKED, info, isCurNotPlay);
        }
    };


    /**
     * 按播放模式显示、更新或隐藏频谱图
     */
    private void setMode(int curPlayerMode, RelativeLayout relativeLayout) {
        VisualizerView visualizerView = null;
        // The spectrum view cached on the layout from an earlier call, if there is one.
        Object tag = relativeLayout.getTag(R.id.listen_visualview);
        if (tag instanceof VisualizerView) {
            visualizerView = (VisualizerView) tag;
        }

        // 播放和暂停时，显示或添加频谱图
        if (curPlayerMode == 1 || curPlayerMode == 2) {
            if (visualizerView == null) {
                // The view takes rlItemContainer's context but is added to whichever layout was
                // passed in.
                visualizerView = new VisualizerView(rlItemContainer.getContext());

                // 通过relativelayout.addview
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mCoverSize / 2, mCoverSize / 2);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                int leftMargin = LocalDisplay.dp2px(35) + mCoverSize / 4;
                visualizerView.setBackgroundResource(R.drawable.round_corner_visual_view);
                layoutParams.setMargins(leftMargin, 0, 0, 0);
                relativeLayout.addView(visualizerView, layoutParams);
                // 记录到布局的tag中，下次直接复用
                relativeLayout.setTag(R.id.listen_visualview, visualizerView);
            }
            visualizerView.setVisibility(View.VISIBLE);
            // Mode 1 passes 0 and mode 2 passes 1. Stopping passes 2 below.
            visualizerView.setDrawing(curPlayerMode == 1 ? 0 : 1);
        } else {
            // 停止播放时置为频谱图初始状态
            if (visualizerView != null) {
                visualizerView.setDrawing(2);
                visualizerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        // The first attach is skipped because showData has just set the mode. Later attaches
        // rebuild it from the button: selected gives mode 1, otherwise mode 3.
        if (!isFirstAttached && isStoryCanListen) {
            if (ivItemPlayState.isSelected()) {
                setMode(1, rlItemContainer);
            } else {
                setMode(3, rlItemContainer);
            }
        }

        isFirstAttached = false;
    }

    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
    }
}
