/*
 * Exercises the zaiwang_plugin channel through a Dart helper: the captcha call, plus
 * native_http_request and native_http_cancel against a MockWebServer. Each test gets a reset
 * dispatcher, a new Dart on the cached engine, a set-up MainActivity and a server started on
 * loopback. tearDown shuts the server down so its port is freed.
 */
package com.veltazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngineCache;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZaiwangPluginTest {
    private static final String CHANNEL = "zaiwang_plugin";
    private final MockWebServer server = new MockWebServer();
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDispatcher();
        dart = new Dart(FlutterEngineCache.getInstance().get("cache_engine"), null);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Port 0 lets the system pick a free port, which server.url then reports.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Builds the argument map the http call reads. The url always points at /path?q=1 on the
     * server, and null values are stored as keys mapped to null rather than left out.
     */
    private Map<String, Object> request(String id, String method, String body, Map<String, Object> headers) {
        Map<String, Object> args = new HashMap<>();
        args.put("requestId", id);
        args.put("url", server.url("/path?q=1").toString());
        args.put("method", method);
        args.put("body", body);
        args.put("headers", headers);
        return args;
    }

    @Test
    public void captchaRepliesAtOnceThenSendsItsResultToDart() {
        Dart.Reply reply = dart.call(CHANNEL, "graphics_verify_code", null);
        // The reply comes at once and nothing has gone to Dart yet; the result is posted and
        // arrives only after the looper idles.
        assertTrue(reply.done && reply.errorCode == null && dart.received.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        Map<?, ?> result = (Map<?, ?>) dart.argumentsOf("graphics_verify_code_result").get(0);
        assertEquals("YOUR_CAPTCHA_ID", result.get("captcha_id"));
        assertTrue(result.containsKey("lot_number") && result.containsKey("gen_time"));
    }

    @Test
    public void httpRequestRepliesWithWhatTheServerSent() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(201).setStatus("HTTP/1.1 201 Made")
                .setHeader("X-Reply", "r").setBody("{\"ok\":true}"));
        server.enqueue(new MockResponse().setBody("posted"));
        Map<String, Object> headers = new HashMap<>();
        headers.put("X-Token", "t");
        // The method is given in lower case and still goes out as GET, with its body left off, as
        // a body size of 0 shows.
        Map<?, ?> get = (Map<?, ?>) dart.call(CHANNEL, "native_http_request", request("1", "get", "dropped", headers)).value;
        assertEquals(201, get.get("statusCode"));
        // statusMessage is the reason phrase of the status line "HTTP/1.1 201 Made".
        assertEquals("Made", get.get("statusMessage"));
        assertEquals("r", ((Map<?, ?>) get.get("headers")).get("X-Reply"));
        assertEquals("{\"ok\":true}", get.get("body"));
        // takeRequest returns requests in the order they arrived, matching the two enqueued
        // responses.
        RecordedRequest sentGet = server.takeRequest();
        assertEquals("GET", sentGet.getMethod());
        assertEquals("t", sentGet.getHeader("X-Token"));
        assertEquals(0, sentGet.getBodySize());

        // The same headers map now carries a Content-Type, and the POST body goes out with it.
        headers.put("Content-Type", "text/plain; charset=utf-8");
        Map<?, ?> post = (Map<?, ?>) dart.call(CHANNEL, "native_http_request", request("2", "POST", "hello", headers)).value;
        assertEquals("posted", post.get("body"));
        RecordedRequest sentPost = server.takeRequest();
        assertEquals("hello", sentPost.getBody().readUtf8());
        assertEquals("text/plain; charset=utf-8", sentPost.getHeader("Content-Type"));
    }

    @Test
    public void httpRequestErrorsAreUnknownForMissingArgumentsAndConnectionWhenRefused() throws Exception {
        Map<String, Object> noUrl = request("1", "GET", null, null);
        noUrl.remove("url");
        // A missing url, an empty requestId and a null method all fail with "unknown".
        assertEquals("unknown", dart.call(CHANNEL, "native_http_request", noUrl).errorCode);
        assertEquals("unknown", dart.call(CHANNEL, "native_http_request", request("", "GET", null, null)).errorCode);
        assertEquals("unknown", dart.call(CHANNEL, "native_http_request", request("1", null, null, null)).errorCode);

        Map<String, Object> refused = request("1", "GET", null, null);
        // The socket is bound to get a free port and closed at the end of the try, so nothing is
        // listening there when the request runs.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            refused.put("url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        assertEquals("connection", dart.call(CHANNEL, "native_http_request", refused).errorCode);
    }

    @Test
    public void cancelStopsAWaitingRequestWhichRepliesNull() throws Exception {
        // NO_RESPONSE keeps the connection open without answering, so the request stays in flight.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        Dart.Reply pending = dart.send(CHANNEL, "native_http_request", request("slow", "GET", null, null));
        // Waits until the server has the request, so the cancel meets a request that has already
        // been sent.
        server.takeRequest(5, TimeUnit.SECONDS);
        Map<String, Object> cancel = new HashMap<>();
        cancel.put("requestId", "slow");
        Dart.Reply cancelled = dart.call(CHANNEL, "native_http_cancel", cancel);
        assertTrue(cancelled.done && cancelled.errorCode == null);
        // After the cancel, the first call replies with success and a null value rather than an
        // error.
        Dart.await(pending);
        assertTrue(pending.done && pending.errorCode == null);
        assertNull(pending.value);
    }
}
