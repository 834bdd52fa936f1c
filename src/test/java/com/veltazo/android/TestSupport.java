/*
 * Puts the NotificationDispatcher singleton back to not ready, with no channel and an empty
 * pending queue, by writing its private fields through ReflectionHelpers.
 */
package com.veltazo.android;

import com.veltazo.android.push.notification.NotificationDispatcher;

import java.util.Deque;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric keeps static state from test to test; the dispatcher singleton starts each test as
 * it does in a new process.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void resetDispatcher() {
        NotificationDispatcher dispatcher = NotificationDispatcher.getInstance();
        // These field names must match the dispatcher's own; a renamed field fails at run time,
        // not at compile time.
        ReflectionHelpers.setField(dispatcher, "flutterReady", false);
        ReflectionHelpers.setField(dispatcher, "channel", null);
        ReflectionHelpers.<Deque<?>>getField(dispatcher, "pending").clear();
    }
}
