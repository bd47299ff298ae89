/*
 * Shows the user's saved withdrawal accounts in a list, lets the user delete one, and opens the
 * add-account screen. The list field is shared state: the adapter is built over it once, and the
 * query and delete callbacks change it in place and then call notifyDataSetChanged, so the list
 * object itself must never be replaced. A query runs when attributes are set and again after a
 * successful add. A delete arrives through the adapter's item-delete callback, which maps a row
 * position back to an account number.
 */
package com.bralatro.user.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.charlie.lee.androidcommon.http.request.FastJsonRequest;
import com.umeng.analytics.MobclickAgent;
import com.bralatro.user.R;
import com.bralatro.user.adapter.AccountManageAdapter;
import com.bralatro.user.bean.CommonResponse;
import com.bralatro.user.bean.QueryAccountResponse;
import com.bralatro.user.bean.result.QueryAccountResult;
import com.bralatro.user.listener.OnItemDeleteListener;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.ui.widget.MyListView;
import com.bralatro.user.util.HttpUrlConstants;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 帐号管理
 */
public class AccountManageActivity extends BaseActivity implements View.OnClickListener
        , OnItemDeleteListener {

    private TextView title_tv;
    private Button back_btn;
    private MyListView lv_account;
    private TextView tv_no_account;
    private Button btn_add_account;

    private TextView tv_inform;

    private UserInfoPreference preference;

    /**
     * Backing data for the adapter. It is created in initData so that setAttribute can hand this
     * same instance to the adapter.
     */
    private ArrayList<QueryAccountResult> list;
    private AccountManageAdapter adapter;
    private OnItemDeleteListener listener;

    @Override
    protected void initData() {
        preference = new UserInfoPreference(this);
        list = new ArrayList<QueryAccountResult>();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.account_manage);
        title_tv = (TextView) findViewById(R.id.title_tv);
        back_btn = (Button) findViewById(R.id.back_btn);
        lv_account = (MyListView) findViewById(R.id.lv_account);
        tv_no_account = (TextView) findViewById(R.id.tv_no_account);
        btn_add_account = (Button) findViewById(R.id.btn_add_account);
        tv_inform = (TextView) findViewById(R.id.tv_inform);
    }

    @Override
    protected void setAttribute() {
        title_tv.setText(R.string.account_manage);
        back_btn.setOnClickListener(this);
        btn_add_account.setOnClickListener(this);
        listener = this;
        // The adapter gets this activity as its delete callback, so a delete tap in a row ends up
        // in onItemDelete with that row's position.
        adapter = new AccountManageAdapter(this, list, listener);
        lv_account.setAdapter(adapter);
        doQueryAccount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_account: {
                Intent intent = new Intent(AccountManageActivity.this, AddAccountActivity.class);
                // With this value, AddAccountActivity answers with a plain RESULT_OK and no
                // account details, because it sends details only when the opener is
                // WithdrawCashActivity.
                intent.putExtra("fromPage", AccountManageActivity.class.getSimpleName());
                // request code for adding an account
                startActivityForResult(intent, 7);
            }
                break;
            case R.id.back_btn:
                finish();
                break;
        }
    }

    private void doQueryAccount() {
        // The user id and then the token are passed to getUrl in this order.
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(preference.getUserId());
        params.add(preference.getToken());
        String url = HttpUrlConstants.getUrl(this, "/account/queryaccount",params);
        showProgress("", "", true);
        FastJsonRequest request = new FastJsonRequest(Request.Method.GET, url,
                QueryAccountResponse.class, new Response.Listener<QueryAccountResponse>() {
            @Override
            public void onResponse(QueryAccountResponse response) {
                // Only a code of "000000" counts as success. Any other code shows the server's
                // message and leaves the current list and views as they were.
                if ("000000".equals(response.getCode())) {
                    // The list is cleared before refilling, so a repeated query, such as the one
                    // after an add, does not duplicate rows.
                    list.clear();
                    // A null or empty result shows the empty-state text and hides tv_inform. Any
                    // other result does the opposite.
                    if (response.getResult() == null || response.getResult().size() == 0) {
                        tv_no_account.setVisibility(View.VISIBLE);
                        tv_inform.setVisibility(View.GONE);
                    } else {
                        tv_no_account.setVisibility(View.GONE);
                        tv_inform.setVisibility(View.VISIBLE);
                        list.addAll(response.getResult());
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(AccountManageActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
                }
                dismissProgress();
            }
        }, getErrorListener());
        executeRequest(request);
    }

    private void doDeleteAccount(String destaccnumber) {
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(preference.getUserId());
        params.add(destaccnumber);
        params.add(preference.getToken());
        String url = HttpUrlConstants.getUrl(this, "/account/deleteaccount", params);
        showProgress("", "", true);
        FastJsonRequest request = new FastJsonRequest(Request.Method.GET, url,
                CommonResponse.class, new Response.Listener<CommonResponse>() {
            @Override
            public void onResponse(CommonResponse response) {

                if ("000000".equals(response.getCode())) {
                    // Every entry whose account number matches is removed, not just the first.
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking the list.
                    Iterator<QueryAccountResult> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        QueryAccountResult result = iterator.next();
                        if (destaccnumber.equals(result.getDestaccnumber())) {
                            iterator.remove();
                        }
                    }
                    // Only the empty case switches views here. A list that still has rows keeps
                    // the views that the last query set.
                    if(list.size() == 0) {
                        tv_no_account.setVisibility(View.VISIBLE);
                        tv_inform.setVisibility(View.GONE);
                    }
                    MobclickAgent.onEvent(AccountManageActivity.this,"deleteAccount");
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(AccountManageActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
                }
                dismissProgress();
            }
        }, getErrorListener());
        executeRequest(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return reloads the list. A cancelled add screen leaves the list
        // untouched.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case 7: {
                    doQueryAccount();
                }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemDelete(int position) {
        // The position indexes the same list the adapter shows, so it maps straight to that row's
        // account number.
        doDeleteAccount(list.get(position).getDestaccnumber());
    }
}
