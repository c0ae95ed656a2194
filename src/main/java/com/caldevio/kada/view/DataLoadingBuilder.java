package com.caldevio.kada.view;

import android.content.Context;
import android.view.View;

import com.caldevio.kada.main.views.EmptyStateView;

/**
 * The loading cover of the first home and listen screens, laid over their list; the same cover
 * as {@link EmptyStateView}.
 */
public class DataLoadingBuilder extends EmptyStateView {

    public DataLoadingBuilder(Context context, View targetView) {
        super(context, targetView);
    }
}
