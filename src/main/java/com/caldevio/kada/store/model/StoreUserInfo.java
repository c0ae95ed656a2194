package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * The store user's information.
 */
public class StoreUserInfo extends BaseModel {
}
