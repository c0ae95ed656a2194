/*
 * Runs the recitation screen for the original audio whose id arrives through onEnter. initView
 * builds the player controls and the pre-record holder, then loadData fetches an AudioInfo and
 * adds a hidden RecordViewHolder beside it. The original audio is driven by a CheckBox, where
 * checked means paused. A self-rescheduling STORY_TIMER message refreshes the seek bar and time
 * label once a second while audio plays. The isStartRecord and hasAlreadyRecord flags decide
 * whether back leaves the screen, asks to drop a recording or just resets through exitRecord.
 */
package com.caldevio.kada.record;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.RecordAPI;
import com.caldevio.kada.dialog.DialogFactory;
import com.caldevio.kada.main.common.DataLoadingView;
import com.caldevio.kada.main.common.TitleBasedFragment;
import com.caldevio.kada.main.playback.SoundPlayback;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.module.storyplayer.StoryPlayerManager;
import com.caldevio.kada.record.callback.DialogClickCallback;
import com.caldevio.kada.record.holder.PreRecordViewHolder;
import com.caldevio.kada.record.holder.RecordViewHolder;
import com.caldevio.kada.record.model.AudioInfo;
import com.caldevio.kada.record.utils.AudioRecorderUtils;
import com.caldevio.kada.record.view.DropRecordDialog;

public class RecordFragment extends TitleBasedFragment {

    /**
     * Message code for the one-second progress tick that handleMessage handles; handleMessage
     * ignores every other what value.
     */
    public final int STORY_TIMER = 8080;
    private ScaleDraweeView banner;
    private DataLoadingView mLoadingView;
    private TextView mNowTime, mWholeTime;
    private SeekBar mSeekBar;
    private CheckBox playBtn;
    private FrameLayout flRecord;
    private SoundPlayback mSoundPlayback;
    private PreRecordViewHolder preRecordViewHolder;
    private RecordViewHolder recordViewHolder;
    /**
     * Stays 0 unless onEnter receives an Integer, and loadData sends no request while it is 0 or
     * negative.
     */
    private int originalId;
    /**
     * Set only by a successful loadData, so until then playback cannot start and exitRecord
     * deletes no files.
     */
    private AudioInfo audioInfo;
    /**
     * True while the record holder replaces the pre-record holder; onClickListener or a permission
     * grant sets it, and exitRecord clears it.
     */
    private boolean isStartRecord = false;
    /**
     * Set only from outside through the setter; together with isStartRecord it makes back open the
     * drop dialog instead of resetting at once.
     */
    private boolean hasAlreadyRecord = false;

    public boolean isHasAlreadyRecord() {
        return hasAlreadyRecord;
    }

    public void setHasAlreadyRecord(boolean hasAlreadyRecord) {
        this.hasAlreadyRecord = hasAlreadyRecord;
    }

    @Override
    public void onEnter(Object inputData) {
        super.onEnter(inputData);
        // Any input that is not an Integer leaves originalId at its earlier value.
        if (inputData != null && inputData instanceof Integer) {
            originalId = (Integer) inputData;
        }
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // The layout must be inflated before initView looks up views, and loadData comes after
        // initView because its callback uses flRecord, banner and the seek bar.
        setInnerContentView(R.layout.fragment_record);
        initView();
        loadData();
    }

    void initView() {
        useTitleBar(true);
        titleBar.setTitle("朗诵");
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three cases: outside record mode back leaves the screen, a made
                // recording asks for confirmation first, and otherwise record mode is simply
                // reset.
                if (!isStartRecord) {
                    onBackPressed();
                } else if (hasAlreadyRecord) {
                    // The dialog is skipped when there is no host or it is finishing.
                    if (getContext() == null || getContext().isFinishing()) {
                        return;
                    }
                    DropRecordDialog dialog = new DropRecordDialog(getContext());
                    dialog.setDropCallback(dropCallback);
                    dialog.show();
                } else {
                    exitRecord();
                }
            }
        });
        mLoadingView = (DataLoadingView) findViewById(R.id.loading_view);
        if (mLoadingView != null) {
            // The loading state lasts until loadData's callback hides it or shows an error; retry
            // calls loadData again.
            mLoadingView.showLoading();
            mLoadingView.setOnRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
        playBtn = (CheckBox) findViewById(R.id.play_cover);
        mNowTime = (TextView) findViewById(R.id.play_time);
        mSeekBar = (SeekBar) findViewById(R.id.small_screen_seekbar);
        mWholeTime = (TextView) findViewById(R.id.whole_time);
        banner = (ScaleDraweeView) findViewById(R.id.banner);
        flRecord = (FrameLayout) findViewById(R.id.fl_record);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in milliseconds, so 75000 shows as 75 seconds. Seeking and
                // restarting the tick happen only when the box is unchecked, that is, in the
                // playing state.
                if (mSoundPlayback != null) {
                    if (mSoundPlayback.isPlaying()) {
                        mSoundPlayback.pause();
                    }
                    int position = seekBar.getProgress();
                    mNowTime.setText(TimeUtil.getAudioTime(position / 1000));
                    if (!playBtn.isChecked()) {
                        mSoundPlayback.seek(position);
                        Message msg = getHandler().obtainMessage();
                        msg.what = STORY_TIMER;
                        getHandler().sendMessage(msg);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the tick while dragging so handleMessage does not move the thumb away from
                // the user's finger.
                getHandler().removeMessages(STORY_TIMER);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        // Checked is the paused state, and it is set before the listener is attached so that no
        // tracking or playback runs at startup.
        playBtn.setChecked(true);
        playBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means pause: it logs "id,pause" and pauses the original if a player
                // exists.
                if (isChecked) {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(originalId + ",pause", "recitation_main_page_original_record_control",
                            TimeUtil.currentTime()));
                    if (mSoundPlayback != null) {
                        mSoundPlayback.pause();
                    }
                } else {
                    // Before the original plays, the story player and the recording holder's own
                    // audio are paused so only one sound runs.
                    StoryPlayerManager.getInstance().pausePlay(false);
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(originalId + ",play", "recitation_main_page_original_record_control",
                            TimeUtil.currentTime()));
                    if (recordViewHolder != null) {
                        recordViewHolder.pauseRecordAudio();
                    }
                    // With no audio info or URL nothing plays, even though the box now shows the
                    // playing state.
                    if (audioInfo == null || TextUtils.isEmpty(audioInfo.getAudioUrl())) {
                        return;
                    }
                    // The first play creates the player lazily from the URL and a local file path
                    // keyed by the audio id, and actual playback starts in handlePrepared. Later
                    // plays resume from the seek bar position.
                    if (mSoundPlayback == null) {
                        if (getContext() == null || getContext().isFinishing()) {
                            return;
                        }
                        mSoundPlayback = new SoundPlayback();
                        mSoundPlayback.prepare(getContext(), audioInfo.getAudioUrl(), AudioRecorderUtils.getAudioSoundFilePath(audioInfo.getId()));
                        mSoundPlayback.setPlayBackListener(new SoundPlayback.PlayBackListener() {
                            @Override
                            public void handlePrepared(SoundPlayback soundPlayback) {
                                // The box may have been checked again while preparing; in that
                                // case playback is not started.
                                if (!playBtn.isChecked()) {
                                    soundPlayback.playFromBegin();
                                    // 播放开始，开始计时器
                                    Message msg = getHandler().obtainMessage();
                                    msg.what = STORY_TIMER;
                                    getHandler().sendMessage(msg);
                                }
                            }
                            @Override
                            public void handleCompletion(SoundPlayback soundPlayback) {
                                //播放完成 清除计时器
                                getHandler().removeMessages(STORY_TIMER);
                                // Returning the box to paused also runs the listener's pause
                                // branch and its tracking.
                                playBtn.setChecked(true);
                            }

                            @Override
                            public void handlePause(SoundPlayback soundPlayback) {
                                // 播放暂停，清除计时器
                                getHandler().removeMessages(STORY_TIMER);
                            }
                        });
                    } else {
                        // The seek bar value is the resume position in milliseconds.
                        mSoundPlayback.seek(mSeekBar.getProgress());
                        Message msg = getHandler().obtainMessage();
                        msg.what = STORY_TIMER;
                        getHandler().sendMessage(msg);
                    }
                }
            }
        });

        // Created before data arrives; its click listener is what switches to record mode.
        preRecordViewHolder = new PreRecordViewHolder(this, onClickListener, originalId);
        flRecord.addView(preRecordViewHolder.mHolderView);

    }


    void loadData() {
        // Without a valid id the loading view keeps showing.
        if (originalId <= 0) {
            return;
        }
        RecordAPI.getAudioInfo(new API.ResponseHandler<AudioInfo>() {
            @Override
            public void onSuccess(final AudioInfo audioInfo) {
                if (audioInfo != null) {
                    // The result is stored here and the views are updated in a posted runnable on
                    // the fragment's handler.
                    RecordFragment.this.audioInfo = audioInfo;
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Built hidden; onClickListener or a permission grant later makes it
                            // visible.
                            recordViewHolder = new RecordViewHolder(RecordFragment.this, RecordFragment.this.audioInfo.getDuration(), RecordFragment.this.audioInfo.isDub(), RecordFragment.this.audioInfo.getName());
                            recordViewHolder.setViewVisible(false);
                            flRecord.addView(recordViewHolder.mHolderView);

                            if (!TextUtils.isEmpty(RecordFragment.this.audioInfo.getImageUrl()) && banner != null) {
                                FrescoUtils.showUrl(RecordFragment.this.audioInfo.getImageUrl(), banner, LocalDisplay.screenWidthPixels(), LocalDisplay.dp2px(180));
                            }
                            if (RecordFragment.this.audioInfo.getDuration() > 0 && mWholeTime != null && mSeekBar != null) {
                                // The maximum is in milliseconds so it matches getCurrentPosition:
                                // a 90 s duration gives max 90000.
                                mSeekBar.setMax(RecordFragment.this.audioInfo.getDuration() * 1000);
                                mWholeTime.setText(TimeUtil.getAudioTime(RecordFragment.this.audioInfo.getDuration()));
                            }
                            if (recordViewHolder != null) {
                                recordViewHolder.setId(RecordFragment.this.audioInfo.getId());
                                recordViewHolder.setIp(RecordFragment.this.audioInfo.getIp());
                            }
                            if (mLoadingView != null) {
                                mLoadingView.hide();
                            }
                        }
                    });
                } else {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mLoadingView != null) {
                                mLoadingView.showError();
                            }
                        }
                    });

                }
            }

            @Override
            public void onFailure(int code, String description) {
                if (mLoadingView != null) {
                    // Code 6000 gets the network error view, and any other code gets the generic
                    // error.
                    if (code == 6000) {
                        mLoadingView.showNetError();
                    } else {
                        mLoadingView.showError();
                    }
                }
            }
        }, originalId);

    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == STORY_TIMER) {
            // Any pending tick is removed before rescheduling, so only one stays queued even after
            // repeated sends. For example, position 12500 ms gives the label for 12 s and progress
            // 12500. The loop ends once mSoundPlayback is null.
            getHandler().removeMessages(STORY_TIMER);
            if (mSoundPlayback != null) {
                long nowTime = mSoundPlayback.getCurrentPosition();
                mNowTime.setText(TimeUtil.getAudioTime((int) (nowTime / 1000f)));
                mSeekBar.setProgress((int) nowTime);
                Message msg1 = getHandler().obtainMessage();
                msg1.what = STORY_TIMER;
                getHandler().sendMessageDelayed(msg1, 1000);
            }
        }
        return false;
    }


    @Override
    public void onDestroy() {
        // Dialogs are dismissed first, then the player is released and nulled so ticks stop, the
        // record holder is destroyed, and exitRecord deletes the recording files.
        DialogFactory.dismissAllDialog(getContext());
        super.onDestroy();
        if (mSoundPlayback != null) {
            mSoundPlayback.releaseMediaPlayer();
            mSoundPlayback = null;
        }

        if (recordViewHolder != null) {
            recordViewHolder.destory();
        }
        exitRecord();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == PreRecordViewHolder.PERMISSIONS_REQUEST_RECORD_AUDIO) {
            // A grant makes the same switch as onClickListener. Toggling startRecord checked then
            // unchecked leaves it unchecked.
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isStartRecord = true;
                recordViewHolder.setViewVisible(true);
                preRecordViewHolder.setViewVisible(false);
                recordViewHolder.startRecord.setChecked(true);
                recordViewHolder.startRecord.setChecked(false);
            } else {
                ToastUtils.showToast("没有权限");
            }
        }
    }

    /**
     * Enters record mode from the pre-record holder and pauses the story player.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isStartRecord = true;
            recordViewHolder.setViewVisible(true);
            preRecordViewHolder.setViewVisible(false);
            recordViewHolder.startRecord.setChecked(false);
            StoryPlayerManager.getInstance().pausePlay(false);
        }
    };

    /**
     * Deletes the recording folder for the current audio id, resets the record holder, shows the
     * pre-record view again and clears both flags. It runs from back, from a confirmed drop and
     * from onDestroy.
     */
    public void exitRecord() {
        if (audioInfo != null) {
            FileUtils.deleteFolderFile(AudioRecorderUtils.getRecordSoundFilePath(audioInfo.getId()), true);
        }
        if (recordViewHolder != null) {
            recordViewHolder.resetHolder();
        }
        if (preRecordViewHolder != null) {
            preRecordViewHolder.setViewVisible(true);
        }
        if (recordViewHolder != null) {
            recordViewHolder.setViewVisible(false);
        }
        isStartRecord = false;
        hasAlreadyRecord = false;
    }

    /**
     * Checking the box also runs the listener's pause branch, which logs a pause event.
     */
    public void pauseOriginalAudio() {
        if (mSoundPlayback != null) {
            mSoundPlayback.pause();
            playBtn.setChecked(true);
        }
    }

    /**
     * Confirming the dialog discards the recording through exitRecord, and cancelling leaves
     * record mode as it is.
     */
    private DialogClickCallback dropCallback = new DialogClickCallback() {
        @Override
        public void onNoClick() {

        }

        @Override
        public void onSureClick() {
            exitRecord();
        }
    };

}
