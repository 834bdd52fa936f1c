// Stand-in for Xiaomi's push SDK (a vendor push service, not served by any registry here): only what this app calls.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Registers the app with the push service. The reg id is made from the app id and the package and
 * handed back on the main thread; an empty app id or key fails.
 */
public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey, RegisterCallback callback) {
        boolean valid = appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty();
        String key = appId + "/" + context.getPackageName();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (valid) {
                callback.onSuccess(UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString());
            } else {
                callback.onFailure(-1, "app id or key is empty");
            }
        });
    }

    public interface RegisterCallback {
        void onSuccess(String regId);

        void onFailure(int errorCode, String reason);
    }
}
