// Stand-in for the captcha SDK (a remote human check, not served by any registry here): only what this app calls.
package com.alicom.gtcaptcha4;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One captcha client. The real one shows a puzzle and checks it with its server; this one passes
 * every check of an initialised client, answering on the main thread as the dialog would.
 */
public class AlicomCaptcha4Client {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener> successListeners = new ArrayList<>();
    private String captchaId;
    private boolean destroyed;

    private AlicomCaptcha4Client() {
    }

    public static AlicomCaptcha4Client getClient(Context context) {
        return new AlicomCaptcha4Client();
    }

    /**
     * The stand-in writes no log.
     */
    public void setLogEnable(boolean logEnable) {
    }

    public void addOnSuccessListener(OnSuccessListener listener) {
        successListeners.add(listener);
    }

    /**
     * The stand-in's check never fails, so these listeners are never called.
     */
    public void addOnFailureListener(OnFailureListener listener) {
    }

    public void init(String captchaId, AlicomCaptcha4Config config) {
        this.captchaId = captchaId;
    }

    /**
     * Answers the success listeners with true and the check's result: the captcha id, a new lot
     * number and the time in seconds. A client that is not initialised or was destroyed answers
     * nothing.
     */
    public void verifyWithCaptcha() {
        mainHandler.post(() -> {
            if (destroyed || captchaId == null) {
                return;
            }
            try {
                String result = new JSONObject()
                        .put("captcha_id", captchaId)
                        .put("lot_number", UUID.randomUUID().toString().replace("-", ""))
                        .put("gen_time", String.valueOf(System.currentTimeMillis() / 1000))
                        .toString();
                for (OnSuccessListener listener : successListeners) {
                    listener.onSuccess(true, result);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void destroy() {
        destroyed = true;
        successListeners.clear();
    }

    public interface OnSuccessListener {
        void onSuccess(boolean status, String response);
    }

    public interface OnFailureListener {
        void onFailure(String error);
    }
}
