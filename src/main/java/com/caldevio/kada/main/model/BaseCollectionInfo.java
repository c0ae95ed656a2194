package com.caldevio.kada.main.model;

/**
 * Base of the collection models (book and story collections).
 */
public class BaseCollectionInfo extends BaseBookStoryInfo {
}
