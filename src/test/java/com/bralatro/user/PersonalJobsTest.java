/*
 * Works the personal-center page and the screens it leads to: user info, addresses, zones, estate
 * search and logout. Each test logs in and prepares state through the preference or the backend.
 * It then builds the screens and hands results between them with receiveResult. Finally it checks
 * both what the screen shows and what the backend or preference now holds.
 */
package com.bralatro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.bralatro.user.adapter.VillageAssociateAdapter;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.ui.AboutUsActivity;
import com.bralatro.user.ui.AccountManageActivity;
import com.bralatro.user.ui.AddAddressActivity;
import com.bralatro.user.ui.AddrManageActivity;
import com.bralatro.user.ui.AddressManageActivity;
import com.bralatro.user.ui.ChooseVillageActivity;
import com.bralatro.user.ui.ChooseZoneActivity;
import com.bralatro.user.ui.FeedBackActivity;
import com.bralatro.user.ui.LoginActivity;
import com.bralatro.user.ui.MainActivity;
import com.bralatro.user.ui.ModifyNameEmailActivity;
import com.bralatro.user.ui.ModifyPwdActivity;
import com.bralatro.user.ui.ModifyWithdrawcashPwdActivity;
import com.bralatro.user.ui.PersonalInfoManageActivity;
import com.bralatro.user.ui.SetWithdrawCashPwdActivity;
import com.bralatro.user.util.MD5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Personal center, personal info, addresses, zones, estate suggestions and logging out. */
public class PersonalJobsTest extends JobTest {

	private static View center(MainActivity main) {
		// The personal center is page 1 of the main screen's pager.
		return page(main, R.id.viewpager, 1);
	}

	private static MainActivity main() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// One looper pass lets work posted during setup run before the pages are read.
		waitFor(() -> true);
		return main;
	}

	@Test
	public void personalCenterShowsTheUserAndOpensEachRow() throws Exception {
		UserInfoPreference user = loggedInUser();
		MainActivity main = main();
		// The phone shows only its first three and last four digits.
		assertEquals("138****0000", text(center(main), R.id.tv_phone));
		assertEquals(string(R.string.version, "1.0"), text(center(main), R.id.tv_current_version));
		assertEquals(string(R.string.complete_info), text(center(main), R.id.tv_complete_info));
		Object[][] rows = { { R.id.rl_info_manage, PersonalInfoManageActivity.class },
				{ R.id.rl_address_manage, AddressManageActivity.class }, { R.id.rl_account_manage, AccountManageActivity.class },
				{ R.id.rl_modify_password, ModifyPwdActivity.class }, { R.id.rl_withdrawcash_pwd, SetWithdrawCashPwdActivity.class },
				{ R.id.rl_feedback, FeedBackActivity.class }, { R.id.rl_about_us, AboutUsActivity.class } };
		for (Object[] row : rows) {
			assertTrue(center(main).findViewById((Integer) row[0]).performClick());
			Intent started = shadowOf(main).getNextStartedActivity();
			// Each row's click must start its activity. Taking the intent off the queue keeps the
			// next row's check separate.
			assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
		}
		// Once the preference says a withdraw password is set, the same row opens the modify
		// screen instead.
		user.setWithdrawPwd(1);
		center(main).findViewById(R.id.rl_withdrawcash_pwd).performClick();
		assertEquals(ModifyWithdrawcashPwdActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		center(main).findViewById(R.id.rl_check_update).performClick();
		waitForToast(string(R.string.latest_version));
	}

	@Test
	public void personalInfoChangesAreSavedWhenLeaving() throws Exception {
		UserInfoPreference user = loggedInUser();
		// The withdraw password is set on the backend only, so loading the main screen must copy
		// it into the preference.
		call("/account/setwithdrawpwd" + session(user) + "/" + MD5.md5("123456"));
		MainActivity main = main();
		waitFor(() -> user.getWithdrawPwd() == 1);
		center(main).findViewById(R.id.rl_info_manage).performClick();
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		PersonalInfoManageActivity info = Robolectric.buildActivity(PersonalInfoManageActivity.class, open).setup().get();

		click(info, R.id.rl_age);
		Dialog ages = ShadowDialog.getLatestDialog();
		ListView choices = (ListView) ages.findViewById(R.id.lv);
		// Row 0 of the age dialog starts selected; picking row 3 sets the age label.
		assertTrue(shown(choices.getAdapter().getView(0, null, choices).findViewById(R.id.iv_select)));
		choices.performItemClick(null, 3, 3);
		assertEquals("31-40岁", text(info, R.id.tv_age));

		click(info, R.id.rl_email);
		Intent email = shadowOf(info).getNextStartedActivityForResult().intent;
		ModifyNameEmailActivity modify = Robolectric.buildActivity(ModifyNameEmailActivity.class, email).setup().get();
		type(modify, R.id.et_name, "not-an-email");
		click(modify, R.id.btn_sure_modify);
		// A malformed email is refused with the hint and the screen stays. An empty one is
		// accepted and closes it.
		assertEquals(string(R.string.modify_email_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(modify.isFinishing());
		type(modify, R.id.et_name, "");
		click(modify, R.id.btn_sure_modify);
		assertTrue(modify.isFinishing());

		click(info, R.id.rl_name);
		Intent name = shadowOf(info).getNextStartedActivityForResult().intent;
		// No name is set yet, so the name screen receives an empty extra.
		assertEquals("", name.getStringExtra("name"));
		modify = Robolectric.buildActivity(ModifyNameEmailActivity.class, name).setup().get();
		type(modify, R.id.et_name, "张三");
		click(modify, R.id.btn_sure_modify);
		shadowOf(info).receiveResult(name, Activity.RESULT_OK, shadowOf(modify).getResultIntent());

		// Leaving with changes saves them: the result is RESULT_OK, the name goes into the
		// preference, and both fields reach the backend.
		info.onBackPressed();
		waitFor(info::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		assertEquals("张三", user.getRealName());
		JSONObject saved = call("/user/getuserinfo" + session(user)).getJSONObject("result");
		assertEquals("31-40岁", saved.getString("age"));
		assertEquals("张三", saved.getString("realname"));
		// Passing the result to the main screen refreshes the summary to name/age.
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
		assertEquals("张三/31-40岁", text(center(main), R.id.tv_complete_info));
		// The withdraw-password state survives the edit, so the row still opens the modify screen.
		center(main).findViewById(R.id.rl_withdrawcash_pwd).performClick();
		assertEquals(ModifyWithdrawcashPwdActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void personalInfoWithoutAChangeJustCloses() throws Exception {
		loggedInUser();
		PersonalInfoManageActivity info = Robolectric.buildActivity(PersonalInfoManageActivity.class).setup().get();
		click(info, R.id.back_btn);
		assertTrue(info.isFinishing());
		// Leaving with no change gives RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(info).getResultCode());
	}

	@Test
	public void addingAndModifyingAnAddress() throws Exception {
		loggedInUser();
		AddressManageActivity manage = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
		waitFor(() -> shown(manage.findViewById(R.id.tv_no_address)));
		click(manage, R.id.btn_add_address);
		Intent addIntent = shadowOf(manage).getNextStartedActivityForResult().intent;
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, addIntent).setup().get();
		click(add, R.id.btn_save_address);
		// Saving an empty form is refused first for the missing estate.
		assertEquals(string(R.string.input_village_name), ShadowToast.getTextOfLatestToast());

		click(add, R.id.tv_choose_xiaoqu);
		Intent chooseIntent = shadowOf(add).getNextStartedActivityForResult().intent;
		ChooseVillageActivity choose = Robolectric.buildActivity(ChooseVillageActivity.class, chooseIntent).setup().get();
		ListView estates = (ListView) choose.findViewById(R.id.lv);
		// The chooser lists four estates; row 3 is picked and its result handed back.
		waitFor(() -> estates.getAdapter().getCount() == 4);
		estates.performItemClick(null, 3, 3);
		shadowOf(add).receiveResult(chooseIntent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		assertEquals("南湖花园", text(add, R.id.tv_choose_xiaoqu));
		// The chosen estate's name and its hint are now shown on the add screen.
		assertEquals(string(R.string.qudonghao_inform, "5栋1单元201号"), text(add, R.id.tv_qudonghao_inform));

		// Each step types one field, saves, and expects the toast for the next missing or bad
		// field. The five-digit phone gets the phone-format message.
		Object[][] steps = { { R.id.et_dong, "5", R.string.input_consignee_name },
				{ R.id.et_input_consignee_name, "赵六", R.string.input_consignee_phone },
				{ R.id.et_input_consignee_phone, "12345", R.string.phone_correct } };
		click(add, R.id.btn_save_address);
		// Before any step runs, the empty building field is reported.
		assertEquals(string(R.string.qudonghao_cannot_empty), ShadowToast.getTextOfLatestToast());
		for (Object[] step : steps) {
			type(add, (Integer) step[0], (String) step[1]);
			click(add, R.id.btn_save_address);
			assertEquals(string((Integer) step[2]), ShadowToast.getTextOfLatestToast());
		}
		// A full eleven-digit phone lets the save go through and the screen finish.
		type(add, R.id.et_input_consignee_phone, "13955556666");
		click(add, R.id.btn_save_address);
		waitFor(add::isFinishing);
		shadowOf(manage).receiveResult(addIntent, Activity.RESULT_OK, null);
		ListView list = (ListView) manage.findViewById(R.id.lv_address);
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		// The row shows the address text built from the saved estate and building, and the phone
		// is masked as on the personal center.
		assertEquals("湖北省武汉市洪山区南湖花园5栋", text(row, R.id.tv_address));
		assertEquals("139****6666", text(row, R.id.tv_phone));
		// With an address saved, the add button is hidden.
		assertFalse(shown(manage.findViewById(R.id.btn_add_address)));

		// Clicking the row opens the same add screen, filled from that address.
		list.performItemClick(null, 0, 0);
		Intent modifyIntent = shadowOf(manage).getNextStartedActivityForResult().intent;
		AddAddressActivity modify = Robolectric.buildActivity(AddAddressActivity.class, modifyIntent).setup().get();
		assertEquals("湖北省武汉市", text(modify, R.id.tv_region));
		assertEquals("赵六", text(modify, R.id.et_input_consignee_name));
		type(modify, R.id.et_hao, "8");
		click(modify, R.id.btn_save_address);
		waitFor(modify::isFinishing);
		shadowOf(manage).receiveResult(modifyIntent, Activity.RESULT_OK, null);
		// After a number is added, the list reloads with it at the end of the address text.
		waitFor(() -> text(list.getAdapter().getView(0, null, list), R.id.tv_address).equals("湖北省武汉市洪山区南湖花园5栋8号"));
	}

	@Test
	public void anUnchangedAddressIsNotSentAgain() throws Exception {
		UserInfoPreference user = loggedInUser();
		post("/user/addaddr" + session(user), "{\"estateid\":1,\"area\":\"1\",\"buildingnum\":\"2\",\"roomnum\":\"3\","
				+ "\"userAddressObj\":{\"name\":\"a\",\"phone\":\"13911112222\"}}");
		AddressManageActivity manage = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
		ListView list = (ListView) manage.findViewById(R.id.lv_address);
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		AddAddressActivity modify = Robolectric.buildActivity(AddAddressActivity.class,
				shadowOf(manage).getNextStartedActivityForResult().intent).setup().get();
		click(modify, R.id.btn_save_address);
		// Saving an untouched address closes the screen with RESULT_CANCELED.
		assertTrue(modify.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(modify).getResultCode());
	}

	@Test
	public void choosingAZoneShowsItsName() throws Exception {
		loggedInUser();
		AddrManageActivity zones = Robolectric.buildActivity(AddrManageActivity.class).setup().get();
		click(zones, R.id.tv_choose_zone);
		Intent choose = shadowOf(zones).getNextStartedActivityForResult().intent;
		assertEquals(ChooseZoneActivity.class.getName(), choose.getComponent().getClassName());
		ChooseZoneActivity chooser = Robolectric.buildActivity(ChooseZoneActivity.class, choose).setup().get();
		ListView list = (ListView) chooser.findViewById(R.id.lv);
		// Three zones load; row 1 shows its name and row 2 is picked.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("武昌区", text(list.getAdapter().getView(1, null, list), R.id.tv_address_name));
		list.performItemClick(null, 2, 2);
		shadowOf(zones).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		// The picked zone's name comes back through the result.
		assertEquals("洪山区", text(zones, R.id.tv_choose_zone));
	}

	@Test
	public void estateSuggestionsFollowTheTypedText() throws Exception {
		loggedInUser();
		String[] picked = new String[1];
		int[] pickedId = new int[1];
		// The callback stores the picked name and id in one-slot arrays, since a lambda cannot
		// assign locals.
		VillageAssociateAdapter adapter = new VillageAssociateAdapter(RuntimeEnvironment.getApplication(),
				new ArrayList<String>(), (name, id) -> {
					picked[0] = name;
					pickedId[0] = id;
				}, 420106);
		// A Filter does its filtering on a worker thread, so the count is awaited. One estate
		// matches the typed text.
		adapter.getFilter().filter("花园");
		waitFor(() -> adapter.getCount() == 1);
		assertEquals("阳光花园", adapter.getItem(0));
		// Clicking the row's text reports the estate's name and its id, 2.
		adapter.getView(0, null, null).findViewById(R.id.tv_item).performClick();
		assertEquals("阳光花园", picked[0]);
		assertEquals(2, pickedId[0]);
	}

	@Test
	public void loggingOutClearsTheSessionButKeepsThePhone() throws Exception {
		UserInfoPreference user = loggedInUser();
		// The session is captured before logout, because logout empties the token in the
		// preference.
		String session = session(user);
		MainActivity main = main();
		center(main).findViewById(R.id.btn_logout).performClick();
		// Logout asks for confirmation in a dialog, and its OK view confirms.
		waitForDialogView(R.id.tv_ok).performClick();
		waitForStarted(main, LoginActivity.class);
		assertTrue(main.isFinishing());
		assertFalse(user.getLoginState());
		assertEquals(PHONE, user.getPhone());
		assertEquals("", user.getToken());
		// The old session is sent to the backend again and must not get code 000000.
		assertNotEquals("000000", call("/user/getuserinfo" + session).getString("code"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The login screen is filled with the kept phone.
		assertEquals(PHONE, text(login, R.id.et_user));
	}
}
