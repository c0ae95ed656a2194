/*
 * Base for view controllers that inflate their own layout, bind it with ButterKnife and pass
 * messages up a chain of parents. processMessage first tries processMessageDelegate. If that
 * returns false, it forwards to the parent held through a soft reference. It returns false at the
 * top of the chain or once the parent has been collected.
 */
package com.caldevio.kada.base;

import android.content.Context;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.lang.ref.SoftReference;

/**
 * Controller的基类
 */

public abstract class BaseController implements IController {

	protected Context context;//上下文
	
	/**
	 * A soft reference, so the link alone does not keep the parent alive; once cleared,
	 * getParentController returns null.
	 */
	protected SoftReference<IController> parentControllerSoftRef;//父controller
	
	private Unbinder mUnbinder;

	protected IModel model;// 控制器的管理类
	
	protected View rootView;//根视图

	/**
	 * getLayoutId runs inside this constructor, before subclass fields are set, so it must not
	 * depend on them; 0 leaves rootView and mUnbinder null.
	 */
	public BaseController(Context context) {
		this.context = context;
		model = new Model();
		if(getLayoutId()!=0){
			rootView = View.inflate(context, getLayoutId(),null);
			mUnbinder = ButterKnife.bind(this,rootView);
		}
	}

	public View getRootView(){
		return rootView;
	}
	
	public void onDestroy(){
		// Null when the constructor skipped binding, so there is nothing to unbind.
		if(mUnbinder!=null){
			mUnbinder.unbind();
		}
	};

	@Override
	public boolean processMessage(int msgId, Object... tObjects) {
		if (this.processMessageDelegate(msgId, tObjects)) {
			return true;
		}

		IController parent = this.parentControllerSoftRef != null ? this.parentControllerSoftRef.get() : null;
		if (parent != null) {
			return parent.processMessage(msgId, tObjects);
		}
		return false;
	}

	protected abstract int getLayoutId();
	
	protected boolean processMessageDelegate(int msgId, Object... tObjects) {
		return false;
	}

	@Override
	public IController getParentController() {
		IController result = null;
		if(parentControllerSoftRef != null){
			result = parentControllerSoftRef.get();
		}
		return result;
	}

	@Override
	public void setParentController(IController target) {
		this.parentControllerSoftRef = new SoftReference<IController>(target);
	}

	@Override
	public IModel getModel() {
		return model;
	}

	@Override
	public void setModel(IModel model) {
		this.model = model;
	}
	
	public void onPause(){};
	public void onStop(){};
	public void onResume(){};
}
