package com.caldevio.kada.main.model;

/**
 * A book of a search result (book2/search.json).
 */
public class SearchBookResultInfo extends BaseModel {
}
