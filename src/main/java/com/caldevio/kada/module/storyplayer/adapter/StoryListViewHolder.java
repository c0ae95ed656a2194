/*
 * Holds the views of one play list tile and applies a play mode to them. Modes 1 and 2 keep the
 * tile at full scale, mode 3 shrinks it to 90%, and the mode then goes to the cover view with half
 * the item size. The holder also carries the position set at bind time for click handling.
 */
package com.caldevio.kada.module.storyplayer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.CustomStoryView;

public class StoryListViewHolder extends RecyclerView.ViewHolder {

    public StoryListViewHolder(View itemView, int size) {
        super(itemView);
        layout = (FrameLayout) itemView.findViewById(R.id.layout);
        customStoryView = (CustomStoryView) itemView.findViewById(R.id.cover_container);
        lockView = itemView.findViewById(R.id.alpha_container);
        mItemSize = size;
    }

    FrameLayout layout;
    CustomStoryView customStoryView;
    View lockView;

    private int position = 0;

    private final int mItemSize;

    public void setMode(int mode) {
        if (mode == 1 || mode == 2) {
            layout.setScaleX(1);
            layout.setScaleY(1);
        } else if (mode == 3) {
            if (layout.getScaleX() != 0.9f && layout.getScaleY() != 0.9f) {
                layout.setScaleX(0.9f);
                layout.setScaleY(0.9f);
            }
        }
        // Half the item size is passed for both dimensions, for example 60 and 60 for a 120 px
        // tile.
        customStoryView.setMode(mode, mItemSize / 2, mItemSize / 2);
    }

    public void setCusPosition(int position) {
        this.position = position;
    }

    public int getCusPosition(){
        return position;
    }

}
