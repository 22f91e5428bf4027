/*
 * A stateless singleton that forwards profile sign-in and sign-off to MobclickAgent. The
 * two-argument sign-in puts a provider string before the user id, and sign-off takes no id.
 */
package com.drarolor.UmengUtils;

import com.umeng.analytics.MobclickAgent;

public class UmengSignIn {
    private static UmengSignIn instance;
    private UmengSignIn() {

    }
    public synchronized static UmengSignIn getInstance() {
        if (instance == null) {
            instance = new UmengSignIn();
        }
        return instance;
    }
    public void onSignIn(String id){
        MobclickAgent.onProfileSignIn(id);
    }
    public void onSignIn(String provider, String ID){
        MobclickAgent.onProfileSignIn(provider, ID);
    }
    public void onSignOff(){
        MobclickAgent.onProfileSignOff();
    }
}
