// Stand-in for the Xiaomi push SDK's LoggerInterface (the SDK is not served): what the app hands
// to Logger.setLogger to receive the SDK's log lines.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content);

    void log(String content, Throwable t);
}
