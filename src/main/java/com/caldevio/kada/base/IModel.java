/*
 * Per-page data holder filled from a launch Intent or a fragment's arguments Bundle, with
 * key-value access and builders for an outgoing Intent or Bundle.
 */
package com.caldevio.kada.base;

import android.content.Intent;
import android.os.Bundle;

public interface IModel {
    public void setIntent(Intent intent);
    public Intent createIntent();

    public void setBundle(Bundle bundle);
    public Bundle getBundle();
    public Bundle createBundle();

    public Object put(String key,Object obj);
    public Object get(String key);
    public Object get(String key,Object defaultValue);

}
