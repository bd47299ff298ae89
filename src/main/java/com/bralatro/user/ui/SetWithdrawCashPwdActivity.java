/*
 * Lets the user set a withdrawal password after confirming their phone with an SMS code. Tapping
 * the get-code button checks the phone number, starts a 60-second countdown on the button and asks
 * SMSSDK to send a code; an SMS receiver can fill the code field automatically. Tapping confirm
 * checks the form and submits the code to SMSSDK. SMSSDK results reach eh, which forwards them as
 * messages to mHandler, and a verified code triggers the server request that stores the MD5 hash
 * of the new password. The countdown is shared state: a background executor decrements totalTime
 * and timeHandler updates the button.
 */
package com.bralatro.user.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.charlie.lee.androidcommon.http.request.FastJsonRequest;
import com.umeng.analytics.MobclickAgent;
import com.bralatro.user.R;
import com.bralatro.user.bean.CommonResponse;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.receiver.SmsReceiver;
import com.bralatro.user.util.AndroidUtils;
import com.bralatro.user.util.HttpUrlConstants;
import com.bralatro.user.util.MD5;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SetWithdrawCashPwdActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView title_tv;
	private Button back_btn;
	private Button btn_sure_set;

	private TextView tv_new_pwd;
	private EditText et_new_pwd;
	private EditText et_sure_new_pwd;

	private EditText et_verifycode;
	private Button btn_get_verifycode;

	private EditText et_phone;

	private SmsReceiver mReceiver;

	private UserInfoPreference preference;
	/**
	 * amount, destaccnumber and from come from the launching intent and are only used after a
	 * successful save, to decide whether to open WithdrawCashPwdActivity and what to pass it.
	 */
	private long amount;
	private String destaccnumber;
	private String from;

	private ScheduledExecutorService executorService;
	private static final int TIME_REMAIN = 0;
	private static final int TIME_UP = 1;
	/**
	 * Seconds left before the get-code button is enabled again; the executor thread decrements it
	 * and resetTime sets it back to 60.
	 */
	private int totalTime = 60;

	/**
	 * Message codes for mHandler; they share values with TIME_REMAIN and TIME_UP, which is
	 * harmless only because those go to the separate timeHandler.
	 */
	private final int GET_VERFIYCODE_SUCCESS = 1;
	private final int VERIFY_VERIGYCODE_SUCCESS = 2;
	private final int GET_VERFIYCODE_FAIL = 3;
	private final int VERIFY_VERIGYCODE_FAIL = 4;

	@Override
	protected void initData() {
		preference = new UserInfoPreference(this);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.setwithdrawcashpwd);
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_btn = (Button) findViewById(R.id.back_btn);
		btn_sure_set = (Button) findViewById(R.id.btn_sure_set);

		tv_new_pwd = (TextView) findViewById(R.id.tv_new_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_sure_new_pwd = (EditText) findViewById(R.id.et_sure_new_pwd);

		et_verifycode = (EditText) findViewById(R.id.et_verifycode);
		btn_get_verifycode = (Button) findViewById(R.id.btn_get_verifycode);

		et_phone = (EditText) findViewById(R.id.et_phone);
	}

	@Override
	protected void setAttribute() {
		title_tv.setText(R.string.setwithdrawcashpwd);
		tv_new_pwd.setText(getString(R.string.new_pwd) + ":");
		back_btn.setOnClickListener(this);
		btn_sure_set.setOnClickListener(this);
		btn_get_verifycode.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			destaccnumber = intent.getStringExtra("destaccnumber");
			// With no extras, amount falls back to 0 and destaccnumber and from stay null, so a
			// null from is treated as "not from MainActivity" after the save.
			amount = intent.getLongExtra("amount", 0);
			from = intent.getStringExtra("from");
		}

		registerSMSReceiver();
		// The SDK is initialised before eh is registered, and onDestroy removes every SMSSDK
		// handler, so eh stops receiving results once the activity is gone.
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		SMSSDK.registerEventHandler(eh);
	}

	/**
	 * Checks fields in a fixed order and shows a toast only for the first failure, returning true
	 * only when every field is present, the phone matches isMobileNO and both password entries are
	 * identical.
	 */
	private boolean verifyData() {
		String phone = et_phone.getText().toString().trim();
		String password = et_new_pwd.getText().toString().trim();
		String pwdAgain = et_sure_new_pwd.getText().toString().trim();
		String verifyCode = et_verifycode.getText().toString().trim();

		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(SetWithdrawCashPwdActivity.this,
					R.string.input_phone, Toast.LENGTH_LONG).show();
		} else if (!AndroidUtils.isMobileNO(phone)) {
			Toast.makeText(SetWithdrawCashPwdActivity.this,
					R.string.phone_correct, Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(verifyCode)) {
			Toast.makeText(SetWithdrawCashPwdActivity.this,
					R.string.input_verify_code, Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(SetWithdrawCashPwdActivity.this,
					R.string.input_password, Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(pwdAgain)) {
			Toast.makeText(SetWithdrawCashPwdActivity.this,
					R.string.input_password_again, Toast.LENGTH_LONG).show();
		} else if (!password.equals(pwdAgain)) {
			Toast.makeText(SetWithdrawCashPwdActivity.this,
					R.string.pwd_not_consistant, Toast.LENGTH_LONG).show();
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_sure_set:
			if (verifyData()) {
				// Only submits the code here; the password is saved later, when eh reports
				// EVENT_SUBMIT_VERIFICATION_CODE completed and mHandler calls doSetWithdrawPwd.
				SMSSDK.submitVerificationCode(
						"86",
						et_phone.getText().toString().trim(),
						et_verifycode.getText().toString().trim());
			}
			break;
		case R.id.btn_get_verifycode:
			String phone = et_phone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(SetWithdrawCashPwdActivity.this,
						R.string.input_phone, Toast.LENGTH_LONG).show();
			} else if (!AndroidUtils.isMobileNO(phone)) {
				Toast.makeText(SetWithdrawCashPwdActivity.this,
						R.string.phone_correct, Toast.LENGTH_LONG).show();
			} else {
				doGetVerifyCode();
			}
			break;
		default:
			break;
		}
	}

	private void registerSMSReceiver() {
		IntentFilter filter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		// Priority 1000 asks for this receiver to be among the first to get the SMS_RECEIVED
		// broadcast.
		filter.setPriority(1000);
		mReceiver = new SmsReceiver(this, new SmsReceiver.AfterReceive() {
			@Override
			public void autoFill(String code) {
				if (!TextUtils.isEmpty(code)) {
					et_verifycode.setText(code);
					try {
						// Places the cursor after the filled code; an out-of-range error is only
						// printed so auto-fill never crashes the screen.
						et_verifycode.setSelection(code.length());
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
			}
		}, getString(R.string.login_sms_filter_num),
				getString(R.string.login_sms_filter_content));
		registerReceiver(mReceiver, filter);
	}

	private void unRegisterSMSReceiver() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			// The receiver is unregistered before its observer is released and the field cleared,
			// so a second call does nothing.
			mReceiver.unRegisterObserver();
			mReceiver = null;
		}
	}

	/**
	 * Reads the new password again from the field, so a password edited after validation is what
	 * gets saved.
	 */
	private void doSetWithdrawPwd() {
		String newPwd = et_new_pwd.getText().toString().trim();
		ArrayList<Object> list = new ArrayList<Object>();
		list.add(preference.getUserId());
		list.add(preference.getToken());
		list.add(MD5.md5(newPwd));
		// The query values are user id, token and the MD5 hash of the trimmed password, in that
		// order, all passed to getUrl for a GET request.
		String url = HttpUrlConstants.getUrl(this, "/account/setwithdrawpwd", list);
		showProgress("", "", true);
		Response.Listener<CommonResponse> listener = new Response.Listener<CommonResponse>() {
			public void onResponse(CommonResponse response) {
				if ("000000".equals(response.getCode())) {
					// When the screen was opened from MainActivity it just closes; otherwise it
					// broadcasts success and continues to WithdrawCashPwdActivity with the same
					// account number and amount.
					if (!MainActivity.class.getSimpleName().equals(from)) {
						sendBroadcast(new Intent("setwithdrawcashpwd_success"));
						Intent intent = new Intent(
								SetWithdrawCashPwdActivity.this,
								WithdrawCashPwdActivity.class);
						intent.putExtra("destaccnumber", destaccnumber);
						intent.putExtra("amount", amount);
						startActivity(intent);
					}
					// Records locally that a withdrawal password now exists.
					preference.setWithdrawPwd(1);
					finish();
					MobclickAgent.onEvent(SetWithdrawCashPwdActivity.this, "addCashPW");
				} else {
					Toast.makeText(SetWithdrawCashPwdActivity.this,
							response.getMessage(), Toast.LENGTH_LONG).show();
				}
				dismissProgress();
			}
		};
		FastJsonRequest<CommonResponse> request = new FastJsonRequest<CommonResponse>(
				Method.GET, url, CommonResponse.class, listener,
				getErrorListener());
		executeRequest(request);
	}

	private void doGetVerifyCode() {
		// The countdown starts before the SMS request, so the button is disabled even if the
		// request later fails.
		startSchedule();
		String phone = et_phone.getText().toString().trim();
		SMSSDK.getVerificationCode("86", phone);
	}

	private void startSchedule() {
		executorService = Executors.newSingleThreadScheduledExecutor();
		// The first tick comes after one second: 60 is shown at once, 59 after one second, and the
		// 60th tick drops totalTime to 0, sending TIME_UP about 60 seconds after the tap.
		executorService.scheduleWithFixedDelay(new CodeTimeTask(), 1, 1,
				TimeUnit.SECONDS);
		btn_get_verifycode.setText(String.format(
				getString(R.string.count_down_re_verify), totalTime));
		btn_get_verifycode.setEnabled(false);
	}

	private class CodeTimeTask implements Runnable {

		@Override
		public void run() {
			// Runs on the executor thread and only changes the number; all view updates go through
			// timeHandler.
			totalTime--;
			if (totalTime > 0) {
				timeHandler.obtainMessage(TIME_REMAIN).sendToTarget();
			} else {
				timeHandler.obtainMessage(TIME_UP).sendToTarget();
			}
		}
	}

	/**
	 * Turns each SMSSDK result into a success or failure message for either requesting or
	 * submitting a code, so the toasts and the save run through mHandler instead of inside the SDK
	 * callback.
	 */
	private EventHandler eh = new EventHandler() {

		public void afterEvent(int event, int result, Object data) {

			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 验证验证码
					mHandler.sendEmptyMessage(VERIFY_VERIGYCODE_SUCCESS);
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码

					mHandler.sendEmptyMessage(GET_VERFIYCODE_SUCCESS);
				}
			} else {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					mHandler.sendEmptyMessage(VERIFY_VERIGYCODE_FAIL);
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					mHandler.sendEmptyMessage(GET_VERFIYCODE_FAIL);
				}
			}
		}

	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_VERFIYCODE_SUCCESS:
				Toast.makeText(SetWithdrawCashPwdActivity.this,
						R.string.getcode_success_string, Toast.LENGTH_LONG)
						.show();
				break;
			case GET_VERFIYCODE_FAIL:
				Toast.makeText(SetWithdrawCashPwdActivity.this,
						R.string.getcode_fail_string, Toast.LENGTH_LONG).show();
				break;
			case VERIFY_VERIGYCODE_SUCCESS:
				Toast.makeText(SetWithdrawCashPwdActivity.this,
						R.string.verifycode_success_string, Toast.LENGTH_LONG)
						.show();
				// Only a successful code check leads to the server call that stores the password.
				doSetWithdrawPwd();
				break;
			case VERIFY_VERIGYCODE_FAIL:
				Toast.makeText(SetWithdrawCashPwdActivity.this,
						R.string.verifycode_fail_string, Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onDestroy() {
		// Releases the receiver, SMSSDK handlers and countdown executor so none of them keep
		// calling into a destroyed activity.
		unRegisterSMSReceiver();
		SMSSDK.unregisterAllEventHandler();
		if (executorService != null) {
			if (!executorService.isShutdown()) {
				executorService.shutdown();
			}
		}
		super.onDestroy();
	}

	private Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TIME_REMAIN:
				btn_get_verifycode.setText(String.format(
						getString(R.string.count_down_re_verify), totalTime));
				break;
			case TIME_UP:
				resetTime();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Stops the executor, then re-enables the button with its original label and restores 60
	 * seconds for the next request.
	 */
	private void resetTime() {
		if (executorService != null) {
			if (!executorService.isShutdown()) {
				executorService.shutdown();
			}
		}
		btn_get_verifycode.setEnabled(true);
		btn_get_verifycode.setText(getString(R.string.get_verify_code));
		totalTime = 60;
	}
}
