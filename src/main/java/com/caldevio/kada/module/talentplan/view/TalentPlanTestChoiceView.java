/*
 * Shows a matching test of two columns with two or three choice items each, lets the user link a
 * left item to a right item by tapping one on each side, and draws the links as lines. updateView
 * loads both lists and restores a pre-selected item. It then either locks the items, when the test
 * is already answered, or attaches click handling and, when guide positions are set, starts a
 * guided sequence. Taps pass from childViewClickListener into checkChoiceState, which keeps the
 * pending item in tempInfo, writes matchOption on both paired items and calls doDrawLine.
 * setAnswerStatus and setGuidedData must be called before updateView for their values to count
 * there.
 */
package com.caldevio.kada.module.talentplan.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.main.listener.OnChildViewClickListener;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.views.base.BaseLinearLayout;
import com.caldevio.kada.module.talentplan.model.TalentPlanChoiceItemInfo;
import com.caldevio.kada.module.talentplan.model.TalentPlanLineModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 配对测试的选项控件view
 */

public class TalentPlanTestChoiceView extends BaseLinearLayout {
    /**
     * Receives connect, redraw and click events; while null, those events are simply not reported.
     */
    Listener mListener;
    /**
     * Reused buffer of line endpoints, cleared and refilled by each doDrawLine.
     */
    private List<TalentPlanLineModel> drawList = new ArrayList<>();
    @BindView(R.id.line_view)
    TalentPlanLineView lineView;
    @BindView(R.id.match_test_choice1)
    TalentPlanChoiceItemView matchTestChoice1;
    @BindView(R.id.match_test_choice2)
    TalentPlanChoiceItemView matchTestChoice2;
    @BindView(R.id.match_test_choice3)
    TalentPlanChoiceItemView matchTestChoice3;
    @BindView(R.id.match_test_choice4)
    TalentPlanChoiceItemView matchTestChoice4;
    @BindView(R.id.match_test_choice5)
    TalentPlanChoiceItemView matchTestChoice5;
    @BindView(R.id.match_test_choice6)
    TalentPlanChoiceItemView matchTestChoice6;
    @BindView(R.id.ll_choice_container)
    RelativeLayout llChoiceContainer;
    @BindView(R.id.choice_container)
    FrameLayout choiceContainer;
    /**
     * Cover size in pixels for the orientation passed to updateView; half of it moves line
     * endpoints to cover centres. It keeps its previous value, initially 0, if that orientation is
     * neither portrait nor landscape.
     */
    private int coverSize;
    /**
     * Item tapped first and still waiting for a partner, or null; this is the item drawn in the
     * selected style.
     */
    private TalentPlanChoiceItemInfo tempInfo;
    private List<TalentPlanChoiceItemInfo> mLeftList;
    private List<TalentPlanChoiceItemInfo> mRightList;
    /**
     * A positive value means answered: updateView locks the covers, and cover taps are ignored in
     * the non-guided branch.
     */
    private int answerStatus;
    /**
     * When true, every cover tap is handled and assist taps are forwarded; when false, only the
     * current guide item's cover responds.
     */
    private boolean isGuided = true;
    /**
     * Child count of llChoiceContainer, captured in updateView; the loops in setChoiceSelected,
     * setUnClickable and setClickable do nothing until it is set.
     */
    private int childCount;
    /**
     * Queue of child positions still to guide (0 to 2 left, 3 to 5 right), consumed from the
     * front.
     */
    private List<Integer> mGuidePositions;

    /**
     * Used only to build the key of the assist-click habit event.
     */
    private long mBookId;
    private int mQuestionId;


    public TalentPlanTestChoiceView(Context context) {
        super(context);
    }

    public TalentPlanTestChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnswerStatus(int status) {
        answerStatus = status;
    }

    /**
     * The list is stored by reference, so removing finished guide steps also shrinks the caller's
     * list.
     */
    public void setGuidedData(boolean isGuided, List<Integer> positions) {
        this.isGuided = isGuided;
        this.mGuidePositions = positions;
    }

    @Override
    public int getLayoutId() {
        // Chooses the layout from the current resource configuration, so portrait and landscape
        // get different child arrangements.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return R.layout.talent_plan_test_choice_view;
        } else {
            return R.layout.talent_plan_test_choice_view_land;
        }
    }


    public void updateView(List<TalentPlanChoiceItemInfo> leftList, List<TalentPlanChoiceItemInfo> rightList, int orientation) {

        // Accepts only two lists of equal size, two or three; any other input leaves the view
        // unchanged.
        if (leftList == null || rightList == null || leftList.size() <= 1
                || rightList.size() <= 1 || leftList.size() != rightList.size() || leftList.size() > 3 || rightList.size() > 3) {
            return;
        }
        this.mLeftList = leftList;
        this.mRightList = rightList;
        int leftCount = leftList.size();
        int rightCount = rightList.size();

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            coverSize = getResources().getDimensionPixelSize(R.dimen.talent_plan_test_cover_size_port);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            coverSize = getResources().getDimensionPixelSize(R.dimen.talent_plan_test_cover_size_land);
        }
        // Left items fill choices 1 to 3 with update mode 2 in landscape and 1 in portrait, while
        // right items always use 2; a missing third pair hides choices 3 and 6.
        matchTestChoice1.update(leftList.get(0), coverSize, orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
        matchTestChoice2.update(leftList.get(1), coverSize, orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
        if (leftCount > 2) {
            matchTestChoice3.update(leftList.get(2), coverSize, orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
        } else {
            matchTestChoice3.setVisibility(GONE);
        }

        matchTestChoice4.update(rightList.get(0), coverSize, 2);
        matchTestChoice5.update(rightList.get(1), coverSize, 2);
        if (rightCount > 2) {
            matchTestChoice6.update(rightList.get(2), coverSize, 2);
        } else {
            matchTestChoice6.setVisibility(GONE);
        }


        // Children hidden with GONE are still counted here.
        childCount = llChoiceContainer.getChildCount();

        // Restores a selection carried in the data: the first left item with itemStatus 1, then
        // the first such right item, which overrides it.
        for (int j = 0; j < mLeftList.size(); j++) {
            if (mLeftList.get(j).itemStatus == 1) {
                tempInfo = mLeftList.get(j);
                break;
            }
        }

        for (int i = 0; i < mRightList.size(); i++) {
            if (mRightList.get(i).itemStatus == 1) {
                tempInfo = mRightList.get(i);
                break;
            }
        }
        setChoiceSelected();
        // Answered tests get no click listener. Otherwise the guide, if any, locks all covers but
        // one before the listeners are attached.
        if (answerStatus > 0) {
            setUnClickable();
        } else {
            if (mGuidePositions != null && mGuidePositions.size() > 0) {
                doMatchTestGuide();
            }
            for (int k = 0; k < childCount; k++) {
                ((TalentPlanChoiceItemView) llChoiceContainer.getChildAt(k)).setOnChildViewClickListener(childViewClickListener);
            }
        }
    }


    private TalentPlanChoiceItemView temGuideView;


    /**
     * Requires a non-empty mGuidePositions. It maps the head position to a choice view, locks
     * every cover and then re-enables only that one, so the blanket lock must come first. The
     * click handler advances the queue.
     */
    public void doMatchTestGuide() {

        switch (mGuidePositions.get(0).intValue()) {
            case 0:
                temGuideView = matchTestChoice1;
                break;
            case 1:
                temGuideView = matchTestChoice2;
                break;
            case 2:
                temGuideView = matchTestChoice3;
                break;
            case 3:
                temGuideView = matchTestChoice4;
                break;
            case 4:
                temGuideView = matchTestChoice5;
                break;
            case 5:
                temGuideView = matchTestChoice6;
                break;
        }
        setUnClickable();
        temGuideView.ivCoverChoice.setClickable(true);
        temGuideView.playGuideAnim();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Line endpoints come from child edges, which are only valid after layout, so the lines
        // are rebuilt on every layout pass.
        super.onLayout(changed, l, t, r, b);
        doDrawLine();
    }

    OnChildViewClickListener childViewClickListener = new OnChildViewClickListener() {
        @Override
        public void onChildViewClick(View child, int childPosition, Object object) {
            // Clicks whose payload is not a TalentPlanChoiceItemInfo are ignored.
            if (object == null || !(object instanceof TalentPlanChoiceItemInfo)) {
                return;
            }
            TalentPlanChoiceItemInfo info = (TalentPlanChoiceItemInfo) object;
            switch (child.getId()) {
                case R.id.iv_cover_choice:
                    // In non-guided mode a cover tap counts only while unanswered, and the
                    // listener receives null instead of the item.
                    if (isGuided) {
                        if (answerStatus == 0) {
                            if (mListener != null) {
                                mListener.onItemCoverClick(null);
                            }
                            checkChoiceState(info);
                        }
                    } else {
                        // In guided mode taps on other covers are ignored. The guided tap selects
                        // the item, drops its step and moves to the next one, locking all covers
                        // once the queue is empty.
                        if (child == temGuideView.ivCoverChoice) {
                            temGuideView.cancelGuideAnim();
                            if (mListener != null) {
                                mListener.onItemCoverClick(info);
                            }
                            checkChoiceState(info);
                            if (!mGuidePositions.isEmpty()) {
                                mGuidePositions.remove(0);
                            }
                            if (!mGuidePositions.isEmpty()) {//如果还有引导
                                doMatchTestGuide();
                            } else {
                                setUnClickable();
                            }
                        }
                    }
                    break;
                case R.id.iv_enlarge_choice:
                    //显示语音大图
                    if (mListener != null && isGuided) {
                        // Besides forwarding the tap, records a habit event keyed
                        // "bookId,questionId" with the current time.
                        mListener.onItemVoiceClick(info, child);
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(mBookId + "," + mQuestionId, "test_answer_assist_click", TimeUtil.currentTime()));
                    }
                    break;

            }
        }
    };


    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public void setBookIdAndQuestionId(long bookId, int questionId) {
        this.mBookId = bookId;
        this.mQuestionId = questionId;
    }


    /**
     * Two-tap pairing where direction 1 is the left list and 2 the right. A first tap marks the
     * item pending with status 1, and a second tap on the same side moves that mark. A tap on the
     * other side frees each item's old partner (matchOption -1), points the two at each other's
     * order, sets both to status 4, redraws and clears the pending item. Example: left 0 is linked
     * to right 2, then the user taps left 0 and right 1. Right 2 gets -1, left 0 gets 1 and right
     * 1 gets 0.
     */
    private void checkChoiceState(TalentPlanChoiceItemInfo clickInfo) {
        if (tempInfo == null) {
            tempInfo = clickInfo;
            tempInfo.itemStatus = 1;
        } else {
            if (clickInfo.direction == tempInfo.direction) {
                tempInfo.itemStatus = 0;
                tempInfo = clickInfo;
                tempInfo.itemStatus = 1;
            } else {

                //撤销上一个选中item的连线结果，将其对应项的matchOption置为-1
                if (tempInfo.matchOption != -1) {
                    if (tempInfo.direction == 1) {
                        mRightList.get(tempInfo.matchOption).matchOption = -1;
                    } else if (tempInfo.direction == 2) {
                        mLeftList.get(tempInfo.matchOption).matchOption = -1;
                    }
                }

                //撤销点击item的连线结果，将其对应项的matchOption置为-1
                if (clickInfo.matchOption != -1) {
                    if (clickInfo.direction == 1) {
                        mRightList.get(clickInfo.matchOption).matchOption = -1;
                    } else if (clickInfo.direction == 2) {
                        mLeftList.get(clickInfo.matchOption).matchOption = -1;
                    }
                }
                clickInfo.matchOption = tempInfo.order;
                tempInfo.matchOption = clickInfo.order;

                clickInfo.itemStatus = 4;
                tempInfo.itemStatus = 4;
                doDrawLine();
                if (mListener != null) {
                    mListener.onConnectSucceed();
                }
                tempInfo = null;
            }
        }
        setChoiceSelected();
    }

    public void doDrawLine() {
        // Walks only the left list, so each pair yields one line; the reported count is the number
        // of current links, e.g. 2 when two of three left items are paired.
        drawList.clear();
        for (TalentPlanChoiceItemInfo info : mLeftList) {
            if (info.matchOption != -1) {
                drawList.add(calculatePosition(info.order, info.matchOption));
            }
        }
        lineView.drawLineList(drawList);
        if (mListener != null) {
            mListener.onDrawLineFinished(drawList.size());
        }

    }

    /**
     * Uses the current configuration, not the orientation given to updateView. In portrait a line
     * runs from the right edge of the left item to the left edge of the right one, coverSize/2
     * above each bottom. For example, coverSize 100 and a bottom of 300 give y 250. In landscape
     * it runs from the left item's bottom to the right item's top, coverSize/2 in from each left
     * edge.
     */
    private TalentPlanLineModel calculatePosition(int leftOrder, int rightOrder) {
        TalentPlanChoiceItemView leftChild = null;
        TalentPlanChoiceItemView rightChild = null;
        int startX = 0;
        int startY = 0;
        int endX = 0;
        int endY = 0;

        switch (leftOrder) {
            case 0:
                leftChild = matchTestChoice1;
                break;
            case 1:
                leftChild = matchTestChoice2;
                break;
            case 2:
                leftChild = matchTestChoice3;
                break;

        }
        switch (rightOrder) {
            case 0:
                rightChild = matchTestChoice4;
                break;
            case 1:
                rightChild = matchTestChoice5;
                break;
            case 2:
                rightChild = matchTestChoice6;
                break;
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            startX = leftChild.getRight();
            startY = leftChild.getBottom() - coverSize / 2;
            endX = rightChild.getLeft();
            endY = rightChild.getBottom() - coverSize / 2;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            startX = leftChild.getLeft() + coverSize / 2;
            startY = leftChild.getBottom();
            endX = rightChild.getLeft() + coverSize / 2;
            endY = rightChild.getTop();
        }
        TalentPlanLineModel lineModel = new TalentPlanLineModel(startX, startY, endX, endY);
        return lineModel;
    }

    /**
     * 设置选中的coverItem样式
     */
    private void setChoiceSelected() {
        // Turns the pending item into a child index: a left order is used as is, and a right order
        // is shifted by half the child count, so with 6 children right order 1 becomes index 4.
        // That child gets cover status 2 and all others 1, or every child gets 1 when nothing is
        // pending.
        int whichChildSelected = -1;
        if (tempInfo != null) {
            if (tempInfo.direction == 1) {
                whichChildSelected = tempInfo.order;
            } else if (tempInfo.direction == 2) {
                whichChildSelected = tempInfo.order + childCount / 2;
            }
        }
        for (int i = 0; i < childCount; i++) {
            if (llChoiceContainer.getChildAt(i) instanceof TalentPlanChoiceItemView) {
                ((TalentPlanChoiceItemView) llChoiceContainer.getChildAt(i)).setCoverStatus(i == whichChildSelected ? 2 : 1);
            }
        }

    }

    public void setChoiceCommonStyle() {
        // Drops only the pending selection and restyles; existing links stay.
        if (tempInfo != null) {
            tempInfo = null;
            setChoiceSelected();
        }
    }

    public void clearLines() {
        // Frees every link on both sides, drops the pending item and redraws, which reports a line
        // count of 0 to the listener.
        if (mLeftList == null || mLeftList.size() <= 0 ||
                mRightList == null || mRightList.size() < 0) {
            return;
        }
        for (TalentPlanChoiceItemInfo info : mLeftList) {
            info.matchOption = -1;
        }
        for (TalentPlanChoiceItemInfo info : mRightList) {
            info.matchOption = -1;
        }
        setChoiceCommonStyle();
        doDrawLine();
    }

    public void doFalseAnim(List<Integer> falsePosition) {
        // Uses the same 0 to 5 child numbering as the guide positions; other values are ignored.
        int size = falsePosition.size();
        for (int i = 0; i < size; i++) {
            switch (falsePosition.get(i).intValue()) {
                case 0:
                    matchTestChoice1.shakeAnim();
                    break;
                case 1:
                    matchTestChoice2.shakeAnim();
                    break;
                case 2:
                    matchTestChoice3.shakeAnim();
                    break;
                case 3:
                    matchTestChoice4.shakeAnim();
                    break;
                case 4:
                    matchTestChoice5.shakeAnim();
                    break;
                case 5:
                    matchTestChoice6.shakeAnim();
                    break;
            }
        }
    }

    public void setUnClickable() {
        // Only changes cover clickability; the click listeners stay attached.
        for (int k = 0; k < childCount; k++) {
            if (llChoiceContainer.getChildAt(k) instanceof TalentPlanChoiceItemView) {
                ((TalentPlanChoiceItemView) llChoiceContainer.getChildAt(k)).setCoverClickable(false);
            }
        }
    }

    public void setClickable() {
        // Re-enables the covers of every choice child counted in updateView.
        for (int k = 0; k < childCount; k++) {
            if (llChoiceContainer.getChildAt(k) instanceof TalentPlanChoiceItemView) {
                ((TalentPlanChoiceItemView) llChoiceContainer.getChildAt(k)).setCoverClickable(true);
            }
        }
    }


    /**
     * The callbacks fire after each new pair, after each redraw with the line count, on cover taps
     * (null in non-guided mode, the item in guided mode), and on assist taps.
     */
    public interface Listener {
        void onConnectSucceed();

        void onDrawLineFinished(int count);

        void onItemCoverClick(TalentPlanChoiceItemInfo info);

        void onItemVoiceClick(TalentPlanChoiceItemInfo info, View child);
    }

}
