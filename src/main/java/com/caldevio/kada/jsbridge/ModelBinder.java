/*
 * Passes the call's arguments through unchanged, as the String array each action receives.
 */
package com.caldevio.kada.jsbridge;

public class ModelBinder
{
    protected Object binder(String... params)
    {
        return params;
    }
    
}
