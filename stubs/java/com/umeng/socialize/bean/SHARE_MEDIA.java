// Stand-in for Umeng's com.umeng.socialize.bean.SHARE_MEDIA (not served): the share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("微信"), WEIXIN_CIRCLE("朋友圈"), QQ("QQ"), QZONE("QQ空间"), SINA("新浪微博"), DOUBAN("豆瓣"), RENREN("人人网");

    private final String showWord;

    SHARE_MEDIA(String showWord) {
        this.showWord = showWord;
    }

    public String getShowWord() {
        return showWord;
    }
}
