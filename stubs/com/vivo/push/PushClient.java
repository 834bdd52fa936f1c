// Stand-in for vivo's push SDK (a vendor push service, not served by any registry here): only what this app calls.
package com.vivo.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The app's link to the push service. The reg id is made from the package and handed back on the
 * main thread; asked for before initialize, it fails.
 */
public class PushClient {
    private static PushClient instance;
    private final Context context;
    private boolean initialised;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public void initialize() {
        initialised = true;
    }

    public void getRegId(IPushQueryActionListener listener) {
        boolean ready = initialised;
        String key = "vivo/" + context.getPackageName();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ready) {
                listener.onSuccess(UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString());
            } else {
                listener.onFail(-1);
            }
        });
    }
}
