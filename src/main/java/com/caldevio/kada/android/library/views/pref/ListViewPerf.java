/*
 * Watches the adapter's data and, after each change, checks whether any visible row's UI has
 * changed. The check runs only while a callback is registered under "view_id" in
 * CrossPageActionRegister. On the first pass, each visible IUIChange row gets a snapshot from
 * cloneForChange, keyed by its list position. On later passes, each row is compared with its
 * snapshot through isUIChange. The first row found changed unregisters the "view_id" callback and
 * clears every snapshot. Then the callback is invoked once with the context's class name and
 * perfId, so the data source can be refreshed.
 */
package com.caldevio.kada.android.library.views.pref;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.caldevio.kada.android.library.R;

/**
 * 数据变化时检查可见行的UI是否变化，变化则通过 view_id 回调通知刷新数据源
 */
public class ListViewPerf extends ListView{
    public static final String TAG = "ListViewPerf";
    /**
     * The adapter given to setAdapter, kept so that its observer can be unregistered when the
     * adapter is replaced.
     */
    private ListAdapter mListAdapter;
    /**
     * True while the adapter holds at most one item. For counts 0, 5, 8, 1, 3 in turn,
     * notifyFirstDataFilled runs at 5 and again at 3.
     */
    private boolean mResetData = true;
    /**
     * Snapshots from cloneForChange, keyed by list position rather than by item. They are cleared
     * only when a change is reported.
     */
    SparseArray<Object> mHashMap = new SparseArray<Object>();
    /**
     * The perfIdx XML attribute, or null when the view is built without attributes. It is sent
     * back in the callback bundle.
     */
    private String perfId;
    private DataSetObserver mPerfObserver;

    public static final String CONSTANT_BUNDLE_ACTIVITY = "activity";
    public static final String CONSTANT_BUNDLE_PERFID = "perfId";

    public ListViewPerf(Context context, AttributeSet attrs) {
        super(context, attrs);
        perfId = getPerfId(getContext(),attrs);
    }

    public static String getPerfId(Context context,AttributeSet attrs){
        if(attrs != null){
            TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.ListViewPerf);
            String perfId = a.getString(R.styleable.ListViewPerf_perfIdx);
            // The TypedArray is recycled before returning; the string has already been copied out
            // of it.
            a.recycle();
            return perfId;
        }
        return null;
    }
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaches the observer from the previous adapter, so that adapter's changes no longer
        // trigger scans of this list.
        if(mListAdapter!=null && mPerfObserver!=null){
            mListAdapter.unregisterDataSetObserver(mPerfObserver);
            mPerfObserver = null;
        }
        if(adapter!=null){
            mListAdapter = adapter;
            mPerfObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    // A count of zero or one is treated as not yet filled.
                    if(mListAdapter.getCount() <=1){
                        mResetData = true;
                    }else{
                        if(mResetData){
                            mResetData = false;
                            notifyFirstDataFilled();
                        }
                    }
                    // The callback is looked up on every change. After a reported change it has
                    // been unregistered, so scanning stops until some code registers "view_id"
                    // again.
                    Handler.Callback callback = CrossPageActionRegister.find("view_id");
                    if(callback != null){
                        registerOnChange(callback);
                    }
                    super.onChanged();
                }
            };
            mListAdapter.registerDataSetObserver(mPerfObserver);
        }
        super.setAdapter(adapter);
    }
    /**
     * Hook for subclasses, run once each time the item count rises above one after being at most
     * one. It does nothing here.
     */
    protected void notifyFirstDataFilled(){

    }

    protected void registerOnChange(Handler.Callback callback){
        int first = getMyFirstVisiblePosition();
        int last = getMyLastVisiblePosition();
        // With no child views laid out, the last visible position is one less than the first, so
        // there is nothing to scan.
        if(first>last){
            return;
        }
        for(int i=first;i<=last;i++){
            Object obj = null;
            // If fetching the item throws, the error is printed and the row is skipped like a null
            // item.
            try {
                obj = getItemAtPosition(i);
            }catch (Exception e){
                e.printStackTrace();
            }
            if(obj == null) {
                continue;
            }
            IUIChange uiChange = null;
            if(IUIChange.class.isAssignableFrom(obj.getClass())){
                uiChange = (IUIChange) obj;
            }
            if(uiChange != null){
                Object lastData = mHashMap.get(i);
                // A position with no snapshot only records one on this pass; comparison starts
                // from the next data change.
                if(lastData == null){
                    Object cloned = uiChange.cloneForChange();
                    mHashMap.put(i, cloned);
                    if(RegisterViewForHolder.isSupportType(obj.getClass())) {
                        // The re-scan hook is stored under the item class's simple name, so a
                        // later row of the same class replaces it.
                        RegisterViewForHolder.registerPerfCallback(obj.getClass().getSimpleName(), new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                ListViewPerf.this.registerOnChange(callback);
                                return false;
                            }
                        });
                    }
                }else{
                    boolean isuichange = uiChange.isUIChange(lastData,"view_id");
                    if(isuichange){
                        notifyDataSourceUpdate(obj.getClass(),callback);
                        // The scan stops at the first changed row, because the snapshots have just
                        // been cleared and will be rebuilt on a later pass.
                        break;
                    }
                }
            }
        }
    }
    private void notifyDataSourceUpdate(Class<?> clazz, Handler.Callback callback){
        // Unregistering before invoking the callback lets the callback register itself again
        // without being removed afterwards.
        CrossPageActionRegister.unreg("view_id");
        if(RegisterViewForHolder.isSupportType(clazz)) {
            RegisterViewForHolder.unregisterPerfCallback(clazz.getSimpleName());
        }
        mHashMap.clear();
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString(CONSTANT_BUNDLE_ACTIVITY,getContext().getClass().getSimpleName());
        bundle.putString(CONSTANT_BUNDLE_PERFID,perfId);
        msg.setData(bundle);
        // The callback runs synchronously on the current thread, and its boolean result is
        // ignored.
        callback.handleMessage(msg);
    }

    @Override
    public void requestLayout() {
        ListAdapter adapter = mListAdapter;
        super.requestLayout();
    }

    /**
     * An adapter must be set. Header rows are already counted in the list's positions, so 2
     * headers with first visible 0 gives 0.
     */
    public int getMyFirstVisiblePosition(){
        if(HeaderViewListAdapter.class.isAssignableFrom(getAdapter().getClass())){
            HeaderViewListAdapter adapter = (HeaderViewListAdapter) getAdapter();
            return getFirstVisiblePosition();
        }
        return getFirstVisiblePosition();
    }
    public int getMyLastVisiblePosition(){
        if(HeaderViewListAdapter.class.isAssignableFrom(getAdapter().getClass())){
            HeaderViewListAdapter adapter = (HeaderViewListAdapter) getAdapter();
            return getLastVisiblePosition();
        }
        return getLastVisiblePosition();
    }
}
