/*
 * Shows one story collection as a list: a header row built from the StoryCollectionDetail, then
 * one row per story, each marked with the collection's subscribe status and whether it is the
 * story now playing. loadDetail fetches the detail through StoryService and posts the result to
 * the fragment's handler; it runs on create, on refresh and after each subscribe-success or login
 * event. Row events come back through mOnEventProcessor, which opens the introduction page, starts
 * a subscription, or plays or pauses a story. The detail kept by showDetail is what play and
 * subscribe read, so both do nothing before a load succeeds.
 */
package com.caldevio.kada.main.ui.story;

import android.content.DialogInterface;
import android.os.Bundle;

import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.StoryService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.api.API;
import com.caldevio.kada.main.controller.StoryCollectionSubscribeController;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.LoginEvent;
import com.caldevio.kada.main.event.SimpleEventHandler;
import com.caldevio.kada.main.event.SubscribeSuccessEvent;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.StoryCollectionDetail;
import com.caldevio.kada.main.model.StoryInfo;
import com.caldevio.kada.main.model.StoryListItem;
import com.caldevio.kada.main.ui.activity.WebViewActivity;
import com.caldevio.kada.main.ui.book.BaseCollectionFragment;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.viewholders.BaseViewHolderCreator;
import com.caldevio.kada.main.viewholders.listener.OnEventProcessor;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.module.story.holders.StoryDetailHeaderViewHolder;
import com.caldevio.kada.module.story.holders.StoryDetailItemViewHolder;
import com.caldevio.kada.module.storyplayer.StoryPlayerActivity;
import com.caldevio.kada.module.storyplayer.StoryPlayerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A story collection's page: its header, then its stories. A story opens the player on the
 * collection's list; stories that need the collection first ask to subscribe.
 */
public class StoryCollectionFragment extends BaseCollectionFragment {

    /**
     * View type ids, mapped below to their holder classes and carried by each row's BaseModelVO.
     */
    static final int VIEW_TYPE_HEADER = 500;
    static final int VIEW_TYPE_STORY = 501;

    private StoryCollectionDetail detail;
    private StoryCollectionSubscribeController subscribeController;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // Raw map from view type to holder class, which BaseViewHolderCreator uses to build the
        // matching holder for each row.
        Map map = new HashMap();
        map.put(VIEW_TYPE_HEADER, StoryDetailHeaderViewHolder.class);
        map.put(VIEW_TYPE_STORY, StoryDetailItemViewHolder.class);
        BaseViewHolderCreator viewHolderCreator = new BaseViewHolderCreator(this, map);
        viewHolderCreator.setOnEventProcessor(mOnEventProcessor);
        setViewHolderCreator(viewHolderCreator);
        // The loading view stays up until showDetail or the error path ends the load.
        showLoadingView();
        loadDetail();
        // Both events reload the page, so a subscription or login done elsewhere unlocks stories
        // here without a manual refresh.
        EventCenter.bindContainerAndHandler(this, new SimpleEventHandler() {
            public void onEventMainThread(SubscribeSuccessEvent event) {
                loadDetail();
            }

            public void onEventMainThread(LoginEvent event) {
                loadDetail();
            }
        }).tryToRegisterIfNot();
    }

    @Override
    protected void doRefresh() {
        loadDetail();
    }

    private void loadDetail() {
        StoryService.loadCollection(collectId, 0, new DefaultCallback<StoryCollectionDetail>() {
            @Override
            public void onDataReceived(final StoryCollectionDetail data) {
                // Results are posted to the fragment's handler so the list is changed on that
                // handler's thread, whichever thread the service calls back on.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showDetail(data);
                    }
                });
            }

            @Override
            public void onException(final String errorMessage) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        handleErrorOccurred(true, 0, errorMessage);
                    }
                });
            }
        });
    }

    void showDetail(StoryCollectionDetail data) {
        detail = data;
        // A null result clears detail, so play and subscribe then do nothing until the next
        // successful load.
        if (data == null) {
            handleLoadComplete(false);
            return;
        }
        showTitle(data.getName());
        List<BaseModel> rows = new ArrayList<BaseModel>();
        rows.add(new BaseModelVO(data, VIEW_TYPE_HEADER));
        if (data.getItems() != null) {
            for (StoryInfo story : data.getItems()) {
                StoryListItem item = new StoryListItem(1, story);
                // Every story row carries the collection's subscribe status rather than a status
                // of its own.
                item.setSubscribeStatus(data.getSubscribe());
                boolean playing = StoryPlayerManager.getInstance().isPlaying()
                        && StoryPlayerManager.getInstance().currentStoryId() == story.getStoryId();
                // Mode 1 only for the story the player is both holding and playing, else 3; e.g.
                // while story 7 plays, row 7 gets 1 and every other row gets 3.
                item.setPlayMode(playing ? 1 : 3);
                rows.add(new BaseModelVO(item, VIEW_TYPE_STORY));
            }
        }
        reloadData(rows);
        handleLoadComplete(false);
    }

    private OnEventProcessor mOnEventProcessor = new OnEventProcessor() {
        @Override
        public boolean process(int eventId, Object... params) {
            switch (eventId) {
                case StoryDetailHeaderViewHolder.TYPE_INTRODUCTION_CLICKED:
                    WebViewActivity.startActivity(getContext(), API.URL_STORY_COLLECTION_INTRODUCTION() + "collectId=" + collectId);
                    return true;
                case StoryDetailHeaderViewHolder.TYPE_SUBSCRIBE_CLICKED:
                    subscribe();
                    return true;
                case StoryDetailItemViewHolder.TYPE_STORY_COLLECT_ITEM_CONTAINER_CLICKED:
                case StoryDetailItemViewHolder.TYPE_STORY_COLLECT_PLAY_BTN_CLICKED:
                    // Events without a StoryInfo first are still reported as handled, so nothing
                    // else processes them.
                    if (params == null || params.length == 0 || !(params[0] instanceof StoryInfo)) {
                        return true;
                    }
                    // A second parameter of Boolean.TRUE pauses the player; if it is missing or
                    // anything else, the story is played.
                    boolean stop = params.length > 1 && Boolean.TRUE.equals(params[1]);
                    if (stop) {
                        StoryPlayerManager.getInstance().pausePlay();
                    } else {
                        play((StoryInfo) params[0]);
                    }
                    return true;
            }
            // Other event ids return false so the caller can treat them as not handled here.
            return false;
        }
    };

    /**
     * A story can be heard when the collection is subscribed (1), the story allows a trial listen,
     * or the collection is free for a limited time; detail must be non-null, which play checks
     * first.
     */
    private boolean canListen(StoryInfo story) {
        return detail.getSubscribe() == 1 || Extflag.isTryListenStory(story.getExtFlag())
                || Extflag.isLimitFreeStoryCollection(detail.getExtFlag());
    }

    private void play(StoryInfo story) {
        if (detail == null) {
            return;
        }
        // A locked story shows a hint and starts the subscription flow instead of playing.
        if (!canListen(story)) {
            ToastUtils.showToast("订阅后就可以听啦");
            subscribe();
            return;
        }
        // The habit key joins the collection and story ids, e.g. collection 12 and story 34 give
        // "12,34".
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(collectId + "," + story.getStoryId(),
                "story_collection_story_click", TimeUtil.currentTime()));
        // The player gets the whole collection in its list order, built from each story and the
        // detail, and starts at the tapped story's id.
        List<com.caldevio.core.model.StoryInfo> playList = new ArrayList<com.caldevio.core.model.StoryInfo>();
        for (StoryInfo item : detail.getItems()) {
            playList.add(com.caldevio.core.model.StoryInfo.fromStoryAndDetail(item, detail));
        }
        StoryPlayerActivity.start(getContext(), story.getStoryId(), playList, detail.getExtFlag(), 0L, detail.getStatus());
    }

    private void subscribe() {
        // Nothing to do before the detail loads or once the collection is subscribed.
        if (detail == null || detail.getSubscribe() == 1) {
            return;
        }
        // A new controller is made on each call, with this class's simple name passed for both
        // names.
        subscribeController = new StoryCollectionSubscribeController(getContext(), StoryCollectionFragment.class.getSimpleName(),
                StoryCollectionFragment.class.getSimpleName());
        subscribeController.setRelatedData(detail.getCollectId(), detail.getSubscribe(), detail.getStatus(), detail.getExtFlag(), detail.getCollectType());
        // The show listener is empty, so nothing here reacts to the subscribe dialog appearing.
        subscribeController.doSubscribe(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
    }
}
