/*
 * A stateless singleton that forwards crash-capture settings and manual error reports to
 * MobclickAgent. The overload chooses whether a report is sent as a plain error string or as a
 * Throwable.
 */
package com.drarolor.UmengUtils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengError {
    private static UmengError instance;
    private UmengError() {

    }
    public synchronized static UmengError getInstance() {
        if (instance == null) {
            instance = new UmengError();
        }
        return instance;
    }
    public void setCatchUncaughtExceptions(boolean catchs){
        MobclickAgent.setCatchUncaughtExceptions(catchs);
    }
    public void reportError(Context context, String error){
        MobclickAgent.reportError(context, error);
    }
    public void reportError(Context context, Throwable e){
        MobclickAgent.reportError(context, e);
    }
}
