/*
 * Marker interface with no members, used as the presenter's view type.
 */
package com.caldevio.kada.base.mvp;

public interface BaseView {
}
