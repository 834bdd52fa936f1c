/*
 * Checks what application start leaves in place: the cached engine and the high-importance
 * notification channel. It then checks that a running MainActivity answers on both channels, and
 * that nothing more reaches Dart after the activity is destroyed. setUp first clears the
 * dispatcher singleton so an earlier test's state cannot leak in.
 */
package com.veltazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Looper;

import com.veltazo.android.push.notification.NotificationDispatcher;
import com.veltazo.android.push.notification.NotificationPayload;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        TestSupport.resetDispatcher();
    }

    @Test
    public void startCachesEngineAndChannelAndRunsActivityOnTheEngineUntilDestroyed() {
        FlutterEngine engine = FlutterEngineCache.getInstance().get("cache_engine");
        assertNotNull(engine);
        NotificationChannel channel = RuntimeEnvironment.getApplication()
                .getSystemService(NotificationManager.class).getNotificationChannel("150419");
        assertEquals("示例应用", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());

        // Built before the activity and with no printing, so every call the activity sends is
        // recorded.
        Dart dart = new Dart(engine, null);
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        // 0 means the permission is not granted but can still be asked for. A null-argument http
        // request fails with "unknown", and unknown methods on either channel are not implemented.
        assertEquals(0, dart.call("push_channel", "check_notifications_permission", null).value);
        assertEquals("unknown", dart.call("zaiwang_plugin", "native_http_request", null).errorCode);
        assertTrue(dart.call("push_channel", "no_such_method", null).notImplemented);
        assertTrue(dart.call("zaiwang_plugin", "no_such_method", null).notImplemented);

        // Once destroyed, the activity's channel is detached and its captcha client answers nothing.
        activity.pause().stop().destroy();
        dart.call("push_channel", "ready_to_handle_notification", null);
        // While the activity was alive, this payload would reach Dart as handle_notification after
        // ready; here it must not.
        NotificationDispatcher.getInstance().enqueue(NotificationPayload.newBuilder().setId(3).build());
        assertNull(dart.call("zaiwang_plugin", "graphics_verify_code", null).value);
        // Runs whatever was posted, so a late call toward Dart would show up in received.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dart.received.isEmpty());
    }
}
