/*
 * Category id and name from the category list, used to label medal categories.
 */
package com.caldevio.kada.module.medal;

import java.io.Serializable;

public class MedalCategoryVO implements Serializable{
    public long id;
    public String name;
}
