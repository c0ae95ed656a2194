/*
 * Mutable box for one String, null after the no-argument constructor and replaceable through
 * setText.
 */
package com.caldevio.kada.main.events;

public class TextHolder {
    private String text;

    public TextHolder() {
    }

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
