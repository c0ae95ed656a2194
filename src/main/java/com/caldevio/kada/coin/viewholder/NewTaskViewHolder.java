/*
 * Binds a task row that shows the task text, a formatted coin amount and an action button. The
 * button reports event 1002 to mOnEventProcessor with the TaskInfo stored by the latest showData
 * call, and the button's selected state marks every status other than 1.
 */
package com.caldevio.kada.coin.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.coin.model.TaskInfo;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.ScreenUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

public class NewTaskViewHolder extends BaseViewHolder<BaseModelVO> {

    @BindView(R.id.taskContentView)
    TextView taskContentView;
    @BindView(R.id.coinCountView)
    TextView coinCountView;
    @BindView(R.id.taskOperateView)
    TextView taskOperateView;

    /**
     * Last bound model, read by the button's click handler; it stays null until showData has
     * accepted a TaskInfo.
     */
    private TaskInfo taskInfo;

    @Override
    public View createView(ViewGroup parent) {
        taskOperateView.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                if (mOnEventProcessor != null) {
                    mOnEventProcessor.process(1002, taskInfo);
                }
            }
        });
        int widthScreen = ScreenUtil.getScreenWidth();
        // Screen widths below 720 cap the task text at 90dp and below 1080 at 126dp; wider screens
        // keep the layout's own limit.
        if (widthScreen < 720) {
            taskContentView.setMaxWidth(LocalDisplay.dp2px(90));
        } else if (widthScreen < 1080) {
            taskContentView.setMaxWidth(LocalDisplay.dp2px(126));
        }
        return super.createView(parent);
    }

    @Override
    public void showData(int position, BaseModelVO baseModelVO) {
        BaseModel model = baseModelVO.getModel();
        if (model != null && model instanceof TaskInfo) {
            TaskInfo info = (TaskInfo) model;
            taskInfo = info;
            taskContentView.setText(info.getTaskText());
            // The coin amount is inserted into the task_coin_text format string.
            coinCountView.setText(String.format(AppUtils.getString(R.string.task_coin_text), info.getTaskCoin()));

            taskOperateView.setText(info.getBtnText());
            taskOperateView.setSelected(info.getTaskStatus() != 1);
        }
    }

    /**
     * Layout resource this holder reports to its base class.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_new_task;
    }
}
