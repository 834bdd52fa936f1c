/*
 * Delivers notification payloads to Flutter as "handle_notification" MethodChannel calls. Payloads
 * are buffered until a channel is attached and markFlutterReady has been called. Payloads enter
 * through enqueue, which posts to the main looper, and attachChannel, markFlutterReady and enqueue
 * each try to drain the queue. launchMainActivity opens MainActivity with the payload in the
 * intent extras and falls back to enqueue if the start throws.
 */
package com.veltazo.android.push.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.veltazo.android.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayDeque;
import java.util.Deque;

public final class NotificationDispatcher {

    private static final String METHOD_HANDLE_NOTIFICATION = "handle_notification";
    private static final NotificationDispatcher INSTANCE = new NotificationDispatcher();
    private static final String TAG = "NotifyDispatcher";

    public static NotificationDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * FIFO buffer. A failed dispatch puts the payload back at the head, so delivery order is kept.
     */
    private final Deque<NotificationPayload> pending = new ArrayDeque<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MethodChannel channel;
    private boolean flutterReady;

    private NotificationDispatcher() {
    }

    public void attachChannel(MethodChannel methodChannel) {
        channel = methodChannel;
        flushPendingIfNeeded();
    }

    public void detachChannel(MethodChannel methodChannel) {
        // Only the channel currently held is cleared, so detaching a stale channel after a newer
        // one was attached leaves the newer one in place.
        if (channel == methodChannel) {
            channel = null;
        }
    }

    public void markFlutterReady() {
        flutterReady = true;
        flushPendingIfNeeded();
    }

    public void enqueue(NotificationPayload payload) {
        if (payload == null || !payload.isValid()) {
            return;
        }
        // Posting puts both the queue add and the flush on the main thread, whatever thread the
        // caller is on.
        mainHandler.post(() -> {
            pending.offerLast(payload);
            Log.d(TAG, "enqueue payload: " + payload + ", queueSize=" + pending.size());
            flushPendingIfNeeded();
        });
    }

    public void launchMainActivity(Context context,
                                   NotificationPayload payload) {
        Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // SINGLE_TOP with CLEAR_TOP brings an existing MainActivity to the top and delivers the
        // intent to it rather than stacking a new one. NEW_TASK allows starting from a
        // non-activity context such as a receiver.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        if (payload != null) {
            Bundle bundle = new Bundle();
            payload.writeToBundle(bundle);
            launchIntent.putExtras(bundle);
        }

        try {
            context.startActivity(launchIntent);
        } catch (Throwable e) {
            Log.w(TAG, "launchMainActivity failed: " + e.getMessage());
            // 即使启动失败，也给 Flutter 一个尝试处理的机会
            enqueue(payload);
        }
    }

    private void flushPendingIfNeeded() {
        if (!flutterReady || channel == null || pending.isEmpty()) {
            return;
        }
        // Drains until the queue is empty. On the first failure the payload goes back to the front
        // and the loop stops, leaving the rest for the next trigger.
        while (!pending.isEmpty()) {
            NotificationPayload payload = pending.pollFirst();
            if (payload == null) {
                continue;
            }
            try {
                channel.invokeMethod(METHOD_HANDLE_NOTIFICATION, payload.toFlutterMap());
                Log.d(TAG, "dispatch payload: " + payload);
            } catch (Throwable e) {
                Log.w(TAG, "dispatch failed, requeue: " + e.getMessage());
                pending.offerFirst(payload);
                break;
            }
        }
    }
}
