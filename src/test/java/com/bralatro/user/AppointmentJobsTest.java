/*
 * Robolectric tests for booking pickups and for the open-appointment list and detail screens.
 * Addresses, orders and operator prices are seeded on the backend directly, while bookings and
 * deals go through the screens. TIME fixes the format of the time text, pickTime drives the
 * two-wheel time dialog, and openOrders reads the open list to check what was sent. openDetail and
 * pricedDetail build a detail screen before and after an operator price, and the tests cover
 * booking kinds, paging and reloading, time changes, and confirming or cancelling a priced deal.
 */
package com.bralatro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.ui.AddAddressActivity;
import com.bralatro.user.ui.AppointDetailActivity;
import com.bralatro.user.ui.MainActivity;
import com.bralatro.user.ui.MakeAppointActivity;
import com.bralatro.user.ui.WaitAuditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Booking a pickup, the open appointments and the appointment's detail, deal and cancel. */
public class AppointmentJobsTest extends JobTest {
	/**
	 * A date, a weekday label in parentheses, and a whole-hour range such as 09:00-12:00.
	 */
	private static final String TIME = "\\d{4}-\\d{2}-\\d{2} \\(.+\\) \\d{2}:00-\\d{2}:00";

	/** Opens the wheel from the view, turns each picker on by the given steps and confirms. */
	private static void pickTime(Activity activity, int id, int days, int slots) {
		click(activity, id);
		Dialog wheel = ShadowDialog.getLatestDialog();
		NumberPicker day = (NumberPicker) wheel.findViewById(R.id.wheelview_left);
		NumberPicker slot = (NumberPicker) wheel.findViewById(R.id.wheelview_right);
		// The pickers must be laid out before they can turn, so the test waits until the wheel has
		// a height.
		waitFor(() -> slot.getHeight() > 0);
		for (int i = 0; i < days + slots; i++) {
			NumberPicker picker = i < days ? day : slot;
			// The first days steps turn the day wheel and the rest turn the slot wheel, each by
			// the picker's private forward step.
			ReflectionHelpers.callInstanceMethod(picker, "changeValueByOne", ReflectionHelpers.ClassParameter.from(boolean.class, true));
			// The wheel turns on as frames are drawn: one frame after its animation time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// computeScroll applies the finished scroll so the picker settles on its new value
			// before the next step.
			picker.computeScroll();
		}
		// performClick returns true only if a click listener ran, so this also checks that one is
		// attached.
		assertTrue(wheel.findViewById(R.id.btn_sure).performClick());
	}

	private static JSONArray openOrders(UserInfoPreference user) throws Exception {
		// Page 0 of the open orders, newest first, which the index-0 reads in these tests rely on.
		return call("/app/queryapptmt" + session(user) + "/0").getJSONObject("result").getJSONArray("orderlist");
	}

	@Test
	public void bookingAPickupAsksForAnAddressFirstThenSendsKindAndTime() throws Exception {
		UserInfoPreference user = loggedInUser();
		MakeAppointActivity make = Robolectric.buildActivity(MakeAppointActivity.class).setup().get();
		String first = text(make, R.id.tv_time);
		assertTrue(first, first.matches(TIME));
		// With no saved address the screen offers a dialog, and cancelling it starts the
		// add-address screen for a result.
		waitForDialogView(R.id.tv_cancel).performClick();
		Intent add = shadowOf(make).getNextStartedActivityForResult().intent;
		assertEquals(AddAddressActivity.class.getName(), add.getComponent().getClassName());
		post("/user/addaddr" + session(user), "{\"estateid\":2,\"roomnum\":\"8\",\"userAddressObj\":{\"name\":\"李四\",\"phone\":\"13911112222\"}}");
		// The address is added on the backend first, then a RESULT_OK from the add screen makes
		// this screen fetch it.
		shadowOf(make).receiveResult(add, Activity.RESULT_OK, null);
		waitFor(() -> "李四".equals(text(make, R.id.tv_name)));
		// The phone is shown with its middle four digits masked: 13911112222 becomes 139****2222.
		assertEquals("139****2222", text(make, R.id.tv_phone));
		assertEquals("湖北省武汉市武昌区阳光花园8号", text(make, R.id.tv_address));

		// Confirming a wheel that was not turned keeps the default time.
		pickTime(make, R.id.tv_time, 0, 0);
		assertEquals(first, text(make, R.id.tv_time));
		pickTime(make, R.id.tv_time, 2, 2);
		String picked = text(make, R.id.tv_time);
		// After two steps on each wheel, the date differs from the first one (its first 10
		// characters) and the slot lands on 15:00-18:00.
		assertTrue(picked.matches(TIME) && picked.endsWith("15:00-18:00") && !picked.startsWith(first.substring(0, 10)));

		// The electronics button reveals the sub-kind row; choosing PC then gives class 3.
		click(make, R.id.btn_dianzi);
		assertTrue(shown(make.findViewById(R.id.ll_dianqi)));
		click(make, R.id.btn_pc);
		click(make, R.id.btn_sure_appoint);
		waitForToast(string(R.string.yuyue_success));
		assertTrue(make.isFinishing());
		JSONObject order = openOrders(user).getJSONObject(0);
		assertEquals(3, order.getIntValue("classid"));
		assertEquals(picked, order.getString("ordertime"));
	}

	@Test
	public void eachKindButtonSetsItsClass() throws Exception {
		UserInfoPreference user = loggedInUser();
		post("/user/addaddr" + session(user), "{\"estateid\":1,\"area\":\"1\",\"userAddressObj\":{\"name\":\"a\",\"phone\":\"13911112222\"}}");
		// Expected classes per press row: big is 1, electronics alone is 2 with the phone
		// sub-kind, with PC is 3, with appliances is 4, and electronics pressed again after
		// appliances falls back to 2.
		int[][] presses = { { R.id.btn_big }, { R.id.btn_dianzi }, { R.id.btn_dianzi, R.id.btn_pc },
				{ R.id.btn_dianzi, R.id.btn_dianqi }, { R.id.btn_dianzi, R.id.btn_dianqi, R.id.btn_dianzi } };
		int[] classids = { 1, 2, 3, 4, 2 };
		int[] kinds = { R.id.btn_mobilephone, R.id.btn_pc, R.id.btn_dianqi };
		for (int i = 0; i < presses.length; i++) {
			MakeAppointActivity make = Robolectric.buildActivity(MakeAppointActivity.class).setup().get();
			for (int id : presses[i]) {
				click(make, id);
			}
			// For electronics classes, only the sub-kind button at index classid - 2 is selected;
			// class 4 selects btn_dianqi. Class 1 skips the loop.
			for (int k = 0; k < kinds.length && classids[i] > 1; k++) {
				assertEquals(k == classids[i] - 2, make.findViewById(kinds[k]).isSelected());
			}
			click(make, R.id.btn_sure_appoint);
			// Each booking must close before the next one is built.
			waitFor(make::isFinishing);
		}
		JSONArray orders = openOrders(user);
		for (int i = 0; i < presses.length; i++) {
			// The list is newest first, so index i holds the booking from press row length - 1 -
			// i.
			assertEquals(classids[presses.length - 1 - i], orders.getJSONObject(i).getIntValue("classid"));
		}
	}

	@Test
	public void returningToOpenAppointmentsReloadsFromTheFirstPage() throws Exception {
		UserInfoPreference user = loggedInUser();
		// List counts in these tests run two above the order count, with pages of 20: 22 is the
		// first page of these 21 orders, and 23 is all of them.
		for (int i = 1; i <= 21; i++) {
			post("/app/appointment" + session(user), "{\"classid\":1,\"ordertime\":\"t" + i + "\"}");
		}
		ActivityController<WaitAuditActivity> controller = Robolectric.buildActivity(WaitAuditActivity.class).setup();
		WaitAuditActivity wait = controller.get();
		click(wait, R.id.tv_yuyue);
		ListView list = (ListView) wait.findViewById(R.id.lv_appoint);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 22);
		page(wait, R.id.viewpager, 1).findViewById(R.id.footer_layout).performClick();
		waitFor(() -> list.getAdapter().getCount() == 23);
		// Position 21 is the 21st order, which only the second page loaded.
		list.performItemClick(null, 21, 21);
		assertEquals(AppointDetailActivity.class.getName(), shadowOf(wait).getNextStartedActivity().getComponent().getClassName());
		// A new order is added while the detail is open; resuming must reload from page one, so
		// the count drops back to 22 and t22 heads the list.
		post("/app/appointment" + session(user), "{\"classid\":1,\"ordertime\":\"t22\"}");
		controller.pause().resume();
		waitFor(() -> list.getAdapter().getCount() == 22);
		assertEquals("t22", text(list.getAdapter().getView(1, null, list), R.id.tv_time));
	}

	private AppointDetailActivity openDetail(UserInfoPreference user) throws Exception {
		post("/user/addaddr" + session(user), "{\"estateid\":4,\"buildingnum\":\"5\",\"userAddressObj\":{\"name\":\"王五\",\"phone\":\"13933334444\"}}");
		post("/app/appointment" + session(user), "{\"classid\":2,\"ordertime\":\"2026-12-20 (周日) 09:00-12:00\"}");
		WaitAuditActivity wait = Robolectric.buildActivity(WaitAuditActivity.class).setup().get();
		click(wait, R.id.tv_yuyue);
		ListView list = (ListView) wait.findViewById(R.id.lv_appoint);
		// Three entries: the one order plus the two extras; its class 2 shows as mobile phone.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		TextView kind = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_class);
		assertEquals(string(R.string.mobile_phone), kind.getText().toString());
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(wait).getNextStartedActivity();
		assertEquals(AppointDetailActivity.class.getName(), detail.getComponent().getClassName());
		return Robolectric.buildActivity(AppointDetailActivity.class, detail).setup().get();
	}

	@Test
	public void detailBeforePricingLetsTheTimeChange() throws Exception {
		UserInfoPreference user = loggedInUser();
		AppointDetailActivity detail = openDetail(user);
		waitFor(() -> shown(detail.findViewById(R.id.tv_yuyue_inform)));
		assertEquals(string(R.string.mobile_phone), text(detail, R.id.tv_class));
		assertEquals("湖北省武汉市洪山区南湖花园5栋", text(detail, R.id.tv_address));
		// Before pricing, the agreed price reads as pending, the time can still change, and the
		// deal buttons stay hidden.
		assertEquals("约定价格：待定", text(detail, R.id.tv_yueding_money));
		assertTrue(shown(detail.findViewById(R.id.tv_modify_appoint_time)));
		assertFalse(shown(detail.findViewById(R.id.ll_btn)));
		pickTime(detail, R.id.tv_modify_appoint_time, 1, 0);
		// One day step and no slot step; the time the backend saved must then appear on screen
		// after the time label.
		String picked = openOrders(user).getJSONObject(0).getString("ordertime");
		waitFor(() -> text(detail, R.id.tv_appoint_time).equals(string(R.string.yuyue_time) + picked));
		assertTrue(picked.matches(TIME));
	}

	private AppointDetailActivity pricedDetail(UserInfoPreference user) throws Exception {
		AppointDetailActivity detail = openDetail(user);
		waitFor(() -> shown(detail.findViewById(R.id.tv_yuyue_inform)));
		int order = openOrders(user).getJSONObject(0).getIntValue("orderid");
		// Prices the order as an operator: 12345 in hundredths, shown as 123.45, and a visit time
		// in epoch milliseconds, shown as month-day.
		call("/operator/price/" + order + "/12345/" + java.sql.Timestamp.valueOf("2026-12-21 10:00:00").getTime());
		// After right_btn the screen shows the new price, the deal buttons appear, and the time
		// can no longer be changed.
		click(detail, R.id.right_btn);
		waitFor(() -> shown(detail.findViewById(R.id.ll_btn)));
		assertEquals("约定价格：123.45", text(detail, R.id.tv_yueding_money));
		assertEquals("12-21 " + string(R.string.staff_visit), text(detail, R.id.tv_staff_visit));
		assertFalse(shown(detail.findViewById(R.id.tv_modify_appoint_time)));
		return detail;
	}

	@Test
	public void confirmingThePricedDealAddsItToTheIncome() throws Exception {
		UserInfoPreference user = loggedInUser();
		// Main is built first so the intent the detail sends back can be delivered to it with
		// newIntent.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		AppointDetailActivity detail = pricedDetail(user);
		click(detail, R.id.btn_sure_jiaoyi);
		waitForDialogView(R.id.tv_cancel).performClick();
		Intent back = waitForStarted(detail, MainActivity.class);
		assertEquals(string(R.string.trading_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// The isRefreshIncome extra makes main reload the balance, which must reach the 123.45
		// just earned.
		assertTrue(back.getBooleanExtra("isRefreshIncome", false));
		main.newIntent(back);
		TextView balance = (TextView) page(main.get(), R.id.viewpager, 0).findViewById(R.id.tv_balance);
		waitFor(() -> "123.45".equals(balance.getText().toString()));
		// The deal leaves the open list; its history entry has status 1 and value 12345.
		assertTrue(openOrders(user).isEmpty());
		JSONObject done = call("/app/querybigbalance" + session(user) + "/0").getJSONArray("result").getJSONObject(0);
		assertEquals(1, done.getIntValue("status"));
		assertEquals(12345, done.getLongValue("value"));
	}

	@Test
	public void cancellingTheDealEndsTheOrder() throws Exception {
		UserInfoPreference user = loggedInUser();
		AppointDetailActivity detail = pricedDetail(user);
		click(detail, R.id.btn_cancel_jiaoyi);
		waitForDialogView(R.id.tv_ok).performClick();
		waitForStarted(detail, MainActivity.class);
		assertEquals(string(R.string.cancel_trading_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// A cancelled deal ends with status 2 in the same history.
		assertEquals(2, call("/app/querybigbalance" + session(user) + "/0").getJSONArray("result").getJSONObject(0).getIntValue("status"));
	}
}
