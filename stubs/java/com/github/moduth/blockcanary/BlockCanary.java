// Stand-in for BlockCanary 1.5's com.github.moduth.blockcanary.BlockCanary (1.5 is not served; the
// served 1.2.1 has another API): times each message the main looper dispatches; one that runs longer
// than the context's block threshold is logged with the main thread's stack, appended to
// blocks.log under the context's path in the app's external files dir, and passed to onBlock.
package com.github.moduth.blockcanary;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Printer;

import com.github.moduth.blockcanary.internal.BlockInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class BlockCanary {
    private static final String TAG = "BlockCanary";
    private static BlockCanary sInstance;

    private final Context mContext;
    private final BlockCanaryContext mBlockCanaryContext;
    private long mStartTime = -1;

    private final Printer mPrinter = new Printer() {
        @Override
        public void println(String x) {
            if (x.startsWith(">>>>> Dispatching")) {
                mStartTime = SystemClock.uptimeMillis();
            } else if (x.startsWith("<<<<< Finished") && mStartTime >= 0) {
                long cost = SystemClock.uptimeMillis() - mStartTime;
                mStartTime = -1;
                if (cost > mBlockCanaryContext.provideBlockThreshold()) {
                    onBlock(cost);
                }
            }
        }
    };

    private BlockCanary(Context context, BlockCanaryContext blockCanaryContext) {
        mContext = context.getApplicationContext();
        mBlockCanaryContext = blockCanaryContext;
    }

    public static synchronized BlockCanary install(Context context, BlockCanaryContext blockCanaryContext) {
        if (sInstance == null) {
            sInstance = new BlockCanary(context, blockCanaryContext);
        }
        return sInstance;
    }

    public void start() {
        Looper.getMainLooper().setMessageLogging(mPrinter);
    }

    private void onBlock(long cost) {
        StringBuilder stack = new StringBuilder();
        // The stack is taken after the slow message has finished, so it shows the main thread at
        // that moment; BlockCanary samples it periodically while the message is still running.
        for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
            stack.append("    at ").append(element).append('\n');
        }
        BlockInfo info = new BlockInfo(cost, stack.toString());
        Log.w(TAG, info.toString());
        File dir = new File(mContext.getExternalFilesDir(null), mBlockCanaryContext.providePath());
        if (dir.isDirectory() || dir.mkdirs()) {
            try {
                FileWriter writer = new FileWriter(new File(dir, "blocks.log"), true);
                try {
                    writer.write(info + "\n");
                } finally {
                    writer.close();
                }
            } catch (IOException e) {
                Log.w(TAG, "cannot write block log", e);
            }
        }
        mBlockCanaryContext.onBlock(mContext, info);
    }
}
