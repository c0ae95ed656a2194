/*
 * Fills a fixed set of book item children from a list of book infos: child i shows element i, and
 * children past the end of the list are hidden but keep their space. Each shown child receives the
 * container's lock flag before its update. Its clicks are forwarded to this container's own
 * child-click handling, with the child's index in place of the action code. setLockFlag has to be
 * called before update for the flag to reach the children.
 */
package com.caldevio.kada.module.talentplan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.caldevio.kada.R;
import com.caldevio.kada.main.listener.OnChildViewClickListener;
import com.caldevio.kada.main.views.base.BaseDataRelativeLayout;
import com.caldevio.kada.module.talentplan.model.TalentPlanBookInfo;

import java.util.List;

public class TalentPlanBookContentView extends BaseDataRelativeLayout<List<TalentPlanBookInfo>> {

    public TalentPlanBookContentView(Context context) {
        super(context);
    }

    public TalentPlanBookContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_talentplan_content;
    }

    /**
     * Copied to every shown child on each update. Changing it later has no effect until update
     * runs again.
     */
    private int lockFlag;

    public void setLockFlag(int lockFlag){
        this.lockFlag =  lockFlag;
    }

    @Override
    public void update(List<TalentPlanBookInfo> data) {
        // A null or empty list returns early and leaves every child as it was.
        if(data != null && data.size() > 0){
            for(int i=0;i < getChildCount();i ++) {
                // Every child in the layout is cast to TalentPlanBookItemView; a child of any
                // other type throws ClassCastException.
                TalentPlanBookItemView talentPlanBookItemView = (TalentPlanBookItemView) getChildAt(i);
                if(i < data.size()) {
                    TalentPlanBookInfo talentPlanInfo = data.get(i);
                    talentPlanBookItemView.setLockFlag(lockFlag);
                    talentPlanBookItemView.update(talentPlanInfo);
                    // finalI captures the loop index. For example, a tap on the third child
                    // reaches the listener with action 2, whatever action the child reported.
                    final int finalI = i;
                    talentPlanBookItemView.setOnChildViewClickListener(new OnChildViewClickListener() {
                        @Override
                        public void onChildViewClick(View childView, int action, Object obj) {
                            TalentPlanBookContentView.this.onChildViewClick(childView, finalI, obj);
                        }
                    });
                    talentPlanBookItemView.setVisibility(VISIBLE);
                    talentPlanBookItemView.setBookItemViewMoneyTextSize(10);
                }else{
                    // INVISIBLE rather than GONE keeps the slots in place. For example, 2 infos in
                    // a 4-slot layout show two cards and two blank slots.
                    talentPlanBookItemView.setVisibility(INVISIBLE);
                }
            }
        }
    }
}
