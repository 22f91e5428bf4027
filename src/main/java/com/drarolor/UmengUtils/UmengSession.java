/*
 * A stateless singleton that forwards session lifecycle calls to MobclickAgent. Resume and Pause
 * pass the given Context, and the continue interval is passed through unchanged.
 */
package com.drarolor.UmengUtils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengSession {
    private static UmengSession instance;
    private UmengSession() {

    }
    public synchronized static UmengSession getInstance() {
        if (instance == null) {
            instance = new UmengSession();
        }
        return instance;
    }
    public void Resume(Context context){
        MobclickAgent.onResume(context);
    }
    public void Pause(Context context){
        MobclickAgent.onPause(context);
    }
    public void setSessionContinueMillis(long interval){
        MobclickAgent.setSessionContinueMillis(interval);
    }
}
