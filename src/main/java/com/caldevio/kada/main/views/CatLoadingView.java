/*
 * Dialog fragment that shows a modal loading dialog with a three-frame image animation and an
 * animated text view. onCreateDialog builds the dialog once, loads the frames and starts a Timer.
 * The Timer bumps frameIndex and posts MSG_FRAME_UPDATE to a DelayHandler built with this fragment
 * as callback, and handleMessage then shows frame frameIndex % 3. onDismiss cancels the timer,
 * releases the handler and drops the dialog, so the next onCreateDialog rebuilds everything.
 */
package com.caldevio.kada.main.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.BaseDialogFragment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DelayHandler;

import java.util.Timer;
import java.util.TimerTask;

public class CatLoadingView extends BaseDialogFragment implements Handler.Callback{

    /**
     * Message code that marks a frame-advance tick; handleMessage ignores any other code.
     */
    public final static int MSG_FRAME_UPDATE=8080;

    GraduallyTextView2 loadingTextView;
    ImageView loadingImageView;
    int frameIndex;
    Drawable[] frames=new Drawable[3];
    Timer timer;
    Dialog dialog;
    DelayHandler handler;

    public CatLoadingView(){

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog=null;
        // Returns null when there is no activity or it is finishing; no dialog, timer or handler
        // is created then.
        if(getActivity()!=null&&!getActivity().isFinishing()){
            // Reuses the existing dialog until onDismiss clears it, so no second timer is started
            // for the same dialog.
            if (this.dialog == null) {
                this.dialog = new Dialog(getActivity(), R.style.cart_dialog);
                this.dialog.setContentView(R.layout.catloading_main);
                this.dialog.setCanceledOnTouchOutside(true);
                this.dialog.getWindow().setGravity(Gravity.CENTER);
                handler=new DelayHandler(this);
                View view=this.dialog.getWindow().getDecorView();
                // swallow all touches on the loading dialog
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                loadingTextView =(GraduallyTextView2)view.findViewById(R.id.graduallyTextView);
                loadingImageView=(ImageView)view.findViewById(R.id.loading);
                frameIndex=0;
                frames[0]=getResources().getDrawable(R.drawable.loading1);
                frames[1]=getResources().getDrawable(R.drawable.loading2);
                frames[2]=getResources().getDrawable(R.drawable.loading3);
                loadingImageView.setImageDrawable(frames[frameIndex]);
                // A daemon timer thread does not keep the process alive on its own.
                timer = new Timer(true);
                TimerTask task = new TimerTask(){
                    public void run() {
                        frameIndex++;
                        // Local copy, so a concurrent onDismiss nulling handler between the check
                        // and the send cannot cause a null dereference.
                        DelayHandler tickHandler=handler;
                        if(tickHandler==null){
                            return;
                        }
                        Message message=tickHandler.obtainMessage();
                        message.what=MSG_FRAME_UPDATE;
                        tickHandler.sendMessage(message);
                    }
                };
                // The first tick comes after 500 ms, then one every 500 ms: at 1.5 s frameIndex is
                // 3, so 3 % 3 shows frame 0 again.
                timer.schedule(task, 500, 500);
            }
            dialog = this.dialog;
        }
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadingTextView.startAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        loadingTextView.stopAnimation();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared before cancelling, so a later show builds a fresh dialog with a new timer and
        // handler.
        this.dialog=null;
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        if(handler!=null){
            handler.release();
            handler=null;
        }
        super.onDismiss(dialog);
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what){
            case MSG_FRAME_UPDATE:
                // Skips the update if views or frames are not set up; the length check keeps the %
                // 3 index in range.
                if(loadingImageView!=null&&frames!=null&&frames.length==3){
                    loadingImageView.setImageDrawable(frames[frameIndex%3]);
                }
                break;
        }
        // Under Handler.Callback, returning false lets the handler's own handleMessage run as
        // well.
        return false;
    }
}
