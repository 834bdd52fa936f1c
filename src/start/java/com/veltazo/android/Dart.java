/*
 * Bridges a test to the engine's DartExecutor. The constructor installs a receiver that records
 * every call the app sends toward Dart, and send hands calls to the app with a Reply as their
 * result. call pairs send with await, which drives the Robolectric main looper so that handlers
 * and posted replies run on the test thread. argumentsOf then filters what was recorded.
 */
package com.veltazo.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Dart's side of the app's channels, for the start and the tests: sends method calls as Dart would
 * and keeps, in order, each call that the app sends toward Dart.
 */
public final class Dart {
    /**
     * Never cleared, and holds calls from all channels in one list.
     */
    public final List<MethodCall> received = new ArrayList<>();
    private final DartExecutor executor;

    /**
     * out, when not null, gets a line for each call toward Dart.
     */
    public Dart(FlutterEngine engine, PrintStream out) {
        executor = engine.getDartExecutor();
        // The receiver is installed once here, so calls the app sends during a later activity
        // setup are recorded too.
        executor.setDartReceiver((channel, call) -> {
            received.add(call);
            if (out != null) {
                out.println("app -> dart: " + channel + " " + call.method + " " + call.arguments);
            }
        });
    }

    /**
     * Sends a call and returns at once; the reply fills in as the app answers.
     */
    public Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        executor.sendFromDart(channel, new MethodCall(method, arguments), reply);
        return reply;
    }

    public Reply call(String channel, String method, Object arguments) {
        return await(send(channel, method, arguments));
    }

    /**
     * Runs the main looper until the reply has come, for 10 seconds at most. A reply that has
     * come already returns at once, before anything else posted runs.
     */
    public static Reply await(Reply reply) {
        // The deadline uses wall-clock time. idle runs whatever is due on the main looper, and the
        // 10 ms sleep leaves time for work on other threads, such as a network reply, to post
        // back.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!reply.done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (reply.done) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and waiting stops, so the reply may come back
                // with done still false.
                Thread.currentThread().interrupt();
                break;
            }
        }
        return reply;
    }

    /**
     * The arguments of each received call of that method, in order.
     */
    public List<Object> argumentsOf(String method) {
        List<Object> list = new ArrayList<>();
        for (MethodCall call : received) {
            // Matches on method name only, whatever the channel.
            if (call.method.equals(method)) {
                list.add(call.arguments);
            }
        }
        return list;
    }

    public static final class Reply implements MethodChannel.Result {
        /**
         * Each callback sets this last, after the fields it completes.
         */
        public boolean done;
        public boolean notImplemented;
        public Object value;
        public String errorCode;
        public String errorMessage;

        @Override
        public void success(Object result) {
            value = result;
            done = true;
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            errorMessage = message;
            done = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            done = true;
        }

        @Override
        public String toString() {
            if (!done) {
                return "no reply";
            }
            if (notImplemented) {
                return "not implemented";
            }
            // notImplemented is checked before the error fields. For example, success(5) gives
            // "success 5" and error("unknown", "m", null) gives "error unknown: m".
            return errorCode != null ? "error " + errorCode + ": " + errorMessage : "success " + value;
        }
    }
}
