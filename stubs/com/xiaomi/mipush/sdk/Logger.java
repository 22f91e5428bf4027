// Stand-in for the Xiaomi push SDK's Logger (the SDK is not served): keeps the app's logger and
// the SDK's own file log, mipush.log in the app's files dir; MiPushClient reports each call to both.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Logger {
    private static LoggerInterface logger;
    private static boolean fileLogEnabled = true;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
    }

    public static void disablePushFileLog(Context context) {
        fileLogEnabled = false;
    }

    static void log(Context context, String line) {
        if (logger != null) {
            logger.log(line);
        }
        if (fileLogEnabled) {
            try (FileWriter out = new FileWriter(new File(context.getFilesDir(), "mipush.log"), true)) {
                out.write(line + "\n");
            } catch (IOException e) {
                if (logger != null) {
                    logger.log("file log failed", e);
                }
            }
        }
    }
}
