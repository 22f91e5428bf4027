/*
 * Checks that the analytics module's methods forward to the analytics SDK with the expected
 * arguments. Each test builds a Robolectric activity, wraps it in a ReactApplicationContext marked
 * resumed, and gets the module as the first one its package creates. SDK calls are then read back
 * from the log lines tagged MobclickAgent and compared, in call order, to an exact expected list.
 * The toast test reads Robolectric's latest toast instead.
 */
package com.drarolor;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TuoFengUmengModuleTest {
    /**
     * Kept so the tests that expect the activity to reach the SDK can build the expected line from
     * its toString.
     */
    private Activity activity;
    private TuoFengUmengModule module;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it is a live foreground
        // activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(activity);
        // Makes the activity the context's resumed host, which the kill-process and session tests
        // expect the module to pass on to the SDK.
        context.onHostResume(activity);
        // The cast relies on this module being the first the package returns; it fails if that
        // order changes.
        module = (TuoFengUmengModule) new TuoFengUmengPackage().createNativeModules(context).get(0);
    }

    /** What the analytics SDK was sent, one line a call. */
    private void assertSent(String... lines) {
        List<String> sent = new ArrayList<>();
        // Every line logged under the tag so far is read; Robolectric resets ShadowLog between
        // tests, so only this test's calls appear.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            sent.add(item.msg);
        }
        // Comparing whole lists checks count and order too, so an extra, missing or reordered SDK
        // call fails the test.
        assertEquals(Arrays.asList(lines), sent);
    }

    @Test
    public void showToastsTestAndTheVersionName() {
        module.show();
        // The expected text is the word test joined directly to the version name 1.0.0.
        assertEquals("test1.0.0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void configCalls() {
        module.configAppkey("key");
        module.configChannel("store");
        module.configDebug(true);
        module.configEncrypt(true);
        // Each call appears as the SDK method name followed by its arguments in brackets, one line
        // per call in the order made.
        assertSent("setAppkey [key]", "setChannel [store]", "setDebugMode [true]", "enableEncrypt [true]");
    }

    @Test
    public void errorCalls() {
        module.errorCatchUncaughtExceptions(false);
        module.errorReportName("boom");
        // The string given to errorReportThrow is expected to reach reportError as a Throwable
        // with that message, hence the java.lang.Throwable prefix from Throwable.toString.
        module.errorReportThrow("bad");
        assertSent("setCatchUncaughtExceptions [false]", "reportError [boom]", "reportError [java.lang.Throwable: bad]");
    }

    @Test
    public void eventI() {
        module.eventI("open");
        assertSent("onEvent [open]");
    }

    @Test
    public void eventIMParsesTheAttributes() {
        // Attributes come as comma-separated key:value pairs: a:1,b:2 gives the map {a=1, b=2}, an
        // empty string gives an empty map, and a: with nothing after the colon gives a key with an
        // empty value.
        module.eventIM("share", "a:1,b:2");
        module.eventIM("like", "");
        module.eventIM("rate", "a:");
        assertSent("onEvent [share, {a=1, b=2}]", "onEvent [like, {}]", "onEvent [rate, {a=}]");
    }

    @Test
    public void eventIV() {
        // The third argument is the event's numeric value, expected after the parsed attribute
        // map.
        module.eventIV("pay", "item:book", 30);
        assertSent("onEventValue [pay, {item=book}, 30]");
    }

    @Test
    public void otherCalls() {
        module.otherKillProcess();
        module.otherCheckDevice(false);
        // Kill-process is expected to pass the current activity, so its expected line uses the
        // activity's own toString.
        assertSent("onKillProcess [" + activity + "]", "setCheckDevice [false]");
    }

    @Test
    public void pageStartAndEnd() {
        module.pageStart("home");
        module.pageEnd("home");
        assertSent("onPageStart [home]", "onPageEnd [home]");
    }

    @Test
    public void sessionCalls() {
        module.sessionResume();
        module.sessionPause();
        module.sessionMillis(5000);
        // Resume and pause pass the host activity; the session timeout passes its milliseconds
        // unchanged.
        assertSent("onResume [" + activity + "]", "onPause [" + activity + "]", "setSessionContinueMillis [5000]");
    }

    @Test
    public void signCalls() {
        module.signI("u1");
        module.signNI("qq", "u2");
        module.signO("u2");
        // signNI puts the provider before the user id, and sign-off takes no argument, hence the
        // empty brackets.
        assertSent("onProfileSignIn [u1]", "onProfileSignIn [qq, u2]", "onProfileSignOff []");
    }

    @Test
    public void socialShareReportsOnePlatformPerCodeAndNothingForOthers() {
        // Ten codes are tried but only eight lines are expected, so two codes report nothing; each
        // other code gives one platform name joined to the user by a colon, in ascending code
        // order.
        for (int type = 0; type <= 9; type++) {
            module.socialShare(type, "u");
        }
        assertSent("onSocialEvent [TENCENT_QQ:u]", "onSocialEvent [TENCENT_QZONE:u]", "onSocialEvent [TENCENT_WEIBO:u]",
                "onSocialEvent [WEIXIN_CIRCLE:u]", "onSocialEvent [WEIXIN_FRIENDS:u]", "onSocialEvent [SINA_WEIBO:u]",
                "onSocialEvent [RENREN:u]", "onSocialEvent [DOUBAN:u]");
    }
}
