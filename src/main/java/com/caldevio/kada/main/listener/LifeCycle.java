package com.caldevio.kada.main.listener;

/**
 * @description 用于窗体生命周期中的各个方法
 */
public interface LifeCycle {

    /**
     * activity oncreate的时候回调
     */
    void onStart();

    /**
     * activity onresume的时候回调
     */
    void onResume();

    /**
     * activity onpause的时候回调
     */
    void onPause();

    /**
     * activity onstop的时候回调
     */
    void onStop();

    /**
     * activity ondestroy的时候回调
     */
    void onDestroy();

    /**
     * 初始化UI
     */
    void initView();
    /**
     * 初始化数据
     */
    void initData();
    /**
     * 初始化监听
     */
    void initListener();

}
