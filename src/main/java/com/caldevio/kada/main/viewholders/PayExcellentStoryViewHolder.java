package com.caldevio.kada.main.viewholders;

import android.content.Context;

import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.module.story.NewStoryCollectionActivity;

/**
 * One paid story collection of the recommended-purchase list, with its square cover.
 */
public class PayExcellentStoryViewHolder extends PayExcellentBookViewHolder {

    @Override
    protected float coverRatio() {
        return 1f;
    }

    @Override
    public void bindData(int position, BaseModelListVO data) {
        if (data != null && !data.getItemList().isEmpty() && data.getItemList().get(0) instanceof StoryCollectionInfo) {
            StoryCollectionInfo collection = (StoryCollectionInfo) data.getItemList().get(0);
            show(collection.getCollectId(), collection.getCoverUrl(), collection.getName(), collection.getRecommend());
        } else {
            super.bindData(position, data);
        }
    }

    @Override
    protected void openCollection(Context context, int collectId) {
        NewStoryCollectionActivity.start(context, collectId);
    }
}
