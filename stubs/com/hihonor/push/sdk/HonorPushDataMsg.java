// Stand-in for Honor's push SDK (a vendor push service, not served by any registry here): only what this app calls.
package com.hihonor.push.sdk;

/**
 * A message from the push service: its type and its data, a JSON string.
 */
public class HonorPushDataMsg {
    private final int type;
    private final String data;

    public HonorPushDataMsg(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
