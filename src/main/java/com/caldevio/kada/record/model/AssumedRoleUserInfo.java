/*
 * Serializable holder of two strings, an ARN and an assumed-role id, each read and written through
 * a plain getter and setter that performs no checks.
 */
package com.caldevio.kada.record.model;

import java.io.Serializable;

public class AssumedRoleUserInfo implements Serializable{
    private String arn;
    private String assumedRoleId;
    public String getArn() {
        return arn;
    }

    public void setArn(String arn) {
        this.arn = arn;
    }

    public String getAssumedRoleId() {
        return assumedRoleId;
    }

    public void setAssumedRoleId(String assumedRoleId) {
        this.assumedRoleId = assumedRoleId;
    }
}
