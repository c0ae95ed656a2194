/*
 * String-keyed map model that can also read from an Android Bundle taken from an Intent. Reads
 * check the attached bundle first and fall back to the map, so a bundle extra shadows a map entry
 * with the same key. Writes go only to the map and reject empty keys and null values.
 */
package com.caldevio.kada.base;

import android.content.Intent;
import android.os.Bundle;

import com.caldevio.kada.main.utils.StringUtil;

import java.util.HashMap;

public class Model extends HashMap<String, Object> implements IModel, Cloneable {

    private Bundle bundle;

    @Override
    public Object put(String key, Object value) {
        if(StringUtil.isEmpty(key) || value == null){
            // A rejected put returns null and leaves any existing entry unchanged.
            return null;
        }
        return super.put(key, value);
    }

    @Override
    public Object get(String key) {
        if(bundle != null){
            Object obj = bundle.get(key);
            if(obj != null)
                return obj;
        }
        return super.get(key);
    }

    @Override
    public Object get(String key, Object defaultValue) {
        // If neither the bundle nor the map has the key, defaultValue is returned.
        Object obj = get(key);
        return obj != null ? obj : defaultValue;
    }


    @Override
    public void setIntent(Intent intent) {
        if(intent != null){
            setBundle(intent.getExtras());
        }
    }

    @Override
    public Intent createIntent() {
        Intent intent = new Intent();
        Bundle bundle = createBundle();
        if(bundle != null){
            intent.putExtras(bundle);
        }
        return intent;
    }

    @Override
    public Bundle createBundle() {
        // Always returns an empty Bundle, so createIntent carries no extras unless a subclass
        // overrides this.
        return new Bundle();
    }



    @Override
    public void setBundle(Bundle bundle) {
        // Null is ignored, so a bundle, once set, cannot be cleared through this method.
        if (bundle != null)
            this.bundle = bundle;
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }
}
