/*
 * Keeps one process-wide captcha client behind a lazily created singleton. init builds and
 * configures the client with the caller's success and failure listeners, after which
 * verifyWithCaptcha shows the challenge and those listeners receive its outcome. init may run
 * again, and destroy releases the client until the next init.
 */
package com.veltazo.android.captcha;

import android.content.Context;
import android.content.res.Configuration;

import com.alicom.gtcaptcha4.AlicomCaptcha4Client;
import com.alicom.gtcaptcha4.AlicomCaptcha4Config;

public class CaptchaManager {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile CaptchaManager instance;
    private AlicomCaptcha4Client client;

    private CaptchaManager() {}

    public static CaptchaManager getInstance() {
        if (instance == null) {
            synchronized (CaptchaManager.class) {
                if (instance == null) {
                    instance = new CaptchaManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context,AlicomCaptcha4Client.OnFailureListener onFailureListener,AlicomCaptcha4Client.OnSuccessListener onSuccessListener) {
        // 1. 初始化验证码配置（超时时间、UI语言等）
        AlicomCaptcha4Config config = new AlicomCaptcha4Config.Builder()
                .setDebug(false)
                .setLanguage("zh")
                .setTimeOut(1000 * 10) // 验证码网络超时时间
                .setCanceledOnTouchOutside(true) // 验证码弹框的触摸事件是否自动收起
                .build();

        // The previous client is destroyed first so re-initialising never leaves two clients with
        // listeners attached.
        if (client != null) {
            client.destroy();
            client = null;
        }

        // 2. 创建验证码客户端实例
        client = AlicomCaptcha4Client.getClient(context);
        client.setLogEnable(true);
        client.addOnFailureListener(onFailureListener);
        client.addOnSuccessListener(onSuccessListener);

        // 3. 初始化验证码组件
        client.init("YOUR_CAPTCHA_ID", config);
    }

    /**
     * Does nothing until init has run, or after destroy.
     */
    public void verifyWithCaptcha(){
        if (client!=null)
            client.verifyWithCaptcha();
    }

    public void configurationChanged(Configuration newConfig){
        // Forwards configuration changes such as rotation to an open challenge; ignored without a
        // client.
        if (client!=null)
            client.configurationChanged(newConfig);
    }

    public void destroy(){
        if (client!=null)
            client.destroy();
        // Cleared even when already null, so verifyWithCaptcha and configurationChanged become
        // no-ops.
        client = null;
    }
}
