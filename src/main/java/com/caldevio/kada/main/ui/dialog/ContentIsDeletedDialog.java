package com.caldevio.kada.main.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.TimeUtil;

/**
 * Tells that the book (content type 1) or story opened is no longer available: taken off the
 * shelf (state 2) or deleted. Its only button hands over to the callback, which closes the player.
 */
public class ContentIsDeletedDialog {

    public interface ContentDialogCallback {
        void doYes();
    }

    private final Context context;
    private ContentDialogCallback callback;
    private int contentType;
    private int state;
    private long contentId;

    public ContentIsDeletedDialog(Context context) {
        this.context = context;
    }

    public void setCallback(ContentDialogCallback callback) {
        this.callback = callback;
    }

    public void setData(int contentType, int state, long contentId) {
        this.contentType = contentType;
        this.state = state;
        this.contentId = contentId;
    }

    public void show() {
        if (!ActivityUtil.isValidContext(context)) {
            return;
        }
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(contentType + "," + contentId + "," + state,
                "content_is_deleted_view", TimeUtil.currentTime()));
        String content = contentType == 1 ? "这本绘本" : "这个故事";
        new AlertDialog.Builder(context)
                .setMessage(content + (state == 2 ? "已经下架了" : "已经删除了"))
                .setCancelable(false)
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.doYes();
                        }
                    }
                }).show();
    }
}
