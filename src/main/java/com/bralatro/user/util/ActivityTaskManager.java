/*
 * A single static instance holds the list, so every screen works on the same entries. An entry
 * stays until one of the pops removes it.
 */
package com.bralatro.user.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the activities that are alive, so one screen can close another.
 */
public class ActivityTaskManager {
	private static final ActivityTaskManager INSTANCE = new ActivityTaskManager();

	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityTaskManager getInstance() {
		return INSTANCE;
	}

	public void pushActivity(Activity activity) {
		activities.add(activity);
	}

	public void popActivity(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes and drops every live activity of the class. */
	public void popActivity(Class<?> cls) {
		Iterator<Activity> iterator = activities.iterator();
		while (iterator.hasNext()) {
			Activity activity = iterator.next();
			// Matches the exact class only, so an instance of a subclass is left alone.
			if (activity.getClass().equals(cls)) {
				activity.finish();
				// Removing through the iterator lets entries go during the walk without a
				// ConcurrentModificationException.
				iterator.remove();
			}
		}
	}
}
