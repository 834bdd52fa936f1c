/*
 * Initialises the PushClient instance for the context, then queries its reg id. The answer arrives
 * on an IPushQueryActionListener, whose success path hands the id to ZWPushManager.
 */
package com.veltazo.android.push.vivo;

import android.content.Context;
import android.util.Log;

import com.vivo.push.IPushQueryActionListener;
import com.vivo.push.PushClient;
import com.veltazo.android.push.ZWPushManager;

public class PushManagerVIVO {

    /**
     * The reg id arrives later on a callback and is saved with channel code "4". A failure is only
     * logged and saves nothing.
     */
    public static void initSdkVIVO(Context context) {
        // initialize runs before getRegId, and both calls use the instance getInstance returns for
        // this context.
        PushClient.getInstance(context).initialize();
        PushClient.getInstance(context).getRegId(new IPushQueryActionListener() {
            @Override
            public void onSuccess(String regId) {
                Log.d("============", "initSdkVIVO== " + regId);
                ZWPushManager.savePushToken(context, regId, "4");
            }

            @Override
            public void onFail(Integer errorCode) {
                Log.d("============", "errorCode== " + errorCode);
            }
        });
    }
}
