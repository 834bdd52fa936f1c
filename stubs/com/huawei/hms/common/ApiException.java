// Stand-in for Huawei's push SDK (a vendor push service, not served by any registry here): only what this app calls.
package com.huawei.hms.common;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
