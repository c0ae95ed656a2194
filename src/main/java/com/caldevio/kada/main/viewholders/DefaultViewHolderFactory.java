package com.caldevio.kada.main.viewholders;

import com.caldevio.kada.android.library.app.context.AppContext;
import com.caldevio.kada.android.library.views.adapter.ViewHolderCreator;
import com.caldevio.kada.main.vo.ViewTypes;

public class DefaultViewHolderFactory extends ViewHolderFactory{
	
	public DefaultViewHolderFactory() {
		super(null, ViewTypes.viewTypeMapsData);
	}
	public DefaultViewHolderFactory(AppContext context) {
		super(context,ViewTypes.viewTypeMapsData);
	}
	private static ViewHolderCreator instance;
	/**
	 * The shared instance is created on first call without an AppContext.
	 */
	public static ViewHolderCreator getInstance(){
		if(instance==null){
			instance=new DefaultViewHolderFactory();
		}
		return instance;
	}
	/**
	 * Despite its name, this returns a new factory bound to ctx each time and never touches the
	 * shared instance.
	 */
	public static ViewHolderFactory setListener(AppContext ctx){
		return new DefaultViewHolderFactory(ctx);
	}
	
}
