/*
 * Builds the screen shown before recording begins and turns a tap on its start button into a call
 * to the caller's click listener, once the microphone permission is held. A tap first deletes any
 * leftover recording file for the record id and logs a usage event, then runs the permission
 * check. On Android 6.0 and later without the permission, the request goes through the fragment
 * with PERMISSIONS_REQUEST_RECORD_AUDIO and the listener is not called here. Nothing in this class
 * resumes the flow after a grant.
 */
package com.caldevio.kada.record.holder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.record.RecordFragment;
import com.caldevio.kada.record.utils.AudioRecorderUtils;

public class PreRecordViewHolder {

    /**
     * Request code passed to requestPermissions, so the fragment can recognise this request when
     * its permission result arrives.
     */
    public static int PERMISSIONS_REQUEST_RECORD_AUDIO = 100;
    Context mContext;
    private RecordFragment mRecordFragment;
    private ImageView btnStartRecord;
    public View mHolderView;
    View.OnClickListener mCallback;
    private int mRecordId;

    /**
     * The view is inflated right away; if the context is null or its activity is finishing,
     * mHolderView stays null.
     */
    public PreRecordViewHolder(RecordFragment fragment, View.OnClickListener callback, int recordId) {
        mRecordFragment = fragment;
        mContext = mRecordFragment.getContext();
        mRecordId = recordId;
        mCallback = callback;
        initView();
    }

    /**
     * Returns null without inflating when isContextVisible fails; otherwise returns the inflated
     * view, which is also kept in mHolderView.
     */
    public View initView(){
        if(!isContextVisible()){
            return null;
        }

        mHolderView = View.inflate(mContext, R.layout.view_holder_record_pre,null);
        btnStartRecord = (ImageView)mHolderView.findViewById(R.id.start_record);
        btnStartRecord.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View view) {
                // Clears a previous recording for this id so the next session starts with no old
                // file on disk.
                if(FileUtils.fileExist(AudioRecorderUtils.getRecordSoundFilePath(mRecordId))){
                    FileUtils.deleteFolderFile(AudioRecorderUtils.getRecordSoundFilePath(mRecordId), true);
                }
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(mRecordId+"","recitation_main_page_first_start", TimeUtil.currentTime()));
                // mCallback runs from here only once the permission is already held.
                requestRecordPermission(view);
            }
        });
        return mHolderView;
    }

    public void setViewVisible(boolean visible){
        if(visible){
            mHolderView.setVisibility(View.VISIBLE);
        }else{
            mHolderView.setVisibility(View.GONE);
        }
    }

    //申请语音权限
    public void requestRecordPermission(View view){
        // Below Android 6.0 there are no runtime permissions, so the listener fires directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if(!isContextVisible()){
                return;
            }
            int permissionCheck = ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.RECORD_AUDIO);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // Requesting through the fragment rather than the activity means the result is
                // delivered to the fragment.
                mRecordFragment.requestPermissions(
                        new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_RECORD_AUDIO);
            }else{
                if(mCallback != null){
                    mCallback.onClick(view);
                }
            }
        } else {
            if(mCallback != null){
                mCallback.onClick(view);
            }
        }
    }

    /**
     * Returns false for a null context or a finishing Activity; any other context, including one
     * that is not an Activity, counts as usable.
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
