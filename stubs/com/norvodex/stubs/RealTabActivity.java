package com.norvodex.stubs;

import android.app.TabActivity;
import org.robolectric.annotation.Implements;

/**
 * Replaces Robolectric's ShadowTabActivity, whose getTabHost() returns a new detached TabHost
 * instead of the one in the activity's layout; with no @Implementation here, the real
 * TabActivity.getTabHost()/onContentChanged() run. The shadow class chain must mirror the real
 * one (TabActivity -> ActivityGroup -> Activity), or Robolectric fails with ClassCastException
 * when it dispatches an inherited method to the shadow of the superclass.
 */
@Implements(TabActivity.class)
public class RealTabActivity extends RealActivityGroup {}
