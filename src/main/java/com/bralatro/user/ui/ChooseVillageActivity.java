/*
 * Fetches the full list of selectable places from "/user/getaddrslist" and shows it. Tapping an
 * entry returns its id, address template and name to the caller with RESULT_OK. The results list
 * is shared with the adapter and refilled in place on each successful answer. A non-"000000" code
 * shows the server message in a toast instead.
 */
package com.bralatro.user.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.charlie.lee.androidcommon.http.request.FastJsonRequest;
import com.bralatro.user.R;
import com.bralatro.user.adapter.ChooseVillageAdapter;
import com.bralatro.user.bean.GetAddressListResponse;
import com.bralatro.user.bean.result.GetAddressListResult;
import com.bralatro.user.util.HttpUrlConstants;

import java.util.ArrayList;

public class ChooseVillageActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_title;
	private Button back_btn;
	private ListView lv;
	
	/**
	 * Backs the adapter; doGetAddrsList fills it in place, and a tap reads it by row position.
	 */
	private ArrayList<GetAddressListResult> results;
	private ChooseVillageAdapter adapter;

	@Override
	protected void initData() {
		results=new ArrayList<GetAddressListResult>();
	}

	@Override
	protected void initView() {
		// 设置内容
		setContentView(R.layout.choose_village);
        
		tv_title = (TextView) findViewById(R.id.title_tv);
		back_btn = (Button) findViewById(R.id.back_btn);
		lv = (ListView) findViewById(R.id.lv);
	}

	@Override
	protected void setAttribute() {
		tv_title.setText(R.string.choose_village_name);
		back_btn.setOnClickListener(this);
		
		adapter = new ChooseVillageAdapter(this, results);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				Intent intent=new Intent();
				
				// The row position maps straight to results because the adapter was built on this
				// same list.
				GetAddressListResult result=results.get(position);
				// The id goes back under the key "estateid", while the template and the name keep
				// keys that match their own names.
				intent.putExtra("estateid", result.getId());
				intent.putExtra("addresstemplate", result.getAddresstemplate());
				intent.putExtra("name", result.getName());
				
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		doGetAddrsList();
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
	 * 描述：获取全部的地址选择列表.
	 */
	private void doGetAddrsList() {
		// Left empty, so this request sends no user id or token.
		ArrayList<Object> parameter = new ArrayList<Object>();
		final String url = HttpUrlConstants.getUrl(this, "/user/getaddrslist", parameter);

		showProgress("", "", true);
		executeRequest(new FastJsonRequest<GetAddressListResponse>(Request.Method.GET, url, GetAddressListResponse.class, new Response.Listener<GetAddressListResponse>() {

			@Override
			public void onResponse(GetAddressListResponse response) {
				if("000000".equals(response.getCode())){
					// results is cleared before the null check.
					results.clear();
					if(response.getResult()!=null){
						results.addAll(response.getResult());
						// The adapter is notified only inside the non-null branch.
						adapter.notifyDataSetChanged();
					}
				}else{
					// A failed code shows the server's message for a long toast.
					Toast.makeText(ChooseVillageActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
				}
				dismissProgress();
			}
		}, getErrorListener()));
	}
}
