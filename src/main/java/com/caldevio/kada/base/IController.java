/*
 * Contract for pages and activities that pass integer messages up a chain of parent controllers
 * and each hold an IModel.
 */
package com.caldevio.kada.base;

public interface IController {
    public static final int SYS_EVENT_BASE = 100;

    //系统事件，BaseFragmentActivity 会处理以下事件，务必写成常量，且不应重复
    public static final int SYS_EVENT_BACK_IMMEDIATE = SYS_EVENT_BASE + 1;// 要求立即退回
    public static final int SYS_EVENT_BACK_TO_MAIN_IF_NEED = SYS_EVENT_BASE + 2;//要求回退到主页

    /**
     * Custom codes above 1000 stay clear of the system events 101 and 102.
     */
    public static final int CUSTOMIZED_EVENT_BASE = 1000;  //自定义消息值应该大于此值

    void setParentController(IController parentController);

    IController getParentController();

    void setModel(IModel model);

    IModel getModel();

    /**
     * Returns true when the message was consumed.
     */
    boolean processMessage(int message, Object... args);

}
