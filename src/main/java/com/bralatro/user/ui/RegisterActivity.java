/*
 * Runs a phone-number sign-up screen. Tapping the code button validates the number, starts a
 * 60-second countdown on a single-thread scheduler and asks SMSSDK to text a code; an SmsReceiver
 * can fill that code in automatically. Tapping finish validates every field and submits the code
 * to SMSSDK. The SDK callback `eh` posts to `mHandler`, and a confirmed code triggers
 * `doRegister`. A successful registration chains into `doLogin`, which saves the login to
 * `UserInfoPreference` and opens `MainActivity`.
 */
package com.bralatro.user.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.android.volley.Request;
import com.android.volley.Response;
import com.charlie.lee.androidcommon.http.request.FastJsonRequest;
import com.umeng.analytics.MobclickAgent;
import com.bralatro.user.R;
import com.bralatro.user.bean.CommonResponse;
import com.bralatro.user.bean.LoginResponse;
import com.bralatro.user.bean.result.LoginResult;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.receiver.SmsReceiver;
import com.bralatro.user.util.ActivityTaskManager;
import com.bralatro.user.util.AndroidUtils;
import com.bralatro.user.util.HttpUrlConstants;
import com.bralatro.user.util.MD5;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private TextView title_tv;
    private Button back_btn;
    private EditText et_user, et_password, et_password_again, et_verifycode;
    private Button btn_finish, btn_user_rule, btn_get_verifycode;
    private CheckBox checkbox_agree;

    /**
     * Created anew by each `startSchedule` call and shut down by `resetTime` or `onDestroy`.
     */
    private ScheduledExecutorService executorService;
    private UserInfoPreference preference;
    /**
     * Set to null after unregistering, so a second `unRegisterSMSReceiver` call does nothing.
     */
    private SmsReceiver mReceiver;

    /**
     * Seconds left in the countdown. `CodeTimeTask` decrements it on the executor thread,
     * `timeHandler` reads it on the main thread, and `resetTime` restores it to 60.
     */
    private int totalTime = 60;
    /**
     * These four codes are only posted to `mHandler`. `TIME_REMAIN` and `TIME_UP` go to the
     * separate `timeHandler`, so their overlapping values never collide.
     */
    private final int GET_VERFIYCODE_SUCCESS = 1;// 获取验证码成功的消息号
    private final int VERIFY_VERIGYCODE_SUCCESS = 2;// 验证验证码成功的消息号
    private final int GET_VERFIYCODE_FAIL = 3;// 获取验证码失败的消息号
    private final int VERIFY_VERIGYCODE_FAIL = 4;// 验证验证码失败的消息号
    private static final int TIME_REMAIN = 0;
    private static final int TIME_UP = 1;

    @Override
    protected void initData() {
        // Kept for `doLogin`, which writes the login state and user info into it.
        preference = new UserInfoPreference(this);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.register);
        title_tv = (TextView) findViewById(R.id.title_tv);
        back_btn = (Button) findViewById(R.id.back_btn);
        et_user = (EditText) findViewById(R.id.et_user);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password_again = (EditText) findViewById(R.id.et_password_again);
        et_verifycode = (EditText) findViewById(R.id.et_verifycode);
        btn_finish = (Button) findViewById(R.id.btn_finish);
        btn_user_rule = (Button) findViewById(R.id.btn_user_rule);
        btn_get_verifycode = (Button) findViewById(R.id.btn_get_verifycode);
        checkbox_agree = (CheckBox) findViewById(R.id.checkbox_agree);
    }

    @Override
    protected void setAttribute() {
        // Relies on the view fields that `initView` looked up, so it must run after `initView`.
        title_tv.setText(R.string.user_register);
        back_btn.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        btn_user_rule.setOnClickListener(this);
        btn_get_verifycode.setOnClickListener(this);
        et_user.setOnFocusChangeListener(this);
        et_password.setOnFocusChangeListener(this);
        et_password_again.setOnFocusChangeListener(this);
        et_verifycode.setOnFocusChangeListener(this);
        registerSMSReceiver();
        // The SDK is initialised before `eh` is registered; `eh` then receives the results of both
        // `getVerificationCode` and `submitVerificationCode`.
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        SMSSDK.registerEventHandler(eh); //注册短信回调
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_verifycode:
                // Only the phone is checked here; the other fields are not needed until finish is
                // tapped.
                String phone = et_user.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, R.string.input_phone, Toast.LENGTH_LONG).show();
                } else if (!AndroidUtils.isMobileNO(phone)) {
                    Toast.makeText(this, R.string.phone_correct, Toast.LENGTH_LONG).show();
                } else {
                    doGetVerifyCode();
                }
                break;
            case R.id.btn_finish:
                if (verifyData()) {
                    // Registration is not sent yet. It starts only when the SDK confirms the code,
                    // through `eh`, then `mHandler`, then `doRegister`.
                    SMSSDK.submitVerificationCode("86", et_user.getText().toString().trim(), et_verifycode.getText().toString().trim());
                }
                break;
            case R.id.btn_user_rule:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("type", WebViewActivity.TYPE_USER_RULE);
                startActivity(intent);
                break;
            case R.id.back_btn:
                finish();
                break;
        }
    }


    // 创建Handler
    Handler mHandler = new Handler() {
        // Created with no looper argument while the Activity is built, so it runs on the main
        // thread; the SDK callback posts here so the toasts and `doRegister` can touch views.
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // 请求获取短信验证码
                case GET_VERFIYCODE_SUCCESS:
                    Toast.makeText(RegisterActivity.this, R.string.getcode_success_string, Toast.LENGTH_LONG).show();
                    break;
                case VERIFY_VERIGYCODE_SUCCESS:
                    Toast.makeText(RegisterActivity.this, R.string.verifycode_success_string, Toast.LENGTH_LONG).show();
                    // The only path into `doRegister`, so an account is never requested for an
                    // unverified code.
                    doRegister();
                    break;
                case GET_VERFIYCODE_FAIL:
                    Toast.makeText(RegisterActivity.this, R.string.getcode_fail_string, Toast.LENGTH_LONG).show();
                    break;
                case VERIFY_VERIGYCODE_FAIL:
                    Toast.makeText(RegisterActivity.this, R.string.verifycode_fail_string, Toast.LENGTH_LONG).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        // Releases the SMS receiver, the SDK handlers and the countdown thread, so none of them
        // call back into a destroyed Activity.
        unRegisterSMSReceiver();
        SMSSDK.unregisterAllEventHandler();
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
        super.onDestroy();
    }

    /**
     * 创建EventHandler
     */
    EventHandler eh = new EventHandler() {

        @Override
        public void afterEvent(int event, int result, Object data) {
            // Any result other than `RESULT_COMPLETE` counts as failure, and event types other
            // than these two are ignored.
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    // 请求短信验证码成功
                    mHandler.sendEmptyMessage(GET_VERFIYCODE_SUCCESS);
                } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    // 提交验证码成功
                    mHandler.sendEmptyMessage(VERIFY_VERIGYCODE_SUCCESS);
                }
            } else {
                // 回调结果带异常，可能是验证码错误
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    // 请求短信验证码失败
                    mHandler.sendEmptyMessage(GET_VERFIYCODE_FAIL);
                } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    // 提交验证码失败
                    mHandler.sendEmptyMessage(VERIFY_VERIGYCODE_FAIL);
                }
            }
        }

    };

    // 点击事件判空
    // 判断两次密码是否一致
    // 判断是否同意服务条款

    private boolean verifyData() {
        // Checks run in a fixed order and only the first failure is toasted. For example, `abc12`
        // typed twice stops at the length rule with `pwd_not_enough` before the equality check.
        // Values are trimmed first, so ` abc123 ` counts as six characters.
        boolean result = false;
        String phone = et_user.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        String pwd_again = et_password_again.getText().toString().trim();
        String verify_code = et_verifycode.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.input_phone, Toast.LENGTH_LONG).show();
        } else if (!AndroidUtils.isMobileNO(phone)) {
            Toast.makeText(this, R.string.phone_correct, Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(verify_code)) {
            Toast.makeText(this, R.string.input_verify_code, Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.input_password, Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(pwd_again)) {
            Toast.makeText(this, R.string.input_password_again, Toast.LENGTH_LONG).show();
        } else if (password.length() < 6 || pwd_again.length() < 6) {
            Toast.makeText(this, R.string.pwd_not_enough, Toast.LENGTH_LONG).show();
        } else if (!password.equals(pwd_again)) {
            Toast.makeText(this, R.string.pwd_not_consistant, Toast.LENGTH_LONG).show();
        } else if (!checkbox_agree.isChecked()) {
            Toast.makeText(this, R.string.agree_inform, Toast.LENGTH_LONG).show();
        } else {
            result = true;
        }

        return result;
    }

    // 使用http进行注册
    private void doRegister() {
        // The fields are read again when the verify callback arrives, so the values sent are
        // whatever the fields hold at that moment.
        String phone = et_user.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        String verifyCode = et_verifycode.getText().toString().trim();

        // The placeholder list is positional: phone, then the MD5 of the password, then the code,
        // all passed to `HttpUrlConstants.getUrl` for the register path.
        ArrayList<Object> place = new ArrayList<>();
        place.add(phone);
        place.add(MD5.md5(password));
        place.add(verifyCode);
        String url = HttpUrlConstants.getUrl(this, "/user/register", place);

        // The listener below dismisses this progress once the response is handled.
        showProgress("", "", true);
        Request request = new FastJsonRequest(Request.Method.GET, url, CommonResponse.class, new Response.Listener<CommonResponse>() {

            @Override
            public void onResponse(CommonResponse response) {
                // On the success code, the new account is logged in straight away; any other code
                // shows the server's message.
                if ("000000".equals(response.getCode())) {// 注册成功
                    Toast.makeText(RegisterActivity.this, R.string.register_success, Toast.LENGTH_LONG).show();
                    MobclickAgent.onEvent(RegisterActivity.this, "registerSuccess");
                    // 注册成功直接登录
                    doLogin();
                } else {// 错误
                    Toast.makeText(RegisterActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
                }
                dismissProgress();
            }
        }, getErrorListener());
        executeRequest(request);
    }

    /**
     * 发送获取验证码请求
     */

    private void doGetVerifyCode() {

        // The countdown and disabled button start before the SDK request, whatever that request's
        // outcome.
        startSchedule();
        String phone = et_user.getText().toString().trim();
        // The first argument is passed as the zone for the phone; the same value is used again in
        // `submitVerificationCode`.
        SMSSDK.getVerificationCode("86", phone);
    }

    /**
     * Each run ticks the countdown once and lets `timeHandler` update the button on the main
     * thread.
     */
    private class CodeTimeTask implements Runnable {

        @Override
        public void run() {
            // Starting from 60, the first run makes it 59 and posts `TIME_REMAIN`. The sixtieth
            // run reaches 0 and posts `TIME_UP`, which calls `resetTime`.
            totalTime = totalTime - 1;
            if (totalTime > 0) {
                timeHandler.obtainMessage(TIME_REMAIN).sendToTarget();
            } else {
                timeHandler.obtainMessage(TIME_UP).sendToTarget();
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only empty fields are touched. Focusing one clears its hint, and leaving it puts back
        // that field's prompt. A field with text keeps its state.
        if (v instanceof EditText) {
            EditText eText = (EditText) v;
            String text = eText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                // 获取焦点
                if (hasFocus) {
                    eText.setHint("");
                } else {// 失去焦点
                    switch (v.getId()) {
                        case R.id.et_user:
                            eText.setHint(R.string.input_phone);
                            break;
                        case R.id.et_password:
                            eText.setHint(R.string.input_password);
                            break;
                        case R.id.et_password_again:
                            eText.setHint(R.string.input_password_again);
                            break;
                        case R.id.et_verifycode:
                            eText.setHint(R.string.input_verify_code);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * 注册短信接受广播
     */
    private void registerSMSReceiver() {
        // Priority 1000 places this receiver early in the ordered broadcast for incoming SMS.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(1000);
        // The two strings from resources are handed to SmsReceiver for matching the sender and
        // content; `autoFill` gets the extracted code.
        mReceiver = new SmsReceiver(this, new SmsReceiver.AfterReceive() {

            @Override
            public void autoFill(String code) {
                // An empty or null code leaves the field as it is.
                if (!TextUtils.isEmpty(code)) {
                    et_verifycode.setText(code);
                    try {
                        // Moves the cursor to the end of the filled code; a failing selection is
                        // caught and only logged.
                        et_verifycode.setSelection(code.length());
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, getString(R.string.login_sms_filter_num), getString(R.string.login_sms_filter_content));
        registerReceiver(mReceiver, filter);
    }

    /**
     * 取消短信监听广播
     */

    private void unRegisterSMSReceiver() {
        // The receiver's observer is released too, then the field is cleared.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver.unRegisterObserver();
            mReceiver = null;
        }
    }

    /**
     * 开启定时验证码获取计时
     */
    private void startSchedule() {
        executorService = Executors.newSingleThreadScheduledExecutor();
        // The first tick comes one second after start, then one second passes between the end of
        // one run and the start of the next.
        executorService.scheduleWithFixedDelay(new CodeTimeTask(), 1, 1, TimeUnit.SECONDS);
        // Shows the full remaining time at once, since the first tick is a second away.
        btn_get_verifycode.setText(String.format(this.getString(R.string.count_down_re_verify), totalTime));
        btn_get_verifycode.setEnabled(false);
    }

    /**
     * 重置获取验证码时间
     */
    private void resetTime() {
        // Stopping the executor ends the ticks; the button is re-enabled and the counter set back
        // to 60 for the next request.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
        btn_get_verifycode.setEnabled(true);
        btn_get_verifycode.setText(getString(R.string.get_verify_code));
        totalTime = 60;
    }

    // 注册成功，执行登录
    private void doLogin() {
        // Uses the same phone and MD5-hashed password as `doRegister`, so the login matches the
        // account just created.
        final String phone = et_user.getText().toString().trim();
        final String password = et_password.getText().toString().trim();
        ArrayList<Object> place = new ArrayList<>();
        place.add(phone);
        place.add(MD5.md5(password));
        String url = HttpUrlConstants.getUrl(this, "/user/login", place);
        showProgress("", "", true);
        Request request = new FastJsonRequest(Request.Method.GET, url, LoginResponse.class, new Response.Listener<LoginResponse>() {

            @Override
            public void onResponse(LoginResponse response) {
                if ("000000".equals(response.getCode())) {// 登录成功
                    // 设置登录状态
                    preference.setLoginState(true);
                    LoginResult result = response.getResult();
                    if (result != null) {
                        // 保存用户名，用户id，token等用户信息
                        preference.saveLoginInfo(phone, password, result.getUserid(), result.getToken());
                    }
                    MobclickAgent.onEvent(RegisterActivity.this, "loginSuccess");
                    // Asks ActivityTaskManager to pop `LoginActivity`, then opens the main page
                    // and closes this screen.
                    ActivityTaskManager.getInstance().popActivity(LoginActivity.class);
                    // 注册登录成功，跳转到主页面
                    Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {// 错误
                    Toast.makeText(RegisterActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
                }
                dismissProgress();
            }
        }, getErrorListener());
        executeRequest(request);
    }

    /**
     * Main-thread handler for `CodeTimeTask` messages: `TIME_REMAIN` redraws the button text with
     * the current count, and `TIME_UP` calls `resetTime`.
     */
    private Handler timeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_REMAIN:
                    btn_get_verifycode.setText(String.format(RegisterActivity.this.getString(R.string.count_down_re_verify), totalTime));
                    break;
                case TIME_UP:
                    resetTime();
                    break;
            }
        }
    };
}
