/*
 * Forwards analytics configuration (app key, channel, debug mode and encryption) to Umeng's
 * AnalyticsConfig and MobclickAgent static methods, through a lazily created singleton that holds
 * no state of its own.
 */
package com.drarolor.UmengUtils;

import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public class UmengConfig {
    private static UmengConfig instance;
    private UmengConfig() {

    }
    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public synchronized static UmengConfig getInstance() {
        if (instance == null) {
            instance = new UmengConfig();
        }
        return instance;
    }
    public void settingAPKKey(Context context, String key){
        AnalyticsConfig.setAppkey(context, key);
    }
    public void settingChannel(String channel){
        AnalyticsConfig.setChannel(channel);
    }
    public void setDebugMode(boolean debugMode){
        MobclickAgent.setDebugMode(debugMode);
    }
    public void enableEncrypt(boolean enable){
        AnalyticsConfig.enableEncrypt(enable);
    }
}
