// Stand-in for Meizu's push SDK (a vendor push service, not served by any registry here): only what this app calls.
package com.meizu.cloud.pushsdk.handler;

/**
 * A pushed notification; the app reads its self-defined content, a JSON string.
 */
public class MzPushMessage {
    private final String selfDefineContentString;

    public MzPushMessage(String selfDefineContentString) {
        this.selfDefineContentString = selfDefineContentString;
    }

    public String getSelfDefineContentString() {
        return selfDefineContentString;
    }

    @Override
    public String toString() {
        return "MzPushMessage{selfDefineContentString='" + selfDefineContentString + "'}";
    }
}
