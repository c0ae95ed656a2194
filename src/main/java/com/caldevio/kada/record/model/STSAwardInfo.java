/*
 * Serializable holder for a set of temporary credentials: an expiration string, an access key id,
 * an access key secret and a security token, with plain accessors and a toString that joins all
 * four fields.
 */
package com.caldevio.kada.record.model;

import java.io.Serializable;

public class STSAwardInfo implements Serializable{
    /**
     * Kept as the raw string it was set with; nothing here parses it or compares it with the
     * clock.
     */
    private  String expiration;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    @Override
    public String toString() {
        // Fields are printed in declaration order, and unset ones appear as the text null.
        return "STSAwardInfo{" +
                "expiration='" + expiration + '\'' +
                ", accessKeyId='" + accessKeyId + '\'' +
                ", accessKeySecret='" + accessKeySecret + '\'' +
                ", securityToken='" + securityToken + '\'' +
                '}';
    }
}
