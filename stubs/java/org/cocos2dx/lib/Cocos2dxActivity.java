// Stand-in for cocos2d-x's org.cocos2dx.lib.Cocos2dxActivity (engine Java code, not published; the
// engine itself is native and not rebuilt): an Activity whose content is a FrameLayout (mFrameLayout)
// that the engine view would fill, and a queue (runOnGLThread) for jobs the engine's GL thread runs.
// Without the native engine library, jobs that call into the engine fail; that is logged.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static final String TAG = "Cocos2dxActivity";

    protected FrameLayout mFrameLayout = null;
    private HandlerThread mGLThread;
    private Handler mGLHandler;
    private boolean mFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mFrameLayout);
        mGLThread = new HandlerThread("GLThread");
        mGLThread.start();
        mGLHandler = new Handler(mGLThread.getLooper());
    }

    public void runOnGLThread(final Runnable runnable) {
        if (mGLHandler == null) {
            return;
        }
        mGLHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (UnsatisfiedLinkError e) {
                    Log.w(TAG, "no cocos2d-x engine library: " + e.getMessage());
                }
            }
        });
        if (mFinished) {
            // The screen ended its engine scene: this was the last job, so the GL thread stops
            // once it has run.
            mGLThread.quitSafely();
            mGLThread = null;
            mGLHandler = null;
        }
    }

    /**
     * Called when the screen has ended its engine scene; the next job queued with runOnGLThread
     * is the last one the GL thread runs.
     */
    public void markFinished() {
        mFinished = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGLThread != null) {
            mGLThread.quitSafely();
            mGLThread = null;
            mGLHandler = null;
        }
    }
}
