package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;
import java.util.List;

/**
 * The logistics trace of an order.
 */
public class LogisticsModel extends BaseModel {
    private List<Logistics> content;

    public List<Logistics> getContent() {
        return content;
    }

    /**
     * A step of the trace.
     */
    public static class Logistics extends BaseModel {
    }
}
