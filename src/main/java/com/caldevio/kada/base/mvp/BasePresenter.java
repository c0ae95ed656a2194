/*
 * Presenter contract: attach a view with an optional launching Intent, and detach it later.
 */
package com.caldevio.kada.base.mvp;

import android.content.Intent;
import android.support.annotation.Nullable;

public interface BasePresenter <V extends BaseView>  {
    void attachView(V view, @Nullable Intent intent);

    void detachView();

}
