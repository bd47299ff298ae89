package com.bralatro.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.bralatro.user.ui.GuideActivity;
import com.bralatro.user.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void start() {
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
	}
}
