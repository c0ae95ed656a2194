/*
 * Callbacks a host activity drives on a page as it is pushed, covered and returned to.
 */
package com.caldevio.kada.base;

public interface IFragmentBase {
    public void onEnter(Object inData);
    public void onLeave();
    public void onBack();
    public void onBackWithData(Object returnedData);
    public boolean processBackPressed();//返回true表示不用再处理后退行为
}
