/*
 * Checks where the launch screen leads. Each test sets preferences, builds WelcomeActivity, waits
 * for the first activity it starts and compares class names.
 */
package com.bralatro.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.ui.GuideActivity;
import com.bralatro.user.ui.LoginActivity;
import com.bralatro.user.ui.MainActivity;
import com.bralatro.user.ui.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: the launcher leads to the guide, the login screen or the main screen. */
public class LaunchTest extends JobTest {

	private String screenReached() {
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent[] next = new Intent[1];
		// The assignment inside the condition keeps the intent, and getNextStartedActivity takes
		// it off the queue.
		waitFor(() -> (next[0] = org.robolectric.Shadows.shadowOf(welcome.get()).getNextStartedActivity()) != null);
		String screen = next[0].getComponent().getShortClassName();
		System.out.println("Screen reached: " + screen);
		return next[0].getComponent().getClassName();
	}

	@Test
	public void freshInstallOpensGuide() {
		assertEquals(GuideActivity.class.getName(), screenReached());
	}

	@Test
	public void afterGuideOpensLogin() {
		// Only the guide flag is cleared and no one is logged in.
		new UserInfoPreference(RuntimeEnvironment.getApplication()).setOpenGuide(false);
		assertEquals(LoginActivity.class.getName(), screenReached());
	}

	@Test
	public void loggedInOpensMain() throws Exception {
		// Both a stored session and a cleared guide flag are in place before launch.
		loggedInUser().setOpenGuide(false);
		assertEquals(MainActivity.class.getName(), screenReached());
	}
}
