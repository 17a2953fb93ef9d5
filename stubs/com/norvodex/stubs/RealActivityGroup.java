package com.norvodex.stubs;

import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;

/**
 * Replaces ShadowActivityGroup (whose getCurrentActivity returns a shadow-only field) with a shadow
 * that implements nothing, so the real ActivityGroup/LocalActivityManager code runs.
 */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ActivityWithRealParent {}
