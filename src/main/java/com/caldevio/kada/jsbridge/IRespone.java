/*
 * Single-method handler that receives a JSON string.
 */
package com.caldevio.kada.jsbridge;

public interface IRespone {
	public void handle(String json);
}
