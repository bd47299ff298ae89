/*
 * Shows one withdrawal record that the history screen passes in as the serializable "result"
 * extra. setAttribute reads the extra, and fillData writes the creation time, amount, account, and
 * a status-dependent icon, end line and description into the views.
 */
package com.bralatro.user.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralatro.user.R;
import com.bralatro.user.bean.result.WithdrawCashHistoryResult;
import com.bralatro.user.util.FormatNumberUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p/>
 * Title: WithdrawCashDetailActivity.java
 * </p>
 * 提现详情
 */
public class WithdrawCashDetailActivity extends BaseActivity implements
        View.OnClickListener {

    private Button back_btn;
    private TextView title_tv;
    private TextView tv_time;
    private TextView tv_amount;
    private TextView tv_account;
    private TextView tv_withdraw_end;
    //提现开始时间
    private TextView tv_withdraw_start;
    private TextView tv_des;
    private ImageView iv_status;

    /**
     * Set only from the intent extra, and fillData reads it without a null check, so the launching
     * intent must carry a "result" extra.
     */
    private WithdrawCashHistoryResult result;
    
    @Override
    protected void initData() {
        
    }

    @Override
    protected void initView() {
        setContentView(R.layout.withdrawcash_detail);
        title_tv = (TextView) findViewById(R.id.title_tv);
        back_btn = (Button) findViewById(R.id.back_btn);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_account = (TextView) findViewById(R.id.tv_account);
        tv_withdraw_start = (TextView) findViewById(R.id.tv_withdraw_start);
        tv_withdraw_end = (TextView) findViewById(R.id.tv_withdraw_end);
        tv_des = (TextView) findViewById(R.id.tv_des);
        iv_status = (ImageView) findViewById(R.id.iv_status);
    }

    @Override
    protected void setAttribute() {
        title_tv.setText(R.string.withdraw_detail);
        back_btn.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null){
            result = (WithdrawCashHistoryResult) intent.getSerializableExtra("result");
        }
        fillData();
    }

    /**
     * 填充UI
     */
    private void fillData() {
        // getCreatetime and getModifytime are passed straight to new Date, so both are epoch
        // milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        tv_time.setText(sdf.format(new Date(result.getCreatetime())));

        // The month-day format is used for the start line and, once the record is finished, for
        // the end line too.
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd");
        tv_withdraw_start.setText(sdf2.format(new Date(result.getCreatetime())) + " " + getString(R.string.commit_apply));
        
        //提现状态(0.处理中，1.提现成功，2.提现失败)
        switch (result.getStatus()) {
            // Status 0 shows no modify time, while 1 and 2 share the finished icon and differ in
            // text and colour; any other status leaves these views as the layout defines them.
            case 0:
                iv_status.setImageResource(R.drawable.tixianzhong);
                tv_withdraw_end.setText(R.string.tixianzhong);
                tv_withdraw_end.setTextColor(getResources().getColor(R.color.weak_black_color));
                tv_des.setText(R.string.applying_inform);
                break;
            case 1:
                iv_status.setImageResource(R.drawable.tixian_finish);
                tv_withdraw_end.setText(sdf2.format(new Date(result.getModifytime())) + " " + getString(R.string.withdraw_success));
                tv_withdraw_end.setTextColor(getResources().getColor(R.color.bg_color));
                tv_des.setText(R.string.withdraw_success_inform);
                break;
            case 2:
                iv_status.setImageResource(R.drawable.tixian_finish);
                tv_withdraw_end.setText(sdf2.format(new Date(result.getModifytime())) + " " + getString(R.string.withdraw_fail));
                tv_withdraw_end.setTextColor(getResources().getColor(R.color.income_txt_color));
                tv_des.setText(R.string.withdraw_fail_inform);
                break;
        }

        // The amount is stored in cents and shown divided by 100, e.g. 1250 becomes 12.5 before
        // formatting.
        String amount = FormatNumberUtil
                .getInstance(0).format(
                        result.getAmount() * 1.0 / 100);
        tv_amount.setText(amount);
        tv_account.setText(result.getDestaccnumber());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

}
