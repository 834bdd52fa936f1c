/*
 * main stores the calls file path in a system property and runs start through JUnitCore, which
 * runs the class by itself with no way to pass arguments. start reads the property back. It prints
 * what the application set up and drives MainActivity to resumed. It then replays the calls
 * through a Dart made before the activity, so nothing the activity sends is missed, and finally
 * takes the activity down. fromJson turns parsed arguments into plain collections.
 */
package com.veltazo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app on its host, Android as Robolectric plays it: the manifest's MainApplication is
 * created, then MainActivity is launched. Then it plays Dart: each line of the calls file named on
 * the command line ("channel method {json arguments}") is sent on its channel, the main looper runs
 * until the reply comes, and the reply is printed, as is every call that the app sends to Dart.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.setProperty("start.calls", args.length > 0 ? args[0] : "");
        org.junit.runner.Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code is 0 when the test passed and 1 otherwise, so a script can check the
        // result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The application is created before the test method runs, so the engine is already in the
        // cache, or null if it was never put there.
        FlutterEngine engine = FlutterEngineCache.getInstance().get("cache_engine");
        Dart dart = new Dart(engine, System.out);
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        NotificationChannel channel = RuntimeEnvironment.getApplication()
                .getSystemService(NotificationManager.class).getNotificationChannel("150419");
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("engine cached as cache_engine: " + (engine != null));
        System.out.println("notification channel: " + (channel == null ? "none"
                : channel.getId() + " " + channel.getName() + ", importance " + channel.getImportance()));
        System.out.println("activity: " + activity.get().getClass().getName() + ", resumed");

        String file = System.getProperty("start.calls", "");
        if (!file.isEmpty()) {
            for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                // A comment needs '#' in the first column; an indented '#' line is split and sent
                // as a call.
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // At most three parts, so spaces inside the JSON survive: "push_channel
                // show_notification {"title": "Hi"}" gives channel, method and the JSON text. The
                // third part must be a JSON object, and a two-part line sends null arguments.
                String[] parts = line.trim().split("\\s+", 3);
                Object arguments = parts.length > 2 ? fromJson(new JSONObject(parts[2])) : null;
                System.out.println("dart -> app: " + line.trim());
                System.out.println("reply: " + dart.call(parts[0], parts[1], arguments));
                // Runs what the reply left posted, such as a captcha result toward Dart.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Takes the activity through the rest of its lifecycle, so its teardown runs and any calls
        // it sends toward Dart are printed.
        activity.pause().stop().destroy();
    }

    /**
     * JSON objects and arrays become the maps and lists that Flutter's codec hands to the app.
     */
    private static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(fromJson(((JSONArray) value).get(i)));
            }
            return list;
        }
        // Other values come back as org.json parsed them, so numbers may be Integer, Long or
        // Double, and JSONObject.NULL becomes null. For example, {"a":[1,null]} becomes a map from
        // a to the list [1, null].
        return value == JSONObject.NULL ? null : value;
    }
}
