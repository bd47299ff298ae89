/*
 * Runs the first step of a password reset: the user enters a phone number, requests an SMS code
 * through SMSSDK with country code 86, enters the code and submits it. SMSSDK reports each outcome
 * to the EventHandler eh, which only turns it into a message code for mHandler; mHandler shows
 * toasts and, once verification succeeds, opens ForgetPwdStepTwoActivity with the phone number.
 * Requesting a code starts a countdown on a single-thread scheduler that posts ticks to
 * timeHandler, which updates the button text and re-enables the button when time runs out. An SMS
 * broadcast receiver fills in the code field automatically. onDestroy releases the receiver, the
 * SDK handlers and the scheduler.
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

import com.bralatro.user.R;
import com.bralatro.user.receiver.SmsReceiver;
import com.bralatro.user.util.AndroidUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** 忘記密碼第一步 */
public class ForgetPwdStepOneActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

	private TextView title_tv;
	private Button back_btn;
	private EditText et_user;
	private EditText et_verifycode;
	private Button btn_get_verifycode;
	private Button btn_next_step;

	private SmsReceiver mReceiver;

	// 验证码超时时间
	private int totalTime = 60;
	/**
	 * These are message codes for timeHandler only; TIME_UP and GET_VERFIYCODE_SUCCESS share the
	 * value 1 without conflict because they go to different handlers.
	 */
	private static final int TIME_REMAIN = 0;
	private static final int TIME_UP = 1;

	private ScheduledExecutorService executorService;

	/**
	 * Message codes sent from eh to mHandler, one for each pairing of request or submit with
	 * success or failure.
	 */
	private final int GET_VERFIYCODE_SUCCESS = 1;
	private final int VERIFY_VERIGYCODE_SUCCESS = 2;
	private final int GET_VERFIYCODE_FAIL = 3;
	private final int VERIFY_VERIGYCODE_FAIL = 4;

	@Override
	protected void initView() {
		setContentView(R.layout.forgetpwd_stepone);
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_btn = (Button) findViewById(R.id.back_btn);
		et_user = (EditText) findViewById(R.id.et_user);
		et_verifycode = (EditText) findViewById(R.id.et_verifycode);
		btn_get_verifycode = (Button) findViewById(R.id.btn_get_verifycode);
		btn_next_step = (Button) findViewById(R.id.btn_next_step);
	}

	@Override
	protected void setAttribute() {
		title_tv.setText(R.string.forget_pwd);
		back_btn.setOnClickListener(this);
		btn_next_step.setOnClickListener(this);
		btn_get_verifycode.setOnClickListener(this);
		et_user.setOnFocusChangeListener(this);
		et_verifycode.setOnFocusChangeListener(this);

		registerSMSReceiver();

		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		// 注册事件回调接口
		SMSSDK.registerEventHandler(eh);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_get_verifycode:
			// The phone number is checked first for emptiness and then for format with
			// AndroidUtils.isMobileNO before any SDK call is made.
			String phone = et_user.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, R.string.input_phone, Toast.LENGTH_LONG)
						.show();
				break;
			}
			if (!AndroidUtils.isMobileNO(phone)) {
				Toast.makeText(this, R.string.phone_correct, Toast.LENGTH_LONG)
						.show();
				break;
			}
			// The countdown starts before the request, so a failed request only shows a toast and
			// the button stays disabled until the count ends.
			doGetVerifyCode();
			break;
		case R.id.btn_next_step:
			String phone1 = et_user.getText().toString().trim();
			if (TextUtils.isEmpty(phone1)) {
				Toast.makeText(this, R.string.input_phone, Toast.LENGTH_LONG)
						.show();
				break;
			}
			if (!AndroidUtils.isMobileNO(phone1)) {
				Toast.makeText(this, R.string.phone_correct, Toast.LENGTH_LONG)
						.show();
				break;
			}
			String verifycode = et_verifycode.getText().toString().trim();
			if (TextUtils.isEmpty(verifycode)) {
				Toast.makeText(this, R.string.input_verify_code,
						Toast.LENGTH_LONG).show();
				break;
			}
			//验证是否正确
			SMSSDK.submitVerificationCode("86",et_user.getText().toString().trim(),et_verifycode.getText().toString().trim());
			break;
		}
	}

	/** 获取验证码 */
	private void doGetVerifyCode() {

		/****** 开始定时 ******/
		startSchedule();
		String phone = et_user.getText().toString().trim();
        SMSSDK.getVerificationCode("86", phone);

	}

	/**
	 * A Handler created without a looper binds to the thread that constructs the activity, the
	 * main thread, so toasts and startActivity run there even though eh is called from the SDK.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_VERFIYCODE_SUCCESS:
				Toast.makeText(ForgetPwdStepOneActivity.this,
						R.string.getcode_success_string, Toast.LENGTH_LONG)
						.show();
				break;
			case VERIFY_VERIGYCODE_SUCCESS:
				Toast.makeText(ForgetPwdStepOneActivity.this,
						R.string.verifycode_success_string, Toast.LENGTH_LONG)
						.show();
				//进入下一个页面
				String myphone = et_user.getText().toString().trim();
				Intent intent = new Intent(ForgetPwdStepOneActivity.this,
						ForgetPwdStepTwoActivity.class);
				intent.putExtra("phone", myphone);
				startActivity(intent);
				break;
			case GET_VERFIYCODE_FAIL:
				Toast.makeText(ForgetPwdStepOneActivity.this,
						R.string.getcode_fail_string, Toast.LENGTH_LONG).show();
				break;
			case VERIFY_VERIGYCODE_FAIL:
				Toast.makeText(ForgetPwdStepOneActivity.this,
						R.string.verifycode_fail_string, Toast.LENGTH_LONG)
						.show();
				break;

			}
		}
	};

	/** 注册短信广播-自动填充短信验证码 */
	private void registerSMSReceiver() {

		IntentFilter smsIntent = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		// The high priority asks the system to deliver incoming SMS to this receiver ahead of
		// lower-priority receivers.
		smsIntent.setPriority(1000);

		// SmsReceiver is given two resource strings to filter messages; autoFill receives the
		// extracted text, puts it in the code field and moves the cursor to its end.
		mReceiver = new SmsReceiver(this, new SmsReceiver.AfterReceive() {

			@Override
			public void autoFill(String content) {
				if (!TextUtils.isEmpty(content)) {
					et_verifycode.setText(content);
					try {
						et_verifycode.setSelection(content.length());
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
			}
		}, getString(R.string.login_sms_filter_num),
				getString(R.string.login_sms_filter_content));

		registerReceiver(mReceiver, smsIntent);
	}

	/** 注销广播监听 */
	private void unRegisterSMSReceiver() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver.unRegisterObserver();
			mReceiver = null;
		}
	}

	/** 开始定时 */
	private void startSchedule() {
		// A new executor is created on each request; the first tick runs after one second and each
		// later tick one second after the previous one finishes.
		executorService = Executors.newSingleThreadScheduledExecutor();
		executorService.scheduleWithFixedDelay(new CodeTimeTask(), 1, 1,
				TimeUnit.SECONDS);
		// Shows the full 60 at once, because the first decrement only happens on the first tick.
		btn_get_verifycode.setText(String.format(
				getString(R.string.count_down_re_verify), totalTime));
		btn_get_verifycode.setEnabled(false);
	}

	/** 倒计时 */
	private class CodeTimeTask implements Runnable {

		@Override
		public void run() {
			// Starting from 60, ticks 1 to 59 post TIME_REMAIN with 59 down to 1, and tick 60
			// reaches 0 and posts TIME_UP, about 60 seconds in all.
			totalTime--;
			if (totalTime > 0) {
				timeHandler.obtainMessage(TIME_REMAIN).sendToTarget();
			} else {
				timeHandler.obtainMessage(TIME_UP).sendToTarget();
			}
		}
	}

	/** 停止定时 */
	private void resetTime() {
		// 重置时间和按钮文字和状态
		if (executorService != null && !executorService.isShutdown()) {
			// Stops further ticks; this runs on the main thread after the last TIME_UP message.
			executorService.shutdown();
		}
		btn_get_verifycode.setEnabled(true);
		btn_get_verifycode.setText(getString(R.string.get_verify_code));
		// Restores the start value so that the next request counts down from 60 again.
		totalTime = 60;
	}

	/** 验证码倒计时显示 */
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
			}
		}
	};

	@Override
	protected void onDestroy() {
		unRegisterSMSReceiver();
		SMSSDK.unregisterAllEventHandler();
		// Stops the countdown so that no more ticks are posted to timeHandler after the activity
		// is gone.
		if (executorService != null && !executorService.isShutdown()) {
			executorService.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The hint is cleared when an empty field gains focus and restored with the field's prompt
		// when it loses focus; a field that holds text is left as it is.
		if (v instanceof EditText) {
			EditText eText = (EditText) v;
			String content = eText.getText().toString().trim();
			if (!TextUtils.isEmpty(content)) {
				return;
			}
			if (hasFocus) {
				eText.setHint("");
			} else {
				switch (v.getId()) {
				case R.id.et_user:
					eText.setHint(R.string.input_phone);
					break;
				case R.id.et_verifycode:
					eText.setHint(R.string.input_verify_code);
					break;
				}
			}
		}
	}

	
	  private EventHandler eh=new EventHandler(){

	        @Override
	        public void afterEvent(int event, int result, Object data) {

	            // Results other than RESULT_COMPLETE count as failure for both events, and events
	            // other than getting or submitting a code are ignored.
	            if (result == SMSSDK.RESULT_COMPLETE) {
	            	if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {

	            		mHandler.sendEmptyMessage(VERIFY_VERIGYCODE_SUCCESS);
	                }else if(event == SMSSDK.EVENT_GET_VERIFICATION_CODE){

	                	mHandler.sendEmptyMessage(GET_VERFIYCODE_SUCCESS);
	                }
	            }else{
					if(event==SMSSDK.EVENT_GET_VERIFICATION_CODE)
					{
						mHandler.sendEmptyMessage(GET_VERFIYCODE_FAIL);
						
					}else if(event==SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE)
					{
						//验证失败
						mHandler.sendEmptyMessage(VERIFY_VERIGYCODE_FAIL);
					}
	            }
	        }
	    };
	    
}
