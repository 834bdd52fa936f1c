/*
 * Robolectric tests for push registration across phone makers. Each case sets the Build fields
 * through ShadowBuild and reruns MainApplication.onCreate. It then reads the push channel and
 * token from the preferences file that Flutter's shared_preferences plugin reads, with keys under
 * its "flutter." prefix. The Honor message service and the Meizu receiver are called directly. The
 * Meizu test then follows a notification click through MainActivity to the Flutter channel.
 */
package com.veltazo.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.hihonor.push.sdk.HonorPushDataMsg;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.veltazo.android.Dart;
import com.veltazo.android.MainActivity;
import com.veltazo.android.MainApplication;
import com.veltazo.android.TestSupport;
import com.veltazo.android.push.honor.HonorMsgServiceHonor;
import com.veltazo.android.push.meizu.PushMsgReceiverMEIZU;
import com.veltazo.android.push.notification.NotificationPayloadParser;

import io.flutter.embedding.engine.FlutterEngineCache;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Robolectric builds this from the manifest, so it is the app's MainApplication, which the
        // tests later cast to.
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        // Runs whatever the application's start posted to the main looper, so those callbacks do
        // not write preferences during a test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the brand, manufacturer and model fields of Build. The brand checks and the stubbed
     * push clients read these fields.
     */
    private static void phone(String brand, String manufacturer, String model) {
        ShadowBuild.setBrand(brand);
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
    }

    /**
     * Runs the main looper until the stored channel is the expected one, 5 seconds at most.
     */
    private String awaitChannel(String channel) throws InterruptedException {
        // Polls at most 500 times with a 10 ms sleep. Each idle runs the callbacks that the
        // stubbed push clients posted to the main Handler, which is where tokens arrive.
        for (int i = 0; i < 500 && !channel.equals(prefs.getString("flutter.push_channel", null)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the five seconds run out, this assertion fails and reports the last stored channel.
        assertEquals(channel, prefs.getString("flutter.push_channel", null));
        // The token can be null if the channel was stored without one.
        return prefs.getString("flutter.push_token", null);
    }

    @Test
    public void startRegistersWithEachMakersPushServiceAndStoresItsTokenAndChannel() throws Exception {
        // Columns are brand, manufacturer, model and the channel value expected for that maker.
        String[][] phones = {
                {"vivo", "vivo", "V2183A", "4"},
                {"OPPO", "OPPO", "PCHM30", "3"},
                {"HUAWEI", "HUAWEI", "ELS-AN00", "1"},
                {"HONOR", "HONOR", "ANY-AN00", "6"},
                {"Xiaomi", "Xiaomi", "M2012K11AC", "2"},
        };
        for (String[] p : phones) {
            phone(p[0], p[1], p[2]);
            ((MainApplication) app).onCreate();
            // The previous row stored a channel and the stubs answer only on the looper. A null
            // here therefore means onCreate clears the stored channel before registering again.
            assertNull(prefs.getString("flutter.push_channel", null));
            // The brand is the assertion message, so a failure names the maker whose token came
            // back empty.
            assertFalse(p[0], awaitChannel(p[3]).isEmpty());
        }
        // Meizu and Samsung are expected to store the same channel value with an empty token.
        // Neither gets a token from registration in onCreate.
        for (String[] p : new String[][]{{"meizu", "Meizu", "MEIZU 18"}, {"samsung", "samsung", "SM-G9910"}}) {
            phone(p[0], p[1], p[2]);
            ((MainApplication) app).onCreate();
            assertNull(prefs.getString("flutter.push_channel", null));
            assertEquals("", awaitChannel("7"));
        }
    }

    @Test
    public void brandRulesGoInOrder() {
        // A model that matches two rules: getBrand gives Xiaomi while isMeizu is still true.
        // getBrand stops at the first rule that matches, and isMeizu is checked on its own.
        phone("unknown", "unknown", "M15");
        assertEquals(PhoneBrandDetector.BRAND_XIAOMI, PhoneBrandDetector.getBrand());
        assertTrue(PhoneBrandDetector.isMeizu());
        // A HUAWEI manufacturer does not override the HONOR brand, and isHuawei also rejects this
        // phone.
        phone("HONOR", "HUAWEI", "BKL-AL20");
        assertEquals(PhoneBrandDetector.BRAND_HONOR, PhoneBrandDetector.getBrand());
        assertFalse(PhoneBrandDetector.isHuawei());
        // A maker that matches no rule falls through to BRAND_UNKNOWN.
        phone("Nokia", "HMD Global", "Nokia G21");
        assertEquals(PhoneBrandDetector.BRAND_UNKNOWN, PhoneBrandDetector.getBrand());
    }

    @Test
    public void honorServiceSavesNewTokensAndShowsValidMessages() throws Exception {
        HonorMsgServiceHonor service = Robolectric.buildService(HonorMsgServiceHonor.class).create().get();
        // An empty first token must be ignored, because the channel wait below expects the next,
        // real token.
        service.onNewToken("");
        service.onNewToken("honor-token");
        assertEquals("honor-token", awaitChannel("6"));
        // A later empty token must not overwrite the stored one.
        service.onNewToken("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("honor-token", prefs.getString("flutter.push_token", null));

        // Without this grant the service would post nothing, and the count check below would test
        // nothing.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Type 2 is expected to show nothing, even though its payload is valid.
        service.onMessageReceived(new HonorPushDataMsg(2, "{\"id\":8,\"title\":\"T\"}"));
        // Has no id, so the parser marks it invalid and nothing is shown.
        service.onMessageReceived(new HonorPushDataMsg(0, "{\"title\":\"T\"}"));
        // The fields sit under "data". Only this message is shown, under notification id 9, which
        // is the payload's id.
        service.onMessageReceived(new HonorPushDataMsg(0, "{\"data\":{\"id\":9,\"title\":\"T\",\"content\":\"C\"}}"));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getNotification(9);
        assertEquals("T", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("C", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void meizuRegisterKeepsChannel7AndAClickOpensTheAppWithItsPayload() throws Exception {
        PushMsgReceiverMEIZU receiver = new PushMsgReceiverMEIZU();
        // Clears the channel that the app's start may already have stored. Otherwise the wait
        // below could pass without the receiver writing anything.
        prefs.edit().clear().commit();
        receiver.onRegisterStatus(app, new RegisterStatus("meizu-push-id"));
        // A Meizu push id still leaves the stored token empty.
        assertEquals("", awaitChannel("7"));

        // Content that is not JSON must start no activity.
        receiver.onNotificationClicked(app, new MzPushMessage("not json"));
        assertNull(shadowOf(app).getNextStartedActivity());
        receiver.onNotificationClicked(app, new MzPushMessage("{\"id\":21,\"linkUrl\":\"/m\"}"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The payload travels in the launch intent's extras, and the parser reads it back from
        // there.
        assertEquals(21, NotificationPayloadParser.fromIntent(started).getId());

        TestSupport.resetDispatcher();
        // Expects the app to have put its engine in FlutterEngineCache under this id before the
        // activity starts.
        Dart dart = new Dart(FlutterEngineCache.getInstance().get("cache_engine"), null);
        Robolectric.buildActivity(MainActivity.class, started).setup();
        // The notification is delivered only after Dart reports that it is ready. Before that the
        // activity holds it.
        dart.call("push_channel", "ready_to_handle_notification", null);
        // The id arrives as a Long in the map sent toward Dart.
        assertEquals(21L, ((Map<?, ?>) dart.argumentsOf("handle_notification").get(0)).get("id"));
    }
}
