// Stand-in for Umeng's com.umeng.socialize.media.UMWeb (not served): a web link to share.
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    private final String mUrl;

    public UMWeb(String url) {
        mUrl = url;
    }

    @Override
    public String describe() {
        return super.describe() + " " + mUrl;
    }
}
