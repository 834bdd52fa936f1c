/*
 * Starts the HeytapPushManager SDK and registers the app with the key and secret held in this
 * class. The register id comes back asynchronously to the lambda, which passes it to
 * ZWPushManager.
 */
package com.veltazo.android.push.oppo;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.HeytapPushManager;
import com.veltazo.android.push.ZWPushManager;

public class PushManagerOPPO {

    private static final String AppKey = "YOUR_OPPO_APP_KEY";
    private static final String AppSecret = "YOUR_OPPO_APP_SECRET";

    /**
     * The register id arrives later on a callback and is saved with channel code "3". A failure is
     * only logged and saves nothing.
     */
    public static void initSdkOPPO(Context context) {
        HeytapPushManager.init(context, false);
        HeytapPushManager.register(context, AppKey, AppSecret, (responseCode, registerId) -> {
            // Only response code 0 is a success, and registerId is passed on as received.
            if (responseCode == 0) {
                Log.d("============", "initSdkOPPO== " + registerId);
                ZWPushManager.savePushToken(context, registerId, "3");
            } else {
                Log.d("============", "responseCode== " + responseCode);
            }
        });
    }
}
