/*
 * Pull-to-refresh list of the user's large-amount balance records, fetched from the
 * querybigbalance endpoint twenty rows per page. The view is built once and reused, and each view
 * creation resets the list and adapter and starts a refresh. onRefresh and onLoadMore set the page
 * and mode before doGetBigIncomeHistory sends the request; its listener fills the shared results
 * list, tracks whether all pages have arrived, and shows or hides the no-history text. A tap opens
 * ClassifyDetailActivity with the record and a detail type taken from its status.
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
import com.bralatro.user.adapter.BigIncomeHistoryAdpater;
import com.bralatro.user.bean.BigIncomeHistoryResponse;
import com.bralatro.user.bean.result.BigIncomeHistoryResult;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.ui.ClassifyDetailActivity;
import com.bralatro.user.ui.pulltoreflesh.XListView;
import com.bralatro.user.util.HttpUrlConstants;

import java.util.ArrayList;

/**
 * 大额流水
 * 
 */
public class BigIncomeHistoryFragment extends BaseFragment implements XListView.IXListViewListener {
	private Activity activity;
	private UserInfoPreference preference;
	private View view;
	private XListView lv_income_history;
	private TextView tv_no_history;
	private BigIncomeHistoryAdpater adapter;
	/**
	 * Shared with the adapter and changed in place, so each change is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<BigIncomeHistoryResult> results;
	/**
	 * Decides whether the next successful response clears the list before adding its rows.
	 */
	private boolean isRefreshing = true;
	/**
	 * Set once a page comes back shorter than pageSize; while it is true, onLoadMore sends
	 * nothing.
	 */
	private boolean isGetAllData = false;
	/**
	 * Zero-based page to request next.
	 */
	private int pageNo = 0;
	private int pageSize = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.big_income, null);
			initView(view);
		} else {
			// The cached view may still sit in a previous container; it is removed there before
			// being returned, because a view can have only one parent.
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
		preference = new UserInfoPreference(activity);
		results = new ArrayList<BigIncomeHistoryResult>();
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	private void setAttribute() {
		lv_income_history.setPullRefreshEnable(true);
		// Pull-to-load starts disabled and is turned on only after a full page arrives.
		lv_income_history.setAutoLoadEnable(false);
		lv_income_history.setPullLoadEnable(false);
		lv_income_history.setXListViewListener(this);
		adapter = new BigIncomeHistoryAdpater(activity, results);
		lv_income_history.setAdapter(adapter);
		lv_income_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				if (results.size() > 0) {
					Intent intent = new Intent(activity, ClassifyDetailActivity.class);
					// The list position is one ahead of the results index, so position 1 reads
					// results.get(0).
					BigIncomeHistoryResult result = results.get(position - 1);
					// Status 1 maps to the finished detail and status 2 to the cancelled one. Any
					// other status sends no detailType extra.
					switch (result.getStatus()) {
					case 1:
						intent.putExtra("detailType", ClassifyDetailActivity.DETAIL_TRADE_FINISH);
						break;

					case 2:
						intent.putExtra("detailType", ClassifyDetailActivity.DETAIL_TRADE_CANCEL);
						break;
					default:
						break;
					}
					intent.putExtra("result", result);
					startActivity(intent);
				}

			}
		});
		// Loading starts here, on each onCreateView, rather than in onResume, from the first page.
		onRefresh();

	}

	private void initView(View view) {
		lv_income_history = (XListView) view.findViewById(R.id.lv_income_history);
		tv_no_history = (TextView) view.findViewById(R.id.tv_no_history);
	}

	@Override
	public void onRefresh() {
		pageNo = 0;
		isRefreshing = true;
		doGetBigIncomeHistory();
	}

	@Override
	public void onLoadMore() {
		// Load-more appends and asks for pageNo, which the last full page already advanced.
		isRefreshing = false;
		if (!isGetAllData) {
			doGetBigIncomeHistory();
		}
	}

	private void doGetBigIncomeHistory() {
		ArrayList<Object> requestParams = new ArrayList<Object>();
		requestParams.add(preference.getUserId());
		requestParams.add(preference.getToken());
		// Parameters go in the order user id, token, page number.
		requestParams.add(pageNo);
		String getUrl = HttpUrlConstants.getUrl(activity, "/app/querybigbalance", requestParams);
		FastJsonRequest<BigIncomeHistoryResponse> request = new FastJsonRequest<BigIncomeHistoryResponse>(
				Request.Method.GET, getUrl, BigIncomeHistoryResponse.class,
				new Response.Listener<BigIncomeHistoryResponse>() {
					@Override
					public void onResponse(BigIncomeHistoryResponse response) {
						// Only the code "000000" updates the list; other codes toast the server
						// message and leave the rows as they were.
						if ("000000".equals(response.getCode())) {
							if (isRefreshing) {
								// A refresh clears only once a successful response arrives, so the
								// old rows stay visible during the request and after a failure.
								results.clear();
							}

							ArrayList<BigIncomeHistoryResult> BigIncomeHistoryResults = response.getResult();
							if (BigIncomeHistoryResults != null) {

								int size = BigIncomeHistoryResults.size();

								// Example: a first page of 20 rows advances pageNo to 1 and
								// enables pull-to-load; a later page of 5 rows sets isGetAllData
								// and disables it, leaving pageNo unchanged.
								if (size < pageSize) {
									isGetAllData = true;
									lv_income_history.setPullLoadEnable(false);
								} else {
									lv_income_history.setPullLoadEnable(true);
									isGetAllData = false;
									pageNo++;
								}
								results.addAll(BigIncomeHistoryResults);
								adapter.notifyDataSetChanged();
							}
							// The empty text follows the whole list, so a refresh that returns a
							// null page still shows it once the list is cleared.
							if (results.size() == 0) {
								tv_no_history.setVisibility(View.VISIBLE);
							} else {
								tv_no_history.setVisibility(View.GONE);
							}
						} else {
							Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();
						}
						lv_income_history.stopRefresh();
						lv_income_history.stopLoadMore();
						dismissProgress();
					}
				}, getErrorListener());
		executeRequest(request);
	}

	@Override
	protected void onRequestFailed() {
		lv_income_history.stopRefresh();
		lv_income_history.stopLoadMore();
	}
}
