// Stand-in for Meizu's push SDK (a vendor push service, not served by any registry here): only what this app calls.
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {
}
