/*
 * Shows the user's pending-audit scans as a paged pull-to-refresh list fetched from
 * /app/querypending. onCreateView builds or reuses the root view. setAttribute then creates a new
 * list and adapter and calls onRefresh to load page 0. onRefresh and onLoadMore share
 * doQuiryPending, whose listener replaces or appends the page, advances pageNo and toggles
 * load-more. Tapping a row opens ClassifyDetailActivity in pending-audit mode with that row's scan
 * time.
 */
package com.bralatro.user.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.charlie.lee.androidcommon.http.request.FastJsonRequest;
import com.bralatro.user.R;
import com.bralatro.user.adapter.PendingAuditAdapter;
import com.bralatro.user.bean.QuiryPendingResponse;
import com.bralatro.user.bean.result.QuiryPendingResult;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.ui.ClassifyDetailActivity;
import com.bralatro.user.ui.pulltoreflesh.XListView;
import com.bralatro.user.util.HttpUrlConstants;

import java.util.ArrayList;

/**
 * 待审核
 */
public class PendingAuditFragment extends BaseFragment implements XListView.IXListViewListener {

	private Activity activity;
	private View view;
	private UserInfoPreference preference;
	private XListView lv_pending_audit;
	private TextView tv_no_pendingaudit;
	private ArrayList<QuiryPendingResult> results;
	private PendingAuditAdapter adapter;
	/**
	 * Read when a response arrives: true makes the listener clear the list before adding the page.
	 */
	private boolean isRefreshing = true;
	/**
	 * Set from the size of the last page; while true, onLoadMore skips the request.
	 */
	private boolean isGetAllData = false;
	private int pageNo = 0;
	/**
	 * Only a threshold: a page with fewer items than this is taken as the last one; the server is
	 * not told this value.
	 */
	private int pageSize = 20;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.audit_order_wait, null);
			initView(view);
		} else {
			// The cached view may still sit in its old container; removing it lets it be returned
			// and attached again.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		initData();
		setAttribute();
		return view;
	}
	private void initData() {
		// Only the preference is built here; the list and adapter are created in setAttribute.
		preference = new UserInfoPreference(activity);
	}

	private void initView(View view) {
		tv_no_pendingaudit = (TextView) view.findViewById(R.id.tv_no_pendingaudit);
		lv_pending_audit = (XListView) view.findViewById(R.id.lv_pending_audit);
	}

	@Override
	public void onAttach(Activity activity) {
		// Kept for use in onCreateView and the request callbacks, which run after attachment.
		this.activity = activity;
		super.onAttach(activity);
	}

	protected void setAttribute() {
		// A new list and adapter are made on every onCreateView, so items shown in an earlier view
		// are dropped and fetched again from the first page.
		results = new ArrayList<QuiryPendingResult>();
		adapter = new PendingAuditAdapter(activity, results);
		lv_pending_audit.setAdapter(adapter);
		lv_pending_audit.setAutoLoadEnable(false);
		// Load-more is enabled only once a response returns a full page.
		lv_pending_audit.setPullLoadEnable(false);
		lv_pending_audit.setPullRefreshEnable(true);
		lv_pending_audit.setXListViewListener(this);
		lv_pending_audit.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (results.size()>0){
					Intent intent = new Intent(activity,ClassifyDetailActivity.class);
					// 列表带有下拉刷新头，position需减1
					QuiryPendingResult result = results.get(position - 1);
					// Only the scan time identifies the row to the detail screen; the fixed detail
					// type selects pending-audit mode.
					intent.putExtra("detailType", ClassifyDetailActivity.DETAIL_PENGDING_AUDIT);
					intent.putExtra("scantime", result.getScantime());
					startActivity(intent);
				}
			}});
		onRefresh();
	}
	/**
	 * 待审核查询
	 */
	private void doQuiryPending() {
		ArrayList<Object> params=new ArrayList<Object>();
		params.add(preference.getUserId());// 用户id
		params.add(preference.getToken());// token	
		params.add(pageNo);   // 页码
		String getUrl = HttpUrlConstants.getUrl(activity, "/app/querypending", params);
		executeRequest(new FastJsonRequest<QuiryPendingResponse>(Request.Method.GET, getUrl,
				QuiryPendingResponse.class, new Response.Listener<QuiryPendingResponse>() {
					@Override
					public void onResponse(QuiryPendingResponse response) {
						if ("000000".equals(response.getCode())) {
							if(isRefreshing) {
								results.clear();
							}
							ArrayList<QuiryPendingResult> quiryPendingResults = response
									.getResult();
							// A null result skips paging and appending but still reaches the
							// empty-label check below.
							if (response.getResult() != null) {
								// 这里通过判断的是，获取到的条目数小于每页请求条目数  就判定已经获取所有数据
								int dataNum = quiryPendingResults.size();
								// E.g. 20 items keep load-more on and move pageNo from 0 to 1; 12
								// items mark the end and keep pageNo as it was.
								if (dataNum < pageSize) {
									isGetAllData = true;
									lv_pending_audit.setPullLoadEnable(false);
								} else {
									lv_pending_audit.setPullLoadEnable(true);
									isGetAllData = false;
									pageNo++;
								}
								results.addAll(quiryPendingResults);
								adapter.notifyDataSetChanged();
							}
							// After a refresh with no items the list is empty, so the empty label
							// is shown.
							if(results.size() == 0){
								tv_no_pendingaudit.setVisibility(View.VISIBLE);
							}else{
								tv_no_pendingaudit.setVisibility(View.GONE);
							}
						} else {
							// An error code shows the server message and leaves the list
							// untouched.
							Toast.makeText(activity, response.getMessage(),
									Toast.LENGTH_LONG).show();
						}
						// Stops both indicators regardless of whether a refresh or a load-more
						// started the request.
						lv_pending_audit.stopRefresh();
						lv_pending_audit.stopLoadMore();
						dismissProgress();
					}
				}, getErrorListener()));
	}

	@Override
	public void onRefresh() {
		// isGetAllData is not reset here; the response to this request sets it again.
		pageNo = 0;
		isRefreshing = true;
		doQuiryPending();
	}

	@Override
	public void onLoadMore() {
		isRefreshing = false;
		// After the last page, a load-more gesture does nothing.
		if (!isGetAllData) {
			doQuiryPending();
		}
	}

	@Override
	protected void onRequestFailed() {
		// A failed request only stops the indicators; the list and paging state are unchanged.
		lv_pending_audit.stopRefresh();
		lv_pending_audit.stopLoadMore();
	}
}
