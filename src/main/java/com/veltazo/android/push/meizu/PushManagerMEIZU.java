/*
 * Keeps Meizu devices off Meizu push. Initialisation unregisters from it and then, whatever that
 * outcome, records an empty token under channel code "7" through ZWPushManager. The receiver in
 * this package calls fallbackToWebSocket again whenever a registration result arrives.
 */
package com.veltazo.android.push.meizu;

import android.content.Context;
import android.util.Log;

import com.meizu.cloud.pushsdk.PushManager;
import com.veltazo.android.push.ZWPushManager;

public class PushManagerMEIZU {

    private static final String TAG = "MeizuPushManager";

    private static final String AppId = "YOUR_MEIZU_APP_ID";
    private static final String AppKey = "YOUR_MEIZU_APP_KEY";


    public static void initSdkMeiZu(Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        // Any Throwable from unRegister is logged and swallowed so the fallback below still runs.
        try {
            PushManager.unRegister(appContext, AppId, AppKey);
        } catch (Throwable e) {
            Log.w(TAG, "unRegister meizu push failed: " + e.getMessage());
        }
        fallbackToWebSocket(appContext, "meizu force websocket");
    }

    public static void fallbackToWebSocket(Context context, String reason) {
        if (context == null) {
            return;
        }
        Log.w(TAG, "fallback to websocket channel=7, reason=" + reason);
        ZWPushManager.savePushToken(context.getApplicationContext(), "", "7");
    }


}
