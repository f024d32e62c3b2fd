package com.belrotec.qlgshop;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the real TabHost run in place of Robolectric's recording shadow, which never puts the tab
 * views into the TabWidget (ActivityMainShop reads them).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    /** The same for its TabSpec. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
