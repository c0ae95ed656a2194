/*
 * Renders the daily-task card on the explore page and drives a looping cat animation beside its
 * cover. createView inflates the layout once, caches its views and wires clicks: the more button
 * logs a habit event and opens TaskActivity, while the cover and both cats forward event codes to
 * mOnEventProcessor with the TaskStatusInfo that showData last stored as the cover's tag. showData
 * sizes the cover by task type, sets the finished mark and the badge, and starts or stops the
 * animation built by startAnim. onDestroy and showData remove listeners before cancelling, so the
 * restart listener cannot relaunch the set.
 */
package com.caldevio.kada.coin.viewholder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.coin.TaskActivity;
import com.caldevio.kada.coin.model.DailyTaskInfo;
import com.caldevio.kada.coin.model.TaskStatusInfo;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.utils.ScreenUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.vo.BaseModelVO;

public class ExploreTaskViewHolder extends BaseViewHolder<BaseModelVO> {

    private static final String TAG = "ExploreTaskHolder";
    View                            view;
    Context                         mContext;

    private TextView taskCountTextView;
    private ImageView coinImageView;

    private AnimatorSet animatorSet;
    View more;
    private View finish;
    private ScaleDraweeView cover;
    private ImageView catLeft;
    private ImageView catRight;
    private View coverContainer;
    private View playBtn;
    /**
     * Cover width in pixels for 148dp, computed in createView; both the type 1 and type 2 layouts
     * size the cover from it.
     */
    private int coverWidth;
    /**
     * Event codes handed to mOnEventProcessor; each of the three clicks passes the cover's tag as
     * its payload.
     */
    public static final int TYPE_EXPLORE_TASK_COVER_CLICKED = 101;
    public static final int TYPE_EXPLORE_TASK_CAT_LEFT_CLICKED = 102;
    public static final int TYPE_EXPLORE_TASK_CAT_RIGHT_CLICKED = 103;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners go first because cancel reports an end, and the restart listener would
        // otherwise start the set again.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    @Override
    public View createView(ViewGroup parent) {
        mContext = parent.getContext();
        coverWidth = ScreenUtil.dip2px(mContext, 148);
        view = LayoutInflater.from(mContext).inflate(R.layout.view_holder_explore_task, parent, false);
        finish = view.findViewById(R.id.task_finish);
        cover = (ScaleDraweeView) view.findViewById(R.id.cover_task);
        playBtn = view.findViewById(R.id.play_btn);
        catLeft= (ImageView) view.findViewById(R.id.cat_left);
        catRight= (ImageView) view.findViewById(R.id.cat_right);
        coverContainer= view.findViewById(R.id.cover_container);
        taskCountTextView = (TextView) view.findViewById(R.id.taskCountTextView);
        coinImageView = (ImageView) view.findViewById(R.id.coinImageView);
        more = view.findViewById(R.id.more);
        more.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "discovery_home_page_daily_task_more", TimeUtil.currentTime()));
                ActivityUtil.next(mContext, TaskActivity.class);
            }
        });
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The processor is optional; with none set, clicks do nothing.
                if (mOnEventProcessor != null) {
                    mOnEventProcessor.process(TYPE_EXPLORE_TASK_COVER_CLICKED, v.getTag());
                }
            }
        });
        catLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEventProcessor != null) {
                    // The cats carry no data of their own, so they send the cover's tag, which
                    // holds whatever showData last stored.
                    mOnEventProcessor.process(TYPE_EXPLORE_TASK_CAT_LEFT_CLICKED, cover.getTag());
                }
            }
        });
        catRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEventProcessor != null) {
                    mOnEventProcessor.process(TYPE_EXPLORE_TASK_CAT_RIGHT_CLICKED, cover.getTag());
                }
            }
        });
        return view;
    }

    @Override
    public void showData(int position, BaseModelVO baseModelVO) {
        BaseModel model = baseModelVO.getModel();
        // Models other than TaskStatusInfo leave the views as they were.
        if(model!=null&&model instanceof TaskStatusInfo) {
            TaskStatusInfo taskStatusInfo = (TaskStatusInfo) model;
            DailyTaskInfo taskInfo = taskStatusInfo.getCoinTaskVO();
            int w=0;
            int h=0;
            if(taskInfo.isFinished()){
                finish.setVisibility(View.VISIBLE);
            }else {
                finish.setVisibility(View.GONE);
            }
            // Type 1 draws a book cover over a background, type 2 a square image; any other type
            // changes only the finished mark, the badge and the tag.
            if(taskInfo.getType()==1) {
                playBtn.setVisibility(View.GONE);
                cover.setBackgroundResource(R.drawable.bg_daily_task_book);
                w = coverWidth;
                // Height follows a 0.78125 width-to-height ratio: a 296px width gives 296 /
                // 0.78125 = 378.88, truncated to 378px.
                h = (int) (w / 0.78125F);
                // The view is made 7dp wider and 14dp taller than the image size requested from
                // Fresco below.
                cover.getLayoutParams().width = w + LocalDisplay.dp2px(7);
                cover.getLayoutParams().height = h + LocalDisplay.dp2px(14);
                String imageUrl = CdnUtils.getImgCdnUrl(taskInfo.getImgUrl(), CdnUtils.getBookCoverSize());
                FrescoUtils.showImg(cover, imageUrl, w, h);
                RoundingParams params = cover.getHierarchy().getRoundingParams();
                // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left,
                // so only the two right-hand corners are rounded by 5dp.
                params.setCornersRadii(new float[]{0, 0, LocalDisplay.dp2px(5), LocalDisplay.dp2px(5), LocalDisplay.dp2px(5), LocalDisplay.dp2px(5), 0, 0});
                cover.getHierarchy().setRoundingParams(params);
                // The animation starts only when none exists and the task is open, so rebinding
                // the same holder does not stack a second set.
                if(animatorSet==null&&!taskInfo.isFinished()){
                    startAnim();
                }
                // Once the task is finished, listeners are removed before cancel so the end
                // callback cannot restart the set; then the cats are hidden and the field cleared
                // so a later open task can start a fresh one.
                if(!(animatorSet==null)&&taskInfo.isFinished()){
                    animatorSet.removeAllListeners();
                    animatorSet.cancel();
                    catLeft.setVisibility(View.GONE);
                    catRight.setVisibility(View.GONE);
                    animatorSet = null;
                }
            }else if (taskInfo.getType()==2){
                playBtn.setVisibility(View.GONE);
                // Type 2 pushes the cover container down 30dp and reserves 20dp of bottom padding
                // under the square image, which is why the view height is the width plus 20dp.
                RelativeLayout.LayoutParams paramsNoise = (RelativeLayout.LayoutParams) coverContainer.getLayoutParams();
                paramsNoise.setMargins(0, LocalDisplay.dp2px(30), 0, 0);
                coverContainer.setLayoutParams(paramsNoise);
                cover.setBackgroundDrawable(null);
                cover.setPadding(0, 0, 0, LocalDisplay.dp2px(20));
                cover.getLayoutParams().width = coverWidth;
                cover.getLayoutParams().height = coverWidth + LocalDisplay.dp2px(20);
                w = coverWidth;
                h = coverWidth;
                FrescoUtils.showUrl(taskInfo.getImgUrl(), cover,w,h);
                RoundingParams params = cover.getHierarchy().getRoundingParams();
                params.setCornersRadius(LocalDisplay.dp2px(4));
                cover.getHierarchy().setRoundingParams(params);
            }
            // Unclaimed rewards take priority and show the coin icon instead of a count; otherwise
            // the count sums unfinished tasks and unfinished coin tasks, hides at zero, and above
            // 99 shows a fixed string, so 60 + 45 = 105 displays task_max_show_count.
            if(taskStatusInfo.getUnreceivedTaskNum() > 0) {
                coinImageView.setVisibility(View.VISIBLE);
                taskCountTextView.setVisibility(View.GONE);
            } else {
                coinImageView.setVisibility(View.GONE);
                int taskCount = taskStatusInfo.getUnfinishedTaskNum() + taskStatusInfo.getUnfinishedCoinTaskNum();
                taskCountTextView.setVisibility(taskCount>0?View.VISIBLE:View.GONE);
                String count = String.valueOf(taskCount);
                if(taskCount > 99) {
                    count = AppUtils.getString(R.string.task_max_show_count);
                }
                taskCountTextView.setText(count);
            }
            // Stored last so click handlers read the model of the latest binding.
            cover.setTag(taskStatusInfo);
        }
    }

    /**
     * Builds one pass in which the left cat slides 75dp left after 1s and returns after 2s, then
     * the right cat does the same to the right; the set's 500ms duration applies to each child, so
     * a pass lasts 1000+500+2000+500 twice, 8000ms.
     */
    void startAnim(){
        ObjectAnimator anim = ObjectAnimator.ofFloat(catLeft, "translationX", new float[]{0, -LocalDisplay.dp2px(75)});
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(catLeft, "translationX", new float[]{-LocalDisplay.dp2px(75), 0});
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(catRight, "translationX", new float[]{0, LocalDisplay.dp2px(75)});
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(catRight, "translationX", new float[]{LocalDisplay.dp2px(75), 0});

        anim.setStartDelay(1000);
        anim2.setStartDelay(2000);
        anim3.setStartDelay(1000);
        anim4.setStartDelay(2000);

        animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.playSequentially(anim, anim2, anim3, anim4);
        catLeft.setVisibility(View.VISIBLE);
        catRight.setVisibility(View.VISIBLE);
        animatorSet.start();
        // Attached after start; on each end it restarts the set while the field is non-null, so
        // the sequence repeats until the field is cleared or the set is cancelled with its
        // listeners removed.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation ) {
                if (animatorSet != null) {
                    animatorSet.start();
                }
            }
        });
    }
}
