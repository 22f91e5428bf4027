/*
 * A stateless singleton that forwards page start and end calls to MobclickAgent. Each page is
 * identified only by the name string passed to both calls.
 */
package com.drarolor.UmengUtils;

import com.umeng.analytics.MobclickAgent;

public class UmengPage {
    private static UmengPage instance;
    private UmengPage() {

    }
    public synchronized static UmengPage getInstance() {
        if (instance == null) {
            instance = new UmengPage();
        }
        return instance;
    }
    public void PageStart(String pageName){
        MobclickAgent.onPageStart(pageName);
    }
    public void PageEnd(String pageName){
        MobclickAgent.onPageEnd(pageName);
    }
}
