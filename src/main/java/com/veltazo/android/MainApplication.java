/*
 * Builds and caches a Flutter engine with its plugins at process start so MainActivity can reuse
 * it, then creates the high-importance notification channel and starts the push SDK.
 */
package com.veltazo.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.veltazo.android.push.ZWPushManager;

import io.flutter.app.FlutterApplication;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainApplication extends FlutterApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        final FlutterEngine flutterEngine = new FlutterEngine(this);
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        // MainActivity looks the engine up under this key.
        FlutterEngineCache.getInstance().put("cache_engine", flutterEngine);
        createNotificationChannels();
        ZWPushManager.initSdk(this);

    }

    private void createNotificationChannels() {
        // Notification channels exist only from API 26, so older versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notifications must name this ID to post into this channel.
            String channelId = "150419";
            String channelName = "示例应用";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription("用于接收示例应用消息");
            NotificationManager manager = getSystemService(NotificationManager.class);
            // Creating a channel with an existing ID again keeps the user's settings for it.
            manager.createNotificationChannel(channel);
        }
    }
}
