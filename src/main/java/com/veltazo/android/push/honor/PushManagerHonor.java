/*
 * Starts Honor push only on devices that pass the support check. On those devices the client is
 * initialised and a token is requested asynchronously. A token that arrives is stored through
 * ZWPushManager with channel code "6", and a failure is only logged. On unsupported devices
 * nothing is initialised.
 */
package com.veltazo.android.push.honor;

import android.content.Context;
import android.util.Log;

import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.veltazo.android.push.ZWPushManager;

public class PushManagerHonor {

    public static void initSdkHonor(Context context) {
        //Honor 获取手机是否支持荣耀推送
        boolean isSupport = HonorPushClient.getInstance().checkSupportHonorPush(context);
        if (isSupport) {
            Log.d("========================", "支持");
            // The token request follows init and answers through the callback, so initSdkHonor
            // returns before any token is saved.
            HonorPushClient.getInstance().init(context, true);
            //通过getPushToken接口获取pushToken并保存
            HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
                @Override
                public void onSuccess(String pushToken) {
                    Log.d("============", "pushToken== " + pushToken);
                    //注册token成功后的处理逻辑
                    ZWPushManager.savePushToken(context, pushToken, "6");
                }

                @Override
                public void onFailure(int errorCode, String errorString) {
                    //注册failure 返回error code及error info
                    Log.d("============", "errorCode" + errorCode + "errorString" + errorString);
                }
            });
        } else {
            Log.d("========================", "不支持");
        }
    }


}
