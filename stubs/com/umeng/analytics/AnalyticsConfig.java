// Stand-in for the Umeng analytics SDK's AnalyticsConfig (no served release has setAppkey(Context,
// String) or setChannel(String)): keeps the settings and logs each call, as MobclickAgent does.
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {
    private static String appkey;
    private static String channel;
    private static boolean encrypt;

    public static void setAppkey(Context context, String key) {
        appkey = key;
        MobclickAgent.log("setAppkey", key);
    }

    public static void setChannel(String newChannel) {
        channel = newChannel;
        MobclickAgent.log("setChannel", newChannel);
    }

    public static void enableEncrypt(boolean enable) {
        encrypt = enable;
        MobclickAgent.log("enableEncrypt", enable);
    }
}
