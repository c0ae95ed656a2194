/*
 * Drives the main recording screen. It records up to ten minutes of audio in segments, plays back
 * the saved file, lets the user discard and re-record, and uploads the result for publishing. Two
 * checkboxes carry the state with inverted meaning: recordCheckBox unchecked means recording and
 * checked means stopped, and listenCheckBox unchecked means playing. Recorder callbacks update the
 * time text, progress bar and wave, while playback progress is polled through progressHandler once
 * per second. The flags shared by all listeners are reset together in resetRecording, and
 * publishing runs through a confirm dialog, the upload, then a success dialog whose every action
 * also resets.
 */
package com.caldevio.kada.record.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserManager;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.views.CustomProgressDialog;
import com.caldevio.kada.api.API;
import com.caldevio.kada.main.playback.SoundPlayer;
import com.caldevio.kada.main.ui.activity.WebViewActivity;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.SafeHandler;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.record.RecordFragment;
import com.caldevio.kada.record.listener.PublishResultListener;
import com.caldevio.kada.record.listener.RecordAgainListener;
import com.caldevio.kada.record.model.PutOSSResultInfo;
import com.caldevio.kada.record.utils.AudioRecorder;
import com.caldevio.kada.record.utils.OssUploader;
import com.caldevio.kada.record.view.ConfirmPublishDialog;
import com.caldevio.kada.record.view.MyProgressBar;
import com.caldevio.kada.record.view.PublishSuccessDialog;
import com.caldevio.kada.record.view.RecordAgainDialog;
import com.caldevio.kada.record.view.SiriView;
import com.caldevio.kada.share.ShareProvider;
import com.caldevio.logging.LogHelper;
import com.umeng.socialize.media.UMImage;

public class RecordHolder  {

    public View rootView;
    public CheckBox recordCheckBox;
    private CheckBox listenCheckBox;
    private ImageView firstStartButton;
    private ImageView againButton;
    private ImageView listenButton;
    private Button publishButton;
    private TextView wholeTimeText;
    private TextView recordTimeText;
    private MyProgressBar progressBar;
    private SiriView waveView;

    /**
     * Records to the file at AudioRecorder.getRecordPath(recordId); the same path is what playback
     * reads and resetRecording deletes.
     */
    private AudioRecorder recorder;
    private String logTag = "record";

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    private int recordId;
    /**
     * Only used as the upload source; this class never assigns it, so setRecordPath must be called
     * before upload.
     */
    private String recordPath;

    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    private RecordFragment fragment;
    Context hostContext;
    /**
     * Position of the progress bar's indicator in seconds; createView multiplies it by 1000
     * because progress is kept in milliseconds, so 45 places it at 45,000.
     */
    private int indicatorPosition;
    private String workTitle;

    public RecordHolder(RecordFragment fragment, int indicatorPosition, boolean republish, String title) {
        this.fragment = fragment;
        hostContext = fragment.getHostActivity();
        recorder = new AudioRecorder();
        this.indicatorPosition = indicatorPosition;
        this.workTitle = title;
        this.republish = republish;
        createView();
    }

    SoundPlayer player;
    /**
     * Message code of the once-per-second playback progress poll.
     */
    private int progressMessageWhat = 200;
    private boolean recording = false;
    private boolean playable = false;
    /**
     * Set whenever recording stops; the listen handler then releases the old player and builds a
     * new one, so playback picks up the newly saved file.
     */
    private boolean paused = false;
    /**
     * Set once the total reaches ten minutes; makes the first-start button show a toast instead of
     * starting, until reset.
     */
    private boolean reachedLimit = false;
    /**
     * Gates the re-record button; true once some audio exists to discard.
     */
    private boolean reRecordable = false;
    /**
     * Chooses the confirm dialog wording: re-publishing warns that the earlier recording is
     * dropped.
     */
    private boolean republish;

    /**
     * Server reply to the upload, parsed in handleSuccess; onViewWork reads its uaId, so it only
     * holds a value after a successful upload.
     */
    private PutOSSResultInfo publishResult;

    RecordAgainListener againListener = new RecordAgainListener() {
        @Override
        public void onRecordAgain() {
            // resetRecording already clears reRecordable and playable; the lines after it also
            // show the listen button again, which stopping a recording hides.
            RecordHolder.this.resetRecording();
            reRecordable = false;
            againButton.setImageResource(R.drawable.record_again_gray);
            playable = false;
            listenButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCancelAgain() {

        }
    };
    private RecordAgainListener publishListener = new RecordAgainListener() {
        @Override
        public void onRecordAgain() {
            // Confirming in the publish dialog starts the upload.
            upload();
        }

        @Override
        public void onCancelAgain() {

        }
    };

    private PublishResultListener shareListener = new PublishResultListener() {
        @Override
        public void onShare() {
            // Sharing needs a live activity, so once the fragment is detached or finishing nothing
            // happens, not even the reset.
            if (RecordHolder.this.fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                String url = UserManager.getInstance().getUserAccount();
                String userCode = UserManager.getInstance().getUserCode();
                // With no account value the bundled app icon is the share image; otherwise the
                // account string is passed as the image source. The link is the cover base
                // followed by userCode, a slash and recordId, e.g. base plus "u1/42".
                if (TextUtils.isEmpty(url)) {
                    ShareProvider.shareH5(fragment.getActivity(), UserManager.getInstance().getNickName() + "的朗诵作品《" + workTitle + "》", "甜美童声”朗诵比赛火热进行中！快来帮我点赞吧！", API.MOM_STORY_COVER_URL_PLACEHOLDER + userCode + "/" + recordId,

                            new UMImage(fragment.getActivity(), R.drawable.app_share_icon), 4, API.MOM_STORY_COVER_URL_PLACEHOLDER + userCode + "/" + recordId, null);
                } else {
                    ShareProvider.shareH5(fragment.getActivity(), UserManager.getInstance().getNickName() + "的朗诵作品《" + workTitle + "》", "甜美童声”朗诵比赛火热进行中！快来帮我点赞吧！", API.MOM_STORY_COVER_URL_PLACEHOLDER + userCode + "/" + recordId,

                            new UMImage(fragment.getActivity(), url), 4, API.MOM_STORY_COVER_URL_PLACEHOLDER + userCode + "/" + recordId, null);
                }

                // After sharing, the local recording is discarded, just as after viewing or
                // dismissing.
                RecordHolder.this.resetRecording();
            }
        }

        @Override
        public void onViewWork() {
            if (isContextValid()) {
                // Opens the published work page built from recordId and the uaId returned by the
                // upload.
                WebViewActivity.startActivity(hostContext, API.AUDIO_FORM_URL + recordId + "/" + publishResult.getUaId());
                RecordHolder.this.resetRecording();
            }
        }

        @Override
        public void onDismiss() {
            RecordHolder.this.resetRecording();
        }
    };

    @SuppressLint("HandlerLeak")
    SafeHandler progressHandler = new SafeHandler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == progressMessageWhat) {
                // Removing pending copies first keeps a single poll chain even if the poll is
                // started twice; the chain ends once player is null or a pause removes the
                // message.
                progressHandler.removeMessages(progressMessageWhat);
                if (player != null) {
                    long currentPosition = player.getCurrentPosition();
                    recordTimeText.setText(TrackingUtils.formatTime(currentPosition));
                    // Playback position in milliseconds drives the same bar that shows recording
                    // time.
                    progressBar.setProgress((int) currentPosition);
                    Message msg2 = progressHandler.obtainMessage();
                    msg2.what = progressMessageWhat;
                    progressHandler.sendMessageDelayed(msg2, 1000);
                }
            }
        }
    };

    /**
     * Milliseconds recorded in all finished segments; live callbacks add the current segment's
     * time to it.
     */
    private long recordedMillis;


    public View createView() {
        if (isContextValid()) {
            rootView = View.inflate(hostContext, R.layout.view_holder_record, null);
            waveView = (SiriView) rootView.findViewById(R.id.siriView);
            waveView.stopWave();
            wholeTimeText = (TextView) rootView.findViewById(R.id.tv_whole_time);
            // Display text and bar maximum use the same ten-minute limit that onVolumeChanged
            // enforces as 600,000 ms.
            wholeTimeText.setText("10:00");
            recordTimeText = (TextView) rootView.findViewById(R.id.tv_record_time);
            listenCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox_listen);
            progressBar = (MyProgressBar) rootView.findViewById(R.id.record_seekbar);
            progressBar.setMax(TrackingUtils.parseTime("10:00"));
            progressBar.setIndicatorLocation(indicatorPosition * 1000);
            progressBar.setProgress(0);
            againButton = (ImageView) rootView.findViewById(R.id.record_again);
            againButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-record is ignored until something has been recorded.
                    if (reRecordable) {
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(recordId+",re_record","recitation_main_page_recitate_control", TrackingUtils.getHabitTime()));

                        // setChecked(true) stops an active recording through recordCheckBox's
                        // listener; it does nothing if already stopped, since CompoundButton only
                        // notifies on a change.
                        recordCheckBox.setChecked(true);
                        if (hostContext != null) {
                            if (!(hostContext instanceof Activity) || !((Activity) hostContext).isFinishing()) {
                                RecordAgainDialog dialog = new RecordAgainDialog(hostContext);
                                dialog.setListener(againListener);
                                dialog.show();
                            }
                        }

                    }
                }
            });

            publishButton = (Button) rootView.findViewById(R.id.btn_publish);
            publishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(recordId+"","recitation_main_page_publish", TrackingUtils.getHabitTime()));

                    recordCheckBox.setChecked(true);
                    // Publishing needs at least 30,000 ms in total; 29,999 shows a toast and opens
                    // no dialog.
                    if (recordedMillis < 30 * 1000) {
                        ToastUtils.showToast("录音时长不能少于30秒");
                    } else {
                        if (isContextValid()) {
                            ConfirmPublishDialog dialog = new ConfirmPublishDialog(fragment, RecordHolder.this);
                            dialog.setListener(publishListener);
                            if (republish) {
                                dialog.setContent("是否重新发布", "会丢弃之前的录音哦");
                            } else {
                                dialog.setContent("", "确认发布当前朗诵吗");
                            }

                            dialog.show();
                        }
                    }
                }
            });
            listenButton = (ImageView) rootView.findViewById(R.id.record_listen);
            recorder.setRecordCallback(new AudioRecorder.RecordCallback() {
                @Override
                public void onVolumeChanged(double db, long millis) {
                    LogHelper.debug(logTag, "更新状态---db:" + db + "---time:" + millis);
                    // Example: 90,000 ms already saved plus 5,000 ms in this segment sets the
                    // progress to 95,000.
                    recordTimeText.setText(TrackingUtils.formatTime(recordedMillis + millis));
                    progressBar.setProgress((int) (recordedMillis + millis));
                    // At 600,000 ms the checkbox stops recording, the wave stops and reachedLimit
                    // blocks restarting; the first-start button reappears so a tap reports the
                    // limit.
                    if (recordedMillis + millis >= 10 * 60 * 1000) {
                        //时长已经达到上限
                        firstStartButton.setVisibility(View.VISIBLE);
                        recordCheckBox.setChecked(true);
                        waveView.stopWave();
                        reachedLimit = true;
                    }
                    // quiet input keeps the wave flat
                    if (db / 3000.0 < 1.1) {
                        waveView.setWaveHeight(0);
                    } else {
                        waveView.setWaveHeight((float) (db / 3000.0));
                    }
                }

                @Override
                public void onRecordSaved(String path) {
                    waveView.stopWave();
                    // The bar already shows saved plus segment time, so reading it back makes
                    // recordedMillis the running total across segments, e.g. 40,000 after a
                    // 40-second first take.
                    recordedMillis = progressBar.getProgress();
                }
            });
            listenCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Unchecked means play; the checked state pauses.
                    if (!isChecked) {
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(recordId+",preview","recitation_main_page_recitate_control", TrackingUtils.getHabitTime()));
                        // Playback only works after a segment has been saved and before a new
                        // recording starts.
                        if (playable) {
                            // Stops whatever the fragment is playing so two sounds do not overlap.
                            fragment.pausePlayback();
                            // After a new stop the file on disk has changed, so the old player is
                            // dropped and rebuilt.
                            if (player != null && paused) {
                                player.releasePlayer();
                                player = null;
                            }
                            if (player == null) {
                                if (isContextValid()) {
                                    player = new SoundPlayer();
                                    paused = false;
                                    // Plays, as a file URI, the same file the recorder writes for
                                    // recordId.
                                    player.playFromUri(hostContext, Uri.parse("file://" + AudioRecorder.getRecordPath(recordId)));

                                    player.setEventListener(new SoundPlayer.PlayerEventListener() {
                                        @Override
                                        public void onPrepared(SoundPlayer player) {
                                            // playable is checked again because recording may have
                                            // started while the player was preparing.
                                            if (playable) {
                                                player.restart();
                                                Message msg = progressHandler.obtainMessage();
                                                msg.what = progressMessageWhat;
                                                progressHandler.sendMessage(msg);
                                            }

                                        }

                                        @Override
                                        public void onPaused(SoundPlayer player) {
                                            progressHandler.removeMessages(progressMessageWhat);
                                        }

                                        @Override
                                        public void onCompleted(SoundPlayer player) {
                                            ToastUtils.showToast("播放结束");
                                            // Checking the box returns the control to its idle
                                            // state; its listener pauses the finished player.
                                            listenCheckBox.setChecked(true);
                                            playable = true;

                                        }
                                    });
                                }
                            } else {
                                // A player from the current take resumes instead of being rebuilt.
                                if (!player.isPlaying()) {
                                    player.restart();
                                }
                            }


                        }
                    } else {
                        if (player != null) {
                            player.pause();
                        }
                    }
                }

            });
            recordCheckBox = (CheckBox) rootView.findViewById(R.id.record_start);
            firstStartButton = (ImageView) rootView.findViewById(R.id.record_first_start);
            firstStartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starting is done by unchecking recordCheckBox, whose listener calls
                    // startRecording.
                    if (!reachedLimit) {
                        v.setVisibility(View.GONE);
                        recordCheckBox.setChecked(false);
                    } else {
                        ToastUtils.showToast("录音时长已经达到上限");
                    }
                }
            });
            recordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Every toggle, including a stop, switches the fragment into record mode; only
                    // resetRecording switches it back.
                    fragment.setRecordMode(true);
                    if (!isChecked) {
                        startRecording();
                    } else {
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(recordId+",pause","recitation_main_page_recitate_control", TrackingUtils.getHabitTime()));
                        // Stopping saves the segment; paused makes the listen handler rebuild its
                        // player, and playable and reRecordable enable listening and re-recording.
                        recorder.stopRecording(recordId);
                        paused = true;
                        recording = true;

                        if (recording) {
                            reRecordable = true;
                            againButton.setImageResource(R.drawable.record_again);
                            playable = true;
                            listenButton.setVisibility(View.GONE);
                        }

                    }
                }
            });
            return rootView;
        }
        return null;
    }

    /**
     * Pauses any preview and fragment playback before the recorder starts, then disables listening
     * until the next stop; listenCheckBox.setChecked(true) pauses an active player through its
     * listener.
     */
    public void startRecording() {
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(recordId+",record","recitation_main_page_recitate_control", TrackingUtils.getHabitTime()));

        if (player != null) {
            player.pause();
        }
        fragment.pausePlayback();
        recorder.startRecording(recordId);
        //恢复状态
        playable = false;
        reRecordable = true;
        againButton.setImageResource(R.drawable.record_again);
        listenCheckBox.setChecked(true);
        listenButton.setVisibility(View.VISIBLE);
    }

    public void setVisible(boolean visible) {
        if (visible) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Called by re-record and by every action of the success dialog. Checking recordCheckBox first
     * stops any active recording through its listener, so recording ends before the file is
     * deleted; that listener sets playable and reRecordable, which the end of this method clears
     * again.
     */
    public void resetRecording() {
        recordCheckBox.setChecked(true);
        paused = true;
        FileUtils.delete(AudioRecorder.getRecordPath(recordId), true);
        recordedMillis = 0;
        recording = false;
        fragment.setRecordMode(false);
        listenButton.setImageResource(R.drawable.record_listen_gray);
        progressBar.setProgress(0);
        recordTimeText.setText("00:00");
        reachedLimit = false;
        listenCheckBox.setChecked(true);
        if (progressHandler != null) {
            progressHandler.removeMessages(progressMessageWhat);
        }
        playable = false;
        reRecordable = false;
        againButton.setImageResource(R.drawable.record_again_gray);
    }

    /**
     * Frees the player, cancels a pending upload and drops every queued handler message, then
     * nulls the handler.
     */
    public void release() {
        if (player != null) {
            player.releasePlayer();
            player = null;
        }
        if (uploadTask != null) {
            uploadTask.cancel();
            uploadTask = null;
        }
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }
    }

    OSSAsyncTask uploadTask;

    /**
     * Uploads recordPath with the total length in whole seconds (95,400 ms sends 95) and the user
     * code; the returned task is kept so it can be cancelled.
     */
    public void upload() {
        uploadTask = new OssUploader().uploadAudio(recordId, recordPath, (int) (recordedMillis / 1000), UserManager.getInstance().getUserCode(), new OSSCompletedCallback() {
            @Override
            public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
                handleFailure((PutObjectRequest) request, clientException, serviceException);
            }

            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                handleSuccess((PutObjectRequest) request, (PutObjectResult) result);
            }


            public void handleSuccess(final PutObjectRequest request, final PutObjectResult result) {
                LogHelper.debug("PutObject success", result.getServerCallbackReturnBody());
                // Parsing and the result dialog run through progressHandler, on the handler's
                // thread rather than the callback's.
                progressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        publishResult = gson.fromJson(result.getServerCallbackReturnBody(), new TypeToken<PutOSSResultInfo>() {
                        }.getType());
                        // Status 200 in the server's reply body counts as published; any other
                        // value is reported as a failure even though the upload itself completed.
                        if (publishResult.getStatus() == 200) {
                            if (isContextValid()) {
                                PublishSuccessDialog dialog = new PublishSuccessDialog(hostContext);
                                dialog.setListener(shareListener);
                                dialog.show();
                            }
                        } else {
                            ToastUtils.showToast("发布失败，请重新发布");
                        }
                    }
                });
                fragment.onUploadSuccess();

            }

            public void handleFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                LogHelper.debug("print", clientException + "----------" + serviceException);
                ToastUtils.showToast("发布失败，请重新发布");
                fragment.onUploadFailure();
            }
        });
        // The progress dialog is shown right after the upload starts; cancelling it cancels the
        // task.
        fragment.showDialogWithMessage(new CustomProgressDialog.CancelListener() {
            @Override
            public void onCancel() {
                if (uploadTask != null) {
                    uploadTask.cancel();
                    uploadTask = null;
                }
            }
        }, "上传中");
    }

    /**
     * Forces both controls to their idle state, which through their listeners stops recording and
     * pauses playback; boxes already checked trigger nothing.
     */
    public void syncCheckStates() {
        if (!listenCheckBox.isChecked()) {
            listenCheckBox.setChecked(true);
        }
        if (!recordCheckBox.isChecked()) {
            recordCheckBox.setChecked(true);
        }
    }

    /**
     * Null, or an Activity that is finishing, is invalid; any other Context passes.
     */
    private boolean isContextValid() {
        if (hostContext == null) {
            return false;
        } else {
            if (hostContext instanceof Activity) {
                if (((Activity) hostContext).isFinishing()) {
                    return false;
                }
            }
        }
        return true;
    }

}
