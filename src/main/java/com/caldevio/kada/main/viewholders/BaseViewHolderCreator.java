/*
 * Turns view type ids into holder instances for a RecyclerView adapter. getItemViewType returns an
 * item's own type only when the map has a value for it, otherwise the empty type; createHolder
 * looks the type up, builds the holder by reflection, falls back to an empty holder, and then
 * injects host, event processor and an item event listener according to which base classes the
 * holder extends. getViewTypeCount spans every id in the map so each type gets its own recycling
 * pool. The event processor is read at creation time, so setOnEventProcessor must be called before
 * holders are created.
 */
package com.caldevio.kada.main.viewholders;

import com.caldevio.kada.android.library.app.lifecycle.IComponentContainer;
import com.caldevio.kada.android.library.views.adapter.ItemViewHolder;
import com.caldevio.kada.android.library.views.adapter.ViewHolderCreator;
import com.caldevio.kada.main.viewholders.callbacks.OnItemEventListener;
import com.caldevio.kada.main.viewholders.listener.OnEventProcessor;
import com.caldevio.kada.main.viewholders.mvc.BaseMvcViewHolder;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.main.vo.ViewTypes;
import com.caldevio.logging.LogHelper;

import java.util.Map;

/**
 * Creates the holders of a RecyclerView list from a map of view type ids to holder classes (each
 * with a public no-argument constructor). Every holder is registered with the host for its
 * lifecycle and gets the event processor; an item whose view type has no class is shown empty.
 */
public class BaseViewHolderCreator<ItemDataType extends BaseVO> implements ViewHolderCreator<ItemDataType> {
    private final IComponentContainer host;
    /**
     * Values may be of any type; only values that are Class objects are instantiated, anything
     * else yields the empty holder.
     */
    private final Map<Integer, ?> holderTypes;
    private OnEventProcessor onEventProcessor;
    /**
     * Zero means not yet computed; once set it is not recomputed, so later changes to the map do
     * not change the count.
     */
    private int typeCount;

    public BaseViewHolderCreator(IComponentContainer host, Map<Integer, ?> holderTypes) {
        this.host = host;
        this.holderTypes = holderTypes;
    }

    public void setOnEventProcessor(OnEventProcessor onEventProcessor) {
        this.onEventProcessor = onEventProcessor;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ItemViewHolder<ItemDataType> createHolder(int viewType) {
        ItemViewHolder<ItemDataType> holder = null;
        Object holderClass = holderTypes != null ? holderTypes.get(viewType) : null;
        if (holderClass instanceof Class) {
            try {
                // Needs a public no-argument constructor; a missing constructor or a throwing one
                // is logged and falls through to the empty holder below.
                holder = (ItemViewHolder<ItemDataType>) ((Class<?>) holderClass).getConstructor().newInstance();
            } catch (Exception e) {
                LogHelper.logException(e);
            }
        }
        if (holder == null) {
            // Any type without a usable class still gets a holder, so the list never fails to bind
            // a row.
            holder = (ItemViewHolder<ItemDataType>) (ItemViewHolder<?>) new CompatEmptyViewHolder();
        }
        if (holder instanceof BaseViewHolder && host != null) {
            ((BaseViewHolder<?>) holder).setComponentContainer(host);
        }
        // The processor passed here may still be null if setOnEventProcessor has not been called
        // yet.
        if (holder instanceof BaseMvcViewHolder) {
            ((BaseMvcViewHolder<?>) holder).setOnEventProcessor(onEventProcessor);
        }
        if (holder instanceof DataViewHolder) {
            ((DataViewHolder<?>) holder).setHost(host);
        }
        // One holder can match several of these checks and receive each injection in turn.
        if (holder instanceof com.caldevio.kada.main.viewholders.base.BaseViewHolder && onEventProcessor != null) {
            // Holders that report through an item event listener reach the same processor.
            final OnEventProcessor processor = onEventProcessor;
            ((com.caldevio.kada.main.viewholders.base.BaseViewHolder<?>) holder).setOnItemEventListener(new OnItemEventListener() {
                @Override
                public boolean onItemEvent(int eventType, Object... extras) {
                    // The listener's return value is the processor's, so a holder can tell whether
                    // its event was handled.
                    return processor.process(eventType, extras);
                }
            });
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position, ItemDataType itemData) {
        // Any non-null map value makes the item keep its own type; if that value is not a usable
        // class, createHolder still returns the empty holder.
        if (itemData != null && holderTypes != null && holderTypes.get(itemData.getViewType()) != null) {
            return itemData.getViewType();
        }
        return ViewTypes.View_Type_CompatEmpty.getId();
    }

    @Override
    public int getViewTypeCount() {
        if (typeCount == 0) {
            // Starts above the empty type id so that id is always counted.
            typeCount = ViewTypes.View_Type_CompatEmpty.getId() + 1;
            if (holderTypes != null) {
                for (Integer type : holderTypes.keySet()) {
                    // For example, with map keys 3 and 12 and an empty type id below 12, the count
                    // becomes 13.
                    if (type >= typeCount) {
                        typeCount = type + 1;
                    }
                }
            }
        }
        return typeCount;
    }
}
