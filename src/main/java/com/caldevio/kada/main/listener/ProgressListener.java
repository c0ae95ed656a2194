/*
 * Reports progress as an integer position, plus a separate end-of-progress signal.
 */
package com.caldevio.kada.main.listener;

public interface ProgressListener {
    void onPositionChanged(int position);
    void onFinished();
}
