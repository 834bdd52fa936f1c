// Stand-in for vivo's push SDK (a vendor push service, not served by any registry here): only what this app calls.
package com.vivo.push;

public interface IPushQueryActionListener {
    void onSuccess(String regId);

    void onFail(Integer errorCode);
}
