package com.caldevio.kada.main.model;

/**
 * An item of a config module list.
 */
public class DataListItem extends BaseModel {
}
