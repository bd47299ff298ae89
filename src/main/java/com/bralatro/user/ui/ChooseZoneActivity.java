/*
 * Shows zones that the server sends as one comma-separated string, and returns a name for the
 * tapped zone. The request carries the stored user id and token. A successful answer is split on
 * commas into the list the adapter reads. On a tap, the raw entry is looked up through
 * DBManager.getAddrName, and that value, not the entry itself, goes back under "name" with
 * RESULT_OK. The screen reuses the village screen's layout.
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
import com.bralatro.user.adapter.ChooseZoneAdapter;
import com.bralatro.user.bean.QueryDistrictResponse;
import com.bralatro.user.db.DBManager;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.util.HttpUrlConstants;

import java.util.ArrayList;

public class ChooseZoneActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_title;
	private Button back_btn;
	private ListView lv;
	
	/**
	 * Holds the raw pieces of the comma-separated result, one per row.
	 */
	private ArrayList<String> results;
	private ChooseZoneAdapter adapter;

	private UserInfoPreference preference;

	@Override
	protected void initData() {
		results=new ArrayList<String>();
		preference=new UserInfoPreference(this);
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
		tv_title.setText(R.string.choose_zone);
		back_btn.setOnClickListener(this);
		
		adapter = new ChooseZoneAdapter(this, results);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				Intent intent=new Intent();
				
				String result=results.get(position);
				// A new DBManager is created on each tap to turn the raw entry into the name the
				// caller receives.
				intent.putExtra("name", new DBManager(ChooseZoneActivity.this).getAddrName(result));
				
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		doQuerydistrict();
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
	 * 描述：获得区域列表.
	 */
	private void doQuerydistrict() {
		ArrayList<Object> parameter = new ArrayList<Object>();
		// The user id and token are added in that order.
		parameter.add(preference.getUserId());
		parameter.add(preference.getToken());
		final String url = HttpUrlConstants.getUrl(this, "/app/querydistrict", parameter);

		showProgress("", "", true);
		executeRequest(new FastJsonRequest<QueryDistrictResponse>(Request.Method.GET, url, QueryDistrictResponse.class, new Response.Listener<QueryDistrictResponse>() {

			@Override
			public void onResponse(QueryDistrictResponse response) {
				if("000000".equals(response.getCode())){
					results.clear();
					
					String result = response.getResult();
					if(result != null){
						// For example, "a,b,c" gives three rows. String.split drops trailing empty
						// pieces, so "a,b," gives two rows, while an empty string gives a single
						// empty row.
						String[] array = result.split(",");
						results.clear();
						for(String s : array){
							results.add(s);
						}
						adapter.notifyDataSetChanged();
					}
					
				}else{
					// Any code other than "000000" shows the server message, and the list stays
					// unchanged.
					Toast.makeText(ChooseZoneActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
				}
				dismissProgress();
			}
		}, getErrorListener()));
	}
}
