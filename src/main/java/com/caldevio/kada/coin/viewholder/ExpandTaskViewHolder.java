/*
 * Card for one DailyTaskInfo task. It shows a finished marker, a cover sized by task type, the
 * coin reward, the name and the summary, and it reports taps on the card to the event processor.
 * createView inflates the layout and caches the base cover width, and showData must run after it
 * because it reads that width and the found views. Sizes are written directly into the cover's and
 * container's existing layout params.
 */
package com.caldevio.kada.coin.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.coin.model.DailyTaskInfo;
import com.caldevio.kada.coin.view.MagicTextView;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.utils.ScreenUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.vo.BaseModelVO;

public class ExpandTaskViewHolder extends BaseViewHolder<BaseModelVO> {
    private MagicTextView prise;
    private View finish;
    private ScaleDraweeView cover;
    private View container;
    private View playBtn;
    private TextView taskName;
    private TextView taskDetail;
    private View coverContainer;
    Context mContext;

    /**
     * Base cover width in pixels: 100dp converted when createView runs.
     */
    private int coverWidth;
    View view;

    @Override
    public View createView(ViewGroup parent) {
        mContext = parent.getContext();
        coverWidth = ScreenUtil.dip2px(mContext, 100);
        view = LayoutInflater.from(mContext).inflate(R.layout.view_holder_coin_expand_task, parent, false);
        prise = (MagicTextView) view.findViewById(R.id.prise_amount);
        finish = view.findViewById(R.id.task_finish);
        cover = (ScaleDraweeView) view.findViewById(R.id.cover_task);
        container = view.findViewById(R.id.container_expand);
        playBtn = view.findViewById(R.id.play_btn);
        taskName = (TextView) view.findViewById(R.id.task_des);
        taskDetail = (TextView) view.findViewById(R.id.task_detail);
        coverContainer = view.findViewById(R.id.cover_container);
        return view;
    }

    @Override
    public void showData(int position, BaseModelVO data) {
        BaseModel baseModel = data.getModel();
        if (baseModel != null) {
            if (baseModel instanceof DailyTaskInfo) {
                final DailyTaskInfo info = (DailyTaskInfo) baseModel;
                boolean isFinished = info.isFinished();
                if (isFinished) {
                    finish.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the marker's space, so the layout does not
                    // shift between finished and unfinished tasks.
                    finish.setVisibility(View.INVISIBLE);
                }
                // These stay 0 for task types other than 1 and 2. That skips both the cover load
                // and the container resize below, leaving sizes from an earlier bind.
                int coverWidthNew=0;
                int coverHeightNew=0;
                if (info.getType() == 1) {
                    playBtn.setVisibility(View.GONE);
                    coverWidthNew=coverWidth;
                    // Type 1 covers are 1.28 times as tall as they are wide. If 100dp converts to
                    // 200px, the cover is 200px wide and 256px high.
                    coverHeightNew=(int) (coverWidth*1.28);

                    cover.getLayoutParams().width=coverWidthNew;
                    cover.getLayoutParams().height=coverHeightNew;
                    FrescoUtils.showUrl(info.getImgUrl(),cover,coverWidthNew,coverHeightNew);


                } else if (info.getType() == 2) {
                    // Type 2 covers are square, for example 200 by 200 px when 100dp converts to
                    // 200px.
                    playBtn.setVisibility(View.GONE);
                    coverWidthNew=coverWidth;
                    coverHeightNew=coverWidth;

                    cover.getLayoutParams().width=coverWidth;
                    cover.getLayoutParams().height=coverWidth;
                    FrescoUtils.showUrl(info.getImgUrl(),cover,coverWidthNew,coverHeightNew);
                }
                if(coverWidthNew!=0&&coverHeightNew!=0){
                    // The container is 10dp larger than the cover in each dimension, for example
                    // 220 by 276 px for a type 1 cover when 10dp is 20px.
                    coverContainer.getLayoutParams().width=(coverWidthNew+ LocalDisplay.dp2px(10));
                    coverContainer.getLayoutParams().height=(coverHeightNew+ LocalDisplay.dp2px(10));

                }

                // A new listener is set on every bind, so the captured info always matches the row
                // being shown.
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The processor is checked at tap time, so a processor attached after
                        // binding still receives clicks.
                        if (mOnEventProcessor == null){
                            return;
                        }
                        // Event code 1001 carries the tapped task object itself.
                        mOnEventProcessor.process(1001, info);
                    }
                });
                // A coin value of 5 shows as +5.
                prise.setText("+" + info.getCoin());
                taskName.setText(info.getName());
                taskDetail.setText(info.getSummary());
            }
        }
    }


}
