/*
 * Drives the main screen and the jobs it opens: the income page, scanning a bag's QR code, the
 * pending-audit list and the bag application. Most tests log in and prepare data straight through
 * the backend (scans, audits, addresses), then build a screen and wait for it to load that data.
 * Screens started for a result are built by hand from the recorded intent, and their result is
 * handed back with receiveResult. The camera tests feed hand-made preview frames into the capture
 * screen's camera.
 */
package com.bralatro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bralatro.user.bean.result.QuiryPendingResult;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.ui.ApplyBagActivity;
import com.bralatro.user.ui.ChooseAddressActivity;
import com.bralatro.user.ui.ClassifyDetailActivity;
import com.bralatro.user.ui.AddAddressActivity;
import com.bralatro.user.ui.IncomeHistoryActivity;
import com.bralatro.user.ui.MainActivity;
import com.bralatro.user.ui.MakeAppointActivity;
import com.bralatro.user.ui.PendingAuditActivity;
import com.bralatro.user.ui.WaitAuditActivity;
import com.bralatro.user.ui.WebViewActivity;
import com.bralatro.user.ui.WithdrawCashActivity;
import com.bralatro.user.ui.WithdrawCashHistoryActivity;
import com.bralatro.user.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/** Main screen, income overview, scanning a bag, pending audit and applying for bags. */
public class MainScreenJobsTest extends JobTest {

	/**
	 * Body for /user/addaddr: estate 1 with area, building and room, plus the consignee's name and
	 * phone in userAddressObj.
	 */
	private static final String ADDRESS = "{\"estateid\":1,\"area\":\"1\",\"buildingnum\":\"2\",\"roomnum\":\"301\","
			+ "\"userAddressObj\":{\"name\":\"张三\",\"phone\":\"13900000000\"}}";

	private static MainActivity main() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// One looper pass lets work posted during setup run before a test reads the pages.
		waitFor(() -> true);
		return main;
	}

	private static TextView income(MainActivity main, int id) {
		return (TextView) page(main, R.id.viewpager, 0).findViewById(id);
	}

	private static void scanAndAudit(UserInfoPreference user, String bag, int valid, long value) throws Exception {
		call("/app/scan" + session(user) + "/" + bag);
		// The audit always follows the scan. Of its path segments, the tests vary only the
		// validity flag and the value.
		call("/operator/audit/" + bag + "/0/" + valid + "/" + value + "/2.5kg");
	}

	@Test
	public void mainScreenSwitchesTabsAndExitsOnSecondBack() throws Exception {
		loggedInUser();
		MainActivity main = main();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(2, tabs.getTabWidget().getTabCount());
		assertEquals(R.drawable.title_logo, shadowOf(((ImageView) main.findViewById(R.id.title_iv)).getDrawable()).getCreatedFromResId());
		// The pager and the tab host follow each other both ways: a tab click moves the pager, and
		// a pager change moves the tab.
		tabs.getTabWidget().getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, tabs.getCurrentTab());
		pager.setCurrentItem(0);
		assertEquals(0, tabs.getCurrentTab());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back is consumed with a toast and the screen stays. The second, sent at once,
		// finishes it.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(string(R.string.click_again_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void incomeOverviewShowsYuanAndOpensEachEntry() throws Exception {
		UserInfoPreference user = loggedInUser();
		// Only the bag audited with flag 0 counts. Its 12345 shows as 123.45, and the flag-1 bag's
		// 500 is left out of both the total and the balance.
		scanAndAudit(user, "BAG-1", 0, 12345);
		scanAndAudit(user, "BAG-2", 1, 500);
		MainActivity main = main();
		waitFor(() -> "123.45".equals(income(main, R.id.tv_total_income).getText().toString()));
		assertEquals("123.45", income(main, R.id.tv_balance).getText().toString());
		assertEquals("0.00", income(main, R.id.tv_yesterday_income).getText().toString());
		Object[][] entries = { { R.id.tv_scan_erwei, CaptureActivity.class }, { R.id.tv_yuyue, MakeAppointActivity.class },
				{ R.id.tv_withdraw_cash, WithdrawCashActivity.class },
				{ R.id.tv_withdraw_history, WithdrawCashHistoryActivity.class },
				{ R.id.tv_apply_bag, ApplyBagActivity.class }, { R.id.tv_see_income, IncomeHistoryActivity.class },
				{ R.id.iv_classfication_guide, WebViewActivity.class } };
		for (Object[] entry : entries) {
			assertTrue(page(main, R.id.viewpager, 0).findViewById((Integer) entry[0]).performClick());
			// getNextStartedActivity removes the intent, so each entry sees only the activity its
			// own click started.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
			if (entry[1] == WebViewActivity.class) {
				assertEquals(2, started.getIntExtra("type", 0));
			}
		}
	}

	@Test
	public void redDotShowsAfterAScanAndReturningFromPendingAuditReloads() throws Exception {
		UserInfoPreference user = loggedInUser();
		// The flag is set before the screen is built, so the page shows the dot when it loads.
		user.setIsShowRedDot(true);
		MainActivity main = main();
		View dot = page(main, R.id.viewpager, 0).findViewById(R.id.iv_red_dot);
		assertTrue(shown(dot));
		assertTrue(page(main, R.id.viewpager, 0).findViewById(R.id.rl_pending_audit).performClick());
		assertFalse(shown(dot));
		assertFalse(user.getIsShowRedDot());
		Intent pending = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(WaitAuditActivity.class.getName(), pending.getComponent().getClassName());
		// The started screen is built from the recorded intent, and its back button must leave
		// RESULT_OK.
		WaitAuditActivity wait = Robolectric.buildActivity(WaitAuditActivity.class, pending).setup().get();
		wait.findViewById(R.id.back_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(wait).getResultCode());
		// A new audited bag worth 700 is added while the list screen is away. Passing the result
		// back must reload the page, and the balance becomes 7.00 because that is the only audited
		// bag in this test's fresh state.
		scanAndAudit(user, "BAG-3", 0, 700);
		shadowOf(main).receiveResult(pending, Activity.RESULT_OK, null);
		waitFor(() -> "7.00".equals(income(main, R.id.tv_balance).getText().toString()));
	}

	/** A camera preview frame (NV21) whose luminance shows the QR code of the text. */
	private static byte[] qrFrame(String text, int width, int height) throws Exception {
		// The code is a square with sides of height - 40, drawn 20 pixels in from the top left, so
		// it fits when the width is at least the height. Example: 640 by 480 gives a 440-pixel
		// code over rows and columns 20 to 459.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height - 40, height - 40);
		// NV21 stores width * height luma bytes followed by half as many chroma bytes, so 640 by
		// 480 needs 460800 bytes. All bytes start at 0xff, which is white in luma.
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 0xff);
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				if (matrix.get(x, y)) {
					// Only the luma plane, the first width * height bytes, is written; dark
					// modules become 0.
					frame[(y + 20) * width + x + 20] = 0;
				}
			}
		}
		return frame;
	}

	private static CaptureActivity scanWithCamera(String bag) throws Exception {
		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
		CaptureActivity capture = controller.get();
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		SurfaceHolder holder = preview.getHolder();
		// The fake holder does not call its callbacks by itself. Calling surfaceCreated runs the
		// screen's surface setup before its camera field is read.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Frames use the preview size the screen chose. The first is all zero bytes and holds no
		// code; only the second carries the bag id.
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		shadowOf(camera).invokePreviewCallback(qrFrame(bag, size.width, size.height));
		return capture;
	}

	@Test
	public void scanningABagSendsItForAuditAndRaisesTheRedDot() throws Exception {
		UserInfoPreference user = loggedInUser();
		CaptureActivity capture = scanWithCamera("BAG-7");
		waitFor(capture::isFinishing);
		// An accepted scan finishes the screen with RESULT_OK, shows the success toast, sets the
		// red-dot flag and leaves the bag pending on the backend.
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals(string(R.string.scan_code_success), ShadowToast.getTextOfLatestToast());
		assertTrue(user.getIsShowRedDot());
		assertEquals("BAG-7", call("/app/querypending" + session(user) + "/0").getJSONArray("result").getJSONObject(0).getString("bagid"));

		// The same bag scanned again is refused with the backend's message, and the screen stays
		// open.
		CaptureActivity again = scanWithCamera("BAG-7");
		waitForToast("该袋子已扫描过");
		assertFalse(again.isFinishing());
	}

	@Test
	public void pendingAuditPagesTwentyAtATimeAndOpensTheDetail() throws Exception {
		UserInfoPreference user = loggedInUser();
		// There are 21 pending bags, one more than the first page holds.
		for (int i = 1; i <= 21; i++) {
			call("/app/scan" + session(user) + "/P-" + i);
		}
		WaitAuditActivity wait = Robolectric.buildActivity(WaitAuditActivity.class).setup().get();
		ListView list = (ListView) wait.findViewById(R.id.lv_pending_audit);
		// Adapter counts include one header row and the footer, so 22 means 20 bags and 23 means
		// all 21.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 22);
		View footer = wait.findViewById(R.id.footer_layout);
		assertTrue(shown(footer));
		// Clicking the footer loads the next page. Once no bags are left, the footer is hidden.
		footer.performClick();
		waitFor(() -> list.getAdapter().getCount() == 23);
		assertFalse(shown(footer));
		// Making the page's view again reloads from the first page, back to 22 rows.
		recreatePageView(wait, R.id.viewpager, 0);
		waitFor(() -> list.getAdapter().getCount() == 22);

		call("/app/scan" + session(user) + "/P-22");
		// Adapter position 1 is the first bag. Subtracting the first visible position turns it
		// into a child index, and 5 pixels down lands inside that row.
		float top = list.getChildAt(1 - list.getFirstVisiblePosition()).getTop() + 5;
		// Dragging down 30 and then 600 pixels from that row refreshes the list, bringing the
		// newly scanned P-22 to the top.
		touch(list, top, top + 30, top + 600);
		waitFor(() -> "P-22".equals(((QuiryPendingResult) list.getAdapter().getItem(1)).getBagid()));
		// A second of looper time passes with no activity started, so the drag was not taken as a
		// click on the row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(wait).getNextStartedActivity());

		// A tap on the same row opens the detail for the newest bag, with detailType 1 and the
		// backend's scantime.
		touch(list, top);
		Intent detail = waitForStarted(wait, ClassifyDetailActivity.class);
		assertEquals(1, detail.getIntExtra("detailType", 0));
		long newest = call("/app/querypending" + session(user) + "/0").getJSONArray("result").getJSONObject(0).getLongValue("scantime");
		assertEquals(newest, detail.getLongExtra("scantime", 0));
		ClassifyDetailActivity shownDetail = Robolectric.buildActivity(ClassifyDetailActivity.class, detail).setup().get();
		assertEquals(string(R.string.pending_audit_detail), ((TextView) shownDetail.findViewById(R.id.title_tv)).getText().toString());
	}

	@Test
	public void pendingAuditShowsNoneYetWhenEmpty() throws Exception {
		loggedInUser();
		PendingAuditActivity pending = Robolectric.buildActivity(PendingAuditActivity.class).setup().get();
		// With no pending bags, the empty-list text is shown; leaving still returns RESULT_OK.
		waitFor(() -> shown(pending.findViewById(R.id.tv_no_pendingaudit)));
		pending.findViewById(R.id.back_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pending).getResultCode());
	}

	@Test
	public void applyingForBagsWithANewAddressThenAChosenOne() throws Exception {
		UserInfoPreference user = loggedInUser();
		ApplyBagActivity apply = Robolectric.buildActivity(ApplyBagActivity.class).setup().get();
		waitFor(() -> ((TextView) apply.findViewById(R.id.tv_apply_bag_inform)).length() > 0);
		assertEquals(string(R.string.apply_bag_inform, 20, 20, 30, 30), text(apply, R.id.tv_apply_bag_inform));
		click(apply, R.id.btn_apply_bag);
		assertEquals(string(R.string.choose_address), ShadowToast.getTextOfLatestToast());
		click(apply, R.id.tv_choose_address);
		Intent addIntent = shadowOf(apply).getNextStartedActivityForResult().intent;
		// With no saved address, choosing one opens the add screen, which is told through fromPage
		// which screen called it.
		assertEquals(ApplyBagActivity.class.getSimpleName(), addIntent.getStringExtra("fromPage"));
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, addIntent).setup().get();
		click(add, R.id.tv_choose_xiaoqu);
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("estateid", 1).putExtra("name", "幸福家园"));
		type(add, R.id.et_hao, "9");
		type(add, R.id.et_input_consignee_name, "张三");
		type(add, R.id.et_input_consignee_phone, "13900000000");
		click(add, R.id.btn_save_address);
		waitFor(add::isFinishing);
		// The add screen's result is forwarded, and the apply screen builds the address text from
		// the chosen estate and the typed number.
		shadowOf(apply).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		assertEquals("湖北省武汉市武昌区幸福家园9号", text(apply, R.id.tv_choose_address));

		// Once a saved address exists on the backend, the same row opens the chooser instead.
		post("/user/addaddr" + session(user), ADDRESS);
		click(apply, R.id.tv_choose_address);
		Intent choose = shadowOf(apply).getNextStartedActivityForResult().intent;
		assertEquals(ChooseAddressActivity.class.getName(), choose.getComponent().getClassName());
		ChooseAddressActivity chooser = Robolectric.buildActivity(ChooseAddressActivity.class, choose).setup().get();
		ListView addresses = (ListView) chooser.findViewById(R.id.lv_address);
		// There are two saved addresses, and only row 0 shows the arrow. Row 1, picked next, is
		// the posted one, whose area, building and room then appear in the text.
		waitFor(() -> addresses.getAdapter().getCount() == 2);
		assertTrue(shown(addresses.getAdapter().getView(0, null, addresses).findViewById(R.id.iv_right_arrow)));
		assertFalse(shown(addresses.getAdapter().getView(1, null, addresses).findViewById(R.id.iv_right_arrow)));
		addresses.performItemClick(null, 1, 1);
		shadowOf(apply).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		assertEquals("湖北省武汉市武昌区幸福家园1区2栋301号", text(apply, R.id.tv_choose_address));
		click(apply, R.id.btn_apply_bag);
		// With no bag kind checked, the request is refused; checking organic reveals its time row.
		assertEquals(string(R.string.choose_no_classify), ShadowToast.getTextOfLatestToast());
		((CheckBox) apply.findViewById(R.id.checkbox_organic)).setChecked(true);
		assertTrue(shown(apply.findViewById(R.id.rl_apply_organic_time)));
		click(apply, R.id.btn_apply_bag);
		waitForToast(string(R.string.app_bag_success));
		assertTrue(apply.isFinishing());
		// The saved request holds 30 under bagrequested1 and 0 under bagrequested2, which matches
		// the one kind checked.
		JSONObject last = call("/app/lastbagRequest" + session(user)).getJSONObject("result").getJSONObject("lastbagrequest");
		assertEquals(30, last.getIntValue("bagrequested1"));
		assertEquals(0, last.getIntValue("bagrequested2"));
	}

	@Test
	public void organicBagsAreRefusedUntilEnoughOfTheLastOnesWereUsed() throws Exception {
		UserInfoPreference user = loggedInUser();
		// The address id comes from the first entry of the add result. A request with flags true
		// and false is recorded for it before the screen opens.
		int address = post("/user/addaddr" + session(user), ADDRESS).getJSONArray("result").getJSONObject(0).getIntValue("addressid");
		call("/app/bagRequest" + session(user) + "/" + address + "/true/false");
		ApplyBagActivity apply = Robolectric.buildActivity(ApplyBagActivity.class).setup().get();
		waitFor(() -> ((TextView) apply.findViewById(R.id.tv_used_organicnum)).getText().toString().equals("0")
				&& ((TextView) apply.findViewById(R.id.tv_apply_bag_inform)).length() > 0);
		assertTrue(((TextView) apply.findViewById(R.id.tv_choose_address)).getText().toString().endsWith("幸福家园1区2栋301号"));
		CheckBox organic = (CheckBox) apply.findViewById(R.id.checkbox_organic);
		organic.setChecked(true);
		// With none of the last organic bags used, checking organic springs back unchecked and
		// shows the notice. Inorganic stays allowed.
		assertFalse(organic.isChecked());
		assertTrue(shown(apply.findViewById(R.id.tv_choose_organic_inform)));
		CheckBox inorganic = (CheckBox) apply.findViewById(R.id.checkbox_inorganic);
		inorganic.setChecked(true);
		assertTrue(inorganic.isChecked());
	}
}
