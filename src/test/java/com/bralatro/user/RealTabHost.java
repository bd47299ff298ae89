/*
 * Registers Robolectric shadows for TabHost and TabSpec that override no method, so tests
 * installing them run both classes' own code.
 */
package com.bralatro.user;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their own code: Robolectric's own shadow of it keeps tab specs aside and builds
 * no tab views, while the main screen wires its tabs' views.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
