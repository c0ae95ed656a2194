/*
 * Drives the recording screen: recording with pause and resume, preview playback, re-recording,
 * and uploading the result to Alibaba Cloud OSS for publishing. Its two CheckBoxes work in
 * reverse: unchecked startRecord means recording and unchecked listenCheckBox means playing, so
 * code stops either one by setting it checked and letting its listener act. Recorded milliseconds
 * build up in currentTime across pauses. That total drives the ten-minute cap, the 30-second
 * publishing minimum, and the duration sent with the upload. Publishing runs confirm dialog,
 * upload, success dialog, then resetHolder. The id from setId keys the recording file, the upload
 * and the tracked events.
 */
package com.caldevio.kada.record.holder;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Message;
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
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.R;
import com.caldevio.kada.api.API;
import com.caldevio.kada.dialog.CustomDialogManager;
import com.caldevio.kada.dialog.DialogFactory;
import com.caldevio.kada.main.model.ShareInfo;
import com.caldevio.kada.main.playback.SoundPlayback;
import com.caldevio.kada.main.ui.activity.WebViewActivity;
import com.caldevio.kada.main.ui.dialog.CustomProgressDialog;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.SafeHandler;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.record.RecordFragment;
import com.caldevio.kada.record.callback.DialogClickCallback;
import com.caldevio.kada.record.callback.PublishSuccessCallback;
import com.caldevio.kada.record.model.PutOSSResultInfo;
import com.caldevio.kada.record.utils.AudioRecorderUtils;
import com.caldevio.kada.record.utils.KadaOSSClient;
import com.caldevio.kada.record.view.ConfirmPublishDialog;
import com.caldevio.kada.record.view.MyProgressBar;
import com.caldevio.kada.record.view.PublishSuccessDialog;
import com.caldevio.kada.record.view.RecordAgainDialog;
import com.caldevio.kada.record.view.SiriView;
import com.caldevio.kada.share.ShareProvider;
import com.caldevio.logger.LogHelper;

public class RecordViewHolder {

    private RecordFragment recordFragment;
    Context mContext;
    private String TAG = "hhdd";
    private SiriView siriView; //比较好看的波形UI
    private TextView wholeTime, recordTime; //上方的总时长和现在时长
    public CheckBox listenCheckBox, startRecord; //试听的checkBox， 开始录音的checkBox
    private ImageView recordAgain, btnListen; //重新录音，试听
    private Button btnPublish; //发布
    private ImageView firstStartRecord; //第一步，开始录音
    private AudioRecorderUtils audioRecorderUtils; //声音工具类
    private MyProgressBar progressBar; //录音条
    public View mHolderView; //上层viewHolder
    /**
     * Milliseconds recorded before the current segment; onStop refreshes it from the progress bar,
     * and onUpdate adds it to the segment time.
     */
    private long currentTime;
    private String mWorkName;
    /**
     * Chooses the confirm-publish wording; when true, the dialog warns that the earlier recording
     * will be discarded.
     */
    private boolean mDub;
    SoundPlayback playback;
    /**
     * Upload still in flight; both cancel paths set it back to null.
     */
    OSSAsyncTask task;

    private String ip;
    private int id;
    /**
     * Message code for the playback-progress refresh, not a delay.
     */
    private int STORY_TIMER = 200;

    /**
     * Given in seconds; it is converted to milliseconds to place the indicator on the progress
     * bar.
     */
    private int duration;

    private boolean hasContent = false;
    /**
     * True only between stopping a recording and starting the next one, or until a reset; preview
     * and the playback auto-start depend on it.
     */
    private boolean canListen = false;
    /**
     * Set whenever the recorded file may have changed, so the next preview discards the old player
     * instead of replaying stale audio.
     */
    private boolean needRelease = false;
    private boolean isMax = false; //是否达到了录音的长度上限
    private boolean canRecordAgain = false; //是否可重录


    public void setId(int id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Builds the view immediately; mHolderView stays null if the context is unusable.
     */
    public RecordViewHolder(RecordFragment fragment, int duration, boolean dub, String workName){
        recordFragment = fragment;
        mContext = recordFragment.getContext();
        audioRecorderUtils = new AudioRecorderUtils();
        this.duration = duration;
        mWorkName = workName;
        mDub = dub;
        initView();
    }

    //布局初始化
    public View initView(){
        if(!isContextVisible()){
            return null;
        }

        mHolderView = View.inflate(mContext, R.layout.view_holder_record, null);

        siriView = (SiriView) mHolderView.findViewById(R.id.siriView);
        siriView.stop();

        wholeTime = (TextView) mHolderView.findViewById(R.id.tv_whole_time);
        wholeTime.setText("10:00");
        recordTime = (TextView) mHolderView.findViewById(R.id.tv_record_time);
        listenCheckBox = (CheckBox) mHolderView.findViewById(R.id.checkBox_listen); // 是否可试听
        progressBar = (MyProgressBar) mHolderView.findViewById(R.id.record_seekbar);
        // The bar maximum comes from the same "10:00" label shown above it, which matches the
        // 600000 ms limit that onUpdate enforces.
        progressBar.setMax(TimeUtil.audioMilliTime("10:00"));
        // For example, a duration of 180 seconds puts the indicator at 180000 on the millisecond
        // scale.
        progressBar.setIndicatorLocation(duration*1000); // 指示器的当前时间
        progressBar.setProgress(0); //当前进度条长度

        recordAgain = (ImageView) mHolderView.findViewById(R.id.record_again); //重新录音
        recordAgain.setOnClickListener(new View.OnClickListener() { //重新录音按钮
            @Override
            public void onClick(View view) {
                // Stays false until a recording has been started or stopped, and becomes false
                // again after a confirmed re-record.
                if(!canRecordAgain){
                    return;
                }
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(id+",re_record","recitation_main_page_recitate_control", TimeUtil.currentTime()));
                // Checking startRecord stops any running recording before the dialog appears.
                startRecord.setChecked(true);
                if(mContext == null){
                    return;
                }
                if((mContext instanceof Activity)){
                    Activity a = (Activity)mContext;
                    if(a.isFinishing()){
                        return;
                    }
                }

                RecordAgainDialog dialog = new RecordAgainDialog(mContext);
                // Confirming runs recordAgainCallback, which wipes the recording; declining leaves
                // the paused recording as it is.
                dialog.setRecordCallback(recordAgainCallback);
                dialog.show();
            }
        });
        //发布按钮
        btnPublish = (Button) mHolderView.findViewById(R.id.btn_publish);
        btnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(id+"","recitation_main_page_publish", TimeUtil.currentTime()));
                // Ends the current recording segment before the length check.
                startRecord.setChecked(true);
                // For example, 25 s recorded gives currentTime 25000, which is below 30000, so
                // only the toast appears.
                if(currentTime < 1000*30){ //如果录音时长小于30秒
                    ToastUtils.showToast("录音时长不能少于30秒");
                    return;
                }
                //弹出最后的确认发布界面
                if(!isContextVisible()){
                    return;
                }
                ConfirmPublishDialog dialog = new ConfirmPublishDialog(recordFragment,RecordViewHolder.this);
                dialog.setCallback(confirmCallback);
                if(mDub){
                    dialog.setTitleAndContent("是否重新发布","会丢弃之前的录音哦");
                }else{
                    dialog.setTitleAndContent("","确认发布当前朗诵吗");
                }
                dialog.show();
            }
        });

        btnListen = (ImageView) mHolderView.findViewById(R.id.record_listen);

        // The listener reports each segment's own elapsed time, starting from zero after every
        // resume.
        audioRecorderUtils.setOnAudioStatusUpdateListener(new AudioRecorderUtils.OnAudioStatusUpdateListener() {
            /**
             * 录音中..db为声音分贝，time为录音时长 ,
             * 更新状态：开始随着时间移动
             * @param db    当前声音分贝
             * @param time   录音时长
             */
            @Override
            public void onUpdate(double db, long time) {
                LogHelper.d(TAG, "更新状态---db:"+db+"---time:"+time);

                // Segment time plus earlier total gives the full length: 20000 ms from before plus
                // 5000 ms now shows 00:25.
                recordTime.setText(TimeUtil.formatLongToTimeStr(time+currentTime)); //时间
                progressBar.setProgress((int)(time+currentTime)); //长度
                // At 600000 ms, checking startRecord stops the recording. isMax then makes
                // firstStartRecord refuse to start again until resetHolder clears it.
                if(time+currentTime >= 1000*60*10){ //如果长度大于10分钟
                    //暂停录音，改回默认状态
                    firstStartRecord.setVisibility(View.VISIBLE);
                    startRecord.setChecked(true);
                    siriView.stop();
                    isMax = true;
                }
                // Values with height below 1.1, that is db under 3300, flatten the wave so quiet
                // input shows no motion.
                double height = db / 3000; //调节波形的比例
                if(height < 1.1){
                    siriView.setWaveHeight(0);
                }else{
                    siriView.setWaveHeight((float) height);
                }
            }

            /**
             * 录音停止
             * @param filePath 录音存放地址
             */
            @Override
            public void onStop(String filePath) {
                siriView.stop();
                // The bar holds the total from the last onUpdate, so that value becomes the base
                // for the next segment.
                currentTime = progressBar.getProgress();
            }
        });

        listenCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { // 设置是否可试听
            /**
             * 首先可试听的时候会自动播放
             * @param compoundButton
             * @param isChecked
             */
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Unchecked means preview was requested; checked means stop it.
                if(!isChecked){
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(id+",preview","recitation_main_page_recitate_control", TimeUtil.currentTime()));
                    if (canListen){
                        // Stops the fragment's original audio so the two sources never play at
                        // once.
                        recordFragment.pauseOriginalAudio();
                        // After a new recording, the player prepared on the older file is released
                        // and rebuilt.
                        if (playback != null && needRelease) {
                            playback.releaseMediaPlayer();
                            playback = null;
                        }
                        //创建playback,设置监听，定时器
                        if (playback == null) {
                            if(!isContextVisible()){
                                return;
                            }
                            playback = new SoundPlayback();
                            // Plays the same per-id file that the recorder writes.
                            playback.prepare(mContext, Uri.parse("file://" + AudioRecorderUtils.getRecordSoundFilePath(id)));
                            playback.setPlayBackListener(new SoundPlayback.PlayBackListener() {
                                @Override
                                public void handlePrepared(SoundPlayback soundPlayback) {
                                    // Plays only if preview is still allowed when preparation
                                    // finishes, since a recording may have started in the
                                    // meantime.
                                    if (canListen) {
                                        soundPlayback.playFromBegin();
                                        // Starts the one-second progress loop run by handler.
                                        Message message = handler.obtainMessage();
                                        message.what = STORY_TIMER;
                                        handler.sendMessage(message);
                                    }
                                }

                                @Override
                                public void handlePause(SoundPlayback soundPlayback) {
                                    handler.removeMessages(STORY_TIMER);
                                }

                                @Override
                                public void handleCompletion(SoundPlayback soundPlayback) {
                                    ToastUtils.showToast("播放结束");
                                    // Checking the box returns the screen to idle; its listener
                                    // then pauses the finished player.
                                    listenCheckBox.setChecked(true);
                                    canListen = true;
                                }
                            });
                        }
                        //开始播放
                        else if (!playback.isPlaying()) {
                            playback.playFromBegin();
                        }
                    }
                }else if(playback!=null){
                    // Pausing fires handlePause, which ends the progress loop.
                    playback.pause();
                }
            }
        });

        startRecord = (CheckBox) mHolderView.findViewById(R.id.record_start);
        firstStartRecord = (ImageView) mHolderView.findViewById(R.id.record_first_start);
        firstStartRecord.setOnClickListener(new View.OnClickListener() { // 第一次开始录音的按钮
            @Override
            public void onClick(View view) {
                // Hiding this button and unchecking startRecord starts recording through
                // startRecord's listener.
                if(!isMax){
                    view.setVisibility(View.GONE);
                    startRecord.setChecked(false);
                }else{
                    ToastUtils.showToast("录音时长已经达到上限");
                }

            }
        });

        //录音开关
        startRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            /**
             * 不可录音一定是可试听
             * @param compoundButton  是当前的View
             * @param isChecked  未选中时开始录音，选中时停止录音
             */
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                //标记已经录过音
                recordFragment.setHasAlreadyRecord(true);

                if(!isChecked){ // 开始录音
                    startRecordAudio();
                }else{ //录音停止
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(id+",pause","recitation_main_page_recitate_control", TimeUtil.currentTime()));
                    // Stopping lets onStop fold this segment into currentTime.
                    audioRecorderUtils.stopRecord(id);
                    needRelease = true; //告诉他需要重新播放
                    hasContent = true;
                    if(hasContent){
                        canRecordAgain = true;
                        recordAgain.setImageResource(R.drawable.record_again);
                        // A stopped recording is previewable, so preview is enabled and the listen
                        // hint is hidden.
                        canListen = true;
                        btnListen.setVisibility(View.GONE);
                    }
                }
            }
        });
        return mHolderView;
    }

    /**
     * 开始录音
     */
    public void startRecordAudio(){
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(id+",record","recitation_main_page_recitate_control", TimeUtil.currentTime()));
        if (playback!=null){
            playback.pause();
        }
        recordFragment.pauseOriginalAudio();
        audioRecorderUtils.startRecord(id);
        canListen = false;
        canRecordAgain = true;
        recordAgain.setImageResource(R.drawable.record_again);
        listenCheckBox.setChecked(true);
        btnListen.setVisibility(View.VISIBLE);
    }

    public void setViewVisible(boolean visible){
        if(visible){
            mHolderView.setVisibility(View.VISIBLE);
        }else{
            mHolderView.setVisibility(View.GONE);
        }
    }

    //重置页面
    public void resetHolder(){
        startRecord.setChecked(true);
        listenCheckBox.setChecked(true);
        if(handler!=null){
            handler.removeMessages(STORY_TIMER);
        }
        canListen = false;
        needRelease = true;
        // Deleted after recording and preview are stopped, so nothing is still using the file.
        FileUtils.deleteFolderFile(AudioRecorderUtils.getRecordSoundFilePath(id),true);
        currentTime = 0l;
        hasContent = false;// 没有内容
        recordFragment.setHasAlreadyRecord(false); //是否朗读过
        btnListen.setImageResource(R.drawable.record_listen_gray);
        progressBar.setProgress(0); // 进度条更新
        recordTime.setText("00:00"); // 时间更新
        isMax = false;
    }

    /**
     * Each STORY_TIMER message shows the player's position, then schedules the next one a second
     * later. Clearing pending messages first keeps a single loop running even if it is started
     * twice.
     */
    SafeHandler handler = new SafeHandler() {
        /**
         * 定时刷新播放进度
         * @param msg
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == STORY_TIMER) {
                handler.removeMessages(STORY_TIMER);
                // The loop ends once the player has been released.
                if (playback == null) {
                    return;
                }
                long cur = playback.getCurrentPosition(); // 获取当前播放位置

                recordTime.setText(TimeUtil.formatLongToTimeStr(cur)); // 已播放的进度
                progressBar.setProgress((int) cur); // 进度条长度

                Message message = handler.obtainMessage();
                message.what = STORY_TIMER;
                handler.sendMessageDelayed(message, 1*1000); // 实现一秒钟发射一次
            }
        }
    };

    /**
     * After resetHolder, re-record and preview stay disabled until a new recording starts.
     */
    DialogClickCallback recordAgainCallback = new DialogClickCallback() {
        @Override
        public void onSureClick() { //重录
            resetHolder();
            canRecordAgain = false;
            recordAgain.setImageResource(R.drawable.record_again_gray);
            canListen = false;
            btnListen.setVisibility(View.VISIBLE);
        }

        @Override
        public void onNoClick() {

        }
    };

    /**
     * Server reply from the last successful upload; onJoinClick reads its uaId, which is set
     * before the success dialog is shown.
     */
    private PutOSSResultInfo info;

    //发布成功后的回调
    private PublishSuccessCallback publishSuccessCallback = new PublishSuccessCallback() {
        @Override
        public void onJoinClick() { //跳转web页面，去比赛
            if(!isContextVisible()){
                return;
            }
            // Join URL is the API base, then the record id, "/", and the uaId from the reply.
            WebViewActivity.startActivity(mContext, API.RECORD_JOIN_GAME()+id+"/"+info.getUaId());
            resetHolder();
        }

        @Override
        public void onShareClick() { //分享
            if(recordFragment == null || recordFragment.getActivity() == null || recordFragment.getActivity().isFinishing()){
                return;
            }
            String userHeadUrl = UserService.getInstance().getUserHeadUrl();
            String userId = UserService.getInstance().getCurrentUserId();
            ShareInfo info = new ShareInfo();
            info.setTitle(String.format(AppUtils.getString(R.string.share_record_title), UserService.getInstance().currentUserNickName(), mWorkName));
            info.setContent(AppUtils.getString(R.string.share_record_content));
            info.setImageUrl(userHeadUrl);
            // Share link is the API base, then the current user id, "/", and the record id.
            info.setTargetUrl(API.RECORD_SHARE()+userId+"/"+id);
            ShareProvider.share(recordFragment.getActivity(),info,null);
            //分享后关闭界面
            resetHolder();
        }

        @Override
        public void onDismissClick() {
            resetHolder();
        }
    };

    private DialogClickCallback confirmCallback = new DialogClickCallback() {
        @Override
        public void onSureClick() { //确定后上传处理
            uploadToOSS();
        }

        @Override
        public void onNoClick() {

        }
    };

    /**
     * Releases the player, cancels any upload and clears the handler. After this, an upload
     * finishing later only dismisses its progress dialog.
     */
    public void destory(){
        if (playback != null) {
            playback.releaseMediaPlayer();
            playback = null;
        }
        if(task!=null){
            task.cancel();
            task = null;
        }
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    //将文件传到阿里云OSS上
    public void uploadToOSS(){
        // Closing the progress dialog cancels the upload through task.
        final CustomDialogManager dialogManager = DialogFactory.getCustomDialogManager();
        dialogManager.showDialog(mContext, R.string.custom_progress_dialog_record_content, new CustomProgressDialog.Listener() {
            @Override
            public void onClosed() {
                if(task!=null){
                    task.cancel();
                    task = null;
                }
            }
        });

        KadaOSSClient ossClient = new KadaOSSClient();
        // Duration is sent in whole seconds: 95400 ms becomes 95.
        task = ossClient.upload(id, ip, (int)(currentTime / 1000), UserService.getInstance().getCurrentUserId(), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, final PutObjectResult result) {
                LogHelper.d("PutObject success", result.getServerCallbackReturnBody());
                // The result is posted to handler so the parsing and the dialog run there; a null
                // handler means destory has already run.
                final SafeHandler safeHandler = handler;
                if(safeHandler == null){
                    dialogManager.dismissDialog(mContext);
                    return;
                }
                safeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Gson gsonObject = new Gson();
                        info = gsonObject.fromJson(result.getServerCallbackReturnBody(), new TypeToken<PutOSSResultInfo>(){}.getType());
                        // The status compared here is the one in the server's reply body, not the
                        // HTTP status.
                        if(info.getStatus() == 200){//发布成功
                            if(!isContextVisible()){
                                return;
                            }
                            PublishSuccessDialog dialog = new PublishSuccessDialog(mContext);
                            dialog.setCallback(publishSuccessCallback);
                            dialog.show();
                        }else{
                            ToastUtils.showToast("发布失败，请重新发布");
                        }
                    }
                });
                // Dismissed right after posting, before the posted parsing has necessarily run.
                dialogManager.dismissDialog(mContext);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                LogHelper.d("print", clientExcepion + "----------" + serviceException);
                ToastUtils.showToast("发布失败，请重新发布");
                dialogManager.dismissDialog(mContext);
            }
        });
    }

    // 在fragment播放的时候，停止其播放
    public void pauseRecordAudio() {
        if(!listenCheckBox.isChecked()){
            listenCheckBox.setChecked(true);
        }
        if(!startRecord.isChecked()){
            startRecord.setChecked(true);
        }
    }

    /**
     * Returns false for a null context or a finishing Activity; any other context counts as
     * usable.
     */
    private boolean isContextVisible(){

        if(mContext == null){
            return false;
        }

        if((mContext instanceof Activity)){
            Activity activity = (Activity)mContext;
            if(activity.isFinishing()){
                return false;
            }
        }

        return true;

    }
}
