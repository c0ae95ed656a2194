/*
 * Shows five dots, one for each dimension id from 1001 to 1005; a dot gets its dimension's color
 * when that id appears in the given list and stays white otherwise. doInitView builds the list
 * that maps each array position to a dot, so position j in DIMENSION_ID_ARR, position j in
 * circleColorViewList and GENIUS_PROGRESS_COLOR[j] all refer to the same dimension. recycle drops
 * that list, and update does nothing after it.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.genius.GeniusConfig;
import com.caldevio.kada.main.views.base.BaseRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class CollectionReadingModelView extends BaseRelativeLayout {

    private static final int[] DIMENSION_ID_ARR = new int[]{1001,1002,1003,1004,1005};

    @BindView(R.id.containerLayout)
    LinearLayout containerLayout;
    @BindView(R.id.circleColorView1)
    CircleColorView circleColorView1;
    @BindView(R.id.circleColorView2)
    CircleColorView circleColorView2;
    @BindView(R.id.circleColorView3)
    CircleColorView circleColorView3;
    @BindView(R.id.circleColorView4)
    CircleColorView circleColorView4;
    @BindView(R.id.circleColorView5)
    CircleColorView circleColorView5;

    private List<CircleColorView> circleColorViewList;

    public CollectionReadingModelView(Context context) {
        super(context);
    }

    public CollectionReadingModelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void doInitView() {
        super.doInitView();
        setBackgroundResource(R.drawable.bg_collection_reading_model);

        // Position j here pairs with DIMENSION_ID_ARR[j]: 1001 colors circleColorView4, 1002
        // colors circleColorView2, 1003 circleColorView1, 1004 circleColorView3 and 1005
        // circleColorView5.
        circleColorViewList = new ArrayList<>();
        //这里不能修改添加的顺序
        circleColorViewList.add(circleColorView4);
        circleColorViewList.add(circleColorView2);
        circleColorViewList.add(circleColorView1);
        circleColorViewList.add(circleColorView3);
        circleColorViewList.add(circleColorView5);
    }

    public void update(List<Integer> data){
        if(data == null || data.size() == 0){
            return;
        }

        // Returns without effect once recycle has cleared the list.
        if(circleColorViewList == null) return;

        // Every dot is reset to white first, so ids left out of this call lose any color an
        // earlier call gave them.
        for (int idx = 0; idx < circleColorViewList.size(); idx ++){
            circleColorViewList.get(idx).setColor(Color.WHITE);
        }
        for (int idx = 0; idx < data.size(); idx ++){
            for (int j = 0; j < DIMENSION_ID_ARR.length; j++){
                // Comparing the Integer with an int unboxes it, so values are compared. Ids
                // outside 1001 to 1005 match nothing and are ignored, and a duplicate id just sets
                // the same color again.
                if(data.get(idx) == DIMENSION_ID_ARR[j]){
                    circleColorViewList.get(j).setColor(getResources().getColor(GeniusConfig.GENIUS_PROGRESS_COLOR[j]));
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_collection_reading_model;
    }

    /**
     * Drops only the dot list; the bound dot views stay in the layout.
     */
    public void recycle(){
        if(circleColorViewList != null){
            circleColorViewList.clear();
            circleColorViewList = null;
        }

    }
}
