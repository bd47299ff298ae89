/*
 * Changes the login password. Three fields are checked locally, then the old and new passwords are
 * sent as MD5 hashes in the request URL. A shared text watcher enables the confirm button only
 * while all three fields have text. A focus listener clears a field's hint while it is focused and
 * empty, and restores it when focus leaves. On success a prompt dialog is shown, and its confirm
 * callback closes the screen.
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

import com.android.volley.Request;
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
 * 修改密码页面
 */
public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener, PromptSureBtnClickListener,
        View.OnFocusChangeListener {
    private Button back_btn;
    private TextView title_tv;
    private Button btn_sure_modify;
    /**
     * Created once in initView, so it already exists when the request callback calls isShowing and
     * show.
     */
    private PromptDialog dialog;
    private UserInfoPreference preference;
    private TextView tv_old_pwd, tv_new_pwd;
    private EditText et_old_pwd, et_new_pwd, et_sure_new_pwd;

    @Override
    protected void initData() {
        preference = new UserInfoPreference(this);

    }

    @Override
    protected void initView() {
        setContentView(R.layout.modify_pwd);
        title_tv = (TextView) findViewById(R.id.title_tv);
        back_btn = (Button) findViewById(R.id.back_btn);
        btn_sure_modify = (Button) findViewById(R.id.btn_sure_modify);
        tv_old_pwd = (TextView) findViewById(R.id.tv_old_pwd);
        tv_new_pwd = (TextView) findViewById(R.id.tv_new_pwd);
        et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_sure_new_pwd = (EditText) findViewById(R.id.et_sure_new_pwd);
        initDialog();

    }

    @Override
    protected void setAttribute() {
        title_tv.setText(R.string.modify_password);
        // The labels add a trailing colon to the shared strings, which the focus handler also uses
        // as field hints.
        tv_old_pwd.setText(getString(R.string.old_pwd) + ":");
        tv_new_pwd.setText(getString(R.string.new_pwd) + ":");
        back_btn.setOnClickListener(this);
        btn_sure_modify.setOnClickListener(this);
        et_old_pwd.setOnFocusChangeListener(this);
        et_new_pwd.setOnFocusChangeListener(this);
        et_sure_new_pwd.setOnFocusChangeListener(this);
        // A single watcher instance serves all three fields, since its check reads every field
        // each time instead of only the one that changed.
        MyTextWatcher watcher = new MyTextWatcher();
        et_old_pwd.addTextChangedListener(watcher);
        et_new_pwd.addTextChangedListener(watcher);
        et_sure_new_pwd.addTextChangedListener(watcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_sure_modify:
            // Nothing is sent unless check passes, so the request always has three non-empty
            // fields and two matching new passwords.
            if (check()) {
                doModifyPwd();
            }
            break;
        case R.id.back_btn:
            finish();
            break;
        default:
            break;
        }

    }

    private void initDialog() {
        dialog = new PromptDialog(this);
        dialog.setMsg(getString(R.string.pwd_modify_msg));
        dialog.setListener(this);
    }

    @Override
    public void onPromptSureBtnClick() {
        finish();

    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, showing that failure's
     * message: each field must be non-empty, both new entries must be at least 6 characters after
     * trimming, and they must match. For example, "abc12" twice fails the length check before the
     * match is tested.
     */
    private boolean check() {
        boolean isChecked = false;
        String oldPwd = et_old_pwd.getText().toString().trim();
        String newPwd = et_new_pwd.getText().toString().trim();
        String surenewPwd = et_sure_new_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            Toast.makeText(this, R.string.old_pwd_cannot_empty, Toast.LENGTH_LONG).show();
            return isChecked;
        }
        if (TextUtils.isEmpty(newPwd)) {
            Toast.makeText(this, R.string.new_pwd_cannot_empty, Toast.LENGTH_LONG).show();
            return isChecked;
        }
        if (TextUtils.isEmpty(surenewPwd)) {
            Toast.makeText(this, R.string.sure_pwd_cannot_empty, Toast.LENGTH_LONG).show();
            return isChecked;
        }
        if (newPwd.length() < 6 || surenewPwd.length() < 6) {
            Toast.makeText(this, R.string.pwd_not_enough, Toast.LENGTH_LONG).show();
            return isChecked;
        }
        if (!newPwd.equals(surenewPwd)) {
            Toast.makeText(this, R.string.pwd_not_consistant, Toast.LENGTH_LONG).show();
            return isChecked;
        }
        isChecked = true;
        return isChecked;
    }

    /**
     * 修改密码
     */
    private void doModifyPwd() {
        String oldPwd = et_old_pwd.getText().toString().trim();
        String newPwd = et_new_pwd.getText().toString().trim();
        ArrayList<Object> extras = new ArrayList<Object>();
        extras.add(preference.getUserId());
        extras.add(preference.getToken());
        // Only the hashes of the trimmed passwords are placed in the URL after the user id and
        // token. The confirmation field isn't sent, because check has already matched it.
        extras.add(MD5.md5(oldPwd));
        extras.add(MD5.md5(newPwd));
        String url = HttpUrlConstants.getUrl(this, "/user/modifypwd", extras);
        showProgress("", "", true);
        FastJsonRequest modifyRequest = new FastJsonRequest(Request.Method.GET, url, CommonResponse.class,
                new Response.Listener<CommonResponse>() {

                    @Override
                    public void onResponse(CommonResponse response) {
                        if ("000000".equals(response.getCode())) {
                            MobclickAgent.onEvent(ModifyPwdActivity.this, "modifyLoginPW");
                            // The guard keeps the prompt from being shown twice if the dialog is
                            // still open from an earlier success.
                            if (!dialog.isShowing()) {
                                dialog.show();
                            }
                        } else {
                            Toast.makeText(ModifyPwdActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        // The progress indicator is dismissed on every response that reaches this
                        // listener, on success and on a server error message.
                        dismissProgress();
                    }
                }, this.getErrorListener());
        executeRequest(modifyRequest);
    }

    class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button is enabled only when all three trimmed fields have text. The finer checks
            // of length and matching are left to check.
            if (!TextUtils.isEmpty(et_sure_new_pwd.getText().toString().trim())
                    && !TextUtils.isEmpty(et_old_pwd.getText().toString().trim())
                    && !TextUtils.isEmpty(et_new_pwd.getText().toString().trim())) {
                btn_sure_modify.setEnabled(true);
            } else {
                btn_sure_modify.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only empty fields change their hint. On focus the hint is cleared. On losing focus each
        // field gets its own hint back by id, so a field with typed text keeps whatever hint it
        // last had.
        if (v instanceof EditText) {
            EditText eText = (EditText) v;
            if (TextUtils.isEmpty(eText.getText().toString().trim())) {
                if (hasFocus) {
                    eText.setHint("");
                } else {
                    switch (v.getId()) {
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
    }

}
