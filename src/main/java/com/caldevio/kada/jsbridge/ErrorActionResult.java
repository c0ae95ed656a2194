/*
 * Action result for an error, whose toString returns the message passed to the constructor.
 */
package com.caldevio.kada.jsbridge;

public class ErrorActionResult extends ActionResult {
	private String errorMsg;
	
	public ErrorActionResult(String msg) {
		super(msg);
		errorMsg=msg;
	}
	
	@Override
	public String toString() {
		return errorMsg;
	}

}
