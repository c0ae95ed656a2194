// Stand-in for Huawei HMS's com.huawei.hms.support.api.hwid.SignInHuaweiId (not served): the signed-in
// Huawei account.
package com.huawei.hms.support.api.hwid;

public class SignInHuaweiId {
    private final String openId;
    private final String unionId;
    private final String accessToken;
    private final String displayName;
    private final String photoUrl;

    public SignInHuaweiId(String openId, String unionId, String accessToken, String displayName, String photoUrl) {
        this.openId = openId;
        this.unionId = unionId;
        this.accessToken = accessToken;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
