/*
 * Base for card holders: subclasses build their view in createView, fill it through bind or
 * bindList, and may release resources in onDestroy. If a subclass returns a positive layout id
 * from getLayoutResId, that layout is inflated in this constructor and bound with ButterKnife
 * before the subclass constructor body runs. The class also creates one progress dialog on demand
 * and keeps it.
 */
package com.caldevio.kada.main.ui.card;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import com.caldevio.core.model.BaseVO;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.views.CustomProgressDialog;

import java.util.List;

public abstract class BaseHolder {

	protected Context context;
	protected View view;

	public BaseHolder(Context context) {
		this.context = context;
		// getLayoutResId is called from the superclass constructor, so an override must not depend
		// on subclass fields, which are not yet initialized.
		if (getLayoutResId() > 0) {
			// Inflating with a null root means the layout_ attributes on the layout's root element
			// are not applied.
			view = LayoutInflater.from(KaDaApplication.getAppContext()).inflate(getLayoutResId(), null);
			ButterKnife.bind(this, view);
		}
	}

	abstract public View createView();

	abstract public void bind(BaseVO baseVO);

	protected int getLayoutResId() {
		return 0;
	}

	public void bindList(List<BaseVO> baseVOList) {

	}

	public void onDestroy() {
	}

	// Looks up a child view, caching the result in a SparseArray kept as a tag on the parent.
	@SuppressWarnings("unchecked")
	public static <T extends View> T findView(View view, int id) {
		T v;
		// The cache is kept in the parent's view_holder tag, so later lookups on the same view
		// skip findViewById; an id that is not found is stored as null and searched again next
		// time.
		SparseArray<View> holder = (SparseArray<View>) view.getTag(R.id.view_holder);
		if (holder == null) {
			holder = new SparseArray<View>();
			view.setTag(R.id.view_holder, holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = view.findViewById(id);
			holder.put(id, child);
		}
		// The cast is unchecked, so a wrong T fails with a ClassCastException at the caller.
		v = (T) child;
		return v;
	}
	CustomProgressDialog progressDialog;

	public CustomProgressDialog getProgressDialog() {
		if(progressDialog == null) {
			// Created with the holder's context on first use and reused until dismissProgress.
			progressDialog = new CustomProgressDialog(context);
		}
		return progressDialog;
	}

	public void hideProgress(){
		if(progressDialog != null){
			progressDialog.hide();
		}
	}

	public void showProgress(CustomProgressDialog.Callback callback){
		if(callback != null) {
			// A null callback keeps any callback set earlier.
			getProgressDialog().setCallback(callback);
		}
		getProgressDialog().show();
	}

	public void dismissProgress(){
		if(progressDialog != null){
			progressDialog.dismiss();
			// Clearing the field makes the next show build a new dialog, whereas hideProgress
			// keeps the existing one.
			progressDialog = null;
		}
	}
}
