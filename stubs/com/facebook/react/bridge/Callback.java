// Stand-in for React Native's Callback: the bridge can't run on a JVM, so the host hands in plain Java callbacks.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
