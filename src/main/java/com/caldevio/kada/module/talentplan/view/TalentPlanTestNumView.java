/*
 * Shows up to three numbered step indicators and highlights the current one. initCount reveals one
 * indicator per step, and updatePosition gives one image its selected drawable and the other two
 * their default drawable.
 */
package com.caldevio.kada.module.talentplan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.base.BaseLinearLayout;

/**
 * 配对测试外层数字view
 */

public class TalentPlanTestNumView extends BaseLinearLayout{


    @BindView(R.id.test_num1)
    ImageView testNum1;
    @BindView(R.id.test_num2)
    ImageView testNum2;
    @BindView(R.id.test_num3)
    ImageView testNum3;

    public TalentPlanTestNumView(Context context) {
        super(context);
    }

    public TalentPlanTestNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.talent_plan_test_num_view;
    }

    /**
     * Positions 0 to 2 highlight the matching indicator; any other value leaves all three images
     * unchanged.
     */
    public void updatePosition(int position){
        switch (position){
            case 0:
                testNum1.setImageResource(R.drawable.icon_test_num1_selected);
                testNum2.setImageResource(R.drawable.icon_test_num2_default);
                testNum3.setImageResource(R.drawable.icon_test_num3_default);
                break;
            case 1:
                testNum1.setImageResource(R.drawable.icon_test_num1_default);
                testNum2.setImageResource(R.drawable.icon_test_num2_selected);
                testNum3.setImageResource(R.drawable.icon_test_num3_default);
                break;
            case 2:
                testNum1.setImageResource(R.drawable.icon_test_num1_default);
                testNum2.setImageResource(R.drawable.icon_test_num2_default);
                testNum3.setImageResource(R.drawable.icon_test_num3_selected);
                break;

        }

    }

    /**
     * Only ever shows indicators and never hides them, so totalCount 2 reveals the first two, and
     * a later, smaller count keeps already shown ones visible.
     */
    public void initCount(int totalCount){
        if (totalCount > 0){
            testNum1.setVisibility(VISIBLE);
        }
        if (totalCount > 1){
            testNum2.setVisibility(VISIBLE);
        }
        if (totalCount > 2){
            testNum3.setVisibility(VISIBLE);
        }
    }

}
