/*
 * Shadows every Activity so getParent returns a parent set through the shadow first, and otherwise
 * the real mParent; Android's getParent returns mParent alone.
 */
package com.norvodex.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.ForType;

/**
 * ShadowActivity.getParent() returns a shadow-only field (null unless a test calls setParent), so a
 * TabActivity child started by LocalActivityManager sees getParent() == null although the real
 * Activity.mParent was set by Activity.attach(). This shadow falls back to the real field.
 */
@Implements(Activity.class)
public class ActivityWithRealParent extends ShadowActivity {
    @RealObject private Activity realActivity;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity p = super.getParent();
        return p != null ? p : reflector(ActivityReflector.class, realActivity).getParent();
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Accessor("mParent")
        Activity getParent();
    }
}
