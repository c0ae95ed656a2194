package com.caldevio.kada.android.library.views.list;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.views.adapter.ItemViewHolder;
import com.caldevio.kada.android.library.views.adapter.ViewHolderCreator;

import java.util.List;

/**
 * ListView adapter over the items of a DataHolder. The factory picks each item's view type and
 * creates its holder, kept under the tag R.id.view_holder of the view it built; the decoration
 * runs after each bind. A change the DataHolder announces redraws the list.
 */
public class ListDataAdapter<ItemDataType> extends BaseAdapter {

    private ViewHolderCreator<ItemDataType> viewHolderFactory;
    private DataHolder<ItemDataType> dataHolder;
    private ItemDecoration itemDecoration;

    private final DataSetObserver holderObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public void setViewHolderFactory(ViewHolderCreator<ItemDataType> viewHolderFactory) {
        this.viewHolderFactory = viewHolderFactory;
        notifyDataSetChanged();
    }

    public void setDataHolder(DataHolder<ItemDataType> dataHolder) {
        if (this.dataHolder != null) {
            this.dataHolder.unregisterDataSetObserver(holderObserver);
        }
        this.dataHolder = dataHolder;
        if (dataHolder != null) {
            dataHolder.registerDataSetObserver(holderObserver);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds items after those shown, into the DataHolder set before or, without one, a new one.
     */
    public void addItems(List<ItemDataType> items) {
        if (dataHolder == null) {
            setDataHolder(new DataHolder<ItemDataType>());
        }
        dataHolder.addData(items, false);
    }

    public void setItemDecoration(ItemDecoration itemDecoration) {
        this.itemDecoration = itemDecoration;
    }

    @Override
    public int getCount() {
        return dataHolder == null || viewHolderFactory == null ? 0 : dataHolder.getList().size();
    }

    @Override
    public ItemDataType getItem(int position) {
        return dataHolder.getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return viewHolderFactory == null ? 1 : Math.max(1, viewHolderFactory.getViewTypeCount());
    }

    /**
     * A type past the factory's count (such as the empty fallback of a small map) is not recycled.
     */
    @Override
    public int getItemViewType(int position) {
        int type = viewHolderFactory.getItemViewType(position, getItem(position));
        return type < getViewTypeCount() ? type : AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder<ItemDataType> holder;
        if (convertView != null && convertView.getTag(R.id.view_holder) instanceof ItemViewHolder) {
            holder = (ItemViewHolder<ItemDataType>) convertView.getTag(R.id.view_holder);
        } else {
            holder = viewHolderFactory.createHolder(viewHolderFactory.getItemViewType(position, getItem(position)));
            convertView = holder.createView(parent);
            if (convertView == null) {
                convertView = new View(parent.getContext());
            }
            convertView.setTag(R.id.view_holder, holder);
        }
        holder.bindData(position, getItem(position));
        if (itemDecoration != null) {
            itemDecoration.decorate(convertView, position, getCount());
        }
        return convertView;
    }
}
