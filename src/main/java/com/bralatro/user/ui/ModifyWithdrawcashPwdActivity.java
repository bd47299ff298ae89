/*
 * Lets the user change the withdrawal password through three fields: old, new and confirm. A
 * shared watcher enables the submit button only while all three fields are non-empty, and a click
 * runs check() and then doModifyPwd(). The request sends the user id, the token and MD5 hashes of
 * both passwords as GET URL parameters. On the success code a PromptDialog is shown, and its
 * confirm button closes the screen. Focus changes toggle each empty field's hint. initView must
 * run before setAttribute, which wires listeners onto the views found there and builds the dialog
 * that the response handler later shows.
 */
package com.bralatro.user.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.charlie.lee.androidcommon.http.request.FastJsonRequest;
import com.umeng.analytics.MobclickAgent;
import com.bralatro.user.R;
import com.bralatro.user.bean.CommonResponse;
import com.bralatro.user.listener.PromptSureBtnClickListener;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.ui.widget.PromptDialog;
import com.bralatro.user.util.HttpUrlConstants;
import com.bralatro.user.util.MD5;

import java.util.ArrayList;

/**
 * 更变提现密码
 */
public class ModifyWithdrawcashPwdActivity extends BaseActivity implements View.OnClickListener,PromptSureBtnClickListener,View.OnFocusChangeListener {
	
	// 头部区域
	private TextView title_tv;
	private Button back_btn;
	private Button btn_sure_modify;
	private TextView tv_old_pwd;
	private TextView tv_new_pwd;
	private EditText et_old_pwd;
	private EditText et_new_pwd;
	private EditText et_sure_new_pwd;
	
	/**
	 * Supplies the user id and token sent with the change request.
	 */
	private UserInfoPreference preference;
	
	// 提示Dialog
	private PromptDialog dialog;
	
	@Override
	protected void initData() {
		preference = new UserInfoPreference(this);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.modify_withdrawcash_pwd);
		
		title_tv = (TextView)findViewById(R.id.title_tv);
		back_btn = (Button)findViewById(R.id.back_btn);
		btn_sure_modify = (Button)findViewById(R.id.btn_sure_modify);
		tv_old_pwd = (TextView)findViewById(R.id.tv_old_pwd);
		tv_new_pwd = (TextView)findViewById(R.id.tv_new_pwd);
		et_old_pwd = (EditText)findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText)findViewById(R.id.et_new_pwd);
		et_sure_new_pwd = (EditText)findViewById(R.id.et_sure_new_pwd);
	}

	@Override
	protected void setAttribute() {
		title_tv.setText(R.string.modify_withdrawcash_pwd);
		tv_old_pwd.setText(getString(R.string.old_pwd)+":");
		tv_new_pwd.setText(getString(R.string.new_pwd)+":");
		back_btn.setOnClickListener(this);
		btn_sure_modify.setOnClickListener(this);
		et_old_pwd.setOnFocusChangeListener(this);
		et_new_pwd.setOnFocusChangeListener(this);
		et_sure_new_pwd.setOnFocusChangeListener(this);
		MyTextWatcher watcher = new MyTextWatcher();
		et_old_pwd.addTextChangedListener(watcher);
		et_new_pwd.addTextChangedListener(watcher);
		et_sure_new_pwd.addTextChangedListener(watcher);
		
		// The dialog is created here so it already exists when the response handler calls
		// dialog.show().
		initDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure_modify:
			if(check()){
				doModifyPwd();
			}
			break;
		case R.id.back_btn:
			finish();
			break;
		}
	}
	
	/**
	 * 点击提交时，检测输入
	 * @return
	 */
	private boolean check(){
		// Rules are tested in order and only the first failure is shown, as a long toast; result
		// stays false unless every rule passes.
		boolean result = false;
		String oldPwd = et_old_pwd.getText().toString().trim();
		String newPwd = et_new_pwd.getText().toString().trim();
		String surenewPwd = et_sure_new_pwd.getText().toString().trim();
		if(TextUtils.isEmpty(oldPwd)){
			Toast.makeText(this, R.string.old_pwd_cannot_empty, Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(newPwd)){
			Toast.makeText(this, R.string.new_pwd_cannot_empty, Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(surenewPwd)){
			Toast.makeText(this, R.string.sure_pwd_cannot_empty, Toast.LENGTH_LONG).show();
		}else if(newPwd.length()<6||surenewPwd.length()<6){
			Toast.makeText(this, R.string.pwd_not_enough, Toast.LENGTH_LONG).show();
		}else if(!newPwd.equals(surenewPwd)){
			Toast.makeText(this, R.string.pwd_not_consistant, Toast.LENGTH_LONG).show();
		}else{
			result = true;
		}
		return result;
	}
	
	/**
	 * 修改密码
	 */
	private void doModifyPwd(){
		String oldPwd = et_old_pwd.getText().toString().trim();
		String newPwd = et_new_pwd.getText().toString().trim();
		
		ArrayList<Object> list = new ArrayList<Object>();
		// Values are appended in the order userId, token, old hash, new hash, and this list is
		// handed as-is to HttpUrlConstants.getUrl.
		list.add(preference.getUserId());
		list.add(preference.getToken());
		// 修改对 旧密码 和 新密码 应该做 md5加密操作
		list.add(MD5.md5(oldPwd));
		list.add(MD5.md5(newPwd));
		String getUrl = HttpUrlConstants.getUrl(this, "/account/modifywdpwd", list);
		
		// The progress indicator is dismissed at the end of onResponse, on both the success and
		// the error-code branch.
		showProgress("","",true);
		executeRequest(new FastJsonRequest<CommonResponse>(Method.GET, getUrl, CommonResponse.class,
			new Response.Listener<CommonResponse>() {

				@Override
				public void onResponse(CommonResponse response) {
					if("000000".equals(response.getCode())){
						MobclickAgent.onEvent(ModifyWithdrawcashPwdActivity.this, "modifyCashPW"); 
						// The isShowing guard stops a repeated success response from showing the
						// dialog twice.
						if(!dialog.isShowing()){
							dialog.show();
						}
					}else{
						// Any other code shows the server message and leaves the fields as typed,
						// so the user can submit again.
						Toast.makeText(ModifyWithdrawcashPwdActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
					}
					dismissProgress();
				}
			}, getErrorListener()));
	}
	
	private void initDialog(){
		dialog = new PromptDialog(this);
		dialog.setMsg(getString(R.string.pwd_modify_msg));
		dialog.setListener(this);
	}

	@Override
	public void onPromptSureBtnClick() {
		// Closes the screen once the user acknowledges the success prompt.
		finish();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v instanceof EditText){
			EditText eText = (EditText)v;
			// The text is trimmed, so a field holding only spaces counts as empty and its hint is
			// still toggled.
			String text = eText.getText().toString().trim();
			if(!TextUtils.isEmpty(text)){
				return;
			}
			// A focused empty field loses its hint; when focus leaves an empty field, the hint
			// matching its id is restored.
			if(hasFocus){
				eText.setHint("");
			}else{
				switch(v.getId()){
				case R.id.et_old_pwd:
					eText.setHint(R.string.old_pwd);
					break;
				case R.id.et_new_pwd:
					eText.setHint(R.string.new_pwd);
					break;
				case R.id.et_sure_new_pwd:
					eText.setHint(R.string.sure_new_pwd);
					break;
				}
			}
		}
	}
	
	class MyTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		/**
		 * All three fields share this watcher, so any keystroke rechecks all of them;
		 * whitespace-only input keeps the button disabled.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 任一输入框为空时，确认按钮不可用
			if(TextUtils.isEmpty(et_sure_new_pwd.getText().toString().trim())||
					TextUtils.isEmpty(et_old_pwd.getText().toString().trim())||
					TextUtils.isEmpty(et_new_pwd.getText().toString().trim())){
				btn_sure_modify.setEnabled(false);
			}else{
				btn_sure_modify.setEnabled(true);
			}
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}

}
