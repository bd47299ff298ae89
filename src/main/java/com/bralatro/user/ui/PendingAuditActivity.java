/*
 * Shows the user's pending-audit records in a pull-to-refresh list, paging through
 * /app/querypending with the user id, the token and a page number. onRefresh resets to the first
 * page, and the list is cleared when that response arrives. onLoadMore appends the next page only
 * while isGetAllData is false. Each response compares the page length with pageSize to decide
 * whether load-more stays enabled. Tapping a row opens ClassifyDetailActivity keyed by the
 * record's scantime, and leaving by either back path returns RESULT_OK to the caller.
 */
package com.bralatro.user.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.charlie.lee.androidcommon.http.request.FastJsonRequest;
import com.bralatro.user.R;
import com.bralatro.user.adapter.PendingAuditAdapter;
import com.bralatro.user.bean.QuiryPendingResponse;
import com.bralatro.user.bean.result.QuiryPendingResult;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.ui.pulltoreflesh.XListView;
import com.bralatro.user.util.HttpUrlConstants;

import java.util.ArrayList;

/**
 * 加载“待审核”中的信息
 */
public class PendingAuditActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {
	
	// 头部区域
	private TextView title_tv;
	private Button back_btn;
	
	// 无数据提示
	private TextView tv_no_pendingaudit;
	
	// XListView
	private XListView lv_pending_audit;
	/**
	 * The adapter is built over the same results list, so mutating results and calling
	 * notifyDataSetChanged updates the rows.
	 */
	private PendingAuditAdapter adapter;
	private ArrayList<QuiryPendingResult> results;
	
	private UserInfoPreference preference;
	
	/**
	 * Starts true so the first load clears results, just like a refresh.
	 */
	private boolean isRefreshing = true;
	/**
	 * Set once a page comes back shorter than pageSize; after that, onLoadMore sends nothing.
	 */
	private boolean isGetAllData = false;

	@Override
	protected void initData() {
		preference = new UserInfoPreference(this);
		
		results = new ArrayList<QuiryPendingResult>();
		adapter = new PendingAuditAdapter(this, results);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.pending_audit);
		
		title_tv = (TextView)findViewById(R.id.title_tv);
		back_btn = (Button)findViewById(R.id.back_btn);
		
		tv_no_pendingaudit = (TextView)findViewById(R.id.tv_no_pendingaudit);
		
		lv_pending_audit = (XListView)findViewById(R.id.lv_pending_audit);
		lv_pending_audit.setAdapter(adapter);
	}

	@Override
	protected void setAttribute() {
		title_tv.setText(R.string.pending_audit);
		back_btn.setOnClickListener(this);
		
		lv_pending_audit.setAutoLoadEnable(false);
		// Load-more stays off until a full page arrives.
		lv_pending_audit.setPullLoadEnable(false);
		lv_pending_audit.setPullRefreshEnable(true);
		lv_pending_audit.setXListViewListener(this);
		
		lv_pending_audit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(results.size()>0){
					Intent intent = new Intent(PendingAuditActivity.this,ClassifyDetailActivity.class);
					// The list position is one ahead of the index in results, so the record is
					// read at position-1.
					QuiryPendingResult result = results.get(position-1);
					intent.putExtra("detailType", ClassifyDetailActivity.DETAIL_PENGDING_AUDIT);
					intent.putExtra("scantime", result.getScantime());
					startActivity(intent);
				}
			}
		});
		
		// The first page is requested as soon as the listeners are in place, and a progress
		// indicator shows until the response.
		showProgress("","",true);
		doQuiryPending();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	/**
	 * 查询待审核信息
	 */
	private void doQuiryPending(){
		ArrayList<Object> requestParams = new ArrayList<Object>();
		requestParams.add(preference.getUserId());
		requestParams.add(preference.getToken());
		// pageNo and pageSize are not declared in this class; here pageNo is only reset to 0 on
		// refresh and incremented after a full page.
		requestParams.add(pageNo);
		String getUrl = HttpUrlConstants.getUrl(this, "/app/querypending", requestParams);
		executeRequest(new FastJsonRequest<QuiryPendingResponse>(Method.GET, getUrl, QuiryPendingResponse.class,
				new Response.Listener<QuiryPendingResponse>() {

					@Override
					public void onResponse(QuiryPendingResponse response) {
						if("000000".equals(response.getCode())){
							if(isRefreshing){
								results.clear();
							}
							ArrayList<QuiryPendingResult> quiryPendingResults = response.getResult();
							if(response.getResult()!=null){
								
								int size = quiryPendingResults.size()==0?0:quiryPendingResults.size();
								// Example with pageSize 10: 10 rows enable load-more and advance
								// pageNo, while 7 rows mark all data as received.
								if(size < pageSize){
									isGetAllData = true;
									lv_pending_audit.setPullLoadEnable(false);
								}else{
									lv_pending_audit.setPullLoadEnable(true);
									isGetAllData = false;
									pageNo++;
								}
								
								results.addAll(quiryPendingResults);
								adapter.notifyDataSetChanged();
							}
							// The empty-state text is shown only when the list is still empty
							// after the merge, including after an error-free empty refresh.
							if(results.size()==0){
								tv_no_pendingaudit.setVisibility(View.VISIBLE);
							}else{
								tv_no_pendingaudit.setVisibility(View.GONE);
							}
						}else{
							Toast.makeText(PendingAuditActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
						}
						// Both indicators are stopped, whichever gesture triggered the request.
						lv_pending_audit.stopRefresh();
						lv_pending_audit.stopLoadMore();
						dismissProgress();
					}
				}, getErrorListener()));
	}

	@Override
	public void onRefresh() {
		pageNo = 0;
		isRefreshing = true;
		doQuiryPending();
	}

	@Override
	public void onLoadMore() {
		isRefreshing = false;
		if(!isGetAllData){
			doQuiryPending();
		}
	}

	@Override
	protected void onRequestFailed() {
		lv_pending_audit.stopRefresh();
		lv_pending_audit.stopLoadMore();
	}
}
