/*
 * A stateless singleton that forwards assorted MobclickAgent calls: the OpenGL context, the
 * process-kill notice and the device-check flag.
 */
package com.drarolor.UmengUtils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import javax.microedition.khronos.opengles.GL10;

public class UmengOther {
    private static UmengOther instance;
    private UmengOther() {

    }
    public synchronized static UmengOther getInstance() {
        if (instance == null) {
            instance = new UmengOther();
        }
        return instance;
    }
    public void setOpenGLContext(GL10 gl){
        MobclickAgent.setOpenGLContext(gl);
    }
    public void onKillProcess(Context context){
        MobclickAgent.onKillProcess(context);
    }
    public void setCheckDevice(boolean check){
        MobclickAgent.setCheckDevice(check);
    }
}
