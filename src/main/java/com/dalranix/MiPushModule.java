/*
 * Bridges a push-notification client SDK (MiPushClient) to React Native JavaScript under the
 * module name MiPush, handing the current activity to the SDK as its context. Public static fields
 * keep the latest module instance and its React context, and also a shared queue: list holds
 * notification payload maps, and pushState records whether JavaScript is ready to receive them.
 * setState(true) drains that queue as openNotification events. initPush registers only on devices
 * whose system build.prop has one of three ro.miui keys, and only from the app's main process.
 */
package com.dalranix;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class MiPushModule extends ReactContextBaseJavaModule {

    /* 小米推送 */
    public Context mContext;
    /**
     * Overwritten by every constructor call, so it refers to the context of the most recently
     * built module; setState emits through it.
     */
    public static ReactApplicationContext mReactApplicationContext;

    public static MiPushModule mModule;
    public static boolean pushState = false;
    /**
     * Each map becomes one openNotification event with every key copied as a string value; entries
     * stay here until setState(true) flushes them.
     */
    public static List<Map<String, String>> list = new ArrayList<>();

    public MiPushModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactApplicationContext = reactContext;
        mModule = this;

    }

    @Override
    public String getName() {
        return "MiPush";
    }

    @ReactMethod
    public void openDebugLog() {
        // Forwards SDK log lines to Logcat under the tag MiPush; tags the SDK supplies are
        // dropped.
        LoggerInterface newLogger = new LoggerInterface() {
            @Override
            public void setTag(String tag) {
                //ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d("MiPush", content, t);
            }

            @Override
            public void log(String content) {
                Log.d("MiPush", content);
            }
        };
        Logger.setLogger(getCurrentActivity(), newLogger);
    }

    @ReactMethod
    public void closeLog() {
        Logger.disablePushFileLog(getCurrentActivity());
    }

    @ReactMethod
    public void initPush(String appId, String appKey, final Callback callback) {

        // Devices that fail the check get false immediately and never reach registration.
        if (!isMIUI()) {
            Log.e("TAG", "Not miui");
            callback.invoke(false);
            return;
        }

        // When shouldInit returns false, neither true nor false is passed back to JavaScript.
        if (shouldInit()) {
            mContext = getCurrentActivity();
            // A non-null registration id means the device is already registered, so registerPush
            // is skipped but true is still reported.
            if (MiPushClient.getRegId(mContext) == null) {
                MiPushClient.registerPush(getCurrentActivity(), appId, appKey);
            }
            callback.invoke(true);
        }
    }

    @ReactMethod
    public void pausePush() {
        MiPushClient.pausePush(getCurrentActivity(), null);
    }

    @ReactMethod
    public void resumePush() {
        MiPushClient.resumePush(getCurrentActivity(), null);
    }

    @ReactMethod
    public void stopPush() {
        MiPushClient.unregisterPush(getCurrentActivity());
    }

    @ReactMethod
    public void setAlias(String alias) {
        MiPushClient.setAlias(getCurrentActivity(), alias, null);
    }

    @ReactMethod
    public void unsetAlias(String alias) {
        MiPushClient.unsetAlias(getCurrentActivity(), alias, null);
    }

    @ReactMethod
    public void getRegId(Callback callback) {
        callback.invoke(MiPushClient.getRegId(getCurrentActivity()));
    }

    @ReactMethod
    public void setState(boolean state){
        // Setting false only stores the flag; setting true also delivers everything queued so far.
        pushState = state;
        if(pushState && list.size()>0){
            // Events go out in queue order; for example, two queued maps produce two
            // openNotification events, and then the queue is emptied.
            for(int i =0;i<list.size();i++){
                WritableMap writableMap = Arguments.createMap();
                Iterator<String> iterator = list.get(i).keySet().iterator();
                while (iterator.hasNext()) {
                    String keys = iterator.next();
                    writableMap.putString(keys , list.get(i).get(keys));
                }
                mReactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("openNotification", writableMap);
            }
            // Clearing after the loop keeps a later setState(true) from sending the same payloads
            // again.
            list.clear();
        }
    }

    /**
     * True only when a running process has this pid and a name equal to the package name, which is
     * the default main-process name; a process named like package:push fails the equality. A
     * NullPointerException, such as from a null current activity or a null process list, yields
     * false.
     */
    private boolean shouldInit() {
        try {
            ActivityManager am = ((ActivityManager) getCurrentActivity().getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            String mainProcessName = getCurrentActivity().getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        } catch (NullPointerException e) {

        }
        return false;
    }

    /**
     * Loads the system partition's build.prop as a Properties file; if reading fails the device
     * counts as non-matching. Any one of the three keys being present is enough, whatever its
     * value.
     */
    public boolean isMIUI() {
        Properties prop = new Properties();
        try {
            FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            prop.load(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return prop.getProperty("ro.miui.ui.version.code", null) != null
                || prop.getProperty("ro.miui.ui.version.name", null) != null
                || prop.getProperty("ro.miui.internal.storage", null) != null;
    }
}
