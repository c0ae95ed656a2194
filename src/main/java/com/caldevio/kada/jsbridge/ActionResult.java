package com.caldevio.kada.jsbridge;

/**
 * What a bridge action hands back to the page: its result text.
 */
public class ActionResult {
    private final String result;

    public ActionResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    /**
     * The text the page receives for a synchronous call.
     */
    @Override
    public String toString() {
        return result;
    }
}
