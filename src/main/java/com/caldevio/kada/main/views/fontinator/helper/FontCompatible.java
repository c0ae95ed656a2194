package com.caldevio.kada.main.views.fontinator.helper;

/**
 * Marks the text views whose font is set from their layout's "font" attribute by
 * {@link FontApplier}.
 */
public interface FontCompatible {
}
