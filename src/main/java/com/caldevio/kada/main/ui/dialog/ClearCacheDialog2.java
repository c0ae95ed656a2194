package com.caldevio.kada.main.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.caldevio.kada.Dirs;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.download.DownloadManager;
import com.caldevio.kada.main.utils.FileUtils;

/**
 * Asks whether to clear the space the downloaded books and stories take. Confirming cancels every
 * download, deletes the download rows and the book and story files on a worker thread. The
 * OnConfirmListener or ClearCacheListener hears the confirm at once; the OnClearListener hears
 * onCleared on the UI thread once the files are gone. Cancel only closes.
 */
public class ClearCacheDialog2 extends BaseDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface ClearCacheListener {
        void onConfirm();
    }

    public interface OnClearListener {
        void onCleared();
    }

    private OnConfirmListener confirmListener;
    private ClearCacheListener clearCacheListener;
    private OnClearListener clearListener;
    private String message = "您确定要清除绘本与听书\n占用的空间吗？";
    private TextView messageView;

    public ClearCacheDialog2(Context context, OnConfirmListener listener) {
        super(context, R.style.popup_dialog);
        this.confirmListener = listener;
    }

    public ClearCacheDialog2(Context context, ClearCacheListener listener) {
        super(context, R.style.popup_dialog);
        this.clearCacheListener = listener;
    }

    public ClearCacheDialog2(Context context, OnClearListener listener) {
        super(context, R.style.popup_dialog);
        this.clearListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        messageView = (TextView) findViewById(R.id.contentTextView);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(message);
        findViewById(R.id.cancelTextView).setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.confirmTextView).setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                if (clearCacheListener != null) {
                    clearCacheListener.onConfirm();
                }
                clear();
            }
        });
    }

    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setMessageText(String message) {
        setMessage(message);
    }

    void clear() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadManager.getInstance().removeAllItems();
                FileUtils.deleteFolderFile(Dirs.getBooksCachePath(), false);
                FileUtils.deleteFolderFile(Dirs.getListenCachePath(), false);
                FileUtils.deleteFolderFile(Dirs.getAudioCacheDir(), false);
                KaDaApplication.mainLooperHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (clearListener != null) {
                            clearListener.onCleared();
                        }
                    }
                });
            }
        }, "ClearCacheDialog2").start();
    }
}
