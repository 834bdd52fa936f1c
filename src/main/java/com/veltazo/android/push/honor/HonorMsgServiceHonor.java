/*
 * Receives Honor push callbacks. A new token is stored through ZWPushManager under channel code
 * "6". A data message whose type is not 2 is parsed into a NotificationPayload and shown as a
 * system notification when the parse succeeds and the payload is valid.
 */
package com.veltazo.android.push.honor;

import android.text.TextUtils;
import android.util.Log;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;
import com.veltazo.android.push.ZWPushManager;
import com.veltazo.android.push.notification.NotificationPayload;
import com.veltazo.android.push.notification.NotificationPayloadParser;

public class HonorMsgServiceHonor extends HonorMessageService {
    private static final String TAG = "HonorMsgService";

    @Override
    public void onNewToken(String pushToken) {
        Log.d(TAG, "onNewToken: " + pushToken);
        // An empty or null token is never passed on to savePushToken.
        if (!TextUtils.isEmpty(pushToken)) {
            ZWPushManager.savePushToken(getApplicationContext(), pushToken, "6");
        }
    }

    @Override
    public void onMessageReceived(HonorPushDataMsg event) {
        if (event == null) {
            return;
        }

        Log.d(TAG, "onMessageReceived: " + event.getData());

        // 类型 2 的消息不弹出通知
        if (event.getType() != 2) {
            NotificationPayload payload = NotificationPayloadParser.fromJson(event.getData());
            // fromJson returns null on empty or unparseable data. isValid rejects a payload that
            // has no positive id, no link URL and no push type, so such a message shows nothing.
            if (payload != null && payload.isValid()) {
                ZWPushManager.showNotification(
                        getApplicationContext(),
                        payload.getTitle(),
                        payload.getContent(),
                        payload);
            }
        }
    }
}
