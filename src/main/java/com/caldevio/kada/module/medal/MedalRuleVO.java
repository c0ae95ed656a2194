/*
 * One medal rule entry, with count, time fields and user limit, read with its medal details.
 */
package com.caldevio.kada.module.medal;

import java.io.Serializable;

public class MedalRuleVO implements Serializable {
    public long count;
    public String dimen;
    public String holiday;
    public String serverDate;
    public long userCount;
}
