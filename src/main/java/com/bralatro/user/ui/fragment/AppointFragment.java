/*
 * Pull-to-refresh list of the user's appointment orders, loaded page by page from the queryapptmt
 * endpoint. onRefresh and onLoadMore set the page and the refresh mode, then doQuirytmt sends the
 * request. Its listener either replaces or extends the shared results list, decides from the page
 * size whether more pages remain, and toggles the empty-state text. Tapping a row opens
 * AppointDetailActivity with that order and the user address from the latest response.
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
import com.bralatro.user.adapter.TmtAdapter;
import com.bralatro.user.bean.QuriytmtResponse;
import com.bralatro.user.bean.result.QuirytmtResult;
import com.bralatro.user.bean.result.TmtResult;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.ui.AppointDetailActivity;
import com.bralatro.user.ui.pulltoreflesh.XListView;
import com.bralatro.user.util.HttpUrlConstants;

import java.util.ArrayList;

/**
 * 预约订单
 * 
 */
public class AppointFragment extends BaseFragment implements XListView.IXListViewListener {
	private Activity activity;
	private UserInfoPreference preference;
	private View view;
	private XListView lv_appoint;
	private TextView tv_no_appoint;
	private TmtAdapter adapter;
	/**
	 * Backing list shared with the adapter; responses change it in place and then notify the
	 * adapter.
	 */
	private ArrayList<QuirytmtResult> results;
	private boolean isGetAllData = false;
	/**
	 * Zero-based page to request next; it advances only after a full page arrives.
	 */
	private int pageNo = 0;
	private int pageSize = 20;
	/**
	 * When true, the next successful response replaces the list instead of appending to it.
	 */
	private boolean isRefreshing = true;
	/**
	 * Last successful response body, kept so a row tap can pass its user address along.
	 */
	private TmtResult result;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached across view re-creations; a reused view is detached from its
		// old parent first, because Android refuses to add a view that already has one.
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.appoint_order_wait, null);
			initView(view);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}

		// Runs on every call, so each view creation starts with a fresh results list and adapter.
		initData();
		setAttribute();
		return view;
	}

	private void initData() {
		preference = new UserInfoPreference(activity);
		results = new ArrayList<QuirytmtResult>();
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	private void initView(View view) {
		lv_appoint = (XListView) view.findViewById(R.id.lv_appoint);
		tv_no_appoint = (TextView) view.findViewById(R.id.tv_no_appoint);
	}

	@Override
	public void onResume() {
		// Reloads the orders from the first page each time the fragment resumes.
		onRefresh();
		super.onResume();
	}

	private void setAttribute() {
		lv_appoint.setAutoLoadEnable(false);
		lv_appoint.setPullLoadEnable(false);
		lv_appoint.setPullRefreshEnable(true);
		lv_appoint.setXListViewListener(this);
		adapter = new TmtAdapter(activity, results);
		lv_appoint.setAdapter(adapter);
		lv_appoint.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				if (results.size() > 0) {
					Intent intent = new Intent(getActivity(), AppointDetailActivity.class);
					// List positions are one ahead of the results index, so position 1 opens
					// results.get(0).
					intent.putExtra("quirytmtResult", results.get(position - 1));
					intent.putExtra("getAddrsResult", result.getUseraddress());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		pageNo = 0;
		isRefreshing = true;
		doQuirytmt();
	}

	@Override
	public void onLoadMore() {
		isRefreshing = false;
		if (!isGetAllData) {
			doQuirytmt();
		}
	}

	/**
	 * 预约订单查询
	 */
	private void doQuirytmt() {
		ArrayList<Object> requestParams = new ArrayList<Object>();
		requestParams.add(preference.getUserId());
		requestParams.add(preference.getToken());
		// Parameters go in the order user id, token, page number.
		requestParams.add(pageNo);
		String getUrl = HttpUrlConstants.getUrl(activity, "/app/queryapptmt", requestParams);
		FastJsonRequest<QuriytmtResponse> request = new FastJsonRequest<QuriytmtResponse>(
				Request.Method.GET, getUrl, QuriytmtResponse.class,
				new Response.Listener<QuriytmtResponse>() {
					@Override
					public void onResponse(QuriytmtResponse response) {
						// Only the code "000000" is handled as success; any other code shows the
						// server message and leaves the list untouched.
						if ("000000".equals(response.getCode())) {
							if (isRefreshing) {
								results.clear();
							}

							result = response.getResult();
							if (result != null) {
								if (result.getOrderlist() != null) {
									ArrayList<QuirytmtResult> quirytmtResults = result.getOrderlist();
									int size = quirytmtResults.size();

									// A short page marks the end: with pageSize 20, a page of 20
									// rows moves pageNo from 0 to 1 and enables pull-to-load,
									// while a page of 7 rows sets isGetAllData and disables it.
									if (size < pageSize) {
										isGetAllData = true;
										lv_appoint.setPullLoadEnable(false);
									} else {
										lv_appoint.setPullLoadEnable(true);
										isGetAllData = false;
										pageNo++;
									}
									results.addAll(quirytmtResults);
									adapter.notifyDataSetChanged();
								}
							}
							if (results.size() == 0) {
								tv_no_appoint.setVisibility(View.VISIBLE);
							} else {
								tv_no_appoint.setVisibility(View.GONE);
							}
						} else {
							Toast.makeText(activity, response.getMessage(), Toast.LENGTH_LONG).show();
						}
						// Both indicators are stopped whichever action started the request, for
						// success and error codes alike.
						lv_appoint.stopRefresh();
						lv_appoint.stopLoadMore();
						dismissProgress();
					}
				}, getErrorListener());
		executeRequest(request);
	}

	@Override
	protected void onRequestFailed() {
		lv_appoint.stopRefresh();
		lv_appoint.stopLoadMore();
	}
}
