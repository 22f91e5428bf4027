// Stand-in for React Native's NativeModule: the host looks a module up by getName.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
