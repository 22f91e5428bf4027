/*
 * Receives Mi Push SDK callbacks for pass-through messages, notification arrival and clicks, and
 * command and registration results. The message and command callbacks only record the latest
 * content, topic, alias, user account, registration id and accept-time window in instance fields,
 * which nothing else in the class reads except one log call. A notification click is the one path
 * that reaches outside the class. Its content is either emitted to JavaScript as
 * "openNotification" or queued in MiPushModule.list, and then an activity is started to bring the
 * app forward.
 */
package com.dalranix.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.dalranix.MiPushModule;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyReceiver extends PushMessageReceiver {
    /**
     * Set only by a successful "register" result, from either onCommandResult or
     * onReceiveRegisterResult.
     */
    private String mRegId;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mUserAccount;
    private String mStartTime;
    private String mEndTime;
    private String mReason;
    private String mCommand;
    private long mResultCode = -1;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        mMessage = miPushMessage.getContent();
        Log.e("TAG-THROUGH", mMessage.toString());
        // Only the first non-empty value among topic, alias and user account is stored. For
        // example, a message carrying both a topic and an alias updates mTopic and leaves mAlias
        // unchanged.
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            mTopic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            mAlias = miPushMessage.getAlias();
        } else if (!TextUtils.isEmpty(miPushMessage.getUserAccount())) {
            mUserAccount = miPushMessage.getUserAccount();
        }
    }


    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        // Holds a single entry keyed "cn.jpush.android.EXTRA". It is copied into a WritableMap for
        // the emitter, or stored as is when queued.
        Map<String, String> mmap = new HashMap<>();
        Log.e("TAG-Clicked", miPushMessage.toString());
        mmap.put("cn.jpush.android.EXTRA", miPushMessage.getContent());
        // Emitting needs both the module's pushState flag and a live React context. If either is
        // missing, the payload is added to MiPushModule.list instead of being dropped.
        if (MiPushModule.pushState && MiPushModule.mReactApplicationContext != null) {
            WritableMap map = Arguments.createMap();
            Iterator<String> iterator = mmap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.putString(key, mmap.get(key));
            }
            MiPushModule.mReactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("openNotification", map);
        } else {
            MiPushModule.list.add(mmap);
        }
        mMessage = miPushMessage.getContent();
        Intent intent = new Intent();
          // When the module knows its activity context, that exact class is launched.
          // FLAG_ACTIVITY_NEW_TASK is required because a receiver's Context is not an Activity.
          if (MiPushModule.mModule != null && MiPushModule.mModule.mContext != null) {
                intent.setClass(context, MiPushModule.mModule.mContext.getClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                // Otherwise the package's launcher intent is used, and RESET_TASK_IF_NEEDED brings
                // an existing task to the front instead of stacking a new one.
                String packageName = context.getApplicationContext().getPackageName();
                intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
    }


    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        mMessage = miPushMessage.getContent();
        Log.e("TAG-ARRIVED", String.valueOf(miPushMessage.getPassThrough()));
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            mTopic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            mAlias = miPushMessage.getAlias();
        } else if (!TextUtils.isEmpty(miPushMessage.getUserAccount())) {
            mUserAccount = miPushMessage.getUserAccount();
        }
    }


    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // The argument list may be null or shorter than needed, and missing arguments become null.
        // For accept-time with arguments [start, end], cmdArg1 is start and cmdArg2 is end.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Each branch updates its fields only when the result code is 0, so a failed command keeps
        // the previous values. Commands not listed are ignored.
        if ("register".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }


    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        // Handles only the "register" command, with the same rule as onCommandResult: mRegId
        // changes only on result code 0.
        String command = miPushCommandMessage.getCommand();
        Log.e("TAG", miPushCommandMessage.toString());
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0) {
                mRegId = cmdArg1;
            }
        }
    }

}
