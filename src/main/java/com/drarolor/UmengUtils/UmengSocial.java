/*
 * Turns an integer share-target code from the bridge into a UMPlatformData for the given user id,
 * then reports it through MobclickAgent.onSocialEvent. Codes 1 to 8 each select one UMedia
 * constant. Any other code returns without reporting, and like the other helpers this one is a
 * lazily created singleton with no state.
 */
package com.drarolor.UmengUtils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;

public class UmengSocial {
    private static UmengSocial instance;
    private UmengSocial() {

    }
    public synchronized static UmengSocial getInstance() {
        if (instance == null) {
            instance = new UmengSocial();
        }
        return instance;
    }
    public void shareSocial(Context context, int type, String user_id){
        UMPlatformData umPlatformData;
        // Maps each code to one UMedia constant. For example, shareSocial(ctx, 4, "u1") builds
        // UMPlatformData(WEIXIN_CIRCLE, "u1").
        switch (type){
            case 1:
                umPlatformData =new UMPlatformData(UMPlatformData.UMedia.TENCENT_QQ, user_id);
                break;
            case 2:
                umPlatformData =new UMPlatformData(UMPlatformData.UMedia.TENCENT_QZONE, user_id);
                break;
            case 3:
                umPlatformData =new UMPlatformData(UMPlatformData.UMedia.TENCENT_WEIBO, user_id);
                break;
            case 4:
                umPlatformData =new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, user_id);
                break;
            case 5:
                umPlatformData =new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, user_id);
                break;
            case 6:
                umPlatformData =new UMPlatformData(UMPlatformData.UMedia.SINA_WEIBO, user_id);
                break;
            case 7:
                umPlatformData =new UMPlatformData(UMPlatformData.UMedia.RENREN, user_id);
                break;
            case 8:
                umPlatformData =new UMPlatformData(UMPlatformData.UMedia.DOUBAN, user_id);
                break;
            // Codes outside 1 to 8, such as 0 or 9, report nothing. Returning here also means
            // umPlatformData is always assigned before the onSocialEvent call.
            default:
                return ;
        }
        MobclickAgent.onSocialEvent(context, umPlatformData);
    }
}
