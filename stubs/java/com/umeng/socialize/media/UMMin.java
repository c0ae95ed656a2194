// Stand-in for Umeng's com.umeng.socialize.media.UMMin (not served): a WeChat mini-program card to
// share; the URL is the fallback page.
package com.umeng.socialize.media;

public class UMMin extends BaseMediaObject {
    private final String mUrl;
    private String mPath;
    private String mUserName;

    public UMMin(String url) {
        mUrl = url;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    @Override
    public String describe() {
        return super.describe() + " " + mUserName + ":" + mPath + " (" + mUrl + ")";
    }
}
