/*
 * Holds a fragment's class, its instance, and the arguments meant for it.
 */
package com.caldevio.kada.base;

public class FragmentInfo{
    public Class<?> fragmentClass;
    public BaseFragment fragment;
    public Object arguments;
}
