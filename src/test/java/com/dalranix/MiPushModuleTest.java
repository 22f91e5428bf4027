/*
 * Tests MiPushModule and MyReceiver under Robolectric. setUp builds a fresh activity, context and
 * module for each test and resets the static pushState and list, which would otherwise carry over
 * from earlier tests. click delivers a message broadcast to this app's receivers and drains the
 * main looper, standing in for a notification tap. sdkLog reads the lines logged under the MiPush
 * tag. field reads a private receiver field by reflection.
 */
package com.dalranix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.dalranix.receiver.MyReceiver;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MiPushModuleTest {
    private Activity activity;
    private ReactApplicationContext context;
    private MiPushModule module;
    private final List<Object> answers = new ArrayList<>();
    /**
     * Records only the first argument of each invocation, so answers holds one value per callback,
     * in call order.
     */
    private final Callback callback = args -> answers.add(args[0]);

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = new ReactApplicationContext(activity);
        context.onHostResume(activity);
        module = (MiPushModule) new MiPushPackage().createNativeModules(context).get(0);
        // Static state outlives module instances, so it is reset before each test.
        MiPushModule.pushState = false;
        MiPushModule.list.clear();
    }

    private List<String> sdkLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiPush")) {
            lines.add(item.msg);
        }
        return lines;
    }

    private void click(String content) {
        // setPackage limits delivery to this app's receivers. The message content is what later
        // appears in the emitted payload.
        activity.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(activity.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage(content, null, null, null, 0)));
        // Broadcast delivery is posted to the main looper, so idling runs the receiver before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField sees only fields declared on the target's own class, not inherited
        // ones.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void openDebugLogSendsSdkLinesToLogcat() {
        module.openDebugLog();
        module.pausePush();
        module.resumePush();
        // The exact list also checks that nothing else was logged under the tag.
        assertEquals(Arrays.asList("pausePush category=null", "resumePush category=null"), sdkLog());
    }

    @Test
    public void closeLogStopsTheFileLog() {
        File log = new File(activity.getFilesDir(), "mipush.log");
        module.pausePush();
        // Length after one command, used as the baseline. After closeLog, resumePush must not make
        // the file grow.
        long written = log.length();
        assertTrue(written > 0);
        module.closeLog();
        module.resumePush();
        assertEquals(written, log.length());
    }

    @Test
    public void initPushRegistersOnlyWithoutStoredRegId() {
        module.initPush("app1", "key1", callback);
        module.getRegId(callback);
        module.initPush("app2", "key2", callback);
        module.getRegId(callback);
        // Expected order: initPush's answer, the registration id, the second initPush's answer,
        // then the same id. This shows that the second app id did not re-register.
        assertEquals(true, answers.get(0));
        assertNotNull(answers.get(1));
        assertEquals(true, answers.get(2));
        assertEquals(answers.get(1), answers.get(3));
    }

    @Test
    public void getRegIdIsNullBeforeRegisteringAndStopPushClearsIt() {
        module.getRegId(callback);
        module.initPush("app", "key", callback);
        module.stopPush();
        module.getRegId(callback);
        // Expected: null before initPush, true from initPush, then null again after stopPush.
        assertEquals(Arrays.asList(null, true, null), answers);
    }

    @Test
    public void setAliasAndUnsetAliasReachTheSdk() {
        module.openDebugLog();
        module.setAlias("alice");
        module.unsetAlias("alice");
        assertEquals(Arrays.asList("set-alias alias=alice", "unset-alias alias=alice"), sdkLog());
    }

    @Test
    public void setStateTrueEmitsQueuedClicksInOrderAndEmptiesTheQueue() {
        module.initPush("app", "key", callback);
        click("first");
        click("second");
        // With pushState false, both clicks stay queued in the static list and nothing is emitted.
        module.setState(false);
        assertTrue(context.emittedEvents.isEmpty());
        assertEquals(2, MiPushModule.list.size());
        module.setState(true);
        assertEquals(2, context.emittedEvents.size());
        for (int i = 0; i < 2; i++) {
            Map.Entry<String, Object> event = context.emittedEvents.get(i);
            assertEquals("openNotification", event.getKey());
            // The event payload carries the message content under the cn.jpush.android.EXTRA key.
            assertEquals(i == 0 ? "first" : "second", ((ReadableMap) event.getValue()).getString("cn.jpush.android.EXTRA"));
        }
        assertTrue(MiPushModule.list.isEmpty());
    }

    @Test
    public void notificationClickIsEmittedWhenPushStateIsSetAndStartsTheActivity() {
        module.initPush("app", "key", callback);
        module.setState(true);
        click("news");
        assertEquals("openNotification", context.emittedEvents.get(0).getKey());
        assertEquals("news", ((ReadableMap) context.emittedEvents.get(0).getValue()).getString("cn.jpush.android.EXTRA"));
        // The click also starts an activity of the host's class.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(activity.getClass().getName(), started.getComponent().getClassName());
        assertTrue(MiPushModule.list.isEmpty());

        module.setState(false);
        click("later");
        // Still one event: after setState(false), the new click is queued instead of being
        // emitted.
        assertEquals(1, context.emittedEvents.size());
        assertEquals("later", MiPushModule.list.get(0).get("cn.jpush.android.EXTRA"));
    }

    @Test
    public void notificationClickBeforeInitPushIsQueuedAndOpensTheLaunchActivity() {
        ComponentName launcher = new ComponentName(activity, Activity.class);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        // Registers a MAIN/LAUNCHER activity, so the test can check that a click arriving before
        // initPush starts that launch component.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, main);
        click("early");
        assertEquals("early", MiPushModule.list.get(0).get("cn.jpush.android.EXTRA"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(launcher, started.getComponent());
    }

    @Test
    public void receiverKeepsMessagesAndSuccessfulCommands() throws Exception {
        MyReceiver receiver = new MyReceiver();
        // From a pass-through message only the content and the topic are kept, and mAlias stays
        // null.
        receiver.onReceivePassThroughMessage(activity, new MiPushMessage("through", "sports", "bob", null, 1));
        assertEquals("through", field(receiver, "mMessage"));
        assertEquals("sports", field(receiver, "mTopic"));
        assertNull(field(receiver, "mAlias"));
        receiver.onNotificationMessageArrived(activity, new MiPushMessage("arrived", null, null, "carol", 0));
        assertEquals("arrived", field(receiver, "mMessage"));
        assertEquals("carol", field(receiver, "mUserAccount"));

        // Result code 1 leaves mAlias unset. The same command with code 0 stores its first
        // argument.
        receiver.onCommandResult(activity, new MiPushCommandMessage("set-alias", Collections.singletonList("dave"), 1));
        assertNull(field(receiver, "mAlias"));
        receiver.onCommandResult(activity, new MiPushCommandMessage("set-alias", Collections.singletonList("dave"), 0));
        assertEquals("dave", field(receiver, "mAlias"));
        // accept-time stores its first and second arguments as the start and end times.
        receiver.onCommandResult(activity, new MiPushCommandMessage("accept-time", Arrays.asList("08:00", "22:00"), 0));
        assertEquals("08:00", field(receiver, "mStartTime"));
        assertEquals("22:00", field(receiver, "mEndTime"));
        receiver.onReceiveRegisterResult(activity, new MiPushCommandMessage("register", Collections.singletonList("reg"), 0));
        assertEquals("reg", field(receiver, "mRegId"));
    }
}
