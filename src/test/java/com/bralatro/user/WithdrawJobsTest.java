/*
 * Robolectric tests of withdrawing, withdraw passwords, the history and payment accounts, run
 * against the backend. Test data is set up with direct backend calls (call, post) carrying the
 * session path. For example, a scan followed by an operator audit credits income, and an operator
 * withdraw call settles a withdrawal. Screens are chained by taking the intent an activity started
 * and building the next activity from it. Results are handed back by hand with receiveResult,
 * because each activity is built separately. Amounts travel in hundredths: 19.99 typed becomes
 * 1999 in the intent, and 5000 in the audit shows as a 50.00 balance.
 */
package com.bralatro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.ui.AccountManageActivity;
import com.bralatro.user.ui.AddAccountActivity;
import com.bralatro.user.ui.ChooseAccountActivity;
import com.bralatro.user.ui.MainActivity;
import com.bralatro.user.ui.ModifyWithdrawcashPwdActivity;
import com.bralatro.user.ui.SetWithdrawCashPwdActivity;
import com.bralatro.user.ui.WithdrawCashActivity;
import com.bralatro.user.ui.WithdrawCashDetailActivity;
import com.bralatro.user.ui.WithdrawCashHistoryActivity;
import com.bralatro.user.ui.WithdrawCashPwdActivity;
import com.bralatro.user.ui.WithdrawCashSuccessActivity;
import com.bralatro.user.util.MD5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/** Withdrawing, withdraw passwords, the withdraw history and the accounts. */
public class WithdrawJobsTest extends JobTest {
	/**
	 * A type 0 account whose destaccnumber is the value the tests later expect on screen and in
	 * the history details.
	 */
	private static final String ALIPAY = "{\"type\":0,\"destaccnumber\":\"pay@example.com\",\"relatephone\":\"张三\"}";

	/** A user with 50.00 of income and an Alipay account. */
	private static UserInfoPreference userWithIncome() throws Exception {
		UserInfoPreference user = loggedInUser();
		// Scanning W-1 and then auditing it with 5000 gives the 50.00 balance that the withdraw
		// hint reports.
		call("/app/scan" + session(user) + "/W-1");
		call("/operator/audit/W-1/0/0/5000/1kg");
		post("/account/addaccount" + session(user), ALIPAY);
		return user;
	}

	private static WithdrawCashActivity withdrawScreen() {
		WithdrawCashActivity withdraw = Robolectric.buildActivity(WithdrawCashActivity.class).setup().get();
		// The prompt text is only filled once the screen's data has loaded, so waiting on it makes
		// later checks see loaded values.
		waitFor(() -> ((TextView) withdraw.findViewById(R.id.tv_prompt)).length() > 0);
		return withdraw;
	}

	private static void chooseFirstAccount(WithdrawCashActivity withdraw) {
		click(withdraw, R.id.ll_last_account);
		// With an account on file, the account row opens the chooser for a result. With none, it
		// opens AddAccountActivity instead (see the test without an account).
		Intent choose = shadowOf(withdraw).getNextStartedActivityForResult().intent;
		assertEquals(ChooseAccountActivity.class.getName(), choose.getComponent().getClassName());
		ChooseAccountActivity chooser = Robolectric.buildActivity(ChooseAccountActivity.class, choose).setup().get();
		ListView accounts = (ListView) chooser.findViewById(R.id.lv_account);
		waitFor(() -> accounts.getAdapter().getCount() == 1);
		// Tapping the only row sets the chooser's result. Feeding that result back to the withdraw
		// screen fills tv_last_account.
		accounts.performItemClick(null, 0, 0);
		shadowOf(withdraw).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
	}

	@Test
	public void withdrawingTakesTheAmountOffTheBalance() throws Exception {
		UserInfoPreference user = userWithIncome();
		call("/account/setwithdrawpwd" + session(user) + "/" + MD5.md5("123456"));
		// MainActivity is built first and kept so the success screen's intent can be delivered to
		// it with newIntent, which refreshes the balance.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		WithdrawCashActivity withdraw = withdrawScreen();
		assertEquals(string(R.string.turn_out_prompt_max, "50.00"), ((EditText) withdraw.findViewById(R.id.et_max_money)).getHint().toString());
		assertEquals(string(R.string.turn_out_prompt2, "10.00", 3), text(withdraw, R.id.tv_prompt));
		chooseFirstAccount(withdraw);
		assertEquals("pay@example.com", text(withdraw, R.id.tv_last_account));
		type(withdraw, R.id.et_max_money, "19.99");
		click(withdraw, R.id.btn_sure_turnout);
		Intent password = shadowOf(withdraw).getNextStartedActivity();
		assertEquals(WithdrawCashPwdActivity.class.getName(), password.getComponent().getClassName());
		// 19.99 reaches the password screen as 1999 in the amount extra.
		assertEquals(1999, password.getLongExtra("amount", 0));

		WithdrawCashPwdActivity enter = Robolectric.buildActivity(WithdrawCashPwdActivity.class, password).setup().get();
		// No click is needed: typing into inputView alone sends the password. A wrong one gives
		// the error toast, and the screen stays open for the retry.
		type(enter, R.id.inputView, "654321");
		waitForToast("提现密码错误");
		type(enter, R.id.inputView, "123456");
		Intent success = waitForStarted(enter, WithdrawCashSuccessActivity.class);
		WithdrawCashSuccessActivity done = Robolectric.buildActivity(WithdrawCashSuccessActivity.class, success).setup().get();
		click(done, R.id.btn_finish);
		Intent back = shadowOf(done).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		main.newIntent(back);
		TextView balance = (TextView) page(main.get(), R.id.viewpager, 0).findViewById(R.id.tv_balance);
		// 50.00 less 19.99 leaves 30.01 on the home page's first tab.
		waitFor(() -> "30.01".equals(balance.getText().toString()));
		// A fresh withdraw screen shows the account used last without choosing it again.
		assertEquals("pay@example.com", text(withdrawScreen(), R.id.tv_last_account));
	}

	@Test
	public void withdrawChecksAccountAmountBalanceAndMinimumInOrder() throws Exception {
		userWithIncome();
		WithdrawCashActivity withdraw = withdrawScreen();
		// The checks fire in a fixed order: account first, then an empty amount, then above the
		// balance, then below the minimum. Each step fixes only the earlier cause, so each toast
		// proves the one before passed.
		click(withdraw, R.id.btn_sure_turnout);
		assertEquals(string(R.string.please_choose_account), ShadowToast.getTextOfLatestToast());
		chooseFirstAccount(withdraw);
		// A lone dot counts as no amount, the same as empty text.
		for (String amount : new String[] { "", "." }) {
			type(withdraw, R.id.et_max_money, amount);
			click(withdraw, R.id.btn_sure_turnout);
			assertEquals(string(R.string.please_input_withdrawnum), ShadowToast.getTextOfLatestToast());
		}
		// 50.01 is one cent over the 50.00 balance, and 9.99 below is one cent under the 10.00
		// minimum.
		type(withdraw, R.id.et_max_money, "50.01");
		click(withdraw, R.id.btn_sure_turnout);
		assertEquals(string(R.string.withdrawcash_warn1), ShadowToast.getTextOfLatestToast());
		type(withdraw, R.id.et_max_money, "9.99");
		click(withdraw, R.id.btn_sure_turnout);
		assertEquals(string(R.string.withdrawcahs_warn2, "10.00"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withdrawWithoutAnAccountOffersToAddOne() throws Exception {
		// This user has neither income nor an account.
		loggedInUser();
		WithdrawCashActivity withdraw = withdrawScreen();
		click(withdraw, R.id.ll_last_account);
		Intent add = shadowOf(withdraw).getNextStartedActivityForResult().intent;
		assertEquals(AddAccountActivity.class.getName(), add.getComponent().getClassName());
		AddAccountActivity adding = Robolectric.buildActivity(AddAccountActivity.class, add).setup().get();
		type(adding, R.id.et_zhifu, "new@example.com");
		type(adding, R.id.et_relate_name, "张三");
		click(adding, R.id.btn_sure_add);
		waitFor(adding::isFinishing);
		Intent added = shadowOf(adding).getResultIntent();
		// The new account comes back as type 0, and its number is shown as soon as the result is
		// received.
		assertEquals(0, added.getIntExtra("type", -1));
		shadowOf(withdraw).receiveResult(add, Activity.RESULT_OK, added);
		assertEquals("new@example.com", text(withdraw, R.id.tv_last_account));
	}

	/**
	 * Setting a password needs a verification code. sentCode reads the one the backend sent after
	 * btn_get_verifycode, and the password is typed twice to match.
	 */
	private static void setPassword(SetWithdrawCashPwdActivity set, String password) {
		type(set, R.id.et_phone, PHONE);
		click(set, R.id.btn_get_verifycode);
		type(set, R.id.et_verifycode, sentCode());
		type(set, R.id.et_new_pwd, password);
		type(set, R.id.et_sure_new_pwd, password);
		click(set, R.id.btn_sure_set);
	}

	@Test
	public void withdrawWithoutAPasswordSetsOneThenGoesOnToEnterIt() throws Exception {
		UserInfoPreference user = userWithIncome();
		WithdrawCashActivity withdraw = withdrawScreen();
		chooseFirstAccount(withdraw);
		// No withdraw password is set yet, so confirming opens a dialog. Its tv_cancel view is
		// what leads to the set-password screen.
		type(withdraw, R.id.et_max_money, "16.99");
		click(withdraw, R.id.btn_sure_turnout);
		waitForDialogView(R.id.tv_cancel).performClick();
		Intent setIntent = shadowOf(withdraw).getNextStartedActivity();
		assertEquals(SetWithdrawCashPwdActivity.class.getName(), setIntent.getComponent().getClassName());
		SetWithdrawCashPwdActivity set = Robolectric.buildActivity(SetWithdrawCashPwdActivity.class, setIntent).setup().get();
		setPassword(set, "112233");
		// After setting the password the screen goes straight on to entering it, carrying the
		// chosen account and 1699 for 16.99.
		Intent enter = waitForStarted(set, WithdrawCashPwdActivity.class);
		assertEquals("pay@example.com", enter.getStringExtra("destaccnumber"));
		assertEquals(1699, enter.getLongExtra("amount", 0));
		// The stored user preference now records a password.
		assertEquals(1, user.getWithdrawPwd());
		waitFor(() -> true);
		// With the password recorded, confirming again skips the dialog and opens password entry
		// directly.
		click(withdraw, R.id.btn_sure_turnout);
		assertEquals(WithdrawCashPwdActivity.class.getName(), shadowOf(withdraw).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingThePasswordFromThePersonalCenterOnlyCloses() throws Exception {
		UserInfoPreference user = loggedInUser();
		// A from extra naming MainActivity marks the personal-center case. The screen then
		// finishes without starting password entry.
		Intent fromCenter = new Intent().putExtra("from", MainActivity.class.getSimpleName());
		SetWithdrawCashPwdActivity set = Robolectric.buildActivity(SetWithdrawCashPwdActivity.class, fromCenter).setup().get();
		setPassword(set, "112233");
		waitFor(set::isFinishing);
		assertNull(shadowOf(set).getNextStartedActivity());
		assertEquals(1, user.getWithdrawPwd());
		// The backend's user info records the password too, not only the local preference.
		assertEquals(1, call("/user/getuserinfo" + session(user)).getJSONObject("result").getIntValue("withdrawpwd"));
	}

	@Test
	public void changingTheWithdrawPassword() throws Exception {
		UserInfoPreference user = userWithIncome();
		call("/account/setwithdrawpwd" + session(user) + "/" + MD5.md5("111111"));
		ModifyWithdrawcashPwdActivity modify = Robolectric.buildActivity(ModifyWithdrawcashPwdActivity.class).setup().get();
		type(modify, R.id.et_old_pwd, "222222");
		type(modify, R.id.et_new_pwd, "333333");
		type(modify, R.id.et_sure_new_pwd, "333333");
		click(modify, R.id.btn_sure_modify);
		// A wrong old password gives this toast. Only the old field is then corrected and the new
		// fields are kept.
		waitForToast("原提现密码错误");
		type(modify, R.id.et_old_pwd, "111111");
		click(modify, R.id.btn_sure_modify);
		waitForDialogView(R.id.btn_sure).performClick();
		assertTrue(modify.isFinishing());
		// A withdraw of 1000 with the MD5 of the new password returning code 000000 proves the
		// change reached the backend.
		String withdraw = "/account/withdraw/" + user.getUserId() + "/pay@example.com/1000/";
		assertEquals("000000", call(withdraw + MD5.md5("333333") + "/" + user.getToken()).getString("code"));
	}

	@Test
	public void withdrawHistoryListsWithdrawalsAndOpensTheDetail() throws Exception {
		UserInfoPreference user = userWithIncome();
		WithdrawCashHistoryActivity empty = Robolectric.buildActivity(WithdrawCashHistoryActivity.class).setup().get();
		// Before any withdrawal the empty-history view is shown.
		waitFor(() -> shown(empty.findViewById(R.id.tv_no_withdrawcash)));

		call("/account/setwithdrawpwd" + session(user) + "/" + MD5.md5("123456"));
		// Three withdrawals of 12.34, 10.00 and 11.00 are made, in that order.
		for (String amount : new String[] { "1234", "1000", "1100" }) {
			call("/account/withdraw/" + user.getUserId() + "/pay@example.com/" + amount + "/" + MD5.md5("123456") + "/" + user.getToken());
		}
		// The history lists newest first, so index 2 is the 12.34 withdrawal, settled with 1.
		// Index 1 is 10.00, settled with 2, and 11.00 stays pending. The rows table shows 1 as
		// success and 2 as fail.
		com.alibaba.fastjson.JSONArray sent = call("/account/querybalancehistory" + session(user) + "/0").getJSONArray("result");
		call("/operator/withdraw/" + sent.getJSONObject(2).getIntValue("withdrawid") + "/1");
		call("/operator/withdraw/" + sent.getJSONObject(1).getIntValue("withdrawid") + "/2");
		WithdrawCashHistoryActivity history = Robolectric.buildActivity(WithdrawCashHistoryActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.lv_history);
		// The count of 5 holds the three withdrawals plus two other entries. The rows sit at
		// positions 1 to 3, which is why the loop reads and clicks i + 1.
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertFalse(shown(history.findViewById(R.id.footer_layout)));
		// Per row: amount, list status, detail icon, detail description and the end label the
		// detail must finish with. Rows run newest first.
		Object[][] rows = { { "11.00", R.string.tixianzhong, R.drawable.tixianzhong, R.string.applying_inform, R.string.tixianzhong },
				{ "10.00", R.string.fail, R.drawable.tixian_finish, R.string.withdraw_fail_inform, R.string.withdraw_fail },
				{ "12.34", R.string.success, R.drawable.tixian_finish, R.string.withdraw_success_inform, R.string.withdraw_success } };
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i + 1, null, list);
			assertEquals(rows[i][0], text(row, R.id.tv_amount));
			assertEquals(string((Integer) rows[i][1]), text(row, R.id.tv_status));
			list.performItemClick(null, i + 1, i + 1);
			Intent detail = shadowOf(history).getNextStartedActivity();
			WithdrawCashDetailActivity shown = Robolectric.buildActivity(WithdrawCashDetailActivity.class, detail).setup().get();
			// The detail icon is compared by the drawable resource it was created from.
			assertEquals((int) (Integer) rows[i][2], shadowOf(((ImageView) shown.findViewById(R.id.iv_status)).getDrawable()).getCreatedFromResId());
			assertEquals(string((Integer) rows[i][3]), text(shown, R.id.tv_des));
			assertTrue(text(shown, R.id.tv_withdraw_end).endsWith(string((Integer) rows[i][4])));
			assertEquals(rows[i][0], text(shown, R.id.tv_amount));
			assertEquals("pay@example.com", text(shown, R.id.tv_account));
		}
		// The failed 10.00 is not counted against the balance: 50.00 less 12.34 and 11.00 leaves
		// 26.66.
		assertEquals(string(R.string.turn_out_prompt_max, "26.66"), ((EditText) withdrawScreen().findViewById(R.id.et_max_money)).getHint().toString());
	}

	@Test
	public void accountsAreAddedAndDeletedWithALongPress() throws Exception {
		loggedInUser();
		AccountManageActivity manage = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
		waitFor(() -> shown(manage.findViewById(R.id.tv_no_account)));
		click(manage, R.id.btn_add_account);
		Intent add = shadowOf(manage).getNextStartedActivityForResult().intent;
		AddAccountActivity adding = Robolectric.buildActivity(AddAccountActivity.class, add).setup().get();
		((CheckBox) adding.findViewById(R.id.checkbox_yinhang)).setChecked(true);
		assertFalse(((CheckBox) adding.findViewById(R.id.checkbox_zhifubao)).isChecked());
		assertTrue(shown(adding.findViewById(R.id.ll_yinhang)));
		// Each filled field moves the validation toast on to the next missing one. The empty
		// submit just below asks for the account number first.
		Object[][] steps = { { R.id.et_yinhang, "6222000011112222", R.string.input_kaihu_xingming },
				{ R.id.et_name, "张三", R.string.choose_yinhang } };
		click(adding, R.id.btn_sure_add);
		assertEquals(string(R.string.input_yinhang_zhanghao), ShadowToast.getTextOfLatestToast());
		for (Object[] step : steps) {
			type(adding, (Integer) step[0], (String) step[1]);
			click(adding, R.id.btn_sure_add);
			assertEquals(string((Integer) step[2]), ShadowToast.getTextOfLatestToast());
		}
		click(adding, R.id.btn_hang_name);
		// The bank list popup is read by reflection. Picking position 1 closes it and writes the
		// bank's name onto btn_hang_name.
		PopupWindow banks = ReflectionHelpers.getField(adding, "popupWindow");
		ListView bankList = (ListView) banks.getContentView().findViewById(R.id.lv_bank);
		assertEquals(4, bankList.getAdapter().getCount());
		bankList.performItemClick(null, 1, 1);
		assertFalse(banks.isShowing());
		assertEquals("中国建设银行", text(adding, R.id.btn_hang_name));
		// The province is asked for only after a bank is chosen, then the city, then the branch.
		Object[][] rest = { { R.id.et_sheng, "湖北", R.string.input_shi }, { R.id.et_shi, "武汉", R.string.input_yinhang_zhihang } };
		click(adding, R.id.btn_sure_add);
		assertEquals(string(R.string.input_sheng), ShadowToast.getTextOfLatestToast());
		for (Object[] step : rest) {
			type(adding, (Integer) step[0], (String) step[1]);
			click(adding, R.id.btn_sure_add);
			assertEquals(string((Integer) step[2]), ShadowToast.getTextOfLatestToast());
		}
		type(adding, R.id.et_hang_zhihang, "武昌支行");
		click(adding, R.id.btn_sure_add);
		waitFor(adding::isFinishing);
		// The result carries no data. Receiving it is enough for the management screen to reload
		// and list the one new account.
		shadowOf(manage).receiveResult(add, Activity.RESULT_OK, null);
		ListView accounts = (ListView) manage.findViewById(R.id.lv_account);
		waitFor(() -> accounts.getAdapter().getCount() == 1);
		assertTrue(shown(manage.findViewById(R.id.tv_inform)));
		// Child views must be laid out before one can be long-pressed. Confirming the dialog
		// deletes the account and brings back the empty view.
		waitFor(() -> accounts.getChildCount() == 1);
		accounts.getChildAt(0).performLongClick();
		waitForDialogView(R.id.tv_ok).performClick();
		waitFor(() -> shown(manage.findViewById(R.id.tv_no_account)));
		assertEquals(0, accounts.getAdapter().getCount());
	}
}
