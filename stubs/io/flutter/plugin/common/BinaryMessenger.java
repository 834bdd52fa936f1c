// Stand-in for Flutter's Android embedding (not served by any registry here): only what this app calls.
package io.flutter.plugin.common;

/**
 * The link that channels send their messages over.
 */
public interface BinaryMessenger {
    /**
     * Sets the handler of the calls that Dart sends on a channel; null removes it.
     */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /**
     * Sends a call from the app toward Dart.
     */
    void send(String channel, MethodCall call);
}
