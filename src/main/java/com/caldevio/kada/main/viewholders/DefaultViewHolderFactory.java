/*
 * Provides view holder factories built on ViewTypes.viewTypeMapsData: one lazily created shared
 * instance with no component container, or a new one bound to a given container.
 */
package com.caldevio.kada.main.viewholders;

import com.caldevio.kada.android.library.app.lifecycle.IComponentContainer;
import com.caldevio.kada.android.library.views.adapter.ViewHolderCreator;
import com.caldevio.kada.main.vo.ViewTypes;

public class DefaultViewHolderFactory extends ViewHolderFactory{
	
	public DefaultViewHolderFactory() {
		// The shared instance gets a null container.
		super(null, ViewTypes.viewTypeMapsData);
	}
	public DefaultViewHolderFactory(IComponentContainer context) {
		super(context,ViewTypes.viewTypeMapsData);
	}
	private static ViewHolderCreator instance;
	/**
	 * The shared instance is created on first call without an IComponentContainer.
	 */
	public static ViewHolderCreator getInstance(){
		if(instance==null){
			instance=new DefaultViewHolderFactory();
		}
		return instance;
	}
	/**
	 * Unlike getInstance, this builds a new factory on every call and does not cache it.
	 */
	public static ViewHolderFactory setListener(IComponentContainer ctx){
		return new DefaultViewHolderFactory(ctx);
	}
	
}
