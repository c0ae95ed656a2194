/*
 * Backs a recycler list with a BaseVO list that can be swapped, optionally passing an item
 * decoration to the base adapter. setItems replaces the reference without copying it. With no list
 * set, the count is zero and getItemAt returns null.
 */
package com.caldevio.kada.main.ui.adapter;

import com.caldevio.kada.android.library.views.recycler.BaseRecyclerAdapter;
import com.caldevio.kada.android.library.views.list.ItemDecoration;
import com.caldevio.kada.main.vo.BaseVO;

import java.util.List;

public class VOListAdapter extends BaseRecyclerAdapter {
	
	private List<BaseVO> items;
	
	public VOListAdapter() {
        super(null);
    }

    public VOListAdapter(ItemDecoration decoration) {
        super(decoration);
    }
    
	public List<BaseVO> getItems() {
		return items;
	}

	public void setItems(List<BaseVO> items) {
		this.items = items;
	}

	@Override
	public int getItemCount() {
        return null == items ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public BaseVO getItemAt(int position) {
		return items == null? null: items.get(position);
	}

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are not stable when items move.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
}
