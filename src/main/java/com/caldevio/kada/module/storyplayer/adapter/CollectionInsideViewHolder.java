package com.caldevio.kada.module.storyplayer.adapter;

import android.view.View;

/**
 * A story of the collection strip in the story player: the same cover card, lock and play modes
 * as the playlist's StoryListViewHolder.
 */
public class CollectionInsideViewHolder extends StoryListViewHolder {

    public CollectionInsideViewHolder(View itemView, int size) {
        super(itemView, size);
    }
}
