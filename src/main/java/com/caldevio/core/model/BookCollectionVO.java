package com.caldevio.core.model;

/**
 * A book collection of the older API ("book/getCollectItems.json"), as BookService caches it.
 */
public class BookCollectionVO extends BaseVO {
}
