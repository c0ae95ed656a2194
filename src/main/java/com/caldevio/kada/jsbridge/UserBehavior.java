package com.caldevio.kada.jsbridge;

/**
 * A page's userBehavior call, parsed from its JSON: the event name and its detail, tracked as a
 * user habit.
 */
public class UserBehavior {
    private String name;
    private String info;

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }
}
