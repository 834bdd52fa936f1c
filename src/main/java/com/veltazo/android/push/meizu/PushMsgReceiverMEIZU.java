/*
 * Handles Meizu push broadcasts. A registration result is logged, its push ID is discarded and the
 * empty-token channel is recorded again through PushManagerMEIZU.fallbackToWebSocket. A clicked
 * notification's self-defined content is parsed as payload JSON and, when valid, opens
 * MainActivity through NotificationDispatcher. Arrival, alias and the other status callbacks only
 * log or defer to the superclass.
 */
package com.veltazo.android.push.meizu;

import android.content.Context;
import android.util.Log;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.veltazo.android.push.notification.NotificationDispatcher;
import com.veltazo.android.push.notification.NotificationPayload;
import com.veltazo.android.push.notification.NotificationPayloadParser;

public class PushMsgReceiverMEIZU extends MzPushMessageReceiver {
    private static final String TAG = "MeizuPushReceiver";

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        super.onRegisterStatus(context, registerStatus);
        // registerStatus may be null, so the push ID is read only when it is present. The ID is
        // logged and never saved.
        Log.w(TAG, "ignore meizu pushId because websocket is forced, pushId=" + (registerStatus == null ? "" : registerStatus.getPushId()));
        PushManagerMEIZU.fallbackToWebSocket(context, "ignore meizu register callback");
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        super.onUnRegisterStatus(context, unRegisterStatus);

    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        super.onPushStatus(context, pushSwitchStatus);

    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        super.onSubTagsStatus(context, subTagsStatus);

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        super.onSubAliasStatus(context, subAliasStatus);
        Log.d(TAG, "onSubAliasStatus: " + subAliasStatus);
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage message) {
        super.onNotificationClicked(context, message);
        // A null message is ignored after the superclass call, so no parse or launch happens.
        if (message == null) {
            return;
        }
        Log.d(TAG, "onNotificationClicked: " + message);
        NotificationPayload payload = NotificationPayloadParser
                .fromJson(message.getSelfDefineContentString());
        // A click whose content fails to parse, or parses without an id, link URL or push type,
        // launches nothing.
        if (payload != null && payload.isValid()) {
            NotificationDispatcher.getInstance().launchMainActivity(context, payload);
        }
    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage message) {
        super.onNotificationArrived(context, message);
        // Arrival only logs. Nothing is parsed or queued for Flutter until the user clicks.
        Log.d(TAG, "onNotificationArrived: " + message);
    }
}
