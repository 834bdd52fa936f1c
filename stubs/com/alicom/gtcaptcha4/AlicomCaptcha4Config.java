// Stand-in for the captcha SDK (a remote human check, not served by any registry here): only what this app calls.
package com.alicom.gtcaptcha4;

/**
 * The captcha's settings. The stand-in shows no dialog and calls no server, so it uses none of them.
 */
public class AlicomCaptcha4Config {
    private AlicomCaptcha4Config() {
    }

    public static class Builder {
        public Builder setDebug(boolean debug) {
            return this;
        }

        public Builder setLanguage(String language) {
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            return this;
        }

        public AlicomCaptcha4Config build() {
            return new AlicomCaptcha4Config();
        }
    }
}
