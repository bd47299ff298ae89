/*
 * Robolectric tests that drive the account screens through their views and check toasts, started
 * activities and saved preferences. The backend is reached both through the screens and directly
 * through call. Several tests register the phone directly first so that login, reset or change can
 * succeed. The validation cases fix the order in which each screen checks its fields, and the last
 * test feeds hand-built SMS broadcasts to the register screen to check code autofill.
 */
package com.bralatro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.ui.ForgetPwdStepOneActivity;
import com.bralatro.user.ui.ForgetPwdStepTwoActivity;
import com.bralatro.user.ui.GuideActivity;
import com.bralatro.user.ui.LoginActivity;
import com.bralatro.user.ui.MainActivity;
import com.bralatro.user.ui.ModifyPwdActivity;
import com.bralatro.user.ui.RegisterActivity;
import com.bralatro.user.ui.WebViewActivity;
import com.bralatro.user.util.MD5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Guide, log in, register, forgotten password, change password and the SMS code autofill. */
public class AccountJobsTest extends JobTest {

	@Test
	public void guideLastPageOpensLoginAndTurnsGuideOff() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		// Paging to index 3, the last of four pages, and then waiting lets the pager create that
		// page's open button before it is clicked.
		waitFor(() -> guide.findViewById(R.id.openAppBtn) != null);
		click(guide, R.id.openAppBtn);
		assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertFalse(new UserInfoPreference(guide).getOpenGuide());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void loginSavesTheSessionAndOpensMain() throws Exception {
		UserInfoPreference preference = loggedInUser();
		assertTrue(preference.getLoginState());
		assertEquals(PHONE, preference.getPhone());
		assertEquals(1, preference.getUserId());
		assertFalse(preference.getToken().isEmpty());
		// Only inequality is checked: the saved password must not be the plain text typed at
		// login.
		assertNotEquals(PASSWORD, preference.getString("password"));
	}

	@Test
	public void loginRefusesBadInputAndAWrongPassword() throws Exception {
		// Seeds the account with the MD5 of the password, the form the backend stores, so a later
		// login can succeed.
		call("/user/register/" + PHONE + "/" + MD5.md5(PASSWORD) + "/0000");
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = controller.get();
		// Each row is phone, password and expected toast: empty phone, a 10-digit phone, empty
		// password, and a 5-character password; each is refused right on the click.
		String[][] cases = { { "", PASSWORD, string(R.string.input_phone) },
				{ "1380000000", PASSWORD, string(R.string.phone_correct) },
				{ PHONE, "", string(R.string.input_password) },
				{ PHONE, "12345", string(R.string.pwd_not_enough) } };
		for (String[] c : cases) {
			type(login, R.id.et_user, c[0]);
			type(login, R.id.et_password, c[1]);
			click(login, R.id.btn_login);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// The last row left a valid phone in place, so the 7-character wrong password passes the
		// local checks and the server refuses it.
		type(login, R.id.et_password, "wrong12");
		click(login, R.id.btn_login);
		waitForToast("手机号或密码错误");
		assertFalse(new UserInfoPreference(login).getLoginState());
		// Both side buttons start their screens directly.
		click(login, R.id.btn_register);
		assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		click(login, R.id.btn_forget_pwd);
		assertEquals(ForgetPwdStepOneActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		type(login, R.id.et_password, PASSWORD);
		click(login, R.id.btn_login);
		// While the login request is in flight its progress dialog shows; stopping and restarting
		// the activity must dismiss it.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		controller.pause().stop().restart().start().resume();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		click(login, R.id.btn_login);
		waitForStarted(login, MainActivity.class);
	}

	/**
	 * Fills every register field with valid values and ticks the agreement; the code is requested
	 * before it is typed so that, when the argument is null, sentCode can supply the code just
	 * issued.
	 */
	private RegisterActivity fillRegister(String code) {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.et_user, PHONE);
		click(register, R.id.btn_get_verifycode);
		type(register, R.id.et_verifycode, code == null ? sentCode() : code);
		type(register, R.id.et_password, PASSWORD);
		type(register, R.id.et_password_again, PASSWORD);
		((CheckBox) register.findViewById(R.id.checkbox_agree)).setChecked(true);
		return register;
	}

	@Test
	public void registerVerifiesTheCodeThenLogsInAndClosesLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		RegisterActivity register = fillRegister(null);
		Button getCode = (Button) register.findViewById(R.id.btn_get_verifycode);
		// Right after the request, the button shows the countdown text for 60 and is disabled.
		assertEquals(string(R.string.count_down_re_verify, 60), getCode.getText().toString());
		assertFalse(getCode.isEnabled());
		click(register, R.id.btn_finish);
		waitForStarted(register, MainActivity.class);
		// Finishing registration also finishes the login screen opened earlier, so neither stays
		// under main.
		assertTrue(login.isFinishing());
		assertTrue(register.isFinishing());
		assertTrue(new UserInfoPreference(register).getLoginState());
	}

	@Test
	public void registerRefusesAWrongCodeAndAPhoneRegisteredBefore() throws Exception {
		RegisterActivity register = fillRegister(null);
		String sent = sentCode();
		// The code is off by one and wrapped to four digits: a sent "0421" gives "0422", and
		// "9999" gives 10000 % 10000, which is "0000".
		type(register, R.id.et_verifycode, String.format("%04d", (Integer.parseInt(sent) + 1) % 10000));
		click(register, R.id.btn_finish);
		waitForToast(string(R.string.verifycode_fail_string));
		// Registering the phone on the backend in the meantime makes the right code fail for
		// another reason, the duplicate phone.
		call("/user/register/" + PHONE + "/" + MD5.md5(PASSWORD) + "/0000");
		type(register, R.id.et_verifycode, sent);
		click(register, R.id.btn_finish);
		waitForToast("该手机号已注册");
		click(register, R.id.btn_user_rule);
		Intent rules = shadowOf(register).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), rules.getComponent().getClassName());
		assertEquals(1, rules.getIntExtra("type", 0));
	}

	@Test
	public void registerChecksEachFieldInOrder() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each step changes one field, submits, and expects the toast of the next check, which
		// fixes the order: phone, code, password, confirmation, length, match, agreement. With
		// password "123456" and confirmation "12345", the length toast still comes before the
		// mismatch toast.
		String[][] steps = { { "et_user", "", "input_phone" }, { "et_user", "123", "phone_correct" },
				{ "et_user", PHONE, "input_verify_code" }, { "et_verifycode", "1234", "input_password" },
				{ "et_password", "12345", "input_password_again" }, { "et_password_again", "12345", "pwd_not_enough" },
				{ "et_password", "123456", "pwd_not_enough" }, { "et_password_again", "654321", "pwd_not_consistant" },
				{ "et_password_again", "123456", "agree_inform" } };
		for (String[] step : steps) {
			type(register, id(step[0]), step[1]);
			click(register, R.id.btn_finish);
			// The resource name doubles as the assertion message, so a failure names its step.
			assertEquals(step[2], string(id(step[2], "string")), ShadowToast.getTextOfLatestToast());
		}
	}

	private static int id(String name) {
		return id(name, "id");
	}

	private static int id(String name, String type) {
		// getIdentifier returns 0 for a name the package does not have.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, type, "com.bralatro.user");
	}

	@Test
	public void forgottenPasswordIsResetAfterTheSmsCode() throws Exception {
		call("/user/register/" + PHONE + "/" + MD5.md5(PASSWORD) + "/0000");
		ForgetPwdStepOneActivity one = Robolectric.buildActivity(ForgetPwdStepOneActivity.class).setup().get();
		type(one, R.id.et_user, PHONE);
		click(one, R.id.btn_get_verifycode);
		type(one, R.id.et_verifycode, sentCode());
		click(one, R.id.btn_next_step);
		// Step two is built from the very intent step one started, so the phone extra reaches it
		// as it would in a real launch.
		Intent next = waitForStarted(one, ForgetPwdStepTwoActivity.class);
		assertEquals(PHONE, next.getStringExtra("phone"));
		ForgetPwdStepTwoActivity two = Robolectric.buildActivity(ForgetPwdStepTwoActivity.class, next).setup().get();
		type(two, R.id.et_password, "newpass");
		// A confirmation one letter short is refused locally.
		type(two, R.id.et_password_again, "newpas");
		click(two, R.id.btn_commit);
		assertEquals(string(R.string.pwd_not_consistant), ShadowToast.getTextOfLatestToast());
		type(two, R.id.et_password_again, "newpass");
		click(two, R.id.btn_commit);
		waitForStarted(two, LoginActivity.class);
		// Direct logins prove the reset took effect: the new password's MD5 succeeds and the old
		// one is refused.
		assertEquals("000000", call("/user/login/" + PHONE + "/" + MD5.md5("newpass")).getString("code"));
		assertNotEquals("000000", call("/user/login/" + PHONE + "/" + MD5.md5(PASSWORD)).getString("code"));
	}

	@Test
	public void changeLoginPassword() throws Exception {
		loggedInUser();
		ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		Button sure = (Button) modify.findViewById(R.id.btn_sure_modify);
		// The confirm button stays disabled until the third field, the repeated password, is
		// filled.
		assertFalse(sure.isEnabled());
		type(modify, R.id.et_old_pwd, "wrong12");
		type(modify, R.id.et_new_pwd, "newpass");
		assertFalse(sure.isEnabled());
		type(modify, R.id.et_sure_new_pwd, "newpass");
		assertTrue(sure.isEnabled());
		click(modify, R.id.btn_sure_modify);
		// The local checks pass, so the backend is the one that refuses the wrong old password.
		waitForToast("原密码错误");
		type(modify, R.id.et_old_pwd, PASSWORD);
		click(modify, R.id.btn_sure_modify);
		// The sure button of the success dialog closes the screen.
		waitForDialogView(R.id.btn_sure).performClick();
		assertTrue(modify.isFinishing());
		assertEquals("000000", call("/user/login/" + PHONE + "/" + MD5.md5("newpass")).getString("code"));
	}

	/** An SMS-DELIVER PDU from the sender with the text in UCS-2. */
	private static byte[] smsPdu(String sender, String text) {
		// Writes fixed header bytes, the sender's digit count, a fixed byte, and the sender digits
		// packed two per byte with each pair swapped and an odd count padded with F. It then
		// writes fixed bytes, the body length and the body.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00);
		pdu.write(0x04);
		pdu.write(sender.length());
		pdu.write(0x81);
		String digits = sender.length() % 2 == 0 ? sender : sender + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			// For "1069012345" the pairs 10, 69, 01, 23, 45 become 0x01, 0x96, 0x10, 0x32, 0x54;
			// for eleven digits the padded last pair "8F" becomes 0xF8.
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0x00);
		pdu.write(0x08);
		pdu.writeBytes(new byte[] { 0x62, 0x21, 0x61, 0x00, 0x00, 0x00, 0x00 });
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// The body is UTF-16BE, two bytes per character, and its byte count takes one byte; the
		// first message here, 16 characters, gives 32.
		pdu.write(body.length);
		pdu.writeBytes(body);
		return pdu.toByteArray();
	}

	@Test
	public void smsCodeFillsTheCodeField() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("format", "3gpp");
		sms.putExtra("pdus", new Object[] { smsPdu("1069012345", "【短信验证】您的验证码是4821") });
		register.sendBroadcast(sms);
		// The always-true condition only lets queued work, such as delivering the broadcast, run
		// before the check.
		waitFor(() -> true);
		assertEquals("4821", ((EditText) register.findViewById(R.id.et_verifycode)).getText().toString());
		// The second message comes from an ordinary mobile number and has no bracketed tag; the
		// field must keep 4821, so this message is ignored.
		sms.putExtra("pdus", new Object[] { smsPdu("13912345678", "您的验证码是9999") });
		register.sendBroadcast(sms);
		waitFor(() -> true);
		assertEquals("4821", ((EditText) register.findViewById(R.id.et_verifycode)).getText().toString());
	}
}
