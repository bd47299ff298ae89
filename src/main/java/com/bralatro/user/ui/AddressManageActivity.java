/*
 * Lists the signed-in user's delivery addresses, which doGetAddrs fetches from the server with the
 * user id and token in the URL. Tapping a row opens AddAddressActivity in modify mode with that
 * row's GetAddrsResult, and the add button opens it in add mode; both use request code 6. Any
 * RESULT_OK back from that screen triggers a fresh fetch, including one from its back button.
 * Fetched rows go into a list shared with the adapter, which is refilled in place and redrawn.
 */
package com.bralatro.user.ui;

import android.app.Activity;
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
import com.bralatro.user.adapter.AddressManageAdapter;
import com.bralatro.user.bean.GetAddrsResponse;
import com.bralatro.user.bean.result.GetAddrsResult;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.ui.widget.MyListView;
import com.bralatro.user.util.HttpUrlConstants;

import java.util.ArrayList;

/**
 * 
 * <p>
 * ClassName：AddressManageActivity.
 * </p>
 * <p>
 * Description：The address management activity.
 * </p>
 */
public class AddressManageActivity extends BaseActivity implements View.OnClickListener {

	private TextView title_tv;
	private TextView tv_no_address;
	private MyListView lv_address;
	private Button btn_add_address;
	private Button back_btn;

	/**
	 * Supplies the user id and token placed in the request URL.
	 */
	private UserInfoPreference preference;

	/**
	 * Given to the adapter and refilled in place by doGetAddrs before notifyDataSetChanged. Row
	 * clicks index into it by position.
	 */
	private ArrayList<GetAddrsResult> results;

	private AddressManageAdapter adapter;

	@Override
	protected void initData() {
		preference = new UserInfoPreference(AddressManageActivity.this);

		results = new ArrayList<GetAddrsResult>();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.addressmanage);
		tv_no_address = (TextView) findViewById(R.id.tv_no_address);
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_btn = (Button) findViewById(R.id.back_btn);
		lv_address = (MyListView) findViewById(R.id.lv_address);
		btn_add_address = (Button) findViewById(R.id.btn_add_address);
	}

	@Override
	protected void setAttribute() {
		title_tv.setText(R.string.address_manage);
		back_btn.setOnClickListener(AddressManageActivity.this);
		btn_add_address.setOnClickListener(AddressManageActivity.this);
		adapter = new AddressManageAdapter(AddressManageActivity.this, results);
		lv_address.setAdapter(adapter);

		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent modifyAdd = new Intent(AddressManageActivity.this, AddAddressActivity.class);
				modifyAdd.putExtra("pageType", AddAddressActivity.PAGETYPE_MODIFY_ADDRESS);
				// Passes the tapped row's address, so AddAddressActivity can prefill the form and
				// detect changes.
				modifyAdd.putExtra("result", results.get(position));
				startActivityForResult(modifyAdd, 6);
			}
		});

		// The first fetch runs once the list and its adapter are wired up.
		doGetAddrs();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_address:
			Intent i = new Intent(this, AddAddressActivity.class);
			// No "fromPage" extra is sent from here, so a successful add returns a plain
			// RESULT_OK.
			i.putExtra("pageType", AddAddressActivity.PAGETYPE_ADD_ADDRESS);
			startActivityForResult(i, 6);
			break;
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 6:
				// Address added or modified: reload the list
				doGetAddrs();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 
	 * <p>
	 * Description：get addrs.
	 * </p>
	 */
	private void doGetAddrs() {
		ArrayList<Object> pathSegments = new ArrayList<Object>();
		pathSegments.add(preference.getUserId());
		pathSegments.add(preference.getToken());
		String requestUrl = HttpUrlConstants.getUrl(
				AddressManageActivity.this,
				"/user/getaddrs", pathSegments);
		showProgress("", "", true);
		FastJsonRequest<GetAddrsResponse> request = new FastJsonRequest<GetAddrsResponse>(
				Method.GET, requestUrl, GetAddrsResponse.class,
				new Response.Listener<GetAddrsResponse>() {
					@Override
					public void onResponse(GetAddrsResponse response) {
						if ("000000".equals(response
								.getCode())) {
							ArrayList<GetAddrsResult> results = response
									.getResult();
							// With no addresses, the empty message and the add button are shown;
							// rows already in the list stay as they were.
							if (results == null || results.size() == 0) {
								tv_no_address.setVisibility(View.VISIBLE);
								btn_add_address.setVisibility(View.VISIBLE);
							} else {

								tv_no_address.setVisibility(View.GONE);
								// The add button is hidden whenever addresses exist, so this
								// screen offers adding only while the list is empty.
								btn_add_address.setVisibility(View.GONE);

								// The local results shadows the field, hence the qualified name.
								// Clear then addAll keeps the same list object the adapter was
								// given.
								AddressManageActivity.this.results.clear();
								AddressManageActivity.this.results.addAll(response
										.getResult());

								adapter.notifyDataSetChanged();
							}
						} else {
							// A non-success code shows the server message and keeps the current
							// rows.
							Toast.makeText(AddressManageActivity.this, response.getMessage(),
									Toast.LENGTH_LONG).show();
						}
						// The progress dialog is dismissed after both the success and the
						// error-code branch.
						dismissProgress();
					}
				}, getErrorListener());
		executeRequest(request);
	}
}
