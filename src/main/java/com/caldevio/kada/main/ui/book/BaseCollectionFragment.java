package com.caldevio.kada.main.ui.book;

import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.model.BaseModel;

/**
 * Base of the collection pages: which collection to show comes in with onEnter, as a
 * CollectionModel or as the bare collection id.
 */
public abstract class BaseCollectionFragment extends RecyclerDataListFragment2 {

    /**
     * The collection to open; fromSubscribe is set when it is opened from the subscribed list.
     */
    public static class CollectionModel extends BaseModel {
        public final int collectId;
        public final boolean fromSubscribe;

        public CollectionModel(int collectId, boolean fromSubscribe) {
            this.collectId = collectId;
            this.fromSubscribe = fromSubscribe;
        }
    }

    protected int collectId;
    protected boolean fromSubscribe;

    public BaseCollectionFragment() {
        super(LIST_MODE_PULL_DOWN_TO_REFRESH, "", null);
    }

    @Override
    public void onEnter(Object inData) {
        super.onEnter(inData);
        if (inData instanceof CollectionModel) {
            collectId = ((CollectionModel) inData).collectId;
            fromSubscribe = ((CollectionModel) inData).fromSubscribe;
        } else if (inData instanceof Number) {
            // an int collectId, or a list model's long id
            collectId = ((Number) inData).intValue();
        }
    }
}
