// Stand-in for OPPO's push SDK (a vendor push service, not served by any registry here): only what this app calls.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    /**
     * responseCode 0 is success; registerId is the push token.
     */
    void onRegister(int responseCode, String registerId);
}
