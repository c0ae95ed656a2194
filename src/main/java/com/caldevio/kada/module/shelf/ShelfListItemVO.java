/*
 * A list row model that carries an edit flag alongside its inherited item list.
 */
package com.caldevio.kada.module.shelf;

import com.caldevio.kada.main.vo.BaseModelListVO;

public class ShelfListItemVO extends BaseModelListVO{

    public boolean isEdit = false;
    public void setEdit(boolean edit) {
        isEdit = edit;
    }

}
