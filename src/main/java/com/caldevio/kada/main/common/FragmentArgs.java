package com.caldevio.kada.main.common;

import java.io.Serializable;

/**
 * What a fragment page is opened with: an object and a text (such as an id or a code).
 */
public class FragmentArgs implements Serializable {
    public Object data;
    public String text;
}
