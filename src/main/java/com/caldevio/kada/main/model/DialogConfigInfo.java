package com.caldevio.kada.main.model;

/**
 * A pop-up dialog configuration (conf/popup.json).
 */
public class DialogConfigInfo extends BaseModel {
}
