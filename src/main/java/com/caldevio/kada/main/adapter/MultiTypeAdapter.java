package com.caldevio.kada.main.adapter;

import com.caldevio.kada.android.library.app.lifecycle.IComponentContainer;
import com.caldevio.kada.main.viewholders.ViewHolderFactory;

import java.util.Map;

/**
 * The holder factory of a list screen with several row types: view type id to holder class.
 */
public class MultiTypeAdapter extends ViewHolderFactory {

    @SuppressWarnings("unchecked")
    public MultiTypeAdapter(IComponentContainer host, Map<Integer, ?> holderTypes) {
        super(host, (Map<Integer, Class<?>>) holderTypes);
    }
}
