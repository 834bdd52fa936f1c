/*
 * Fetches a Huawei HMS push token for the configured app ID and scope "HCM" on a new background
 * thread. The token is stored through ZWPushManager under channel code "1", and an ApiException is
 * only logged.
 */
package com.veltazo.android.push.huawei;

import android.content.Context;
import android.util.Log;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.veltazo.android.push.ZWPushManager;

public class PushManagerHUAWEI {

    private static final String appId = "YOUR_HUAWEI_APP_ID";

    public static void initSdkHUAWEI(Context context) {
        // The token call runs on its own thread, so initSdkHUAWEI returns before the token is
        // saved.
        new Thread() {
            @Override
            public void run() {
                try {
                    // 从AGC平台获取的App ID
                    String token = HmsInstanceId.getInstance(context).getToken(appId,
                            "HCM");
                    Log.d("============", "initSdkHUAWEI== " + token);
                    ZWPushManager.savePushToken(context, token, "1");
                } catch (ApiException e) {
                    Log.d("============", "e== " + e);
                }

            }

        }.start();
    }
}
