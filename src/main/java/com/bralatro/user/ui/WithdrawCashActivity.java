/*
 * Lets the user request a cash withdrawal. On setup it fetches the latest withdrawal account,
 * balance, minimum and per-month figures, then fills the screen from them. The fetched result,
 * together with the hasAccount and hasWithdrawPwd flags, decides what the account row and the
 * confirm button do. The account row opens the add-account or choose-account screen under request
 * code 8, and onActivityResult writes the picked account back. The confirm button checks the
 * amount in cents against the balance and minimum, then passes account and amount to the password
 * entry screen or offers to set a password first; a registered broadcast sets hasWithdrawPwd once
 * a password exists.
 */
package com.bralatro.user.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.charlie.lee.androidcommon.http.request.FastJsonRequest;
import com.bralatro.user.R;
import com.bralatro.user.bean.GetLastAccountResponse;
import com.bralatro.user.bean.result.GetLastAccountResult;
import com.bralatro.user.listener.CommonBtnClickListener;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.ui.widget.CommonPopDialog;
import com.bralatro.user.util.AndroidUtils;
import com.bralatro.user.util.FormatNumberUtil;
import com.bralatro.user.util.HttpUrlConstants;

import java.util.ArrayList;

/**
 * <p/>
 * Title: WithdrawCashActivity.java
 * </p>
 * 提现
 */
public class WithdrawCashActivity extends BaseActivity implements
        View.OnClickListener, View.OnFocusChangeListener {

    private Button back_btn;
    private TextView title_tv;
    private Button btn_sure_turnout;

    private LinearLayout ll_last_account;
    private TextView tv_last_account;
    private EditText et_max_money;
    private TextView tv_prompt;

    private UserInfoPreference preference;
    /**
     * Last fetched result. It stays null until doGetLastAccount gets a response whose code
     * matches, and both click paths do nothing while it is null.
     */
    private GetLastAccountResult result;
    private SetPwdReceiver receiver;
    /**
     * Copied from the fetch result: -1 before the fetch, then 0 or 1. While a flag is -1, neither
     * branch in onClick matches, so the row and the button do nothing.
     */
    private int hasWithdrawPwd = -1;
    private int hasAccount = -1;

    @Override
    protected void initData() {
        preference = new UserInfoPreference(this);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.withdrawcash);
        title_tv = (TextView) findViewById(R.id.title_tv);
        back_btn = (Button) findViewById(R.id.back_btn);
        btn_sure_turnout = (Button) findViewById(R.id.btn_sure_turnout);
        tv_last_account = (TextView) findViewById(R.id.tv_last_account);
        et_max_money = (EditText) findViewById(R.id.et_max_money);
        tv_prompt = (TextView) findViewById(R.id.tv_prompt);
        ll_last_account = (LinearLayout) findViewById(R.id.ll_last_account);
    }

    @Override
    protected void setAttribute() {
        title_tv.setText(R.string.withdraw_cash);
        back_btn.setOnClickListener(this);
        btn_sure_turnout.setOnClickListener(this);
        ll_last_account.setOnClickListener(this);
        et_max_money.setOnFocusChangeListener(this);
        // The receiver is registered before the fetch so that a password set from this screen's
        // dialog is seen while the activity lives; onDestroy unregisters it.
        registerSetPwdReceiver();
        // Starts the network fetch that sets result and the two flags; taps on the row or the
        // button are ignored until its response arrives.
        doGetLastAccount();
    }

    /**
     * 动态广播用于接收设置提现密码成功的通知
     */
    private void registerSetPwdReceiver() {
        receiver = new SetPwdReceiver();
        // This action string must equal the one SetPwdReceiver compares against in onReceive.
        IntentFilter filter = new IntentFilter("setwithdrawcashpwd_success");
        registerReceiver(receiver, filter);
    }
    
    private void unRegisterSetPwdReceiver(){
        // setAttribute is the only place that creates the receiver, so the null check skips
        // unregistering when registration never ran; unregisterReceiver throws for a receiver that
        // was never registered.
        if (receiver != null){
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onDestroy() {
        unRegisterSetPwdReceiver();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.ll_last_account:
                if (result != null) {
                    // 根据是否绑定过账户来判断
                    if (hasAccount == 0) {
                        // 跳转到添加账户页面
                        Intent intent = new Intent(this,
                                AddAccountActivity.class);
                        // The add-account screen receives this class's simple name under fromPage.
                        intent.putExtra("fromPage",
                                WithdrawCashActivity.class.getSimpleName());
                        // Both account screens use request code 8, so onActivityResult handles
                        // their results in one case.
                        startActivityForResult(intent, 8);
                    } else if (hasAccount == 1) {
                        // 跳转到选择账户页面
                        Intent intent = new Intent(this,
                                ChooseAccountActivity.class);
                        String lastAccount = tv_last_account.getText()
                                .toString().trim();
                        // The row shows the please-choose prompt when no account is set; it is
                        // replaced by an empty string so the prompt text is never sent as an
                        // account number.
                        if (getString(R.string.please_choose_account).equals(
                                lastAccount)) {
                            lastAccount = "";
                        }
                        intent.putExtra("destaccnumber",
                                lastAccount);
                        startActivityForResult(intent, 8);
                    }
                }
                break;
            case R.id.btn_sure_turnout:
                if (result != null) {
                    // 检查是否可以提现
                    if (checkCanWithdrawcash()) {
                        // 根据是否设置过提现密码确定跳转页面
                        if (hasWithdrawPwd == 0) {
                            // 无提现密码，自定义对话框提示去设置密码
                            new CommonPopDialog(WithdrawCashActivity.this, new CommonBtnClickListener() {
                                // The onCancelBtnClick callback is the one that opens
                                // SetWithdrawCashPwdActivity, with the same account and amount
                                // extras the password screen gets; onOkBtnClick does nothing.
                                // setOkCancle receives the labels in the order cancel, then set.
                                public void onCancelBtnClick(){
                                    //提示去设置密码
                                    Intent intent = new Intent(WithdrawCashActivity.this, SetWithdrawCashPwdActivity.class);
                                    intent.putExtra("destaccnumber", tv_last_account.getText().toString().trim());
                                    // This parse can only run after checkCanWithdrawcash has
                                    // already parsed the same trimmed text without an exception.
                                    double money = Double.parseDouble(et_max_money.getText().toString().trim());
                                    long amount = Math.round(money * 100);
                                    intent.putExtra("amount", amount);
                                    startActivity(intent);
                                }
                                
                                public void onOkBtnClick() {
                                    //取消，do nothing
                                    
                                }
                            }).setMessage(R.string.hasnot_set_pwd).setOkCancle(R.string.cancel, R.string.set)
                            .show();
                        } else if (hasWithdrawPwd == 1) {
                            // 有提现密码时
                            Intent intent = new Intent(this,
                                    WithdrawCashPwdActivity.class);
                            intent.putExtra("destaccnumber",
                                    tv_last_account.getText().toString().trim());
                            // The text in yuan becomes whole cents by rounding, because the double
                            // product can fall just short: 0.29 * 100 is 28.999999999999996, which
                            // Math.round turns into 29 instead of truncating to 28.
                            double money = Double.parseDouble(et_max_money
                                    .getText().toString().trim());
                            // 提现金额(分)
                            long amount = Math.round(money * 100);
                            intent.putExtra("amount", amount);
                            startActivity(intent);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
    

    /**
     * 获取最后一次提现账户
     */
    public void doGetLastAccount() {
        ArrayList<Object> list = new ArrayList<Object>();
        // User id, then token: HttpUrlConstants.getUrl builds the request URL from the path and
        // this list in this order.
        list.add(preference.getUserId());
        list.add(preference.getToken());
        String url = HttpUrlConstants.getUrl(this,
                "/account/getlatestaccount", list);
        // The success listener always dismisses the progress dialog at its end, whatever the code;
        // the failure path is left to getErrorListener.
        showProgress("", "", true);
        FastJsonRequest<GetLastAccountResponse> request = new FastJsonRequest<GetLastAccountResponse>(
                Request.Method.GET, url, GetLastAccountResponse.class,
                new Response.Listener<GetLastAccountResponse>() {

                    @Override
                    public void onResponse(GetLastAccountResponse baseResponse) {
                        // Only a response whose code equals "000000" updates result and the
                        // screen; any other code leaves result and both flags as they were.
                        if ("000000".equals(baseResponse
                                .getCode())) {
                            result = baseResponse.getResult();
                            if (result != null) {
                                // 最后一次提现账户
                                GetLastAccountResult.AccountRecord record = result
                                        .getLastestaccount();
                                // With no previous account the row shows the please-choose prompt.
                                // The row click and checkCanWithdrawcash both recognise this state
                                // by comparing the row's text with that prompt.
                                if (record == null) {
                                    // 最后一次提现账户为空时，提示请选择账户
                                    tv_last_account
                                            .setText(R.string.please_choose_account);
                                } else {
                                    // 选择返回的最后一次提现账户
                                    setLastAccount(record.getDestaccnumber(),
                                            record.getType(),record.getBankname());
                                }
                                // 可提现金额
                                String balance = FormatNumberUtil.getInstance(
                                        0).format(
                                        result.getBalance() * 1.0 / 100);
                                // 设置提示语,最大可提现金额
                                et_max_money.setHint(String.format(
                                        getString(R.string.turn_out_prompt_max),
                                        balance));
                                // 设置提现提示
                                String minmum = FormatNumberUtil.getInstance(
                                        0).format(
                                        result.getMinimum() * 1.0 / 100);
                                // As with the balance hint above, the minimum arrives in cents and
                                // is divided by 100 before formatting, e.g. 1000 becomes 10.0; the
                                // per-month figure is inserted unchanged.
                                tv_prompt.setText(String.format(
                                        getString(R.string.turn_out_prompt2),
                                        minmum, result.getPermonth()));
                                // 是否设置了提现密码,0为无，1为有
                                hasWithdrawPwd = result.getHaswithdrawpwd();
                                // 是否设置提现账户,0为无，1为有
                                hasAccount = result.getHasaccount();
                            }
                        }
                        dismissProgress();
                    }
                }, getErrorListener());
        executeRequest(request);
    }

    /**
     * 检查后是否可以提现
     */
    private boolean checkCanWithdrawcash() {
        // The checks run in order and return at the first failure, each with its own toast:
        // account chosen, amount entered, amount parseable, not above the balance, not below the
        // minimum.
        boolean isCanWithdraw = false;

        String accountName = tv_last_account.getText().toString().trim();
        if (getString(R.string.please_choose_account).equals(accountName)) {
            // 若未选择转出账户，提示选择转出账户
            Toast.makeText(this, R.string.please_choose_account,
                    Toast.LENGTH_LONG).show();
            return isCanWithdraw;
        }
        // 提现金额
        String amount = et_max_money.getText().toString();
        if (TextUtils.isEmpty(amount)) {
            // 提现金额不能为空
            Toast.makeText(this, R.string.please_input_withdrawnum,
                    Toast.LENGTH_LONG).show();
            return isCanWithdraw;
        }
        // 可用余额
        double balance = result.getBalance();
        // 最低提现金额
        double minum = result.getMinimum();
        // 提现金额(分)
        double moneyOut;
        try {
            // Yuan become cents here without rounding before the comparisons: "12.5" gives 1250.0,
            // so with a balance of 1200 the over-balance toast appears.
            moneyOut = Double.parseDouble(amount.trim()) * 100;
        } catch (NumberFormatException e) {
            // A lone point or only spaces is no amount
            Toast.makeText(this, R.string.please_input_withdrawnum,
                    Toast.LENGTH_LONG).show();
            return isCanWithdraw;
        }
        // Both bounds are inclusive: an amount exactly equal to the balance or to the minimum
        // passes.
        if (moneyOut > balance) {
            // 超过可用余额，请修改提现金额
            Toast.makeText(this, R.string.withdrawcash_warn1,
                    Toast.LENGTH_LONG).show();
            return isCanWithdraw;
        }
        if (moneyOut < minum) {
            // 金额小于最低提现金额！
            Toast.makeText(
                    this,
                    String.format(
                            getString(R.string.withdrawcahs_warn2),
                            FormatNumberUtil.getInstance(
                                    0).format(
                                    minum * 1.0 / 100)), Toast.LENGTH_LONG)
                    .show();
            return isCanWithdraw;
        }
        isCanWithdraw = true;
        return isCanWithdraw;
    }

    /**
     * 设置最后一次提现帐户
     */
    private void setLastAccount(String destaccnumber, int type,String bankname) {

        // The account number becomes the row's text. The icon depends on type: 0 uses a fixed
        // drawable, and 1 asks AndroidUtils for a drawable that matches the bank name.
        tv_last_account.setText(destaccnumber);
        // 账号前图标
        Drawable leftDrawable = null;
        Resources resource = getResources();
        switch (type) {
            case 0:
                leftDrawable = resource.getDrawable(R.drawable.zhifubao);
                break;
            case 1:
                //银行卡
                leftDrawable = AndroidUtils.getBankDrawable(this, bankname);
                break;
            default:
                break;
        }
        // 提示文本图片显示范围 (left, top, right, bottom)
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
                leftDrawable.getMinimumHeight());
        // 添加图片
        tv_last_account.setCompoundDrawables(leftDrawable, null, null, null);
    }
    
    /**
     * 广播接收者，接收设置提现密码的广播
     *
     */
    private class SetPwdReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action sets the flag to 1, so the next confirm tap opens the password
            // screen instead of the dialog.
            if ("setwithdrawcashpwd_success".equals(intent.getAction())){
                hasWithdrawPwd = 1;
            }
        }
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The row changes only for RESULT_OK with non-null data; a cancelled screen leaves the
        // previous account shown.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 8:
                    if (data != null) {
                        // type falls back to -1 when the extra is missing. Setting hasAccount to 1
                        // makes the next row tap open the chooser instead of the add-account
                        // screen.
                        setLastAccount(
                                data.getStringExtra("destaccnumber"),
                                data.getIntExtra("type", -1),data.getStringExtra("bankname"));
                        // 标记现在已绑定过账户
                        hasAccount = 1;
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Hints change only while the field is empty. Gaining focus clears the hint, and losing
        // focus restores the max-amount hint once a fetch has produced a result.
        if (view instanceof EditText) {
            EditText eText = (EditText) view;
            String text = eText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {

                if (hasFocus) {
                    eText.setHint("");
                } else {
                    switch (view.getId()) {
                        case R.id.et_max_money:
                            // 可提现金额
                            if (result != null) {
                                String balance = FormatNumberUtil.getInstance(
                                        0).format(
                                        result.getBalance() * 1.0 / 100);
                                eText.setHint(String.format(
                                        getString(R.string.turn_out_prompt_max),
                                        balance));
                            }
                    }
                }
            }
        }
    }

}
