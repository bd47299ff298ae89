/*
 * Lists the user's withdrawal history page by page in a pull-to-refresh list, and a tapped row
 * opens the detail screen. doGetWithdrawcashHistory requests page pageNo; its listener clears the
 * list on refresh, appends the page, and uses the page size to decide whether more pages exist and
 * whether pageNo moves on. onRefresh and onLoadMore set isRefreshing and call the same fetch. Both
 * the response listener and onRequestFailed stop the list's refresh and load-more states.
 */
package com.bralatro.user.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.charlie.lee.androidcommon.http.request.FastJsonRequest;
import com.bralatro.user.R;
import com.bralatro.user.adapter.WithdrawCashHistoryAdapter;
import com.bralatro.user.bean.QueryBalanceHistoryResponse;
import com.bralatro.user.bean.result.WithdrawCashHistoryResult;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.ui.pulltoreflesh.XListView;
import com.bralatro.user.util.HttpUrlConstants;

import java.util.ArrayList;

/**
 * <p/>
 * Title: WithdrawCashHistoryActivity.java
 * </p>
 * 提现历史
 */
public class WithdrawCashHistoryActivity extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener {

    private Button back_btn;
    private TextView title_tv;
    private TextView tv_no_withdrawcash;
    private XListView lv_history;

    private UserInfoPreference preference;
    /**
     * The adapter shares this list by reference, so a change to the list followed by
     * notifyDataSetChanged updates the rows.
     */
    private ArrayList<WithdrawCashHistoryResult> list;
    private WithdrawCashHistoryAdapter adapter;
    
    // 是否获取的是所有数据
    private boolean isGetAllData = false;
    //是否为刷新状态，若是刷新就清空List集合，若是加载更多就可以接着添加数据
    private boolean isRefreshing = true;

    @Override
    protected void initData() {
        preference = new UserInfoPreference(this);
        list = new ArrayList<WithdrawCashHistoryResult>();
        adapter = new WithdrawCashHistoryAdapter(this, list);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.withdrawcash_history);
        title_tv = (TextView) findViewById(R.id.title_tv);
        back_btn = (Button) findViewById(R.id.back_btn);
        lv_history = (XListView) findViewById(R.id.lv_history);
        lv_history.setAdapter(adapter);
        tv_no_withdrawcash = (TextView) findViewById(R.id.tv_no_withdrawcash);
    }

    @Override
    protected void setAttribute() {
        title_tv.setText(R.string.withdraw_cash_history);
        back_btn.setOnClickListener(this);
        lv_history.setPullRefreshEnable(true);
        // Load-more starts disabled and is enabled only after a full page arrives.
        lv_history.setPullLoadEnable(false);
        lv_history.setAutoLoadEnable(false);
        lv_history.setXListViewListener(this);
        // The first load runs with isRefreshing still true, so the list is cleared before the
        // first page is added.
        showProgress("", "", true);
        doGetWithdrawcashHistory();
        
        lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //防止点击数据为空的Item
                if (list.size() > 0){
                    // The whole record goes as a serializable extra under "result", the key the
                    // detail screen reads back.
                    Intent intent = new Intent(WithdrawCashHistoryActivity.this, WithdrawCashDetailActivity.class);
                    //这里的position从1开始，因为position 0是header
                    intent.putExtra("result", list.get(position - 1));
                    startActivity(intent);
                }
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
    
    /**
     * 获取提现历史
     */
    private void doGetWithdrawcashHistory(){
        ArrayList<Object> array = new ArrayList<Object>();
        array.add(preference.getUserId());
        array.add(preference.getToken());
        // pageNo is the shared page counter: onRefresh resets it to 0, and each full page moves it
        // on by one.
        array.add(pageNo);
        String url = HttpUrlConstants.getUrl(this,
                "/account/querybalancehistory", array);
        FastJsonRequest<QueryBalanceHistoryResponse> request = new FastJsonRequest<QueryBalanceHistoryResponse>(
                Request.Method.GET, url, QueryBalanceHistoryResponse.class,
                new Response.Listener<QueryBalanceHistoryResponse>() {

                    @Override
                    public void onResponse(
                            QueryBalanceHistoryResponse baseResponse) {
                        if ("000000".equals(baseResponse
                                .getCode())) {
                            //若是刷新状态，清空List集合
                            if (isRefreshing){
                                list.clear();
                            }
                            ArrayList<WithdrawCashHistoryResult> temp_list = baseResponse.getResult();
                            if (temp_list != null){
                                // With a pageSize of 10, for example, a page of 10 records enables
                                // load-more and moves pageNo on, while a page of 4 marks all data
                                // fetched and disables load-more. When the last page is exactly
                                // full, one more request returning fewer records is needed to end
                                // paging.
                                int size = temp_list.size();
                                //若返回的数据列表小于每页的数据量，说明所有的提现记录已经获取到
                                if (size < pageSize){
                                    isGetAllData = true;
                                    lv_history.setPullLoadEnable(false);
                                } else {
                                    lv_history.setPullLoadEnable(true);
                                    isGetAllData = false;
                                    //本页已满，页码加1
                                    pageNo ++;
                                }
                                list.addAll(temp_list);
                                adapter.notifyDataSetChanged();
                            }
                            // The empty-state text depends on the whole list, so it stays hidden
                            // when a later page comes back empty.
                            if (list.size() == 0){
                                tv_no_withdrawcash.setVisibility(View.VISIBLE);
                            } else {
                                tv_no_withdrawcash.setVisibility(View.GONE);
                            }
                        } else {
                            // Any other code shows the server's message and leaves the list
                            // unchanged.
                            Toast.makeText(WithdrawCashHistoryActivity.this, baseResponse.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        // Both states are stopped whichever gesture started the request.
                        lv_history.stopRefresh();
                        lv_history.stopLoadMore();
                        dismissProgress();
                    }
                }, getErrorListener());
        executeRequest(request);
    }


    @Override
    public void onRefresh() {
        //刷新重置页码为0
        pageNo = 0;
        isRefreshing = true;
        doGetWithdrawcashHistory();
    }

    @Override
    public void onLoadMore() {
        isRefreshing = false;
        // After a short page has been received, further load-more gestures send no request.
        if(!isGetAllData) {
            doGetWithdrawcashHistory();
        }
    }

    @Override
    protected void onRequestFailed() {
        // The failure path repeats the response listener's reset, so the refresh and load-more
        // states also end when a request fails.
        lv_history.stopRefresh();
        lv_history.stopLoadMore();
    }
}
