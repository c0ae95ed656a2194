/*
 * Serializable holder for a uaId string and an int status, with plain getters and setters and no
 * other logic.
 */
package com.caldevio.kada.record.model;

import java.io.Serializable;

public class PutOSSResultInfo implements Serializable {
    private String uaId;
    private int status;

    public String getUaId() {
        return uaId;
    }

    public void setUaId(String uaId) {
        this.uaId = uaId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
