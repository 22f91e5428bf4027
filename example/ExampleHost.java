/*
 * Drives native modules from a text script under Robolectric instead of a JavaScript runtime. run
 * collects every module into a map keyed by getName, then, for each script line, finds the
 * @ReactMethod of that name and turns the JSON arguments into parameter values by type through
 * convert, which uses toMap and toArray for nested maps and lists. After each invoke it drains the
 * main looper and prints only the output that the call produced. It does this by clearing the
 * context's emittedEvents list and by comparing the toast count and log size against snapshots
 * taken before the call.
 */
import android.app.Activity;
import android.os.Looper;

import com.dalranix.MiPushPackage;
import com.drarolor.TuoFengUmengPackage;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.galrilia.GalriliaPackage;
import com.ralnorel.ImagePickerPackage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the React Native host's part and no more: builds an activity, makes the context with it,
 * loads the four packages, then runs the calls in the file given with -Dcalls, one a line as
 * "ModuleName.method [JSON array of arguments]". It prints what each callback is invoked with,
 * each emitted event, each toast and each log line. Run by Robolectric, not a test:
 * mvn -q test -Dtest=ExampleHost -Dcalls=example/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        // A device's decoder finds no image in a file that holds none.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // setup() takes the activity through create, start and resume, so the context below is
        // built on a live activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(activity);
        // Marks the host resumed with this activity, so modules that ask the context for the
        // current activity get this one.
        context.onHostResume(activity);
        Map<String, NativeModule> modules = new HashMap<>();
        for (ReactPackage reactPackage : new ReactPackage[]{new MiPushPackage(), new TuoFengUmengPackage(),
                new GalriliaPackage(), new ImagePickerPackage()}) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                // A later module with the same name replaces the earlier one. Script lines must
                // use exactly this name.
                modules.put(module.getName(), module);
            }
        }
        // Baseline so that log lines written while the packages were loading are never printed. It
        // is advanced after every call.
        int logs = ShadowLog.getLogs().size();
        // The calls system property must be set, because Paths.get throws a NullPointerException
        // on a null path.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The limit of 3 stops the split after the method name, so dots and spaces inside the
            // JSON survive. For example, "M.f [1.5, 2]" gives "M", "f" and "[1.5, 2]". A line
            // without arguments gives two parts and falls back to "[]".
            String[] call = line.split("[. ]", 3);
            // An unknown module name yields null here, and the lookup below then fails with a
            // NullPointerException.
            NativeModule module = modules.get(call[0]);
            JSONArray json = new JSONArray(call.length > 2 ? call[2] : "[]");
            Method method = null;
            // For overloaded names the last annotated match wins. When there is no match, method
            // stays null and getParameterTypes fails.
            for (Method candidate : module.getClass().getMethods()) {
                if (candidate.getName().equals(call[1]) && candidate.isAnnotationPresent(ReactMethod.class)) {
                    method = candidate;
                }
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // JSON position i always feeds parameter i, even where the parameter is a
                // Callback. So f(Callback, String) needs a placeholder, as in [0, "x"]. A missing
                // position gives null, which invoke rejects for an int or double parameter.
                args[i] = convert(types[i], json.opt(i), call[1]);
            }
            // The count is taken before the call so that only a toast shown by this call is
            // reported. If the call shows several toasts, only the latest text is printed.
            int toasts = ShadowToast.shownToastCount();
            method.invoke(module, args);
            // Runs the tasks the call posted to the main thread, such as broadcasts and UI
            // runnables, so that their events and logs are in place before printing.
            shadowOf(Looper.getMainLooper()).idle();
            for (Map.Entry<String, Object> event : context.emittedEvents) {
                System.out.println("  event " + event.getKey() + " " + event.getValue());
            }
            // Cleared so that the next call prints only its own events.
            context.emittedEvents.clear();
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("  toast " + ShadowToast.getTextOfLatestToast());
            }
            List<ShadowLog.LogItem> items = ShadowLog.getLogs();
            for (ShadowLog.LogItem item : items.subList(logs, items.size())) {
                System.out.println("  log " + item.tag + " " + item.msg);
            }
            logs = items.size();
        }
    }

    /**
     * Callback is checked first, so its JSON slot is ignored and each invocation prints the method
     * name and the arguments. Null is checked before the number cases, so a missing argument
     * reaches a primitive parameter as null. intValue truncates, so 2.7 becomes 2. Strings and
     * booleans pass through unchanged, and invoke unboxes Boolean for a boolean parameter.
     */
    private static Object convert(Class<?> type, Object value, String methodName) throws Exception {
        if (type == Callback.class) {
            return (Callback) values -> System.out.println("  " + methodName + " callback " + Arrays.deepToString(values));
        } else if (value == null || value == JSONObject.NULL) {
            return null;
        } else if (type == int.class) {
            return ((Number) value).intValue();
        } else if (type == double.class) {
            return ((Number) value).doubleValue();
        } else if (type == ReadableMap.class) {
            return toMap((JSONObject) value);
        } else if (type == ReadableArray.class) {
            return toArray((JSONArray) value);
        }
        return value;
    }

    /**
     * Every number is stored as a double, so 3 is read back as 3.0. A JSON null matches none of
     * the branches, so that key is dropped from the map.
     */
    private static WritableMap toMap(JSONObject json) throws Exception {
        WritableMap map = Arguments.createMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, toMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, toArray((JSONArray) value));
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            }
        }
        return map;
    }

    /**
     * Null elements are skipped rather than pushed, so later items shift down. For example, [1,
     * null, 2] becomes [1.0, 2.0].
     */
    private static WritableArray toArray(JSONArray json) throws Exception {
        WritableArray array = Arguments.createArray();
        for (int i = 0; i < json.length(); i++) {
            Object value = json.get(i);
            if (value instanceof JSONObject) {
                array.pushMap(toMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(toArray((JSONArray) value));
            } else if (value instanceof Number) {
                array.pushDouble(((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof String) {
                array.pushString((String) value);
            }
        }
        return array;
    }
}
