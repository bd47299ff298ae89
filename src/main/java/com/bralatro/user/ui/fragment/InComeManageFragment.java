/*
 * Income dashboard that shows total income, yesterday's income and balance from the querybalance
 * endpoint, and links to scanning, appointments, withdrawals, bag applications, income history,
 * the pending-audit list and a classification guide page. The balance request runs on each view
 * creation, when the host sends message 1 to the handler registered in onAttach, and when the
 * pending-audit screen returns RESULT_OK. A red dot on the pending-audit entry follows a stored
 * preference flag; tapping that entry clears the flag, and a successful scan checks it again.
 */
package com.bralatro.user.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.charlie.lee.androidcommon.http.request.FastJsonRequest;
import com.bralatro.user.R;
import com.bralatro.user.bean.QuiryBalanceResponse;
import com.bralatro.user.bean.result.QuiryBalanceResult;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.ui.ApplyBagActivity;
import com.bralatro.user.ui.IncomeHistoryActivity;
import com.bralatro.user.ui.MainActivity;
import com.bralatro.user.ui.MakeAppointActivity;
import com.bralatro.user.ui.WaitAuditActivity;
import com.bralatro.user.ui.WebViewActivity;
import com.bralatro.user.ui.WithdrawCashActivity;
import com.bralatro.user.ui.WithdrawCashHistoryActivity;
import com.bralatro.user.util.FormatNumberUtil;
import com.bralatro.user.util.HttpUrlConstants;
import com.bralatro.user.zxing.activity.CaptureActivity;

import java.util.ArrayList;

/**
 * 收入管理
 * 
 */
public class InComeManageFragment extends BaseFragment implements View.OnClickListener {
	private Activity activity;
	private View view;
	private TextView tv_scan_erwei, tv_yuyue, tv_withdraw_history;
	private TextView tv_withdraw_cash, tv_apply_bag, tv_total_income;
	private TextView tv_yesterday_income, tv_balance, tv_see_income;
	private ImageView iv_classfication_guide, iv_red_dot;
	private UserInfoPreference preference;
	private RelativeLayout rl_pending_audit;
	/**
	 * Handed to MainActivity in onAttach; a message whose what is 1 reloads the balance, and other
	 * messages are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				doGetIncomeManage();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and reused; on reuse it is first removed from its old parent,
		// since a view can belong to only one.
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.income_manage, null);
			initView(view);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}

		// Both run on every view creation, so the listeners are set again and the balance is
		// requested each time.
		initData();
		setAttribute();
		return view;
	}

	private void initData() {
		preference = new UserInfoPreference(activity);
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		if (activity != null) {
			// The cast requires the host to be MainActivity; any other activity throws
			// ClassCastException here.
			MainActivity mainActivity = (MainActivity) activity;
			mainActivity.setHandler(mHandler);
		}
		super.onAttach(activity);
	}

	private void initView(View view) {
		tv_scan_erwei = (TextView) view.findViewById(R.id.tv_scan_erwei);
		tv_yuyue = (TextView) view.findViewById(R.id.tv_yuyue);
		tv_withdraw_history = (TextView) view.findViewById(R.id.tv_withdraw_history);
		tv_withdraw_cash = (TextView) view.findViewById(R.id.tv_withdraw_cash);
		tv_apply_bag = (TextView) view.findViewById(R.id.tv_apply_bag);
		rl_pending_audit = (RelativeLayout) view.findViewById(R.id.rl_pending_audit);
		tv_total_income = (TextView) view.findViewById(R.id.tv_total_income);
		tv_yesterday_income = (TextView) view.findViewById(R.id.tv_yesterday_income);
		tv_balance = (TextView) view.findViewById(R.id.tv_balance);
		iv_red_dot = (ImageView) view.findViewById(R.id.iv_red_dot);
		iv_classfication_guide = (ImageView) view.findViewById(R.id.iv_classfication_guide);
		tv_see_income = (TextView) view.findViewById(R.id.tv_see_income);
	}

	private void setAttribute() {
		tv_scan_erwei.setOnClickListener(this);
		tv_yuyue.setOnClickListener(this);
		tv_withdraw_history.setOnClickListener(this);
		tv_withdraw_cash.setOnClickListener(this);
		tv_apply_bag.setOnClickListener(this);
		rl_pending_audit.setOnClickListener(this);
		iv_classfication_guide.setOnClickListener(this);
		tv_see_income.setOnClickListener(this);

		// The dot is only ever shown here, never hidden, so this step cannot undo a dot made
		// visible earlier.
		if (preference.getIsShowRedDot()) {
			iv_red_dot.setVisibility(View.VISIBLE);
		}
		doGetIncomeManage();
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.tv_see_income:
			startActivity(new Intent(activity, IncomeHistoryActivity.class));
			break;
		case R.id.tv_scan_erwei:
			// Request code 1 identifies the scan result in onActivityResult.
			startActivityForResult(new Intent(activity, CaptureActivity.class), 1);
			break;
		case R.id.tv_apply_bag:
			startActivity(new Intent(activity, ApplyBagActivity.class));
			break;
		case R.id.rl_pending_audit:
			// The flag is cleared in preferences and the dot hidden before the audit screen opens
			// under request code 2.
			preference.setIsShowRedDot(false);
			iv_red_dot.setVisibility(View.GONE);
			startActivityForResult(new Intent(activity, WaitAuditActivity.class), 2);
			break;
		case R.id.tv_withdraw_cash:
			startActivity(new Intent(activity, WithdrawCashActivity.class));
			break;
		case R.id.tv_withdraw_history:
			startActivity(new Intent(activity, WithdrawCashHistoryActivity.class));
			break;
		case R.id.tv_yuyue:
			startActivity(new Intent(activity, MakeAppointActivity.class));
			break;
		case R.id.iv_classfication_guide:
			intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("type", WebViewActivity.TYPE_CLASSIFICATION_GUIDE);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void doGetIncomeManage() {
		ArrayList<Object> list = new ArrayList<Object>();
		list.add(preference.getUserId());
		list.add(preference.getToken());
		// Only user id and token are sent; this request has no page number.
		String getUrl = HttpUrlConstants.getUrl(activity, "/app/querybalance", list);
		FastJsonRequest<QuiryBalanceResponse> request = new FastJsonRequest<QuiryBalanceResponse>(
				Request.Method.GET, getUrl, QuiryBalanceResponse.class,
				new Response.Listener<QuiryBalanceResponse>() {
					@Override
					public void onResponse(QuiryBalanceResponse response) {
						// A success code with a null result updates nothing; any other code toasts
						// the server message.
						if ("000000".equals(response.getCode())) {
							QuiryBalanceResult result = response.getResult();
							if (result != null) {
								updateInCome(result);
							}
						} else {
							Toast.makeText(activity, response.getMessage(), Toast.LENGTH_LONG).show();
						}
						dismissProgress();
					}
				}, getErrorListener());
		executeRequest(request);
	}

	private void updateInCome(QuiryBalanceResult result) {
		// Each amount is divided by 100 as a double, so a value of 12345 becomes 123.45 before
		// being formatted.
		double totalincome = result.getTotalincome() / 100d;
		double yesterdayincome = result.getYesterdayincome() / 100d;
		double balance = result.getBalance() / 100d;
		tv_total_income.setText(FormatNumberUtil.getInstance(0).format(totalincome));
		tv_yesterday_income.setText(FormatNumberUtil.getInstance(0).format(yesterdayincome));
		tv_balance.setText(FormatNumberUtil.getInstance(0).format(balance));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled scan or audit screen, change nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (preference.getIsShowRedDot()) {
					iv_red_dot.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				doGetIncomeManage();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
