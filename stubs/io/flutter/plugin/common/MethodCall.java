// Stand-in for Flutter's Android embedding (not served by any registry here): only what this app calls.
package io.flutter.plugin.common;

import java.util.Map;

/**
 * A method name with its arguments, which are null or a map.
 */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * The argument under the key, null when there are no arguments or no such key.
     */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // A JSONObject argument fails the cast here, while Flutter reads keys from it.
        return arguments == null ? null : (T) ((Map<?, ?>) arguments).get(key);
    }
}
