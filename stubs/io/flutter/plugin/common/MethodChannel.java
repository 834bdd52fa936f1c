// Stand-in for Flutter's Android embedding (not served by any registry here): only what this app calls.
package io.flutter.plugin.common;

import java.util.List;
import java.util.Map;

/**
 * A named channel of method calls between the app and Dart.
 */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        checkEncodable(arguments);
        messenger.send(name, new MethodCall(method, arguments));
    }

    /**
     * Flutter's standard codec carries only these types and throws on any other value.
     */
    private static void checkEncodable(Object value) {
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                checkEncodable(item);
            }
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                checkEncodable(entry.getKey());
                checkEncodable(entry.getValue());
            }
        } else if (!(value == null || value instanceof Boolean || value instanceof Number
                || value instanceof String || value instanceof byte[] || value instanceof int[]
                || value instanceof long[] || value instanceof double[] || value instanceof float[])) {
            throw new IllegalArgumentException("Unsupported value: " + value);
        }
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
