// Stand-in for Flutter's Android embedding (not served by any registry here): only what this app calls,
// plus Dart's side of the channels for the start and the tests.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Carries the channel messages between the app and Dart. Messages stay Java objects here; Flutter
 * would encode them with its standard codec.
 */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private BiConsumer<String, MethodCall> dart;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call) {
        if (dart != null) {
            dart.accept(channel, call);
        }
    }

    /**
     * Dart's side: receives each call that the app sends toward Dart, with its channel's name.
     */
    public void setDartReceiver(BiConsumer<String, MethodCall> receiver) {
        dart = receiver;
    }

    /**
     * Dart's side: sends a call on a channel. A channel without a handler answers notImplemented,
     * which Dart sees as a MissingPluginException.
     */
    public void sendFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
