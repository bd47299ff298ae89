/*
 * Gives every job test a backend running in the same JVM, and helpers that work the app as a user
 * would. startBackend runs before each test and either starts the server once or resets it, so
 * tests share one server but never its data. Tests reach the backend directly through call and
 * post, which both end in read, or through the screens by typing, clicking and then waiting. Every
 * waiting helper rests on waitFor, which runs the main looper until its condition holds.
 * loggedInUser uses both paths and must come before any step that needs a session.
 */
package com.bralatro.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.ui.LoginActivity;
import com.bralatro.user.ui.MainActivity;
import com.bralatro.user.util.HttpUrlConstants;
import com.bralatro.user.util.MD5;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

/**
 * Base of the job tests: the stand-in backend runs in this JVM on the manifest's address, with a
 * fresh state for each test, and helpers drive screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	protected static final String PHONE = "13800000000";
	protected static final String PASSWORD = "secret1";

	@Before
	public void startBackend() throws Exception {
		// One server for the whole run, reset per test; it is kept where every sandbox sees it.
		Runnable reset = (Runnable) System.getProperties().get("backend.reset");
		// The reset is kept as a Runnable, a JDK type, so later tests can call it without naming
		// Backend. It is null only for the first test of the run.
		if (reset == null) {
			// The port comes from the app's own base URL, so the app's requests and those of call
			// and post reach this server.
			Backend backend = new Backend(Uri.parse(baseUrl()).getPort());
			backend.start();
			System.getProperties().put("backend.reset", (Runnable) backend::reset);
		} else {
			reset.run();
		}
	}

	protected static String baseUrl() {
		return HttpUrlConstants.getUrl(RuntimeEnvironment.getApplication(), "", new ArrayList<Object>());
	}

	/** Calls the backend directly, as the staff side or a second client would. */
	protected static JSONObject call(String path) throws Exception {
		return read((HttpURLConnection) new URL(baseUrl() + path).openConnection());
	}

	/** Posts a JSON body to the backend directly. */
	protected static JSONObject post(String path, String json) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		// Asking for output turns the HttpURLConnection request into a POST. The body is written
		// before read opens the response.
		connection.getOutputStream().write(json.getBytes("UTF-8"));
		return read(connection);
	}

	private static JSONObject read(HttpURLConnection connection) throws Exception {
		// getInputStream throws on an error status, so a failing backend call fails the test.
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return JSON.parseObject(out.toString("UTF-8"));
		}
	}

	/** The path segments that name the logged-in user: "/userid/token". */
	protected static String session(UserInfoPreference user) {
		// Example: user id 7 with token abc gives /7/abc, which is appended after routes such as
		// /app/scan.
		return "/" + user.getUserId() + "/" + user.getToken();
	}

	/** The view of a ViewPager page that a FragmentPagerAdapter shows. */
	protected static View page(FragmentActivity activity, int pagerId, int index) {
		// FragmentPagerAdapter tags each page's fragment android:switcher:<pager id>:<index>. A
		// page not yet made has no fragment, and this line then throws.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + index).getView();
	}

	/** A finger put down at y, moved to the y values given, and lifted. */
	protected static void touch(ListView list, float y, float... moves) {
		long t = System.currentTimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (float to : moves) {
			// Each move comes 10 ms after the last, and y keeps the latest position so the finger
			// lifts where it stopped. Example: touch(list, 100, 130, 700) goes down at 100, moves
			// to 130 and then 700, and lifts at 700. With no moves it is a tap.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, 10, y = to, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/** Destroys the view of a ViewPager page's fragment and makes it again, as the pager does. */
	protected static void recreatePageView(FragmentActivity activity, int pagerId, int index) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + index);
		// commitNow detaches and attaches at once, so the page's view is destroyed and made again
		// before the method returns.
		activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
		activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
	}

	/**
	 * Runs the main looper, its clock moving on with the real one, until the condition holds;
	 * fails after ten seconds.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The looper advances 10 ms before each check, so even a condition that is already
			// true lets posted work run. The tests' waitFor(() -> true) relies on exactly this.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				// The real sleep gives other threads, such as the backend's, time to answer.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for a shown dialog holding the view, and returns that view. */
	protected static View waitForDialogView(int id) {
		// Only the latest dialog is checked, so an older one left open does not count.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	protected static String string(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
	}

	protected static Intent waitForStarted(Activity activity, Class<?> next) {
		Intent[] started = new Intent[1];
		waitFor(() -> {
			// This only peeks, so started activities of other classes stay queued. The match is
			// then taken off the queue and handed out through the one-slot array, since a lambda
			// cannot assign a local.
			Intent intent = shadowOf(activity).peekNextStartedActivity();
			if (intent != null && intent.getComponent() != null
					&& intent.getComponent().getClassName().equals(next.getName())) {
				started[0] = shadowOf(activity).getNextStartedActivity();
				return true;
			}
			return false;
		});
		return started[0];
	}

	/** Registers the user with the backend, then logs in through the login screen. */
	protected static UserInfoPreference loggedInUser() throws Exception {
		// Registration goes straight to the backend with the password's MD5 hash; only the login
		// uses the screen.
		call("/user/register/" + PHONE + "/" + MD5.md5(PASSWORD) + "/0000");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_user, PHONE);
		type(login, R.id.et_password, PASSWORD);
		click(login, R.id.btn_login);
		waitForStarted(login, MainActivity.class);
		return new UserInfoPreference(RuntimeEnvironment.getApplication());
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The code the SMS stand-in last "sent": its message is logged under SMSSDK. */
	protected static String sentCode() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
		// Only the latest SMSSDK entry is read, and the code is the four digits after the
		// pattern's fixed text. With no entry, get throws; a message without the code fails the
		// assertion.
		Matcher matcher = Pattern.compile("验证码是(\\d{4})").matcher(logs.get(logs.size() - 1).msg);
		assertTrue(matcher.find());
		return matcher.group(1);
	}

	protected static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}
}
