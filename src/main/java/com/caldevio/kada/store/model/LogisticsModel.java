package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;
import java.util.List;

/**
 * The logistics trace of an order: the carrier, the waybill number and the steps, newest first.
 */
public class LogisticsModel extends BaseModel {
    private String company;
    private String number;
    private List<Logistics> content;

    public String getCompany() {
        return company;
    }

    public String getNumber() {
        return number;
    }

    public List<Logistics> getContent() {
        return content;
    }

    /**
     * A step of the trace: when and where the parcel was.
     */
    public static class Logistics extends BaseModel {
        private String time;
        private String context;

        public String getTime() {
            return time;
        }

        public String getContext() {
            return context;
        }
    }
}
