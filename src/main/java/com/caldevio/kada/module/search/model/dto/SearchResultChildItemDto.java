/*
 * Holds one child search entry as received; the converter copies each field and uses coverUrl when
 * coverNoLetter is empty.
 */
package com.caldevio.kada.module.search.model.dto;

import java.io.Serializable;

public class SearchResultChildItemDto implements Serializable {

    public long sourceId;
    public String name;
    public int minAge;//最小适用年龄
    public int maxAge;//最大适用年龄
    public String author;
    public String coverUrl;
    public long extFlag;
    public String coverNoLetter;

}
