/*
 * Drives the push_channel method channel through a Dart helper against a MainActivity. It checks
 * the results in Robolectric's notification manager, the permission state and the calls the app
 * sends back. setUp resets the dispatcher singleton, makes a fresh Dart on the cached engine and
 * keeps the shadow of the application's NotificationManager. Each test builds its own activity
 * after that, so the activity's calls toward Dart are recorded. Notification permission starts
 * ungranted and is granted only through grantNotifications.
 */
package com.veltazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.veltazo.android.push.notification.NotificationPayload;
import com.veltazo.android.push.notification.NotificationPayloadParser;

import io.flutter.embedding.engine.FlutterEngineCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushChannelTest {
    private static final String CHANNEL = "push_channel";
    private Dart dart;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        TestSupport.resetDispatcher();
        dart = new Dart(FlutterEngineCache.getInstance().get("cache_engine"), null);
        notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }

    /**
     * Takes alternating keys and values: args("title", "Hi", "desc", "Body") gives {title=Hi,
     * desc=Body}. An odd count throws ArrayIndexOutOfBoundsException, and a non-String key throws
     * ClassCastException.
     */
    private static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static void grantNotifications() {
        // Granted on the application, so the activity's later checks see it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void showNotificationPostsUnderPayloadIdOrNextFallbackId() throws Exception {
        grantNotifications();
        Robolectric.buildActivity(MainActivity.class).setup();
        dart.call(CHANNEL, "show_notification", args("title", "Hi", "desc", "Body",
                "notification_payload", "{\"id\":4294967301,\"linkUrl\":\"/a\"}"));
        // The payload id 4294967301 is 2^32 + 5, and the notification is posted under 5, its low
        // 32 bits as an int.
        Notification shown = notifications.getNotification(5);
        assertEquals("150419", shown.getChannelId());
        assertEquals("Hi", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", shown.extras.getString(Notification.EXTRA_TEXT));
        // The intent stored in the PendingIntent opens MainActivity and carries the payload with
        // its full 64-bit id.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(4294967301L, NotificationPayloadParser.fromIntent(tap).getId());

        // "data" stands in for a missing payload; without an id the ids count on from 10001.
        dart.call(CHANNEL, "show_notification", args("title", "A", "data", "{\"pushType\":\"chat\"}"));
        dart.call(CHANNEL, "show_notification", args("title", "B"));
        List<Integer> ids = new ArrayList<>();
        // Scans a range rather than asserting fixed ids, and requires exactly two ids that follow
        // each other.
        for (int id = 10001; id < 10100; id++) {
            if (notifications.getNotification(id) != null) {
                ids.add(id);
            }
        }
        assertEquals(2, ids.size());
        assertEquals(ids.get(0) + 1, (int) ids.get(1));
        // The lower id belongs to the first call, "A", whose data text became the payload.
        Intent dataTap = shadowOf(notifications.getNotification(ids.get(0)).contentIntent).getSavedIntent();
        assertEquals("chat", NotificationPayloadParser.fromIntent(dataTap).getPushType());
    }

    @Test
    public void showNotificationWithoutTitleOrPermissionShowsNothingAndStillReplies() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Sent before any grant, so this call is denied; after the grant, the empty title is
        // refused instead. Neither reply carries an error.
        Dart.Reply denied = dart.call(CHANNEL, "show_notification", args("title", "Hi", "desc", "Body"));
        grantNotifications();
        Dart.Reply untitled = dart.call(CHANNEL, "show_notification", args("title", "", "desc", "Body"));
        assertTrue(denied.done && denied.errorCode == null && untitled.done && untitled.errorCode == null);
        // A size of 0 shows that neither call posted anything.
        assertEquals(0, notifications.size());
    }

    @Test
    public void checkPermissionTellsGrantedDeniedAndAskAgain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Never asked yet: the prompt can still be shown.
        assertEquals(0, dart.call(CHANNEL, "check_notifications_permission", null).value);
        dart.call(CHANNEL, "request_permission", null);
        // After one request with no grant and no rationale, the answer is -1: asked and denied. A
        // rationale flag moves it back to 0, and a grant moves it to 1.
        assertEquals(-1, dart.call(CHANNEL, "check_notifications_permission", null).value);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        assertEquals(0, dart.call(CHANNEL, "check_notifications_permission", null).value);
        grantNotifications();
        assertEquals(1, dart.call(CHANNEL, "check_notifications_permission", null).value);
    }

    @Test
    public void requestPermissionAsksWithCode100AndTheAnswerUpdatesDart() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart.call(CHANNEL, "request_permission", null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // Feeding the denied answer back through onRequestPermissionsResult with code 100 sends
        // exactly one update_notification call to Dart.
        activity.onRequestPermissionsResult(100, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, dart.argumentsOf("update_notification").size());

        grantNotifications();
        MainActivity granted = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart.call(CHANNEL, "request_permission", null);
        // With the permission already held, no request is made at all.
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    @Test
    public void tappedNotificationsReachDartInOrderOnceEachAfterReady() {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(NotificationPayload.EXTRA_PAYLOAD_JSON, "{\"id\":1,\"extra\":{\"tags\":[\"a\"]}}");
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // A flat id extra given as the string "2"; this same intent is delivered twice.
        Intent flat = new Intent().putExtra(NotificationPayload.KEY_ID, "2");
        activity.newIntent(flat);
        // A view intent carries the id as a query parameter of the uri.
        activity.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://open?id=3&linkUrl=/x")));
        activity.newIntent(flat);
        shadowOf(Looper.getMainLooper()).idle();
        // Before ready_to_handle_notification, nothing goes to Dart even after the looper has run.
        assertTrue(dart.received.isEmpty());

        dart.call(CHANNEL, "ready_to_handle_notification", null);
        List<Object> handled = dart.argumentsOf("handle_notification");
        // Four deliveries give three calls because the repeated id 2 is sent once. The ids arrive
        // as Long 1, 2 and 3 in delivery order, whether they came from JSON, a string extra or a
        // uri.
        assertEquals(3, handled.size());
        for (int i = 0; i < 3; i++) {
            assertEquals((long) i + 1, ((Map<?, ?>) handled.get(i)).get("id"));
        }
        // A nested object reaches Dart as a map the codec can carry, and blocks none after it.
        assertEquals(Collections.singletonMap("tags", Collections.singletonList("a")),
                ((Map<?, ?>) handled.get(0)).get("extra"));
    }
}
