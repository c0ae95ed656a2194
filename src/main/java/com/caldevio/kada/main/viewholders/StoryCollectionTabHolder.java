/*
 * Implements a two-tab header that switches between an introduction panel and a list panel.
 * createView starts with the introduction tab selected. bindData picks the tab from the model's
 * index and installs click handlers that switch tabs and report TAB_INTRODUCTION or TAB_LIST to
 * the callback. Both select methods decide what to do from the introduction tab's selected state
 * alone.
 */
package com.caldevio.kada.main.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.vo.BaseModelVO;

public class StoryCollectionTabHolder extends DataViewHolder<BaseModelVO> {

    /**
     * Event codes sent through callback.onItemEvent so the host can react to a tab change.
     */
    public static final int TAB_INTRODUCTION = 400;
    public static final int TAB_LIST = 401;
    View rootView;
    TextView introductionTab;
    TextView listTab;
    View introductionPanel;
    View listPanel;
    @Override
    public View createView(ViewGroup parent) {
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_story_collection_tab, parent, false);
        introductionTab = (TextView) rootView.findViewById(R.id.tv_introduction);
        introductionTab.setText("听书简介");
        listTab = (TextView) rootView.findViewById(R.id.tv_list);
        introductionPanel = rootView.findViewById(R.id.view_introduction);
        listPanel = rootView.findViewById(R.id.view_list);
        introductionTab.setSelected(true);
        introductionPanel.setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    public void bindData(int position, BaseModelVO data) {
        if (data.getModel() != null && data.getModel() instanceof  BaseModel) {
            int modelIndex = data.getModel().getIndex();
            // Index 1 selects the introduction; any other index, including 0, selects the list.
            if (modelIndex == 1 ) {
                selectIntroduction();
            } else {
                selectList();
            }
        }

        // Listeners are recreated on every bind. Each one first updates the visible tab locally
        // and only then notifies the callback, if one is set.
        introductionTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectIntroduction();
                if (callback != null) {
                    callback.onItemEvent(TAB_INTRODUCTION);
                }
            }
        });

        listTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectList();
                if (callback != null) {
                    callback.onItemEvent(TAB_LIST);
                }
            }
        });
    }

    public void selectIntroduction() {
        // Does nothing if the introduction is already selected, so repeated calls leave the views
        // untouched.
        if (!introductionTab.isSelected()) {
            introductionTab.setSelected(true);
            listTab.setSelected(false);
            introductionPanel.setVisibility(View.VISIBLE);
            listPanel.setVisibility(View.INVISIBLE);
        }
    }

    public void selectList() {
        // Mirrors selectIntroduction: it acts only while the introduction tab is selected, so it
        // reads that tab's state rather than listTab's.
        if (introductionTab.isSelected()) {
            introductionTab.setSelected(false);
            listTab.setSelected(true);
            introductionPanel.setVisibility(View.INVISIBLE);
            listPanel.setVisibility(View.VISIBLE);

        }
    }
}
