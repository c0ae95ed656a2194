package com.caldevio.kada.store.event;

/**
 * The HTML of a goods detail page.
 */
public class HtmlContentEvent {
    private String html;

    public HtmlContentEvent(String html) {
        this.html = html;
    }

    public String getHtml() {
        return html;
    }
}
