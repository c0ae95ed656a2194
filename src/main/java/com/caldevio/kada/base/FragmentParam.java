/*
 * Carries the class and entry data of a page to push; goToThisFragment reads cls and data.
 */
package com.caldevio.kada.base;

public class FragmentParam {
 
	public Class<?> cls;
	public Object data;
	public BaseFragment from;
}
