/*
 * Shows one collapsed coin-task row in a list. createView inflates the layout, finds its views and
 * sets the click handler. bindData then fills the row from a SpecialTaskInfo and stores that task
 * as the container's tag. A click sends the tag to the callback with CLICK_CODE, so the event
 * carries the task bound most recently. bindData must follow createView, since it writes to the
 * views found there.
 */
package com.caldevio.kada.coin.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.coin.model.SpecialTaskInfo;
import com.caldevio.kada.coin.view.MagicTextView;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

public class UnexpandTaskViewHolder extends DataViewHolder<BaseModelVO> {

    /**
     * Event code passed to callback.onItemEvent when the row is clicked.
     */
    public static final int CLICK_CODE = 200;

    Context context;

    private MagicTextView prizeAmount;

    private TextView taskDes;

    private View finishMark;

    private ViewGroup container;

    View rootView;

    @Override
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_coin_unexpand_task, parent, false);
        container = (ViewGroup) rootView.findViewById(R.id.unexpanded_container);
        prizeAmount = (MagicTextView) rootView.findViewById(R.id.prise_unxepand);
        taskDes = (TextView) rootView.findViewById(R.id.task_des_unexpand);
        finishMark = rootView.findViewById(R.id.finish);

        // Sets the row height to 60 dp, converted to pixels, in place of the layout's own height.
        container.getLayoutParams().height = ScreenUtils.dip2px(KaDaApplication.getAppContext(), 60);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, clicks do nothing.
                if(callback != null) {
                    callback.onItemEvent(CLICK_CODE, v.getTag());
                }
            }
        });
        return rootView;
    }

    @Override
    public void bindData(int position, BaseModelVO data) {
        // Any other model type leaves the views unchanged, so the row keeps whatever it showed
        // before.
        if(data.getModel() != null && data.getModel() instanceof SpecialTaskInfo) {
            SpecialTaskInfo info = (SpecialTaskInfo)data.getModel();
            if(info.isFinished()) {
                finishMark.setVisibility(View.VISIBLE);
            } else {
                finishMark.setVisibility(View.GONE);
            }
            taskDes.setText(info.getName());
            // A coin value of 50 is shown as "+50".
            prizeAmount.setText("+" + info.getCoin());
            // The click handler reads this tag back as the event payload.
            container.setTag(info);
        }
    }
}
