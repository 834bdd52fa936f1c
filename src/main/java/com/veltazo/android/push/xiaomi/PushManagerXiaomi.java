/*
 * Registers with MiPushClient using the app id and key held in this class. The RegisterCallback
 * receives the outcome asynchronously, and its success path stores the reg id through
 * ZWPushManager.
 */
package com.veltazo.android.push.xiaomi;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.veltazo.android.push.ZWPushManager;

public class PushManagerXiaomi {

    private static final String AppId = "YOUR_XIAOMI_APP_ID";
    private static final String AppKey = "YOUR_XIAOMI_APP_KEY";

    /**
     * The reg id arrives later on a callback and is saved with channel code "2". A failure is only
     * logged and saves nothing.
     */
    public static void initSdkXiaomi(Context context) {
        MiPushClient.registerPush(context, AppId, AppKey, new MiPushClient.RegisterCallback() {
            @Override
            public void onSuccess(String regId) {
                Log.d("============", "initSdkXiaomi== " + regId);
                ZWPushManager.savePushToken(context, regId, "2");
            }

            @Override
            public void onFailure(int errorCode, String reason) {
                // Code and reason are joined with no separator, so code 5 and reason "x" log
                // "errorCode5reasonx".
                Log.d("============", "errorCode" + errorCode + "reason" + reason);
            }
        });
    }
}
