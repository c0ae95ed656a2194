/*
 * Base model with a protected long id, exposed read-only through getId.
 */
package com.caldevio.kada.main.model;

public class BaseBookStoryInfo extends BaseModel {
	protected long id;
	public long getId() {
		return id;
	}
}
