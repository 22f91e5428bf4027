// Stand-in for React Native's ReactContext: the host sets the current activity, hands activity
// results on to the modules' listeners, and stands in for the JS side that receives events.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReactContext extends ContextWrapper {
    /** Each event emitted through RCTDeviceEventEmitter, in order, as (name, data). */
    public final List<Map.Entry<String, Object>> emittedEvents = new ArrayList<>();
    private final List<ActivityEventListener> activityEventListeners = new ArrayList<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : new ArrayList<>(activityEventListeners)) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void startActivityForResult(Intent intent, int code, Bundle bundle) {
        currentActivity.startActivityForResult(intent, code, bundle);
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
                (eventName, data) -> emittedEvents.add(new AbstractMap.SimpleEntry<>(eventName, data));
        return jsInterface.cast(emitter);
    }
}
