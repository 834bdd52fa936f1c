// Stand-in for Meizu's push SDK (a vendor push service, not served by any registry here): only what this app calls.
package com.meizu.cloud.pushsdk;

import android.content.Context;

/**
 * Registration with the push service. Nothing registers here, so unRegister has nothing to undo.
 */
public class PushManager {
    public static void unRegister(Context context, String appId, String appKey) {
    }
}
