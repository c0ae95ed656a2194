package com.caldevio.kada.main.common;

import java.io.Serializable;

/**
 * What a list fragment is opened with: its list mode, its title and the object that feeds it
 * (usually the API that loads its pages).
 */
public class FragParamData implements Serializable {
    public int dataListMode;
    public String title;
    public Object paramObject;
    public int dataListPageSize = 20;

    public FragParamData(int dataListMode, String title, Object paramObject) {
        this.dataListMode = dataListMode;
        this.title = title;
        this.paramObject = paramObject;
    }
}
