/*
 * Builds the pre-recording screen, a single start button inside an inflated layout, and controls
 * when recording may begin. Tapping the button deletes any earlier recording file for the current
 * recordId and logs a habit event. It then passes through onStartClick, which forwards the click
 * to the caller's listener only once the microphone permission is held. Otherwise it asks the
 * fragment to request that permission.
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
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.record.RecordFragment;
import com.caldevio.kada.record.utils.AudioRecorder;

public class PreRecordHolder{
    public View rootView;
    private ImageView startButton;
    private RecordFragment fragment;
    private int recordId;
    Context context;
    View.OnClickListener clickListener;

    /**
     * Takes the context from the fragment's host activity and builds the view at once, so rootView
     * is set (or left null) by the time the constructor returns.
     */
    public PreRecordHolder(RecordFragment fragment,View.OnClickListener clickListener, int recordId) {
        this.fragment = fragment;
        context = fragment.getHostActivity();
        this.recordId = recordId;
        this.clickListener = clickListener;
        createView();

    }

    /**
     * Returns null and leaves rootView unset when the context is missing or its activity is
     * finishing.
     */
    public View createView(){
        if (isContextValid()) {
            rootView = View.inflate(context, R.layout.view_holder_record_pre, null);
            startButton = (ImageView) rootView.findViewById(R.id.start_record);
            startButton.setOnClickListener(new KaDaApplication.AnimatedViewClickListener() {
                @Override
                public void onAnimatedClick(View v) {
                    //点击后，删掉之前的录音文件
                    if (FileUtils.exists(AudioRecorder.getRecordPath(recordId))) {
                        // Removing the file here means the new session starts with no earlier
                        // recording for this recordId on disk.
                        FileUtils.delete(AudioRecorder.getRecordPath(recordId), true);
                    }


                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(recordId+"","recitation_main_page_first_start", TrackingUtils.getHabitTime()));
                    onStartClick(v);
                }
            });
            return rootView;
        }
        return null;
    }


    public void setVisible(boolean visible) {
        if (visible) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Request code passed to requestPermissions; the fragment's permission result callback
     * receives the same value to recognise this request.
     */
    public static int permissionRequestCode = 100;

    public void onStartClick(View v) {
        // Runtime permission checks apply only from Android 6.0 (API 23); older versions grant
        // RECORD_AUDIO at install, so the click is forwarded directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isContextValid()) {
                int hasRecordPermission = ContextCompat.checkSelfPermission(context,
                        Manifest.permission.RECORD_AUDIO);
                if (hasRecordPermission != PackageManager.PERMISSION_GRANTED) {
                    // The click is not forwarded on this path; the user's answer arrives
                    // asynchronously at the fragment.
                    fragment.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                            permissionRequestCode);
                } else {
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            }
        } else {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }

    }

    /**
     * Valid means non-null and, for an Activity, not finishing; any other Context type counts as
     * valid.
     */
    private boolean isContextValid() {
        if (context == null) {
            return false;
        } else {
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    return false;
                }
            }
        }
        return true;
    }

}
