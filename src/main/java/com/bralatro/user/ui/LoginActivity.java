/*
 * Signs a user in with a phone number and a password. verifyData checks the fields in order and
 * stops at the first failure with a toast. doLogin then builds a GET URL from the phone and the
 * MD5 of the password. On a success code it stores the login state and the credentials, records an
 * analytics event and replaces itself with MainActivity. The register and forgotten-password
 * buttons open their own screens.
 */
package com.bralatro.user.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.charlie.lee.androidcommon.http.request.FastJsonRequest;
import com.umeng.analytics.MobclickAgent;
import com.bralatro.user.R;
import com.bralatro.user.bean.LoginResponse;
import com.bralatro.user.bean.result.LoginResult;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.util.AndroidUtils;
import com.bralatro.user.util.HttpUrlConstants;
import com.bralatro.user.util.MD5;

import java.util.ArrayList;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_user, et_password;
	private Button btn_login, btn_register, btn_forget_pwd;
	private UserInfoPreference preference;

	@Override
	protected void initData() {
		preference = new UserInfoPreference(this);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.login);
		et_user = (EditText) findViewById(R.id.et_user);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_forget_pwd = (Button) findViewById(R.id.btn_forget_pwd);
	}

	@Override
	protected void setAttribute() {
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_forget_pwd.setOnClickListener(this);
		// 退出登录后手机号保留
		if (!TextUtils.isEmpty(preference.getPhone())) {
			et_user.setText(preference.getPhone());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			if (verifyData()) {
				doLogin();
			}
			break;
		case R.id.btn_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.btn_forget_pwd:
			startActivity(new Intent(this, ForgetPwdStepOneActivity.class));
			break;
		}
	}

	/**
	 * Returns true only when every check passes. The checks run in this order, so with an empty
	 * phone and an empty password only the phone toast shows.
	 */
	private boolean verifyData() {
		String phone = et_user.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, R.string.input_phone, Toast.LENGTH_LONG).show();
		} else if (!AndroidUtils.isMobileNO(phone)) {
			Toast.makeText(this, R.string.phone_correct, Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, R.string.input_password, Toast.LENGTH_LONG).show();
		} else if (password.length() < 6) {
			Toast.makeText(this, R.string.pwd_not_enough, Toast.LENGTH_LONG).show();
		} else {
			return true;
		}
		return false;
	}

	private void doLogin() {
		// Rereads the fields rather than taking values from verifyData. Both trim the same way, so
		// they agree.
		final String phone = et_user.getText().toString().trim();
		final String password = et_password.getText().toString().trim();
		ArrayList<Object> place = new ArrayList<Object>();
		place.add(phone);
		// The URL carries the MD5 digest of the password rather than the plain text.
		place.add(MD5.md5(password));
		String url = HttpUrlConstants.getUrl(this, "/user/login", place);
		showProgress("", "", true);
		executeRequest(new FastJsonRequest<LoginResponse>(Request.Method.GET, url, LoginResponse.class,
				new Response.Listener<LoginResponse>() {

					@Override
					public void onResponse(LoginResponse response) {
						if ("000000".equals(response.getCode())) {
							// The login state is set even when result is null. In that case no
							// phone, password, user id or token is saved.
							preference.setLoginState(true);
							LoginResult result = response.getResult();
							if (result != null) {
								preference.saveLoginInfo(phone, password, result.getUserid(), result.getToken());
							}
							MobclickAgent.onEvent(LoginActivity.this, "loginSuccess");
							startActivity(new Intent(LoginActivity.this, MainActivity.class));
							// finish keeps the login screen off the back stack, so Back from
							// MainActivity does not return here.
							finish();
						} else {
							Toast.makeText(LoginActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
						}
						// Runs on both branches of a reply. Failures that reach getErrorListener
						// do not pass here.
						dismissProgress();
					}
				}, getErrorListener()));
	}
}
