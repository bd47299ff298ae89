/*
 * Shows the user's scan income history as a paged pull-to-refresh list fetched from
 * /app/queryscanhistory. onCreateView builds or reuses the root view. setAttribute then binds a
 * fresh adapter to the results list and calls onRefresh, which restarts at page 0. onRefresh and
 * onLoadMore both call doGetIncomeHistory, whose listener clears the list on refresh, appends the
 * page, moves pageNo on and decides whether load-more stays enabled. Tapping a row opens
 * ClassifyDetailActivity with a detail type chosen from the row's valid field.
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
import com.bralatro.user.adapter.IncomeHistoryAdapter;
import com.bralatro.user.bean.IncomeHistoryResponse;
import com.bralatro.user.bean.result.IncomeHistoryResult;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.ui.ClassifyDetailActivity;
import com.bralatro.user.ui.pulltoreflesh.XListView;
import com.bralatro.user.util.HttpUrlConstants;

import java.util.ArrayList;

/**
 * 我的历史收益
 */
public class KitchenIncomeHistoryFragment extends BaseFragment implements XListView.IXListViewListener{
	
	private View view;
	private Activity activity;
	private UserInfoPreference preference;
	private TextView tv_no_history;
	private XListView lv_income_history;
	private IncomeHistoryAdapter adapter;
	private ArrayList<IncomeHistoryResult> results;
	/**
	 * Read when a response arrives: true makes the listener replace the list, false makes it
	 * append.
	 */
	private boolean isRefreshing = true;
	/**
	 * Set from the size of the last page received; while true, onLoadMore sends no request.
	 */
	private boolean isGetAllData = false;
	private int pageNo = 0;
	/**
	 * Not sent to the server; it is only the threshold a page's item count is compared with, e.g.
	 * 20 items means more pages may exist, 7 means the end was reached.
	 */
	private int pageSize = 20;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.kitchen_income, null);
			initView(view);
		} else {
			// A reused root view may still be attached to its previous container, and a view can
			// have only one parent, so it is detached before being returned again.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		// Runs on every onCreateView, so the list and adapter are rebuilt and the data reloads
		// from page 0.
		initData();
		setAttribute();
		return view;
	}
	private void initData() {
		preference = new UserInfoPreference(activity);
		results = new ArrayList<IncomeHistoryResult>();
	}
	@Override
	public void onAttach(Activity activity) {
		// Stored before onCreateView runs, which inflates the layout and builds the preference
		// from this activity.
		this.activity = activity;
		super.onAttach(activity);
	}
	private void setAttribute() {
		lv_income_history.setPullRefreshEnable(true);
		// Load-more stays off until a response brings a full page.
		lv_income_history.setAutoLoadEnable(false);
		lv_income_history.setPullLoadEnable(false);
		lv_income_history.setXListViewListener(this);
		adapter = new IncomeHistoryAdapter(activity, results);
		lv_income_history.setAdapter(adapter);
		lv_income_history.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (results.size()>0){
					Intent intent = new Intent(activity,ClassifyDetailActivity.class);
					// 列表带有下拉刷新头，position需减1
					IncomeHistoryResult result = results.get(position - 1);
					int detailType = 0;
					// Any valid value other than 0 opens the unqualified detail.
					if (result.getValid() == 0){
						detailType = ClassifyDetailActivity.DETAIL_QUALIFIED;
					}else{
						detailType = ClassifyDetailActivity.DETAIL_UNQUALIFIED;// 已核扫码详情状态码为3
					}
					intent.putExtra("detailType", detailType);
					intent.putExtra("scantime", result.getScantime());
					// The whole row object travels in the intent, so IncomeHistoryResult must be
					// Serializable or Parcelable for putExtra to accept it.
					intent.putExtra("result", result);
					startActivity(intent);
				}
			}
		});
		// Each new view loads from the first page.
		onRefresh();
	}
	private void initView(View view) {
		lv_income_history = (XListView) view.findViewById(R.id.lv_income_history);
		tv_no_history = (TextView) view.findViewById(R.id.tv_no_history);
	}
	@Override
	public void onRefresh() {
		// Only pageNo is reset here; isGetAllData is set again from the size of the page this
		// request returns.
		pageNo = 0;
		isRefreshing = true;
		doGetIncomeHistory();
	}
	@Override
	public void onLoadMore() {
		isRefreshing = false;
		if (!isGetAllData) {
			doGetIncomeHistory();
		}
	}
	/**
	 * 获取历史收益
	 */
	private void doGetIncomeHistory() {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(preference.getUserId());// 用户id
		params.add(preference.getToken());// token
		// Page index counted from 0; the page size is not part of the request.
		params.add(pageNo);// 页码
		String getUrl = HttpUrlConstants.getUrl(activity, "/app/queryscanhistory", params);
		executeRequest(new FastJsonRequest<IncomeHistoryResponse>(Request.Method.GET, getUrl,
				IncomeHistoryResponse.class, new Response.Listener<IncomeHistoryResponse>() {
					@Override
					public void onResponse(IncomeHistoryResponse response) {
						if ("000000".equals(response.getCode())) {
							if (isRefreshing) {
								results.clear();
							}
							ArrayList<IncomeHistoryResult> incomeHistoryResults = response
									.getResult();
							if (incomeHistoryResults != null) {
								// 这里通过判断的是，获取到的条目数小于每页请求条目数  就判定已经获取所有数据
								int dataNum = incomeHistoryResults.size();// 获取到条目数
								// A short page ends paging and leaves pageNo unchanged; a full
								// page advances pageNo, so after two full pages pageNo is 2 and
								// the next onLoadMore asks for the third.
								if (dataNum < pageSize) {
									isGetAllData = true;
									lv_income_history.setPullLoadEnable(false);
								} else {
									lv_income_history.setPullLoadEnable(true);
									isGetAllData = false;
									pageNo++;
								}
								results.addAll(incomeHistoryResults);
								adapter.notifyDataSetChanged();
							}
							// Runs even when the result list is null, so a refresh with no list
							// shows the empty label because the list was cleared above.
							if(results.size() == 0){
								tv_no_history.setVisibility(View.VISIBLE);
							}else{
								tv_no_history.setVisibility(View.GONE);
							}
						} else {
							// On an error code the displayed list and paging state are left
							// unchanged.
							Toast.makeText(getActivity(), response.getMessage(),
									Toast.LENGTH_LONG).show();
						}
						// Both indicators are stopped whichever action started the request, so the
						// caller need not be tracked.
						lv_income_history.stopRefresh();
						lv_income_history.stopLoadMore();
						dismissProgress();
					}
				}, getErrorListener()));
	}
	
	@Override
	protected void onRequestFailed() {
		// On failure only the list indicators stop; pageNo, the list and the load-more setting
		// stay as they were.
		lv_income_history.stopRefresh();
		lv_income_history.stopLoadMore();
	}
}
