/*
 * Claims the reward of one new task and shows the resulting dialogs. getNewTaskInfo requests the
 * task result and dispatches on its status. Status 3 leads to doTaskReceive, which sorts prizes by
 * type. Status 4 means the reward was already received: it plays a short sound, pausing and later
 * resuming story playback. Coin prizes set flags that the next CoinUpdateEvent consumes, either to
 * report the result or to show the book or story subscription dialog after 500 ms. The constructor
 * registers with EventCenter, so destroy must be called to unregister, remove the player listener
 * and drop pending callbacks.
 */
package com.caldevio.kada.coin.controller;

import android.content.Context;
import android.os.Handler;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.model.UserDetail;
import com.caldevio.core.service.CoinService;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.R;
import com.caldevio.kada.api.CoinAPI;
import com.caldevio.kada.coin.event.CoinUpdateEvent;
import com.caldevio.kada.coin.event.TaskResultEvent;
import com.caldevio.kada.coin.model.CoinAmountInfo;
import com.caldevio.kada.coin.model.TaskResultInfo;
import com.caldevio.kada.dialog.DialogFactory;
import com.caldevio.kada.main.event.BookSubscribeStatusEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.SubscribeSuccessEvent;
import com.caldevio.kada.main.manager.DialogActivityManager;
import com.caldevio.kada.main.ui.dialog.ConfirmDialog;
import com.caldevio.kada.main.utils.LocalSubscribeUtil;
import com.caldevio.kada.module.player.IMediaPlayer;
import com.caldevio.kada.module.player.OnPlayListener;
import com.caldevio.kada.module.storyplayer.StoryPlayerManager;

public class TaskOperateController {
    private Context mContext;
    private StrongReference<DefaultCallback> newTaskStrongReference;
    private Handler mHandler;

    private IMediaPlayer mShortMediaPlayer;

    /**
     * Holds the last received result. showCollectPrize reads its prize text and source, so this
     * must be set before any prize dialog opens; onDataReceived stores it before dispatching.
     */
    private TaskResultInfo taskResultInfo;

    /**
     * True while story playback is paused for the received sound and still needs resuming.
     */
    private boolean isNeedContinuePlayListen = false;

    /**
     * Set in doTaskReceive and cleared by the next CoinUpdateEvent, which uses them to choose the
     * follow-up step.
     */
    private boolean isTaskPrizeCoinBook = false;
    private boolean isTaskPrizeCoinStory = false;
    private boolean isTaskPrizeCoin = false;

    public TaskOperateController(Context context) {
        EventCenter.register(this);
        mContext = context;
        // The no-arg Handler binds to the constructing thread's looper, so posted results run on
        // that thread.
        mHandler = new Handler();
        mShortMediaPlayer = (IMediaPlayer) ServiceProxyFactory.getProxy().getService("kd_media_player");
        // The listener lets the story resume once the received-sound clip ends or fails.
        mShortMediaPlayer.addOnPlayListener(mOnPlayListener);
    }

    public void getNewTaskInfo(long taskId) {
        // The loading dialog opens before the request and closes in both the success and failure
        // paths.
        DialogFactory.getCustomDialogManager().showDialog(mContext);
        if (newTaskStrongReference == null) {
            newTaskStrongReference = new StrongReference<DefaultCallback>();
        }
        DefaultCallback<TaskResultInfo> dataCallback = new DefaultCallback<TaskResultInfo>() {

            @Override
            public void onDataReceived(final TaskResultInfo data) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogFactory.getCustomDialogManager().dismissDialog(mContext);
                        if (data != null) {
                            taskResultInfo = data;
                            // Status 3 grants the prize now and status 4 means it was already
                            // received. Other statuses only close the dialog.
                            switch (data.getTaskStatus()) {
                                case 3:
                                    doTaskReceive(data);
                                    break;
                                case 4:
                                    doTaskReceived();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });

            }

            @Override
            public void onException(int code, String message) {
                super.onException(message);
                DialogFactory.getCustomDialogManager().dismissDialog(mContext);
            }
        };
        newTaskStrongReference.set(dataCallback);
        CoinAPI.getNewTaskInfo(String.valueOf(taskId), newTaskStrongReference);
    }

    /**
     * Types 1, 4 and 5 show coins first. Types 4 and 5 then wait for CoinUpdateEvent to show the
     * book or story dialog. Types 2 and 3 show the collect dialog at once, and any other type
     * shows nothing.
     */
    private void doTaskReceive(TaskResultInfo data) {
        int prizeType = data.getPrizeType();
        switch (prizeType) {
            case 1:
                isTaskPrizeCoin = true;
                showCoin(data);
                break;
            case 4:
                isTaskPrizeCoinBook = true;
                showCoin(data);
                break;

            case 5:
                isTaskPrizeCoinStory = true;
                showCoin(data);
                break;
            case 2:
            case 3:
                showCollectPrize(prizeType);
                break;
        }
    }

    /**
     * Shows the coin dialog and updates cached totals only when taskCoin is positive. For example,
     * taskCoin 10 and coin 150 show "10" and set both cached totals to 150. With taskCoin 0
     * nothing happens, and the prize flag stays set until the next CoinUpdateEvent.
     */
    private void showCoin(TaskResultInfo data) {
        int prizeCount = data.getTaskCoin();
        int totalCount = data.getCoin();
        if (prizeCount > 0) {
            DialogActivityManager dialogActivityManager = DialogActivityManager.getInstance();
            dialogActivityManager.showDialog(dialogActivityManager.getCoinDialogIntent(String.valueOf(prizeCount)));
            UserDetail userDetail = UserService.getInstance().getCurrentUserDetail();
            if (userDetail != null && userDetail.getCoinInfo() != null) {
                userDetail.getCoinInfo().setCoin(totalCount);
            }
            CoinService coinService = (CoinService) ServiceProxyFactory.getProxy().getService("coin_service");
            CoinAmountInfo coinAmountInfo = coinService.getCoinAmountInfo();
            if (coinAmountInfo != null) {
                coinAmountInfo.setCoin(totalCount);
            }

        }
    }

    /**
     * A plain coin prize reports status 3 and stops there. For book or story prizes, the collect
     * dialog follows after 500 ms. If both flags were set, story type 5 wins because it is checked
     * second. With no flag set, the event is ignored.
     */
    public void onEvent(CoinUpdateEvent event) {
        if (isTaskPrizeCoin) {
            isTaskPrizeCoin = false;
            EventCenter.fireEvent(new TaskResultEvent(3));
            return;
        }
        if (isTaskPrizeCoinBook || isTaskPrizeCoinStory) {
            int prizeType = 0;
            if (isTaskPrizeCoinBook) {
                prizeType = 4;
                isTaskPrizeCoinBook = false;
            }
            if (isTaskPrizeCoinStory) {
                prizeType = 5;
                isTaskPrizeCoinStory = false;
            }

            final int finalType = prizeType;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCollectPrize(finalType);
                }
            }, 500);
        }

    }

    /**
     * Types 2 and 4 fire a book subscribe status event for the prize source. Types 3 and 5 store
     * the story id locally and fire a subscribe success event. Both paths then report
     * TaskResultEvent(3, type), and cancel does nothing.
     */
    private void showCollectPrize(final int type) {

        String collectPrizeContent = taskResultInfo.getPrizeShowText();
        DialogFactory.getConfirmDialogManager().showDialog(mContext, collectPrizeContent, R.string.confirm_dialog_cancel,
                R.string.confirm_dialog_task_content_book_button, true, new ConfirmDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        DialogFactory.getConfirmDialogManager().dismissDialog(mContext);
                        if (type == 2 || type == 4) {
                            EventCenter.fireEvent(new BookSubscribeStatusEvent(taskResultInfo.getPrizeSource(), 1));
                        }
                        else if (type == 3 || type == 5) {
                            long storyId = taskResultInfo.getPrizeSource();
                            LocalSubscribeUtil.addStorySubscribeId(storyId);
                            EventCenter.fireEvent(new SubscribeSuccessEvent(storyId));
                        }

                        EventCenter.fireEvent(new TaskResultEvent(3, type));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void doTaskReceived() {
        // Releasing first stops any earlier received clip and resumes a story still owed from it.
        // The playing check below then sees the current state.
        releaseMediaPlayer();
        isNeedContinuePlayListen = StoryPlayerManager.getInstance().isPlaying();
        if (isNeedContinuePlayListen) {
            StoryPlayerManager.getInstance().pausePlay(false);
        }
        // The tag marks this clip, so the listener reacts only to it.
        mShortMediaPlayer.addPlayQueue(R.raw.have_received_coin, 1, Tag_Task_Received);
        DialogFactory.getConfirmDialogManager().showDialog(mContext, R.string.confirm_dialog_task_content, R.string.confirm_dialog_cancel,
                R.string.confirm_dialog_task_button, true, new ConfirmDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        DialogFactory.getConfirmDialogManager().dismissDialog(mContext);
                        // Confirming reports status 4, which makes TaskFragment refetch its new
                        // tasks.
                        EventCenter.fireEvent(new TaskResultEvent(4));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private static final String Tag_Task_Received = "tagTaskReceived";
    private OnPlayListener mOnPlayListener = new OnPlayListener() {
        @Override
        public void onPrepared(String tag, int source) {
        }

        @Override
        public void onCompletion(String tag, int source) {
            // The story resumes when the clip completes or fails. onStop does not resume it, but
            // releaseMediaPlayer resumes after stopping.
            if (Tag_Task_Received.equals(tag)) {
                continuePlayListen();
            }
        }

        @Override
        public void onError(String tag, int source) {
            if (Tag_Task_Received.equals(tag)) {
                continuePlayListen();
            }
        }

        @Override
        public void onStop(String tag, int source) {
        }
    };

    /**
     * The flag is cleared before resuming, so each pause is resumed at most once.
     */
    private void continuePlayListen() {
        if (isNeedContinuePlayListen) {
            isNeedContinuePlayListen = false;
            StoryPlayerManager.getInstance().continuePlay(false);
        }
    }

    public void releaseMediaPlayer() {
        if (mShortMediaPlayer != null) {
            mShortMediaPlayer.stop(1, Tag_Task_Received);
            continuePlayListen();
        }
    }


    /**
     * Pending handler work is removed first, so a delayed collect dialog cannot open after
     * teardown. The handler is then nulled, and the player is released, which may resume a paused
     * story.
     */
    public void destroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        EventCenter.unregister(this);
        releaseMediaPlayer();

        if (mShortMediaPlayer != null) {
            mShortMediaPlayer.removeOnPlayListener(mOnPlayListener);
        }
        DialogFactory.dismissAllDialog(mContext);

        if (newTaskStrongReference != null) {
            newTaskStrongReference.clear();
            newTaskStrongReference = null;
        }

    }
}
