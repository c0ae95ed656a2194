/*
 * Web page for a coin task, loaded from a URL and a task id passed in the launching Intent.
 * doInitData reads both and loads the page; loading first checks that the network is reachable and
 * announces the URL on the EventBus. On each resume after the first, with a URL and a positive id,
 * it posts a refreshSubscribe action through the async bridge manager. A NewTaskReceiveEvent asks
 * the controller for the task info, and any TaskResultEvent closes the activity. The share-habit
 * hooks are left empty.
 */
package com.caldevio.kada.coin;

import android.content.Intent;
import android.text.TextUtils;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.kada.coin.controller.TaskOperateController;
import com.caldevio.kada.coin.event.NewTaskReceiveEvent;
import com.caldevio.kada.coin.event.TaskResultEvent;
import com.caldevio.kada.jsbridge.ActionResult;
import com.caldevio.kada.jsbridge.AsyncBridgeManager;
import com.caldevio.kada.main.ui.activity.BaseTitleWebViewActivity;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.jsbridge.JsBridgeController;
import com.umeng.socialize.bean.SHARE_MEDIA;
import de.greenrobot.event.EventBus;

public class NewTaskH5Activity extends BaseTitleWebViewActivity {

    private TaskOperateController taskController;

    private String url;

    private long   taskId;

    /**
     * Becomes false after the first onResume, so the refresh is skipped for the initial load.
     */
    private boolean isFirstLoad = true;

    @Override
    public void doInitData() {
        super.doInitData();
        taskController = new TaskOperateController(this);
        Intent intent = this.getIntent();
        if(intent != null) {
            url = intent.getStringExtra("INTENT_KEY_TASK_H5_URL");
            // A missing id defaults to 0, which turns off both the resume refresh and the task
            // info request.
            taskId = intent.getLongExtra("INTENT_KEY_TASK_H5_ID", 0);
            loadUrl();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!TextUtils.isEmpty(url) && taskId > 0 && !isFirstLoad) {
            AsyncBridgeManager asyncBridgeManager = (AsyncBridgeManager) ServiceProxyFactory.getProxy().getService("async_bridge_manager");
            asyncBridgeManager.post("refreshSubscribe", new ActionResult("1"), false);
        }
        isFirstLoad = false;
    }

    @Override
    protected void loadUrl(){
        if(!NetworkUtils.isReachable()){
            // When the network is unreachable, the error view is shown and nothing is loaded.
            showError();
            return;
        }
        if(contentWebView != null){
            // The URL is announced on the bus before the WebView starts loading it.
            EventBus.getDefault().post(new JsBridgeController.WebviewLoadUrlEvent(url));
            contentWebView.loadUrl(url);
        }
    }

    public void onEvent(NewTaskReceiveEvent event){
        if(taskController != null && taskId > 0) {
            taskController.getNewTaskInfo(taskId);
        }
    }

    public void onEvent(TaskResultEvent taskResultEvent){
            // Closes on any task result, whatever it contains.
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(taskController != null) {
            // Null-checked because the controller is created only in doInitData.
            taskController.destroy();
        }
    }

    @Override
    protected void doShareHabit() {

    }

    @Override
    protected void doShareHabitSuccess(SHARE_MEDIA type) {

    }
}
