/*
 * Robolectric tests that drive the real screens and widgets against the backend at baseUrl(),
 * using JobTest helpers to log in, wait, click, type and read strings. Each test builds an
 * activity, acts on its views, dialogs or popups, then checks the intents it started, its toasts,
 * the clipboard, the window alpha or files it wrote. Anything the code under test reads at startup
 * is patched before the activity is built: the package version, the BASE_URL meta-data, or the
 * global uncaught exception handler. The handler is put back in a finally block so later tests see
 * the one they started with.
 */
package com.bralatro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralatro.user.ui.AboutUsActivity;
import com.bralatro.user.ui.FeedBackActivity;
import com.bralatro.user.ui.MainActivity;
import com.bralatro.user.ui.WebViewActivity;
import com.bralatro.user.ui.widget.CirculatoryViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

/** Update check, share link, feedback, about us, web pages, banner and the crash log. */
public class SystemJobsTest extends JobTest {

	/**
	 * Writes into the shadow package manager's mutable PackageInfo for this app, so it only
	 * affects activities built after the call.
	 */
	private static void appVersion(String version) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
	}

	/**
	 * Set by updateDialog so a test can read the intents started by the activity that raised the
	 * dialog.
	 */
	private MainActivity main;

	/**
	 * Building MainActivity for a logged-in user runs the update check. Which dialog appears
	 * depends on the version set just before, and the wait covers the check's round trip to the
	 * backend.
	 */
	private AlertDialog updateDialog(String appVersion) throws Exception {
		loggedInUser();
		appVersion(appVersion);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aNewerVersionOffersTheDownload() throws Exception {
		// 0.9.5 gets the optional dialog that only quotes the size. 0.8 in the next test gets the
		// forced text, which names version 1.0 and the change list.
		AlertDialog dialog = updateDialog("0.9.5");
		assertEquals(string(R.string.soft_update_default_content, "8.6M"), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Peeking leaves the intent queued, so the next line can still take it with
		// getNextStartedActivity.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(baseUrl() + "/app/download", download.getDataString());
	}

	@Test
	public void aVersionBelowTheMinimumMustUpdate() throws Exception {
		AlertDialog dialog = updateDialog("0.8");
		assertEquals(string(R.string.soft_update_force_content, "1.0", "8.6M", "1. 新增大件预约\n2. 修复已知问题"),
				shadowOf(dialog).getMessage().toString());
		// In the forced case the negative button carries the soft_update label.
		assertEquals(string(R.string.soft_update), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void aFailedCheckSaysWhy() throws Exception {
		loggedInUser();
		Application app = RuntimeEnvironment.getApplication();
		// With BASE_URL pointed at port 1 on loopback the request cannot connect. The check then
		// ends in the network error toast rather than a dialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("BASE_URL", "http://127.0.0.1:1");
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> ShadowToast.showedToast("网络连接异常，请检查网络连接"));
	}

	@Test
	public void theShareLinkIsCopied() throws Exception {
		loggedInUser();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.right_btn);
		// The popups have no accessor, so their fields are read by reflection.
		PopupWindow share = ReflectionHelpers.getField(main, "sharePop");
		assertTrue(share.isShowing());
		// Opening the share popup dims the window to alpha 0.5, and switching to the link popup
		// keeps it dimmed. Copying closes the link popup and puts alpha back to 1.
		assertEquals(0.5f, main.getWindow().getAttributes().alpha, 0);
		share.getContentView().findViewById(R.id.tv_share_link).performClick();
		PopupWindow link = ReflectionHelpers.getField(main, "linkPopup");
		assertFalse(share.isShowing());
		assertTrue(link.isShowing());
		assertEquals(0.5f, main.getWindow().getAttributes().alpha, 0);
		link.getContentView().findViewById(R.id.btn_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(string(R.string.apk_download_url), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertFalse(link.isShowing());
		assertEquals(1f, main.getWindow().getAttributes().alpha, 0);
	}

	@Test
	public void feedbackIsSentAndThanked() throws Exception {
		loggedInUser();
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		// Submitting an empty text is rejected on the spot with the hint toast, so no waiting is
		// needed. The real submit below is awaited because it goes to the server.
		click(feedback, R.id.btn_commit_feedback);
		assertEquals(string(R.string.feedback_hint), ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.et_feedback_content, "请增加回收点");
		click(feedback, R.id.btn_commit_feedback);
		waitForToast(string(R.string.feedback_msg));
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void aboutUsDialsAndMails() {
		// No login is needed, since this screen only reads resources and starts system intents.
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals(string(R.string.version, "1.0"), ((TextView) about.findViewById(R.id.tv_current_version)).getText().toString());
		click(about, R.id.tv_company_phone);
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + string(R.string.company_phone), dial.getDataString());
		click(about, R.id.tv_email);
		Intent mail = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + string(R.string.company_email), mail.getDataString());
		assertEquals(string(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void webPagesComeFromTheBackendWithTheirTitles() throws Exception {
		// Each row holds the type extra, the expected title resource and a phrase the fetched page
		// must contain.
		Object[][] pages = { { 1, R.string.user_rule, "用户协议" }, { 2, R.string.classification_guide, "分类指南" } };
		for (Object[] page : pages) {
			WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
					new Intent().putExtra("type", (Integer) page[0])).setup().get();
			assertEquals(string((Integer) page[1]), ((TextView) web.findViewById(R.id.title_tv)).getText().toString());
			String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
			// The test fetches the loaded URL itself, which proves the page the WebView got comes
			// from the backend and carries the expected text.
			try (java.io.InputStream in = new java.net.URL(url).openStream()) {
				assertTrue(new String(in.readAllBytes(), "UTF-8").contains((String) page[2]));
			}
			click(web, R.id.back_btn);
			assertTrue(web.isFinishing());
		}
	}

	@Test
	public void bannerMovesOnByItselfWrapsAndReportsTaps() throws Exception {
		CirculatoryViewPager banner = new CirculatoryViewPager(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().addAttribute(R.attr.defaultIcon, "1").build());
		int[] tapped = { -1 };
		banner.setPageOnClick(index -> tapped[0] = index);
		// Three URLs give three pages and three indicator dots even though the first image
		// repeats.
		banner.setData(new ArrayList<String>(Arrays.asList(baseUrl() + "/img/audit1.png", baseUrl() + "/img/audit2.png",
				baseUrl() + "/img/audit1.png")));
		assertEquals(3, ((GridView) banner.findViewById(R.id.pointGridview)).getAdapter().getCount());
		ViewPager pages = (ViewPager) banner.findViewById(R.id.bannerViewPage);
		// Starting on the last page (2) means the automatic advance has to wrap round to 0 for the
		// wait to end.
		pages.setCurrentItem(2);
		banner.startCirculation();
		waitFor(() -> pages.getCurrentItem() == 0);
		banner.stopCirculation();
		// stopCirculation is expected to shut down the executor that drives the automatic advance.
		assertTrue(((ExecutorService) ReflectionHelpers.getField(banner, "executorService")).isShutdown());
		// instantiateItem is called directly so that the view for position 1 is added as the
		// pager's last child. Clicking it must report index 1 to the page click listener.
		ReflectionHelpers.callInstanceMethod(pages.getAdapter(), "instantiateItem",
				ReflectionHelpers.ClassParameter.from(android.view.ViewGroup.class, pages),
				ReflectionHelpers.ClassParameter.from(int.class, 1));
		pages.getChildAt(pages.getChildCount() - 1).performClick();
		assertEquals(1, tapped[0]);
	}

	@Test
	public void aCrashIsWrittenDownThenPassedOn() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] passed = new Throwable[1];
		try {
			// A recording handler becomes the default before init runs. The assertSame on the
			// crash below then shows CrashHandler passes each crash on to whatever handler was
			// installed before it.
			Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passed[0] = ex);
			CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
			assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
			RuntimeException crash = new IllegalStateException("boom in the scan");
			// The handler is called directly instead of throwing, so the test thread keeps
			// running.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, passed[0]);
			// Exactly one log file is expected under files/crash. It starts with a time line and
			// holds the device details and the exception's class and message.
			File[] logs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash").listFiles();
			assertEquals(1, logs.length);
			String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
			assertTrue(log.startsWith("time: "));
			assertTrue(log.contains("device: "));
			assertTrue(log.contains("IllegalStateException: boom in the scan"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
