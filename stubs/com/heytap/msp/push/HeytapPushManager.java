// Stand-in for OPPO's push SDK (a vendor push service, not served by any registry here): only what this app calls.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Registers the app with the push service. The register id is made from the app key and the
 * package and handed back on the main thread with response code 0; a missing key or a register
 * before init gives a non-zero code and no id.
 */
public class HeytapPushManager {
    private static boolean initialised;

    public static void init(Context context, boolean debug) {
        initialised = true;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        boolean valid = initialised && appKey != null && !appKey.isEmpty() && appSecret != null && !appSecret.isEmpty();
        String key = appKey + "/" + context.getPackageName();
        new Handler(Looper.getMainLooper()).post(() -> callback.onRegister(valid ? 0 : -1,
                valid ? UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString() : null));
    }
}
