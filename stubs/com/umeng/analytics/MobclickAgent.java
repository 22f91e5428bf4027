// Stand-in for the Umeng analytics SDK's MobclickAgent (no served release has the calls this
// project makes): keeps its settings and, for each call, writes one android.util.Log line under
// the tag "MobclickAgent" with the values it got, so that a run shows what the module sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.social.UMPlatformData;

import java.util.Arrays;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Each call only writes a Log.i line, and the setters also keep their value in a field. The Umeng
 * SDK instead records the events, pages, sessions and errors and sends them to its servers, and
 * its settings change that behaviour.
 */
public class MobclickAgent {
    public static final String TAG = "MobclickAgent";
    private static boolean debugMode;
    private static boolean catchUncaughtExceptions = true;
    private static boolean checkDevice = true;
    private static long sessionContinueMillis = 30000;

    static void log(String call, Object... values) {
        Log.i(TAG, call + " " + Arrays.deepToString(values));
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
        log("setDebugMode", debug);
    }

    public static void setCatchUncaughtExceptions(boolean catchs) {
        catchUncaughtExceptions = catchs;
        log("setCatchUncaughtExceptions", catchs);
    }

    public static void reportError(Context context, String error) {
        log("reportError", error);
    }

    public static void reportError(Context context, Throwable e) {
        log("reportError", e);
    }

    public static void onEvent(Context context, String eventId) {
        log("onEvent", eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        log("onEvent", eventId, map);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        log("onEventValue", eventId, map, value);
    }

    public static void setOpenGLContext(GL10 gl) {
        log("setOpenGLContext", gl);
    }

    public static void onKillProcess(Context context) {
        log("onKillProcess", context);
    }

    public static void setCheckDevice(boolean check) {
        checkDevice = check;
        log("setCheckDevice", check);
    }

    public static void onPageStart(String pageName) {
        log("onPageStart", pageName);
    }

    public static void onPageEnd(String pageName) {
        log("onPageEnd", pageName);
    }

    public static void onResume(Context context) {
        log("onResume", context);
    }

    public static void onPause(Context context) {
        log("onPause", context);
    }

    public static void setSessionContinueMillis(long interval) {
        sessionContinueMillis = interval;
        log("setSessionContinueMillis", interval);
    }

    public static void onProfileSignIn(String id) {
        log("onProfileSignIn", id);
    }

    public static void onProfileSignIn(String provider, String id) {
        log("onProfileSignIn", provider, id);
    }

    public static void onProfileSignOff() {
        log("onProfileSignOff");
    }

    public static void onSocialEvent(Context context, UMPlatformData... platforms) {
        log("onSocialEvent", (Object[]) platforms);
    }
}
