/*
 * Builds list item holders by reflection from a map of view type id to holder class, and tells the
 * adapter which type each BaseVO uses. createHolder injects the host and the current listener into
 * each new holder, so setListener must be called before holders are created for them to receive
 * it. Types missing from the map, and holders that fail to instantiate, fall back to
 * EmptyViewHolder.
 */
package com.caldevio.kada.main.viewholders;

import com.caldevio.kada.android.library.app.lifecycle.IComponentContainer;
import com.caldevio.kada.android.library.views.adapter.ItemViewHolder;
import com.caldevio.kada.android.library.views.adapter.ViewHolderCreator;
import com.caldevio.kada.main.viewholders.base.BaseViewHolder;
import com.caldevio.kada.main.viewholders.callbacks.OnItemEventListener;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.main.vo.ViewTypes;
import com.caldevio.logging.LogHelper;

import java.util.Map;

public class ViewHolderFactory implements ViewHolderCreator<BaseVO> {
    IComponentContainer host;
    Map<Integer, Class<?>> holderTypes;

    public boolean hasHolder(int type) {
        // Unlike createHolder, this and getItemViewType assume holderTypes is non-null.
        return holderTypes.get(type) != null;
    }

    public ViewHolderFactory(IComponentContainer host, Map<Integer, Class<?>> holderTypes) {
        this.host = host;
        this.holderTypes = holderTypes;
    }

    private OnItemEventListener listener;


    public void setListener(OnItemEventListener listener) {
        this.listener = listener;
    }

    @Override
    public ItemViewHolder<BaseVO> createHolder(int type) {
        ItemViewHolder<BaseVO> holder = null;
        if (holderTypes != null) {
            Class<?> holderClass = holderTypes.get(type);
            if (holderClass != null) {
                try {
                    // Each holder class needs a public no-argument constructor. Any reflection or
                    // cast failure is logged, and the empty holder is used instead.
                    holder = (ItemViewHolder) (holderClass.getConstructor().newInstance());
                    if (holder instanceof DataViewHolder) {
                        ((DataViewHolder) holder).setHost(host);
                    }
                    if (holder instanceof BaseViewHolder) {
                        ((BaseViewHolder) holder).setOnItemEventListener(listener);
                    }
                } catch (Exception e) {
                    LogHelper.logException(e);
                }
            }
        }
        if (holder == null) {
            holder = new EmptyViewHolder();
            ((EmptyViewHolder) holder).setHost(host);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position, BaseVO data) {
        int typeNum;
        if (data != null) {
            typeNum = data.getViewType();
            if (holderTypes.get(typeNum) != null) {
                return typeNum;
            }
        }
        // Data that is null or of an unmapped type falls back to the compat-empty id. If that id
        // is not mapped either, createHolder still returns EmptyViewHolder.
        typeNum = ViewTypes.View_Type_CompatEmpty.getId();
        return typeNum;
    }
    int typeCount = 0;

    @Override
    public int getViewTypeCount() {
        // Computed once and cached, as the larger of the map size and the largest key plus one.
        // For example, keys {0, 3, 7} give 8. Later map changes are not seen, except while the
        // result is 0 for an empty map.
        if (typeCount == 0) {
            typeCount = holderTypes.size();
            for (int i : holderTypes.keySet()) {
                if (i >= typeCount) {
                    typeCount = i + 1;
                }
            }

        }
        return typeCount;
    }
}
