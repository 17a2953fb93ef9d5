/*
 * Makes the API 34+ sandbox check answer false for every intent, whatever context or intent is
 * passed.
 */
package com.norvodex.stubs;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * ActivityThread.performLaunchActivity (API 34+) passes ActivityThread.mSystemContext, which is
 * null under Robolectric, to this check; LocalActivityManager (TabActivity children) goes through
 * that path. No intent is ever an SDK-sandbox activity here.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false, minSdk = 34)
public class NoSdkSandbox {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
