// Stand-in for the Xiaomi push SDK's MiPushClient (the SDK and its push service are not served):
// keeps the registration, pause and alias state in the app's SharedPreferences, reports each
// call to Logger, and answers commands to the app's receiver by broadcast, as the service would.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Register and alias commands are answered at once by a broadcast to the app's own package. The
 * Xiaomi SDK instead passes on the push service's answer later.
 */
public class MiPushClient {
    private static final String KEY_REG_ID = "reg_id";
    private static final String KEY_PAUSED = "paused";
    private static final String KEY_ALIASES = "aliases";

    public static void registerPush(Context context, String appId, String appKey) {
        // The regId is a name-based UUID of package, appId and appKey, so the same three always
        // give the same id. In the Xiaomi SDK the push server assigns it.
        String regId = UUID.nameUUIDFromBytes((context.getPackageName() + ":" + appId + ":" + appKey).getBytes()).toString();
        prefs(context).edit().putString(KEY_REG_ID, regId).apply();
        Logger.log(context, "registerPush appId=" + appId + " regId=" + regId);
        answer(context, "register", regId);
    }

    public static String getRegId(Context context) {
        return prefs(context).getString(KEY_REG_ID, null);
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().remove(KEY_REG_ID).apply();
        Logger.log(context, "unregisterPush");
    }

    public static void pausePush(Context context, String category) {
        prefs(context).edit().putBoolean(KEY_PAUSED, true).apply();
        Logger.log(context, "pausePush category=" + category);
    }

    public static void resumePush(Context context, String category) {
        prefs(context).edit().putBoolean(KEY_PAUSED, false).apply();
        Logger.log(context, "resumePush category=" + category);
    }

    public static void setAlias(Context context, String alias, String category) {
        changeAlias(context, "set-alias", alias, true);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        changeAlias(context, "unset-alias", alias, false);
    }

    private static void changeAlias(Context context, String command, String alias, boolean set) {
        Set<String> aliases = new HashSet<>(prefs(context).getStringSet(KEY_ALIASES, Collections.<String>emptySet()));
        if (set) {
            aliases.add(alias);
        } else {
            aliases.remove(alias);
        }
        prefs(context).edit().putStringSet(KEY_ALIASES, aliases).apply();
        Logger.log(context, command + " alias=" + alias);
        answer(context, command, alias);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }

    private static void answer(Context context, String command, String argument) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND,
                        new MiPushCommandMessage(command, Collections.singletonList(argument), 0));
        context.sendBroadcast(intent);
    }
}
