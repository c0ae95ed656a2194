/*
 * Base for view holders that inflate their own layout once, at construction, from the application
 * context, bind ButterKnife fields to that view, and hand the same view back from createView.
 * bindData forwards straight to showData, so subclasses only implement showData.
 * setComponentContainer stores the container and registers the holder as a component of it. The
 * visibility, destroy and RecyclerView callbacks do nothing here and are meant to be overridden as
 * needed.
 */
package com.caldevio.kada.main.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.android.library.app.lifecycle.IComponentContainer;
import com.caldevio.kada.android.library.app.lifecycle.LifeCycleComponent;
import com.caldevio.kada.main.viewholders.mvc.BaseMvcViewHolder;
import com.caldevio.kada.main.vo.BaseVO;

/**
 * 有界面的控制器
 */
public abstract class BaseViewHolder<ItemDataType extends BaseVO> extends BaseMvcViewHolder<ItemDataType>
        implements LifeCycleComponent {
    protected View rootView;
    protected IComponentContainer componentContainer;

    public BaseViewHolder() {
        // getLayoutId runs inside the base constructor, before any subclass field initializers, so
        // an override that reads subclass fields sees their default values.
        int layoutRes = getLayoutId();
        if (layoutRes > 0) {
            // A null parent means the layout root's own layout_ attributes are not applied.
            rootView = LayoutInflater.from(KaDaApplication.applicationContext()).inflate(layoutRes, null);
            ButterKnife.bind(this, rootView);
        }
    }

    @Override
    public View createView(ViewGroup parent) {
        // Returns the same view on every call and ignores parent; it is null when no layout was
        // inflated.
        return rootView;
    }

    public void setComponentContainer(IComponentContainer componentContainer) {
        this.componentContainer = componentContainer;
        componentContainer.addComponent(this);
    }

    /**
     * Shows one item; the list adapters hand bindData on to it.
     */
    public abstract void showData(int position, ItemDataType itemData);

    @Override
    public void bindData(int position, ItemDataType itemData) {
        showData(position, itemData);
    }

    /**
     * RecyclerView callbacks, passed on by the adapter: the item view entered or left the window,
     * or its holder went back to the pool.
     */
    public void onViewAttachedToWindow() {
    }

    public void onViewDetachedFromWindow() {
    }

    public void onRecycled() {
    }

    /**
     * The default of 0 skips inflation and binding in the constructor.
     */
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void onBecomesVisibleFromTotallyInvisible() {

    }

    @Override
    public void onBecomesVisible() {

    }

    @Override
    public void onBecomesTotallyInvisible() {

    }

    @Override
    public void onBecomesPartiallyInvisible() {

    }

    @Override
    public void onDestroy() {

    }
}
