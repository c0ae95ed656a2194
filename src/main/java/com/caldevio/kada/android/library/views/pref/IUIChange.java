package com.caldevio.kada.android.library.views.pref;

/**
 * Implemented by list items so ListViewPerf can tell whether a visible row's displayed data
 * changed since the last snapshot.
 */
public interface IUIChange extends Cloneable {
    /**
     * 目前只关注view_id这个标签，值变化的UI需要重新生成，但注意，这个是列表中可见的一行
     * @param lastData 上一次通过 cloneForChange 保存的数据
     */
    boolean isUIChange(Object lastData,String tag);

    /**
     * 对象的clone方法是浅拷贝，因此需要实现一份深拷贝，只需要获取关心的元素即可
     */
    Object cloneForChange();
}
