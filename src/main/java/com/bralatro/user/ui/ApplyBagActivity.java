/*
 * Screen where the user requests two kinds of bags, organic and inorganic, for delivery to a
 * chosen address. On start it calls /app/lastbagRequest with the stored user id and token, and the
 * result fills the last address, the last request dates, the used counts and the limits text. It
 * also sets the shared state that the listeners read: lastBagResult, addressid and hasaddaddress.
 * The address row opens either an add-address page or a chooser page, and the picked address comes
 * back through onActivityResult. The apply button sends /app/bagRequest with the address id and
 * one flag per checked box.
 */
package com.bralatro.user.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.charlie.lee.androidcommon.http.request.FastJsonRequest;
import com.umeng.analytics.MobclickAgent;
import com.bralatro.user.R;
import com.bralatro.user.bean.CommonResponse;
import com.bralatro.user.bean.LastBagResponse;
import com.bralatro.user.bean.result.GetAddrsResult;
import com.bralatro.user.bean.result.LastBagResult;
import com.bralatro.user.db.DBManager;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.util.HttpUrlConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ApplyBagActivity extends BaseActivity implements View.OnClickListener {

	private TextView title_tv;
	private Button back_btn;
	private RelativeLayout rl_apply_organic_time, rl_apply_inorganic_time,
			rl_used_organicnum, rl_used_inorganicnum;
	private CheckBox checkbox_organic, checkbox_inorganic;
	private Button btn_apply_bag;
	private TextView tv_choose_address, tv_inorganic_time, tv_organic_time,
			tv_used_organicnum, tv_used_inorganicnum, tv_apply_bag_inform,
			tv_choose_organic_inform, tv_choose_inorganic_inform;
	private UserInfoPreference preference;
	/**
	 * Id of the address that will be sent with the bag request. It is taken from the last
	 * request's address or from the page that returns a picked address, and stays 0 until one of
	 * these sets it.
	 */
	private int addressid;
	/**
	 * 0 sends the address tap to AddAddressActivity; any other value opens ChooseAddressActivity.
	 * It becomes 1 once an address comes back from either page.
	 */
	private int hasaddaddress;
	/**
	 * Null until the last-request call succeeds. The checkbox rules and the address tap do nothing
	 * extra while it is null.
	 */
	private LastBagResult lastBagResult;

	@Override
	protected void initData() {
		preference = new UserInfoPreference(this);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.apply_bag);
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_btn = (Button) findViewById(R.id.back_btn);
		rl_apply_organic_time = (RelativeLayout) findViewById(R.id.rl_apply_organic_time);
		rl_apply_inorganic_time = (RelativeLayout) findViewById(R.id.rl_apply_inorganic_time);
		rl_used_organicnum = (RelativeLayout) findViewById(R.id.rl_used_organicnum);
		rl_used_inorganicnum = (RelativeLayout) findViewById(R.id.rl_used_inorganicnum);
		checkbox_organic = (CheckBox) findViewById(R.id.checkbox_organic);
		checkbox_inorganic = (CheckBox) findViewById(R.id.checkbox_inorganic);
		btn_apply_bag = (Button) findViewById(R.id.btn_apply_bag);
		tv_choose_address = (TextView) findViewById(R.id.tv_choose_address);
		tv_inorganic_time = (TextView) findViewById(R.id.tv_inorganic_time);
		tv_organic_time = (TextView) findViewById(R.id.tv_organic_time);
		tv_used_organicnum = (TextView) findViewById(R.id.tv_used_organicnum);
		tv_used_inorganicnum = (TextView) findViewById(R.id.tv_used_inorganicnum);
		tv_apply_bag_inform = (TextView) findViewById(R.id.tv_apply_bag_inform);
		tv_choose_organic_inform = (TextView) findViewById(R.id.tv_choose_organic_inform);
		tv_choose_inorganic_inform = (TextView) findViewById(R.id.tv_choose_inorganic_inform);
	    checkbox_organic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					rl_apply_organic_time.setVisibility(View.VISIBLE);
					rl_used_organicnum.setVisibility(View.VISIBLE);
					if(lastBagResult != null && lastBagResult.getLastbagrequest() != null){
						LastBagResult.LastBagRequest lastBagRequest = lastBagResult.getLastbagrequest();
						// A box is refused when the last request used fewer bags than the minimum
						// and requested exactly the full amount. For example, with bag1minimum 3
						// and bag1mount 5, a last request of 5 bags with 1 used shows the notice.
						// Unchecking here fires this listener again with false, which hides the
						// two rows just shown.
						if(lastBagRequest.getBagused1() < lastBagResult.getBag1minimum() && lastBagRequest.getBagrequested1() == lastBagResult.getBag1mount()){
							tv_choose_organic_inform.setVisibility(View.VISIBLE);
							checkbox_organic.setChecked(false);
						}
					}
				}else{
					rl_apply_organic_time.setVisibility(View.GONE);
					rl_used_organicnum.setVisibility(View.GONE);
				}
			}
		});
	    checkbox_inorganic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					rl_apply_inorganic_time.setVisibility(View.VISIBLE);
					rl_used_inorganicnum.setVisibility(View.VISIBLE);
					if(lastBagResult != null && lastBagResult.getLastbagrequest() != null){
						LastBagResult.LastBagRequest lastBagRequest = lastBagResult.getLastbagrequest();
						// Same rule as the organic box, applied to the second bag type's used,
						// minimum, requested and amount values.
						if(lastBagRequest.getBagused2() < lastBagResult.getBag2minimum() && lastBagRequest.getBagrequested2() == lastBagResult.getBag2mount()){
							tv_choose_inorganic_inform.setVisibility(View.VISIBLE);
							checkbox_inorganic.setChecked(false);
						}
					}
				}else{
					rl_apply_inorganic_time.setVisibility(View.GONE);
					rl_used_inorganicnum.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void setAttribute() {
		title_tv.setText(R.string.apply_bag);
		back_btn.setOnClickListener(this);
		btn_apply_bag.setOnClickListener(this);
		tv_choose_address.setOnClickListener(this);
		// Needs preference, so initData must have run before this.
		doGetLastBagRequest();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_choose_address:
			// Taps are ignored until the last-request data has loaded, because hasaddaddress is
			// not known before then.
			if(lastBagResult != null){
				if(hasaddaddress == 0){
					Intent intent = new Intent(ApplyBagActivity.this,
							AddAddressActivity.class);
					intent.putExtra("fromPage", ApplyBagActivity.class.getSimpleName());
					intent.putExtra("pageType", AddAddressActivity.PAGETYPE_ADD_ADDRESS);
					// Both branches use the same request code so that onActivityResult treats
					// either page's result the same way.
					startActivityForResult(intent, 9);
				}else{
					Intent intent = new Intent(ApplyBagActivity.this,
							ChooseAddressActivity.class);
					intent.putExtra("addressid", addressid);
					startActivityForResult(intent, 9);
				}
			}
			
			break;
		case R.id.btn_apply_bag:
			// The address view still shows the prompt text, so no address has been picked.
			if(getString(R.string.choose_address).equals(tv_choose_address.getText().toString().trim())){
				Toast.makeText(this, R.string.choose_address, Toast.LENGTH_LONG).show();
			}else if(checkbox_organic.isChecked() || checkbox_inorganic.isChecked()){
				//请求领取布袋的接口
				doRquestBag();
			}else if(tv_choose_organic_inform.getVisibility() == View.GONE && tv_choose_inorganic_inform.getVisibility() == View.GONE){
				// If a refusal notice is already visible, no toast is shown, because the notice
				// already explains why the box is unchecked.
				Toast.makeText(this, R.string.choose_no_classify, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	//请求上次领取布袋的信息
	private void doGetLastBagRequest(){
		List<Object> args = new ArrayList<Object>();
		args.add(preference.getUserId());
		args.add(preference.getToken());
		// The arguments are the user id followed by the token, in that order.
		String url = HttpUrlConstants.getUrl(this, "/app/lastbagRequest", args);
		showProgress("", "", true);
		FastJsonRequest<LastBagResponse>  request = new FastJsonRequest<LastBagResponse>(Request.Method.GET, url, LastBagResponse.class, new Response.Listener<LastBagResponse>(){

			@Override
			public void onResponse(LastBagResponse response) {
				// Only the code "000000" is handled. Any other code leaves the screen empty, but
				// the progress is still dismissed below.
				if("000000".equals(response.getCode())){
					lastBagResult = response.getResult();
					if(lastBagResult != null){
						fillAddress(lastBagResult.getLastbagreqaddrs());
						fillLastOrganic(lastBagResult.getLastbagrequest());
						fillLastInorganic(lastBagResult.getLastbagrequest());
						hasaddaddress = lastBagResult.getHasaddaddress();
						if(lastBagResult.getLastbagreqaddrs() != null){
							addressid = lastBagResult.getLastbagreqaddrs().getAddressid();
						}
						// The format arguments go in the order both minimums and then both
						// amounts, so the string resource placeholders must follow that order.
						tv_apply_bag_inform.setText(String.format(getString(R.string.apply_bag_inform), lastBagResult.getBag1minimum(), lastBagResult.getBag2minimum(), lastBagResult.getBag1mount(), lastBagResult.getBag2mount()));
					}
				}
				dismissProgress();
			}
			
		}, getErrorListener());
		executeRequest(request);
	}

	private void fillAddress(GetAddrsResult lastBagaddr){
		if(lastBagaddr != null){
			String addrCode = lastBagaddr.getAddressEstateObj().getAddrCode();
			// The province and city codes come from the first 2 and 4 digits of the full code,
			// padded with zeros. For example, "330106" gives "330000" and "330100". The code must
			// be at least 4 characters long.
			String provinceCode = addrCode.substring(0, 2) + "0000";
			String cityCode = addrCode.substring(0, 4) + "00";
			DBManager dbManager = new DBManager(this);
			StringBuffer address = new StringBuffer();
			// The names are joined with no separators: province, then city, then district, then
			// the estate name.
			address.append(dbManager.getAddrName(provinceCode)).append(dbManager.getAddrName(cityCode)).append(dbManager.getAddrName(addrCode))
					.append(lastBagaddr.getAddressEstateObj().getName());
			// Area, building number and room number are optional. Each one is added with its own
			// suffix string only when it is not empty.
			if (!TextUtils.isEmpty(lastBagaddr.getArea())) {
				address.append(lastBagaddr.getArea())
						.append(getResources().getString(R.string.qu));
			}
			if (!TextUtils.isEmpty(lastBagaddr.getBuildingnum())) {
				address.append(lastBagaddr.getBuildingnum()).append(
						getResources().getString(R.string.dong));
			}
			if (!TextUtils.isEmpty(lastBagaddr.getRoomnum())) {
				address.append(lastBagaddr.getRoomnum()).append(
						getResources().getString(R.string.hao));
			}
			tv_choose_address.setText(address.toString());
		}
	}
	
	private void fillLastOrganic(LastBagResult.LastBagRequest bagRequest){
		if(bagRequest != null){
			// A time of 0 means there is no date, and the date view keeps its layout text. Other
			// values are read as epoch milliseconds and formatted in the device's default time
			// zone.
			if(bagRequest.getTime1() != 0){
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				tv_organic_time.setText(simpleDateFormat.format(new Date(bagRequest.getTime1())));
			}
			// The used count is shown even when the time is 0.
			tv_used_organicnum.setText(String.valueOf(bagRequest.getBagused1()));
		}
	}
	
	private void fillLastInorganic(LastBagResult.LastBagRequest bagRequest){
		if(bagRequest != null){
			if(bagRequest.getTime2() != 0){
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				tv_inorganic_time.setText(simpleDateFormat.format(new Date(bagRequest.getTime2())));
			}
			tv_used_inorganicnum.setText(String.valueOf(bagRequest.getBagused2()));
		}
	}
	
	//请求领取布袋
	private void doRquestBag(){
		List<Object> args = new ArrayList<Object>();
		args.add(preference.getUserId());
		args.add(preference.getToken());
		// Keep this argument order: user id, token, address id, then the organic flag and the
		// inorganic flag.
		args.add(addressid);
		if(checkbox_organic.isChecked()){
			args.add(true);
		}else{
			args.add(false);
		}
		if(checkbox_inorganic.isChecked()){
			args.add(true);
		}else{
			args.add(false);
		}
		String url = HttpUrlConstants.getUrl(this, "/app/bagRequest", args);
		showProgress("", "", true);
		FastJsonRequest<CommonResponse>  request = new FastJsonRequest<CommonResponse>(Request.Method.GET, url, CommonResponse.class, new Response.Listener<CommonResponse>(){

					@Override
					public void onResponse(CommonResponse response) {
						if("000000".equals(response.getCode())){
							Toast.makeText(ApplyBagActivity.this, R.string.app_bag_success, Toast.LENGTH_LONG).show();
							// On success, an analytics event is recorded and the screen closes. On
							// failure, the server's message is shown and the screen stays open.
							MobclickAgent.onEvent(ApplyBagActivity.this, "requestBag");
							finish();
						}else{
							Toast.makeText(ApplyBagActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
						}
						dismissProgress();
					}
					
				}, getErrorListener());
		executeRequest(request);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results leave the current address and state unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 9:
				if(data != null){
					// Both address pages must return the picked address as the serializable extra
					// "getaddrsresult".
					GetAddrsResult getAddrsResult = (GetAddrsResult) data.getSerializableExtra("getaddrsresult");
					addressid = getAddrsResult.getUserAddressObj().getAddresssid();
					fillAddress(getAddrsResult);
					// Once an address exists, the next tap on the address row opens the chooser
					// instead of the add page.
					hasaddaddress = 1;
				}

				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
