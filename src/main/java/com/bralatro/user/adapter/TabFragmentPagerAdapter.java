/*
 * Adds nothing to FragmentAdapter, so the fragment list must be given in the same order as the
 * tabs.
 */
package com.bralatro.user.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * The main screen's tab pages, in tab order.
 */
public class TabFragmentPagerAdapter extends FragmentAdapter {

	public TabFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm, fragments);
	}
}
