package com.norvodex.stubs;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/** Replaces ShadowTabHost.ShadowTabSpec so TabSpec.setIndicator/setContent run for real. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {}
