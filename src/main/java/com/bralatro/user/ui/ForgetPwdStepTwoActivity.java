/*
 * Lets a user choose a new password after an earlier step has passed the phone number in the
 * "phone" Intent extra. initView binds the widgets, setAttribute wires the listeners and reads the
 * phone, and tapping commit runs verifyData and then doResetPwd. doResetPwd sends the phone and
 * the MD5.md5 result of the password in a GET request; on the success code it returns to an
 * existing LoginActivity. onFocusChange clears and restores the field hints.
 */
package com.bralatro.user.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.charlie.lee.androidcommon.http.request.FastJsonRequest;
import com.bralatro.user.R;
import com.bralatro.user.bean.CommonResponse;
import com.bralatro.user.util.HttpUrlConstants;
import com.bralatro.user.util.MD5;

import java.util.ArrayList;

public class ForgetPwdStepTwoActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener{

	private TextView title_tv;
	private Button back_btn;
	private EditText et_password;
	private EditText et_password_again;
	private Button btn_commit;
	/**
	 * Read once in setAttribute; it stays null if the Intent lacks the "phone" extra, and
	 * doResetPwd sends it whatever its value.
	 */
	private String phone;
	
	@Override
	protected void initData() {
	
	}

	@Override
	protected void initView() {
		setContentView(R.layout.forgetpwd_steptwo);
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_btn = (Button) findViewById(R.id.back_btn);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password_again = (EditText) findViewById(R.id.et_password_again);
		btn_commit = (Button) findViewById(R.id.btn_commit);
	}

	@Override
	protected void setAttribute() {
		title_tv.setText(R.string.forget_pwd);
		back_btn.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		et_password.setOnFocusChangeListener(this);
		et_password_again.setOnFocusChangeListener(this);
		Intent intent = getIntent();
		if(intent != null){
			phone = intent.getStringExtra("phone");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_commit:
			if(verifyData()){
				doResetPwd();
			}
			break;
		case R.id.back_btn:
			finish();
			break;
		}
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, so the user sees one toast naming
	 * one problem; doResetPwd is only reached when every check passes.
	 */
	private boolean verifyData(){
		String password = et_password.getText().toString().trim();
		String pwdAgain = et_password_again.getText().toString().trim();
		if(TextUtils.isEmpty(password)){
			Toast.makeText(this, R.string.input_password, Toast.LENGTH_LONG).show();
			return false;
		}
		if(TextUtils.isEmpty(pwdAgain)){
			Toast.makeText(this, R.string.input_password_again, Toast.LENGTH_LONG).show();
			return false;
		}
		// Lengths are counted after trim, so "  abc12 " counts as 5 characters and is rejected
		// even though more was typed.
		if(password.length() < 6 || pwdAgain.length() < 6){
			Toast.makeText(this, R.string.pwd_not_enough, Toast.LENGTH_LONG).show();
			return false;
		}
		
		// The match is exact and case-sensitive on the trimmed text, so "Abc123" and "abc123"
		// differ.
		if(!password.equals(pwdAgain)){
			Toast.makeText(this, R.string.pwd_not_consistant, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	

	/**
	 * Re-reads and trims the field rather than reusing verifyData's value, so the hashed text
	 * matches exactly what was checked.
	 */
	private void doResetPwd() {
		String password = et_password.getText().toString().trim();
		// The list order, phone first and then the hashed password, is the order handed to
		// HttpUrlConstants.getUrl to build the request URL.
		ArrayList<Object> postData = new ArrayList<Object>();
		postData.add(phone);
		postData.add(MD5.md5(password));
		String resetPwdUrl = HttpUrlConstants.getUrl(this, "/user/resetpwd", postData);
		showProgress("", "", true);
		FastJsonRequest<CommonResponse> postRequest = new FastJsonRequest<CommonResponse>(Request.Method.GET, resetPwdUrl, CommonResponse.class, new Response.Listener<CommonResponse>() {

			@Override
			public void onResponse(CommonResponse response) {
				// Only the code "000000" counts as success; any other code shows the server's
				// message and leaves the user on this screen to retry.
				if ("000000".equals(response.getCode())) {
					Toast.makeText(ForgetPwdStepTwoActivity.this, R.string.reset_pwd_success, Toast.LENGTH_LONG).show();
					Intent intent = new Intent(ForgetPwdStepTwoActivity.this, LoginActivity.class);
					//复用已有的LoginActivity，并关闭其上的页面
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// With CLEAR_TOP, the activities above an existing LoginActivity are closed;
					// SINGLE_TOP then reuses that instance instead of creating a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(ForgetPwdStepTwoActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
				}
				// Runs after either branch of the code check, so the spinner closes whether or not
				// the reset succeeded.
				dismissProgress();
			}
		}, getErrorListener());
		executeRequest(postRequest);
	}

	/**
	 * Only acts on an empty field: focusing it blanks the hint, and leaving it still empty puts
	 * back the prompt that matches the field's id.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v instanceof EditText){
			EditText eText = (EditText)v;
			String str = eText.getText().toString().trim();
			if(TextUtils.isEmpty(str)){
				if(hasFocus){
					eText.setHint("");
				} else {
					switch(v.getId()){
					case R.id.et_password:
						eText.setHint(R.string.input_password);
						break;
					case R.id.et_password_again:
						eText.setHint(R.string.input_password_again);
						break;
					}
				}
			}
		}
	}

	

}
