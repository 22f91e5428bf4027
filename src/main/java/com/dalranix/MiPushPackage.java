/*
 * Each createNativeModules call builds a fresh MiPushModule on the given context and returns it as
 * the only element of an immutable one-item list.
 */
package com.dalranix;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Hands MiPushModule to the React Native host.
 */
public class MiPushPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new MiPushModule(reactContext));
    }
}
