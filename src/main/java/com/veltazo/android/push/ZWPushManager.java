/*
 * Picks and starts the vendor push SDK for the detected device brand, and records the push token
 * and channel in the preferences file that Flutter's shared_preferences plugin reads, whose keys
 * carry the flutter. prefix. initSdk clears the stored values, then hands off to the first brand
 * manager whose PhoneBrandDetector check passes, or stores an empty token with a fixed channel
 * when none does. showNotification posts a local notification whose tap reopens MainActivity with
 * the payload's extras.
 */
package com.veltazo.android.push;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.veltazo.android.MainActivity;
import com.veltazo.android.push.honor.PushManagerHonor;
import com.veltazo.android.push.huawei.PushManagerHUAWEI;
import com.veltazo.android.push.meizu.PushManagerMEIZU;
import com.veltazo.android.push.notification.NotificationPayload;
import com.veltazo.android.push.oppo.PushManagerOPPO;
import com.veltazo.android.push.vivo.PushManagerVIVO;
import com.veltazo.android.push.xiaomi.PushManagerXiaomi;
import com.veltazo.android.uitls.NotificationUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class ZWPushManager {
    /**
     * Ids for notifications without a usable payload id; the first issued is 10001, each later one
     * higher, safe to share across threads.
     */
    private static final AtomicInteger FALLBACK_NOTIFY_ID = new AtomicInteger(10_000);

    public static void initSdk(Context context){
        // 清空旧的 push_token 和 push_channel，再按品牌初始化推送
        SharedPreferences sp = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEdit = sp.edit();
        spEdit.remove("flutter.push_token");
        spEdit.remove("flutter.push_channel");
        // Cleared before any brand init so values from an earlier run do not survive if no new
        // token is saved.
        spEdit.apply();

        // Checked in this order, first match wins; a bare model M15 reaches initSdkMeiZu here,
        // although getBrand reports BRAND_XIAOMI for it.
        if (PhoneBrandDetector.isVivo()) {
            PushManagerVIVO.initSdkVIVO(context);
            return;
        }
        if (PhoneBrandDetector.isOppo()) {
            PushManagerOPPO.initSdkOPPO(context);
            return;
        }
        if (PhoneBrandDetector.isHuawei()) {
            PushManagerHUAWEI.initSdkHUAWEI(context);
            return;
        }
        if (PhoneBrandDetector.isHonor()) {
            PushManagerHonor.initSdkHonor(context);
            return;
        }

        if (PhoneBrandDetector.isMeizu()) {
            PushManagerMEIZU.initSdkMeiZu(context);
            return;
        }

        if (PhoneBrandDetector.isXiaomi()) {
            PushManagerXiaomi.initSdkXiaomi(context);
            return;
        }

        savePushToken(context, "", "7");
    }

    public static void savePushToken(Context context, String token, String channel){
        // The write runs later on the main thread, so it can be called from any thread, but a read
        // right after the call may still see the old values.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("flutter.push_token",token);//存入数据
                editor.putString("flutter.push_channel",channel);//存入数据
                editor.apply();
            }
        });
    }


    public static void showNotification(Context context, String title, String body) {
        showNotification(context, title, body, (NotificationPayload) null);
    }

    @Deprecated
    public static void showNotification(Context context, String title, String body, String body1) {
        // The extra string is ignored; this behaves exactly like the two-string overload.
        showNotification(context, title, body, (NotificationPayload) null);
    }

    public static void showNotification(
            Context context,
            String title,
            String body,
            NotificationPayload payload
    ) {
        // 没有通知权限时不展示
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        // If MainActivity is already on top it is reused rather than stacked, and activities above
        // it are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int notifyId;
        if (payload != null && payload.isValid()) {
            Bundle bundle = new Bundle();
            payload.writeToBundle(bundle);
            intent.putExtras(bundle);
            // 用 payload.id 作为通知 id，避免不同通知相互覆盖
            long pid = payload.getId();
            // Keeps the low 31 bits so the id is non-negative, e.g. 4294967297 becomes 1; a
            // payload id of zero or less falls back to the counter.
            notifyId = pid > 0 ? (int) (pid & 0x7FFFFFFFL) : FALLBACK_NOTIFY_ID.incrementAndGet();
        } else {
            // 没有有效参数时使用全局自增 id，保证不会覆盖
            notifyId = FALLBACK_NOTIFY_ID.incrementAndGet();
        }

        NotificationUtil notificationUtil = new NotificationUtil(context);
        String safeTitle = TextUtils.isEmpty(title) ? "" : title;
        String safeBody = TextUtils.isEmpty(body) ? "" : body;
        // The same id is passed as the notification id and as the final argument; posting again
        // with an existing id replaces that notification.
        notificationUtil.showClickableNotification(
                notifyId,
                safeTitle,
                safeBody,
                intent,
                notifyId
        );
    }
}
