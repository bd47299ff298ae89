/*
 * Shows one appointment order passed in through the launching intent, asks the server for its
 * agreed price, and lets the user change the appointment time, confirm the deal or cancel it.
 * BaseActivity calls initData, initView and setAttribute in that order, so the preference and
 * views exist before setAttribute reads the intent extras, fills the fixed fields and starts the
 * price query. The price response decides which controls are shown: the time can be edited only
 * before pricing, and the confirm and cancel buttons appear only after it. The order id taken from
 * the intent goes with every server call, and confirming or cancelling returns to MainActivity.
 */
package com.bralatro.user.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.charlie.lee.androidcommon.http.request.FastJsonRequest;
import com.umeng.analytics.MobclickAgent;
import com.bralatro.user.R;
import com.bralatro.user.bean.CommonResponse;
import com.bralatro.user.bean.QuiryPriceResponse;
import com.bralatro.user.bean.result.GetAddrsResult;
import com.bralatro.user.bean.result.QuiryPriceResult;
import com.bralatro.user.bean.result.QuirytmtResult;
import com.bralatro.user.db.DBManager;
import com.bralatro.user.listener.CommonBtnClickListener;
import com.bralatro.user.listener.PopItemClickListener;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.ui.widget.CommonPopDialog;
import com.bralatro.user.ui.widget.WheelDialog;
import com.bralatro.user.util.AndroidUtils;
import com.bralatro.user.util.FormatNumberUtil;
import com.bralatro.user.util.HttpUrlConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约详情页面
 * 
 */
public class AppointDetailActivity extends BaseActivity implements View.OnClickListener {

	private Button back_btn;
	private TextView title_tv;
	private TextView tv_appoint_time;// 预约时间
	private TextView tv_class;// 清洗类型
	private TextView tv_name;// 地址
	private TextView tv_phone;// 电话
	private TextView tv_address;// 详细地址
	private TextView tv_modify_appoint_time;// 修改预约
	private TextView tv_yuyue_inform;// 预约信息

	private Button btn_sure_jiaoyi, btn_cancel_jiaoyi;//确认交易/取消交易按钮

	/**
	 * Order passed in the intent under "quirytmtResult"; fillData and generatePostParams read it
	 * without a null check, so the launcher must supply it.
	 */
	private QuirytmtResult quirytmtResult;
	/**
	 * Optional address passed under "getAddrsResult"; when it is null, fillData hides the address
	 * block.
	 */
	private GetAddrsResult getAddrsResult;
	/**
	 * Copied from quirytmtResult in setAttribute and added as the third URL parameter of the
	 * price, confirm and cancel requests.
	 */
	private int orderid;

	/**
	 * Supplies the user id and token sent with every request; it is created in initData, which
	 * runs before setAttribute starts the first request.
	 */
	private UserInfoPreference preference;

	private TextView tv_yueding_money;// 约定价格
	private TextView tv_appoint;// 约定信息
	private TextView tv_staff_visit;// 到访信息
	private LinearLayout ll_btn;
	private RelativeLayout rl_address;//地址信息
	private Button right_btn;

	@Override
	protected void initData() {

		preference = new UserInfoPreference(AppointDetailActivity.this);
	}

	@Override
	protected void initView() {

		setContentView(R.layout.appoint_detail);
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_btn = (Button) findViewById(R.id.back_btn);
		tv_appoint_time = (TextView) findViewById(R.id.tv_appoint_time);
		tv_class = (TextView) findViewById(R.id.tv_class);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_modify_appoint_time = (TextView) findViewById(R.id.tv_modify_appoint_time);
		tv_yuyue_inform = (TextView) findViewById(R.id.tv_yuyue_inform);

		btn_sure_jiaoyi = (Button) findViewById(R.id.btn_sure_jiaoyi);
		btn_cancel_jiaoyi = (Button) findViewById(R.id.btn_cancel_jiaoyi);
		ll_btn = (LinearLayout) findViewById(R.id.ll_btn);

		tv_yueding_money = (TextView) findViewById(R.id.tv_yueding_money);// 约定价格
		tv_appoint = (TextView) findViewById(R.id.tv_appoint);
		tv_staff_visit = (TextView) findViewById(R.id.tv_staff_visit);
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		
		right_btn = (Button) findViewById(R.id.right_btn);
	}

	@Override
	protected void setAttribute() {

		title_tv.setText(R.string.pending_audit);

		back_btn.setOnClickListener(this);
		btn_sure_jiaoyi.setOnClickListener(this);
		btn_cancel_jiaoyi.setOnClickListener(this);
		tv_modify_appoint_time.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		// The refresh icon is given explicit bounds because setCompoundDrawables draws a drawable
		// at its current bounds, and a drawable whose bounds were never set has no size.
		Drawable rightDrawable = getResources().getDrawable(R.drawable.refresh);
		rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
		right_btn.setCompoundDrawables(null, null, rightDrawable, null);
		right_btn.setEnabled(true);

		Intent intent = getIntent();
		if (intent != null) {

			quirytmtResult = (QuirytmtResult) intent
					.getSerializableExtra("quirytmtResult");
			getAddrsResult = (GetAddrsResult) intent
					.getSerializableExtra("getAddrsResult");
			// Reached only when an intent exists, and it assumes the "quirytmtResult" extra is
			// present.
			orderid = quirytmtResult.getOrderid();
		}

		// 显示数据
		fillData();
		// 查询预约的价格
		doQuiryPrice();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// A time picked in the wheel dialog goes straight to doModifyTmt; the time label changes
		// only after the server accepts it.
		case R.id.tv_modify_appoint_time:
			// 修改预约时间
			WheelDialog wheelDialog = new WheelDialog(AppointDetailActivity.this);
			wheelDialog.setListener(new PopItemClickListener() {

				@Override
				public void onPopItemClick(String result, int which) {

					doModifyTmt(result);
				}
			});
			wheelDialog.show();
			break;
		case R.id.btn_sure_jiaoyi:// 交易成功
			// The confirm request runs from the onCancelBtnClick callback, and setOkCancle
			// receives the cancel label first and the sure label second; the ok callback does
			// nothing.
			CommonPopDialog surePopDialog = new CommonPopDialog(this,
					new CommonBtnClickListener() {

						@Override
						public void onOkBtnClick() {
						}

						@Override
						public void onCancelBtnClick() {

							doSureDeal();
						}
					}).setMessage(R.string.is_sure_trade)
					.setOkCancle(R.string.cancel, R.string.sure);
			surePopDialog.show();
			break;
		case R.id.btn_cancel_jiaoyi:// 取消交易
			// Cancelling the deal runs from the ok callback of this dialog, which sets no custom
			// button labels.
			CommonPopDialog cancelPopDialog = new CommonPopDialog(this,
					new CommonBtnClickListener() {

						@Override
						public void onOkBtnClick() {

							doCancelDeal();

						}

						@Override
						public void onCancelBtnClick() {
						}
					}).setMessage(R.string.is_cancel_trade);
			cancelPopDialog.show();
			break;
		case R.id.back_btn:
			finish();
			break;
		// Runs the price query again, so the screen picks up a price set since it opened.
		case R.id.right_btn:
			doQuiryPrice();
		default:
			break;
		}

	}

	/**
	 * Fills the fields that depend only on the intent data; the price-dependent fields are set
	 * later by doQuiryPrice.
	 */
	private void fillData() {

		tv_appoint_time.setText(getString(R.string.yuyue_time) + quirytmtResult.getOrdertime());
		tv_class.setText(AndroidUtils.getOrderStr(this, quirytmtResult.getClassid()));

		if (getAddrsResult != null) {
			rl_address.setVisibility(View.VISIBLE);
			tv_name.setText(getAddrsResult.getUserAddressObj().getName());
			tv_phone.setText(AndroidUtils.getHideMobileNum(getAddrsResult.getUserAddressObj().getPhone()));

			// The leading digits of the address code give the larger regions: for a code "123456"
			// the province code is "120000" and the city code is "123400". The code needs at least
			// four characters, or substring throws.
			String addrCode = getAddrsResult.getAddressEstateObj().getAddrCode();
			String provinceAddrCode = addrCode.substring(0, 2) + "0000";
			String cityAddrCode = addrCode.substring(0, 4) + "00";

			DBManager manager = new DBManager(AppointDetailActivity.this);
			StringBuffer stringBuffer = new StringBuffer();
			// The address joins the DBManager names for the province, city and full code, then the
			// estate name, with no separators between them.
			stringBuffer.append(manager.getAddrName(provinceAddrCode)).append(manager.getAddrName(cityAddrCode)).append(manager.getAddrName(addrCode)).append(getAddrsResult.getAddressEstateObj().getName());
			// Area, building and room numbers are added only when non-empty, each followed by its
			// localized unit string.
			if (!TextUtils.isEmpty(getAddrsResult.getArea())) {
				stringBuffer.append(getAddrsResult.getArea()).append(getResources().getString(R.string.qu));
			}
			if (!TextUtils.isEmpty(getAddrsResult.getBuildingnum())) {
				stringBuffer.append(getAddrsResult.getBuildingnum()).append(getResources().getString(R.string.dong));
			}
			if (!TextUtils.isEmpty(getAddrsResult.getRoomnum())) {
				stringBuffer.append(getAddrsResult.getRoomnum()).append(getResources().getString(R.string.hao));
			}

			tv_address.setText(stringBuffer.toString());
		}else {
			rl_address.setVisibility(View.GONE);
		}

		// The creation time is passed to Date as milliseconds and shown only as month and day, for
		// example "03-07".
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		tv_appoint.setText(sdf.format(new Date(quirytmtResult.getCreatetime())) + " " + getString(R.string.yuyue));
	}

	/**
	 * Requests the agreed price for orderid, with user id and token as URL parameters, then
	 * switches the screen between its unpriced and priced states.
	 */
	private void doQuiryPrice() {

		List<Object> paramList = new ArrayList<Object>();
		paramList.add(preference.getUserId());
		paramList.add(preference.getToken());
		paramList.add(orderid);

		String url = HttpUrlConstants.getUrl(AppointDetailActivity.this, "/app/queryapptmtprice", paramList);
		// The dialog is dismissed at the end of the response listener on success or on a server
		// error code, and by getErrorListener on a network failure.
		showProgress("", "", true);
		executeRequest(new FastJsonRequest<QuiryPriceResponse>(Request.Method.GET, url, QuiryPriceResponse.class, new Response.Listener<QuiryPriceResponse>() {

			@Override
			public void onResponse(QuiryPriceResponse response) {

				// "000000" is the success code every request here checks; any other code shows the
				// server's message in a toast.
				if ("000000".equals(response.getCode())) {
					
					
					QuiryPriceResult result = response.getResult();
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
					
					tv_yuyue_inform.setVisibility(View.VISIBLE);
					
					// A hasValue of 0 means not yet priced and 1 means priced; any other value
					// only makes the info line visible and leaves the rest as it was.
					switch (result.getHasValue()) {
					case 0:// 未定价
						tv_modify_appoint_time.setVisibility(View.VISIBLE);
						ll_btn.setVisibility(View.GONE);
						tv_yuyue_inform.setText(R.string.yuyue_inform);
						tv_yueding_money.setText(Html.fromHtml(String.format(getString(R.string.yueding_money),getString(R.string.undetermined))));
						tv_staff_visit.setText(R.string.wait_visit);
						break;
					case 1:// 已经定价

						tv_modify_appoint_time.setVisibility(View.GONE);
						ll_btn.setVisibility(View.VISIBLE);
						tv_yuyue_inform.setText(R.string.yuyue_inform1);
						// The price is divided by 100.0 before formatting, so 12345 becomes
						// 123.45.
						double price = result.getPrice() / 100.0;
						String format = FormatNumberUtil.getInstance(0).format(price);
						tv_yueding_money.setText(Html.fromHtml(String.format(getString(R.string.yueding_money),format)));
						// The staff visit line shows the assessment time as month and day.
						tv_staff_visit.setText(sdf.format(new Date(result.getAssesstime())) + " " + getString(R.string.staff_visit));
						break;

					default:
						break;
					}

				} else {

					Toast.makeText(AppointDetailActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
				}
				dismissProgress();

			}
		}, getErrorListener()));
	}

	/**
	 * 确认交易
	 */
	private void doSureDeal() {

		// Sends the confirmation for orderid; on success it returns to MainActivity with the
		// isRefreshIncome extra set to true.
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(preference.getUserId());
		paramList.add(preference.getToken());
		paramList.add(orderid);

		String url = HttpUrlConstants.getUrl(AppointDetailActivity.this, "/app/affirmdeal", paramList);
		showProgress("", "", true);
		executeRequest(new FastJsonRequest<CommonResponse>(Request.Method.GET, url, CommonResponse.class, new Response.Listener<CommonResponse>() {

			@Override
			public void onResponse(CommonResponse response) {

				if ("000000".equals(response.getCode())) {

					Toast.makeText(AppointDetailActivity.this,R.string.trading_success, Toast.LENGTH_LONG).show();
					Intent intent = new Intent(AppointDetailActivity.this, MainActivity.class);  
					// CLEAR_TOP together with SINGLE_TOP brings back the existing MainActivity,
					// closing the screens above it, and hands it this intent instead of creating a
					// new instance.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("isRefreshIncome", true);
		            startActivity(intent); 
		            
		            // This analytics event is logged only after a successful confirmation.
		            MobclickAgent.onEvent(AppointDetailActivity.this, "confirmBigOrder");

				} else {

					Toast.makeText(AppointDetailActivity.this,response.getMessage(), Toast.LENGTH_LONG).show();
				}
				dismissProgress();

			}
		}, getErrorListener()));
	}

	/**
	 * 取消交易
	 */
	private void doCancelDeal() {

		// Same request shape as doSureDeal but sent to the cancel endpoint, and MainActivity comes
		// back without the isRefreshIncome extra.
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(preference.getUserId());
		paramList.add(preference.getToken());
		paramList.add(orderid);

		String url = HttpUrlConstants.getUrl(AppointDetailActivity.this, "/app/canceldeal", paramList);
		showProgress("", "", true);
		executeRequest(new FastJsonRequest<CommonResponse>(Request.Method.GET, url, CommonResponse.class, new Response.Listener<CommonResponse>() {

			@Override
			public void onResponse(CommonResponse response) {

				if ("000000".equals(response.getCode())) {

					Toast.makeText(AppointDetailActivity.this,R.string.cancel_trading_success, Toast.LENGTH_LONG).show();
					Intent intent = new Intent(AppointDetailActivity.this, MainActivity.class);  
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		            startActivity(intent); 
		            
		            MobclickAgent.onEvent(AppointDetailActivity.this, "cancelBigOrder");
				} else {

					Toast.makeText(AppointDetailActivity.this,response.getMessage(), Toast.LENGTH_LONG).show();
				}
				dismissProgress();

			}
		}, getErrorListener()));
	}

	/**
	 * 	修改预约时间
	 * @param time
	 */
	private void doModifyTmt(final String time) {
		// Unlike the other requests, only user id and token go in the URL; the order id and the
		// new time go in the JSON body built by generatePostParams.
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(preference.getUserId());
		paramList.add(preference.getToken());
		String url = HttpUrlConstants.getUrl(AppointDetailActivity.this, "/app/modifyapptmt", paramList);
		JSONObject jsonParams = generatePostParams(time);
		
		// This request shows no progress dialog, so the listener does not dismiss one.
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				Log.e("TAG", jsonObject.toString());
				// The raw JSON is parsed again with fastjson into CommonResponse to read the same
				// code and message fields the other requests use.
				CommonResponse response = JSON.parseObject(jsonObject.toString(), CommonResponse.class);
				if ("000000".equals(response.getCode())) {
					// The label is rebuilt from the time string the wheel dialog produced, not
					// from the server's reply.
					tv_appoint_time.setText(getString(R.string.yuyue_time) + time);
				} else {
					Toast.makeText(AppointDetailActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		};

		// The anonymous subclass sends an explicit JSON Content-Type header with the POST body.
		JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url, jsonParams, listener, getErrorListener()){
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Content-Type", "application/json");
					return headers;
				}};
		executeRequest(stringRequest);
	}

	/**
	 * Builds the body with keys userid, orderid and ordertime, reading the order id from
	 * quirytmtResult rather than the orderid field. A JSONException is only printed, so the body
	 * can lack any key not yet added when it was thrown.
	 */
	private JSONObject generatePostParams(String time) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", preference.getUserId());
			jsonObject.put("orderid", quirytmtResult.getOrderid());
			jsonObject.put("ordertime", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
