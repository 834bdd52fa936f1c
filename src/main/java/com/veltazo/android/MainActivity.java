/*
 * Hosts the Flutter UI on an engine the application has already cached, and links Dart and Android
 * notification features over the "push_channel" method channel. From Dart it can show a
 * notification, report or request the notification permission, and mark Dart ready through
 * NotificationDispatcher. Payloads found in launch or new intents are parsed and queued on that
 * same dispatcher, which holds the channel from configureFlutterEngine until onDestroy. It also
 * starts and stops CaptchaManager and passes successful verification results on through
 * ZWPlugMethodChannel.
 */
package com.veltazo.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.veltazo.android.captcha.CaptchaManager;
import com.veltazo.android.push.ZWPushManager;
import com.veltazo.android.push.notification.NotificationDispatcher;
import com.veltazo.android.push.notification.NotificationPayload;
import com.veltazo.android.push.notification.NotificationPayloadParser;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class MainActivity extends FlutterActivity {
  /**
   * Stays null until configureFlutterEngine runs, so the captcha callback checks it before use.
   */
  private ZWPlugMethodChannel zwPlugMethodChannel;

  /**
   * The Dart side must open a MethodChannel with this same name, or its calls never reach
   * onMethodCall.
   */
  private static final String CHANNEL = "push_channel";
  private static final String METHOD_SHOW_NOTIFICATION = "show_notification";
  private static final String METHOD_CHECK_PERMISSION = "check_notifications_permission";
  private static final String METHOD_REQUEST_PERMISSION = "request_permission";
  private static final String METHOD_READY_TO_HANDLE = "ready_to_handle_notification";
  private static final String METHOD_UPDATE_NOTIFICATION = "update_notification";

  private MethodChannel channel;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    // Handles a payload carried by the intent that launched the activity.
    consumeNotificationIntent(getIntent());
    // The status callback ignores its value, and the result callback forwards the error code to
    // Dart only when verification succeeded and the plugin channel exists.
    CaptchaManager.getInstance().init(this, status -> {
    }, (success, errCode) -> {

      if (success && zwPlugMethodChannel != null) {
        zwPlugMethodChannel.verifyCodeResult(errCode);
      }
    });
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replaces the stored intent so later getIntent() calls return this newer one rather than the
    // launch intent.
    setIntent(intent);
    consumeNotificationIntent(intent);
  }

  @Nullable
  @Override
  public FlutterEngine provideFlutterEngine(@NonNull Context context) {
    // The key must match the one MainApplication uses when it caches the engine, so this activity
    // reuses that pre-built engine.
    return FlutterEngineCache.getInstance().get("cache_engine");
  }

  @Override
  public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
    super.configureFlutterEngine(flutterEngine);
    zwPlugMethodChannel = new ZWPlugMethodChannel(flutterEngine.getDartExecutor());
    channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL);
    channel.setMethodCallHandler(this::onMethodCall);
    // From here on the dispatcher can deliver queued payloads to Dart over this channel.
    NotificationDispatcher.getInstance().attachChannel(channel);
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    CaptchaManager.getInstance().configurationChanged(newConfig);
  }

  @Override
  protected void onDestroy() {
    if (channel != null) {
      // Detaches before the activity goes away so the dispatcher stops using a channel tied to
      // this activity.
      NotificationDispatcher.getInstance().detachChannel(channel);
    }
    CaptchaManager.getInstance().destroy();
    super.onDestroy();
  }

  private void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if (TextUtils.equals(METHOD_SHOW_NOTIFICATION, call.method)) {
      String title = call.argument("title");
      String desc = call.argument("desc");
      String payloadJson = call.argument("notification_payload");
      // Falls back to the "data" argument when "notification_payload" is missing or empty.
      if (TextUtils.isEmpty(payloadJson)) {
        payloadJson = call.argument("data");
      }
      // Without a title nothing is shown, but Dart still gets a success reply.
      if (!TextUtils.isEmpty(title)) {
        ZWPushManager.showNotification(this, title, desc, NotificationPayloadParser.fromJson(payloadJson));
      }
      result.success(null);
      return;
    }

    if (TextUtils.equals(METHOD_CHECK_PERMISSION,call.method)){
      // Replies with 1, 0 or -1, following the mapping described above the check method.
      result.success(checkSelfNotificationsPermission());
      return;
    }

    if (TextUtils.equals(METHOD_REQUEST_PERMISSION, call.method)) {
      requestPermission();
      result.success(null);
      return;
    }

    if (TextUtils.equals(METHOD_READY_TO_HANDLE, call.method)) {
      NotificationDispatcher.getInstance().markFlutterReady();
      result.success(null);
      return;
    }

    result.notImplemented();
  }

  private void consumeNotificationIntent(@Nullable Intent intent) {
    if (intent == null) {
      return;
    }
    // Skips an intent already handled, so reading the same Intent object again does not queue its
    // payload twice.
    if (intent.getBooleanExtra("__notification_payload_consumed", false)) {
      return;
    }
    NotificationPayload payload = NotificationPayloadParser.fromIntent(intent);
    if (payload == null) {
      return;
    }
    Log.d("MainActivity", "consume notification payload: " + payload);
    // Flags the intent before queuing, which the check above relies on.
    intent.putExtra("__notification_payload_consumed", true);
    NotificationDispatcher.getInstance().enqueue(payload);
  }

  // 1 = granted, 0 = denied but can ask again, -1 = denied
  private int checkSelfNotificationsPermission() {
    // POST_NOTIFICATIONS is a runtime permission only from API 33.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      int perm = ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
      if (perm == PackageManager.PERMISSION_GRANTED) return 1;
      if (perm == PackageManager.PERMISSION_DENIED) {
        // Before the first request the rationale flag is false too, yet the prompt can still show.
        if (!getPreferences(MODE_PRIVATE).getBoolean("notification_permission_requested", false)) return 0;
        // For example, after one denial the rationale flag is true, giving 0; after the user
        // blocks further prompts it is false, giving -1.
        return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS) ? 0 : -1;
      }
      return 0;
    }
    // Below API 33 there is no runtime prompt, so only 1 or -1 can come back.
    return NotificationManagerCompat.from(this).areNotificationsEnabled() ? 1 : -1;

  }

  private void requestPermission(){
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
        // Records the request before prompting so the check can tell "never asked" apart from
        // "blocked".
        getPreferences(MODE_PRIVATE).edit().putBoolean("notification_permission_requested", true).apply();
        // Request code 100 is the one onRequestPermissionsResult matches.
        requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},100);
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 100) {
      if (channel != null) {
        // Fires whether the permission was granted or not, so Dart re-checks the state.
        channel.invokeMethod(METHOD_UPDATE_NOTIFICATION,"");
      }
    }

  }
}
