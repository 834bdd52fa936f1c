// Stand-in for Honor's push SDK (a vendor push service, not served by any registry here): only what this app calls.
package com.hihonor.push.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Registers the app with the push service. The token is made from the app's package, as the
 * service would issue one per app and phone; it is handed back on the main thread.
 */
public class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private Context context;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    /**
     * Only Honor phones carry the push service.
     */
    public boolean checkSupportHonorPush(Context context) {
        return "HONOR".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.BRAND);
    }

    public void init(Context context, boolean autoInit) {
        this.context = context.getApplicationContext();
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        Context appContext = context;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appContext == null || !checkSupportHonorPush(appContext)) {
                callback.onFailure(-1, "push service not available");
                return;
            }
            String packageName = appContext.getPackageName();
            callback.onSuccess(UUID.nameUUIDFromBytes(("honor/" + packageName).getBytes(StandardCharsets.UTF_8)).toString());
        });
    }
}
