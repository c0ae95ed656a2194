/*
 * Serializable holder for a token response: a request id, an ip, a credentials object and an
 * assumed-role-user object, each set and read through plain accessors.
 */
package com.caldevio.kada.record.model;

import java.io.Serializable;

public class STSInfo implements Serializable {
    private String requestId;
    private String ip;
    /**
     * KadaOSSClient reads the access key id, secret, security token and expiration from this
     * object to build its upload token.
     */
    private STSAwardInfo credentials;
    private AssumedRoleUserInfo assumedRoleUser;
    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public STSAwardInfo getCredentials() {
        return credentials;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setCredentials(STSAwardInfo credentials) {
        this.credentials = credentials;
    }

    public AssumedRoleUserInfo getAssumedRoleUser() {
        return assumedRoleUser;
    }

    public void setAssumedRoleUser(AssumedRoleUserInfo assumedRoleUser) {
        this.assumedRoleUser = assumedRoleUser;
    }
}
