// Stand-in for the Umeng analytics SDK's UMPlatformData: the platform and user of a share event.
package com.umeng.analytics.social;

public class UMPlatformData {
    public enum UMedia {
        SINA_WEIBO, TENCENT_WEIBO, TENCENT_QZONE, TENCENT_QQ, WEIXIN_FRIENDS, WEIXIN_CIRCLE, RENREN, DOUBAN
    }

    private final UMedia media;
    private final String usid;

    public UMPlatformData(UMedia media, String usid) {
        this.media = media;
        this.usid = usid;
    }

    @Override
    public String toString() {
        return media + ":" + usid;
    }
}
