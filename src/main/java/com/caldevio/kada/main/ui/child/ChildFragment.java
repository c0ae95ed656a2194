/*
 * Turns the medal records from ConfigService into the rows of a multi-type list: one grid row, one
 * badge row, then the records chunked three per row, each chunk a ChildRowGroup of the section
 * type. onInitData registers the adapter before loading, so the list handed to setData lands in an
 * adapter whose type map already knows all three view types.
 */
package com.caldevio.kada.main.ui.child;

import android.os.Bundle;

import com.caldevio.core.service.ConfigService;
import com.caldevio.kada.db.main.entity.MedalRecord;
import com.caldevio.kada.main.common.DataListFragment2;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.vo.BaseModelVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChildFragment extends DataListFragment2  
{
	final static int VIEW_TYPE_GRID = 1, VIEW_TYPE_BADGE = 2, VIEW_TYPE_SECTION = 3;
	MultiTypeAdapter adapter;
	List<MedalRecord> children = null;
	
	public ChildFragment()
	{
		super(0, "", null);
	}
	
	@Override
	protected void onInitData(Bundle savedInstanceState)
	{
		super.onInitData(savedInstanceState);
		setupAdapter();
		loadChildren();
	}
	
	void setupAdapter()
	{
		Map typeMap = new HashMap<>();
		typeMap.put(VIEW_TYPE_GRID, GridItem.class);
		typeMap.put(VIEW_TYPE_BADGE, BadgeItem.class);
		typeMap.put(VIEW_TYPE_SECTION, ChildRow.class);
		adapter = new MultiTypeAdapter(this, typeMap);
		setAdapter(this.adapter);
	}
	
	void loadChildren()
	{
		List<MedalRecord>  _children = ConfigService.getInstance().getMedals();
		// A null result from getMedals keeps whatever list was loaded before; on the first load
		// children stays null and only the grid and badge rows are built.
		if(_children != null)
			children = _children;
		buildDataList();
	}
	
	void buildDataList()
	{
		List  list = new ArrayList<>();
		// first add grid
		list.add(new BaseModelVO(null, VIEW_TYPE_GRID));
		// and the badge
		list.add(new BaseModelVO(null, VIEW_TYPE_BADGE));
		
		List  spList = new ArrayList<>();
		if(children != null)
		{	
			// group the records into rows of three
			List<MedalRecord> rowRecords = new ArrayList<>();
			for(int i = 0; i < children.size(); i++)
			{
				rowRecords.add(children.get(i));
				if(rowRecords.size() >= 3)
				{
					ChildRow.ChildRowGroup group = new ChildRow.ChildRowGroup(VIEW_TYPE_SECTION);
					group.setItems(rowRecords);
					spList.add(group);
					rowRecords.clear();
				}
			}
			// Flushes the short last row: 7 records give rows of 3, 3 and 1.
			if(rowRecords.size() > 0)
			{
				ChildRow.ChildRowGroup group = new ChildRow.ChildRowGroup(VIEW_TYPE_SECTION);
				group.setItems(rowRecords);
				spList.add(group);
				rowRecords.clear();
			}
			list.addAll(spList);
		}

		setData(list);
	}
	
	
}
