/*
 * Asks for the withdrawal password for an account and amount passed in by the withdraw screen,
 * then submits the withdrawal. When the grid password view reaches its maximum length, doWithdraw
 * sends the user id, account number, amount in cents, the MD5 hash of the password and the token
 * as a GET request. A matching response code records an analytics event, opens the success screen
 * and closes this one; any other code shows the server's message.
 */
package com.bralatro.user.ui;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.charlie.lee.androidcommon.http.request.FastJsonRequest;
import com.umeng.analytics.MobclickAgent;
import com.bralatro.user.R;
import com.bralatro.user.bean.CommonResponse;
import com.bralatro.user.gridpasswordview.GridPasswordView;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.util.HttpUrlConstants;
import com.bralatro.user.util.MD5;

import java.util.ArrayList;

/**
 * <p/>
 * Title: WithdrawCashPwdActivity.java
 * </p>
 * 提现时输入密码
 */
public class WithdrawCashPwdActivity extends BaseActivity implements
        View.OnClickListener {

    private Button back_btn;
    private TextView title_tv;
    private GridPasswordView pswView;
    private TextView tv_forgetpwd_infom;

    private String destaccnumber;
    /**
     * The amount in cents as WithdrawCashActivity computed it; 0 when the extra is missing.
     */
    private long amount;
    private UserInfoPreference preference;

    @Override
    protected void initData() {
        preference = new UserInfoPreference(this);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.withdrawcashpwd);
        title_tv = (TextView) findViewById(R.id.title_tv);
        back_btn = (Button) findViewById(R.id.back_btn);
        pswView = (GridPasswordView) findViewById(R.id.pswView);
        tv_forgetpwd_infom = (TextView) findViewById(R.id.tv_forgetpwd_infom);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void setAttribute() {
        title_tv.setText(R.string.withdraw_cash);
        // The forgot-password text is a string resource rendered as HTML.
        tv_forgetpwd_infom.setText(Html.fromHtml(getString(R.string.forget_withdrawcashpwd)));
        back_btn.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            destaccnumber = intent.getStringExtra("destaccnumber");
            amount = intent.getLongExtra("amount", 0);
        }

        // Submission happens automatically when the last digit is entered, and onChanged ignores
        // partial input.
        pswView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

            @Override
            public void onMaxLength(final String psw) {
                // 提交数据
                doWithdraw(psw);
            }

            @Override
            public void onChanged(String psw) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    
    private void doWithdraw(String psw){
        ArrayList<Object> array = new ArrayList<Object>();
        array.add(preference.getUserId());
        array.add(destaccnumber);
        array.add(amount);
        // The list order sets the order of the values getUrl puts into the URL. Only the MD5 hash
        // of the password is added, never the raw digits.
        array.add(MD5.md5(psw));
        array.add(preference.getToken());
        String url = HttpUrlConstants.getUrl(this, "/account/withdraw", array);
        showProgress("", "", true);
        FastJsonRequest<CommonResponse> request = new FastJsonRequest<CommonResponse>(
                Request.Method.GET, url, CommonResponse.class,
                new Response.Listener<CommonResponse>() {

                    @Override
                    public void onResponse(CommonResponse baseResponse) {
                        if ("000000".equals(baseResponse
                                .getCode())) {
                            //友盟统计点：提现请求成功
                            MobclickAgent.onEvent(WithdrawCashPwdActivity.this, "requestCash");
                            // Calling finish after starting the success screen removes this
                            // screen, so Back from the success screen does not return to the
                            // password entry.
                            Intent intent = new Intent(
                                    WithdrawCashPwdActivity.this,
                                    WithdrawCashSuccessActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // A rejected request shows the server's message and keeps this screen
                            // open.
                            Toast.makeText(WithdrawCashPwdActivity.this,
                                    baseResponse.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        dismissProgress();
                    }
                }, getErrorListener());
        executeRequest(request);
    }
}
