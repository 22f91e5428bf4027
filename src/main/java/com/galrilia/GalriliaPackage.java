/*
 * Each createNativeModules call builds a fresh GalriliaModule on the given context and returns it
 * as the only element of an immutable one-item list.
 */
package com.galrilia;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Hands GalriliaModule to the React Native host.
 */
public class GalriliaPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new GalriliaModule(reactContext));
    }
}
