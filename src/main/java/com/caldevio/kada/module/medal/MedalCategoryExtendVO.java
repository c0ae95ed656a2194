/*
 * One medal category with its medals; MedalActivity also builds placeholders that hold only the
 * category id.
 */
package com.caldevio.kada.module.medal;

import java.io.Serializable;
import java.util.List;

public class MedalCategoryExtendVO implements Serializable{
    public long categoryId;
    public String categoryName;
    public List<MedalDetailVO> medalExtendVOList;

    public MedalCategoryExtendVO(long categoryId) {
        this.categoryId = categoryId;
    }
}
