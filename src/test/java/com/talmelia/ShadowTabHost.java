package com.talmelia;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Pass-through shadow: Robolectric's own never fills the TabWidget, so the real TabHost runs. */
@Implements(TabHost.class)
public class ShadowTabHost {
}
