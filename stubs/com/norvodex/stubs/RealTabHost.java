package com.norvodex.stubs;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's ShadowTabHost (a fake that only records TabSpecs and never starts the
 * Intent content of a tab) with a shadow that has no @Implementation methods, so the real
 * android.widget.TabHost code runs, including LocalActivityManager.startActivity for each tab.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {}
