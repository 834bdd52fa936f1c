// Stand-in for Honor's push SDK (a vendor push service, not served by any registry here): only what this app calls.
package com.hihonor.push.sdk;

public interface HonorPushCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorString);
}
