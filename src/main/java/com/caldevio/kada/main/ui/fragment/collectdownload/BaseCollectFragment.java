/*
 * Serves as the base for collection lists. Subclasses supply the data loader, the row view type,
 * event handling and item click and remove behaviour. initContentView registers four row types and
 * installs an item listener that routes clicks and removals to the abstract hooks. It also creates
 * the data source and subscribes to ModeHolder events, which onDestroyView unregisters.
 * appendItems turns each loaded page into rows of up to three models and caches the data holder's
 * list in collectedModels. Removals and edit-mode toggles rebuild the display from that cache
 * through reloadList.
 */
package com.caldevio.kada.main.ui.fragment.collectdownload;

import android.os.Bundle;
import android.view.View;

import com.caldevio.kada.main.common.ApiDataLoader;
import com.caldevio.kada.main.common.DataListFragment2;
import com.caldevio.kada.main.events.EventBusHelper;
import com.caldevio.kada.main.events.ModeHolder;
import com.caldevio.kada.main.events.ReceiverRegistrar;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.ui.bookshelf.BookShelfBookListViewHolder;
import com.caldevio.kada.main.ui.bookshelf.StoryListViewHolder;
import com.caldevio.kada.main.viewholders.BigSeparatorViewHolder;
import com.caldevio.kada.main.viewholders.SeparatorViewHolder;
import com.caldevio.kada.main.viewholders.ViewHolderFactory;
import com.caldevio.kada.main.viewholders.callbacks.OnItemEventListener;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.main.vo.BookStoryModelListVO;
import com.caldevio.logging.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseCollectFragment extends DataListFragment2 {

    /**
     * These view type ids are the keys of the holder map built in initContentView.
     */
    protected static final int TYPE_BOOKSHELF_ITEM = 1;

    protected static final int TYPE_BOOK_LIST = 2;

    protected static final int TYPE_SEPARATOR = 3;

    protected static final int TYPE_FOOTER = 4;

    private ApiDataLoader dataSource;

    private boolean editMode = false;

    /**
     * Holds the data holder's list, assigned in appendItems. It is null until the first
     * appendItems, so a setEditMode call before then passes null to reloadList.
     */
    private List<BaseModel> collectedModels;

    private ReceiverRegistrar eventListener;

    public BaseCollectFragment() {
        // TYPE_SEPARATOR is handed to the parent constructor.
        super(TYPE_SEPARATOR, "", null);
    }


    /**
     * Ids 601 and 701 are clicks and 602 and 702 are removals, with the item in param[0]. These
     * four ids return true and any other id returns false. Subclass exceptions are logged rather
     * than thrown back to the view holder.
     */
    private OnItemEventListener actionListener = new OnItemEventListener() {

        @Override
        public boolean onItemEvent(int id, Object... param) {
            boolean result = false;
            switch (id) {
                // item clicked
                case 601:
                case 701:
                    result = true;
                    try {
                        onItemClick(param[0]);
                    } catch (Throwable t) {
                        LogHelper.logException(t);
                    }
                    break;
                // item removed
                case 602:
                case 702:
                    result = true;
                    try {
                        // Removal acts only on BaseModel items. The subclass is told first, then
                        // the cached list shrinks and the display is rebuilt.
                        if (param[0] instanceof BaseModel) {
                            BaseModel model = (BaseModel) param[0];
                            onItemRemoved(model);
                            collectedModels.remove(model);
                            reloadList(collectedModels);
                        }
                    } catch (Throwable t) {
                        LogHelper.logException(t);
                    }
                    break;
            }
            return result;
        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);
        //隐藏加载框
        getLoadingView().setVisibility(View.GONE);
        setBackgroundDrawable(null);

        HashMap<Integer, Class<?>> viewHolders = new HashMap<Integer, Class<?>>();
        viewHolders.put(TYPE_BOOKSHELF_ITEM, StoryListViewHolder.class);
        viewHolders.put(TYPE_BOOK_LIST, BookShelfBookListViewHolder.class);
        viewHolders.put(TYPE_SEPARATOR, SeparatorViewHolder.class);
        viewHolders.put(TYPE_FOOTER, BigSeparatorViewHolder.class);

        ViewHolderFactory viewHolderFactory = new ViewHolderFactory(this, viewHolders);
        viewHolderFactory.setListener(actionListener);
        setViewHolderFactory(viewHolderFactory);

        // Must run before any appendItems or reloadList, because both read dataSource.
        setupDataSource();
        eventListener = new ReceiverRegistrar() {
            public void onEvent(ModeHolder event) {
                onCollectEvent(event);
            }
        };
        // The receiver stays attached until onDestroyView unregisters it.
        EventBusHelper.attachTo(this, eventListener);
    }

    /**
     * Stores the loader so appendItems and reloadList can reach its data holder, then hands it to
     * the parent as the data model.
     */
    protected void setupDataSource() {
        dataSource = createDataSource();
        setDataModel(dataSource);
    }

    protected abstract ApiDataLoader createDataSource();

    protected abstract int getListViewType();

    protected abstract void onCollectEvent(ModeHolder event);

    protected abstract void onItemRemoved(BaseModel model);

    protected abstract void onItemClick(Object item);

    /**
     * Each row VO captures editMode when built, so the list is rebuilt for rows to show the new
     * mode.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        reloadList(collectedModels);
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    /**
     * A refresh starts with a separator row, and an empty refresh adds two placeholder rows with
     * null models. A later page with no items adds a footer row instead. Items are packed three
     * per row, so 7 items give rows of 3, 3 and 1.
     */
    @Override
    protected void appendItems(List<BaseVO> vos, List<BaseModel> items, boolean isRefresh) {
        if (isRefresh) {
            vos.add(new BaseModelVO(null, TYPE_SEPARATOR));
            if (items == null || items.size() == 0) {
                vos.add(new BookStoryModelListVO(this.editMode, null, getListViewType()));
                vos.add(new BookStoryModelListVO(this.editMode, null, getListViewType()));

            }
        }
        if (!isRefresh && (items == null || items.size() == 0)) {
            vos.add(new BaseModelVO(null, TYPE_FOOTER));
        }
        // The cache is refreshed even when this page is empty.
        collectedModels = dataSource.getDataHolder().getList();
        if (items == null || items.size() == 0) {
            return;
        }
        List<BaseVO> tempList = new ArrayList<BaseVO>();
        List<BaseModel> models = new ArrayList<BaseModel>();
        for (int i = 0; i < items.size(); i++) {
            models.add(items.get(i));
            if (models.size() >= 3) {
                tempList.add(new BookStoryModelListVO(editMode, models, getListViewType()));
                models.clear();
            }
        }
        if (models.size() > 0) {
            tempList.add(new BookStoryModelListVO(editMode, models, getListViewType()));
            models.clear();
        }
        // The hook receives only this page's items and is skipped for an empty page.
        onListChanged(items);
        vos.addAll(tempList);
    }

    protected void onListChanged(List<BaseModel> items) {

    }

    void reloadList(List<BaseModel> models) {
        // hasMore is read before setDataList and written back after it, so a rebuild keeps the
        // current load-more state.
        boolean loadMore = dataSource.getDataHolder().hasMore();
        setDataList(models);

        dataSource.getDataHolder().setHasMore(loadMore);
    }

    @Override
    public void onDestroyView() {
        // Null when initContentView never ran.
        if (eventListener != null) {
            eventListener.unregister();
        }
        super.onDestroyView();
    }
}
