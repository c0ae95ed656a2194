/*
 * Runs a named action from JavaScript with a callback id and JSON arguments, and returns a string.
 */
package com.caldevio.kada.jsbridge;

public interface IControllerInvoker {

	public boolean isAsync(String action);

	public String onJsCall(String callbackId,String action,String... json);

}
