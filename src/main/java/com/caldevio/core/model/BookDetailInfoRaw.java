/*
 * Book detail kept as one string, together with its key and version number.
 */
package com.caldevio.core.model;

import com.caldevio.kada.main.model.BaseModel;

public class BookDetailInfoRaw extends BaseModel {
    public String key;
    public int version;
    public String bookDetail;
}
