/*
 * Shows the user's saved addresses, fetched with the stored user id and token, and returns the
 * tapped entry to the caller as one whole object with RESULT_OK. The id passed in by the caller is
 * read from the intent and given to the adapter along with the list. On a successful answer the
 * results list shared with the adapter is refilled in place. Any other code shows the server
 * message in a toast and leaves the list unchanged.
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
import com.bralatro.user.adapter.ChooseAddressAdapter;
import com.bralatro.user.bean.GetAddrsResponse;
import com.bralatro.user.bean.result.GetAddrsResult;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.ui.widget.MyListView;
import com.bralatro.user.util.HttpUrlConstants;

import java.util.ArrayList;

public class ChooseAddressActivity extends BaseActivity implements View.OnClickListener{

	private TextView title_tv;
	private Button back_btn;
	private MyListView lv_address;
	
	private UserInfoPreference preference;
	private ArrayList<GetAddrsResult> results;
	private ChooseAddressAdapter adapter;
	/**
	 * Defaults to 0 when the intent carries no "addressid" extra.
	 */
	private int addressid;
	
	@Override
	protected void initData() {
		preference=new UserInfoPreference(this);
		results=new ArrayList<GetAddrsResult>();
	}

	@Override
	protected void initView() {
		// 设置内容
		setContentView(R.layout.choose_address);
        
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_btn = (Button) findViewById(R.id.back_btn);
		lv_address = (MyListView) findViewById(R.id.lv_address);
	}

	@Override
	protected void setAttribute() {
		title_tv.setText(R.string.choose_address);
		back_btn.setOnClickListener(this);
		
		Intent intent=getIntent();
		if(intent!=null){
			addressid=intent.getIntExtra("addressid", 0);
		}
		
		// The adapter gets the same results list that the tap handler indexes by position.
		adapter = new ChooseAddressAdapter(this, results, addressid);
		lv_address.setAdapter(adapter);
		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				Intent intent=new Intent();
				// The caller reads it under "getaddrsresult".
				intent.putExtra("getaddrsresult", results.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		doGetAddrs();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}
	//--------------------网络接口请求-----------------------------//
		/** 
		 * 描述：查询收货地址.
		 */
		private void doGetAddrs() {
			ArrayList<Object> parameters = new ArrayList<Object>();
			parameters.add(preference.getUserId());
			parameters.add(preference.getToken());
			final String url = HttpUrlConstants.getUrl(this, "/user/getaddrs", parameters);

			showProgress("", "", true);
			executeRequest(new FastJsonRequest<GetAddrsResponse>(Request.Method.GET, url, GetAddrsResponse.class, new Response.Listener<GetAddrsResponse>() {

				@Override
				public void onResponse(GetAddrsResponse response) {
					if("000000".equals(response.getCode())){
						// The list is cleared before the null check, so a success with a null
						// result leaves an empty list that is still redrawn.
						results.clear();
						if(response.getResult()!=null){
							results.addAll(response.getResult());
						}
						adapter.notifyDataSetChanged();
					}else{
						// On a non-"000000" code, the server's message is shown and the current
						// list stays as it was.
						Toast.makeText(ChooseAddressActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
					}
					
					// The progress dialog is closed on both branches of the code check.
					dismissProgress();
				}
			}, getErrorListener()));
		}
}
