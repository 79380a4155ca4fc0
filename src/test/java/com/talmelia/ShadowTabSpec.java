package com.talmelia;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Pass-through shadow: lets the real TabHost.TabSpec build its indicator and content. */
@Implements(TabHost.TabSpec.class)
public class ShadowTabSpec {
}
