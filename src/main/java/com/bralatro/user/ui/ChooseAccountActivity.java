/*
 * Lets the user pick one of their accounts and hands it back to the screen that opened this one.
 * The account list is fetched once with the stored user id and token. It is copied into the list
 * the adapter shares and then redrawn; an empty answer shows the no-account panel instead. Tapping
 * a row returns that row's account number, type and bank name with RESULT_OK and closes the
 * screen. The back button closes it without setting a result.
 */
package com.bralatro.user.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.charlie.lee.androidcommon.http.request.FastJsonRequest;
import com.bralatro.user.R;
import com.bralatro.user.adapter.ChooseAccountAdapter;
import com.bralatro.user.bean.QueryAccountResponse;
import com.bralatro.user.bean.result.QueryAccountResult;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.ui.widget.MyListView;
import com.bralatro.user.util.HttpUrlConstants;

import java.util.ArrayList;

/**
 * 选择账户的activity
 * @typename ChooseAccountActivity
 */
public class ChooseAccountActivity extends BaseActivity implements View.OnClickListener{

	private TextView title_tv;
	private Button back_btn;
	private UserInfoPreference preference;
	private MyListView lv_account;
	
	/**
	 * This is the same list object the adapter reads. The shown code fills it in place and never
	 * replaces it, so the adapter keeps seeing its current contents.
	 */
	private ArrayList<QueryAccountResult> list;
	private ChooseAccountAdapter adapter;

	private String destaccnumber;
	private LinearLayout ll_no_account;
	
	@Override
	protected void initData() {
		preference=new UserInfoPreference(this);
		list=new ArrayList<QueryAccountResult>();
	}

	@Override
	protected void initView() {
		// 设置内容
		setContentView(R.layout.choose_account);
        
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_btn = (Button) findViewById(R.id.back_btn);
		lv_account = (MyListView) findViewById(R.id.lv_account);
		ll_no_account = (LinearLayout) findViewById(R.id.ll_no_account);
	}

	@Override
	protected void setAttribute() {

		title_tv.setText(R.string.choose_account);
		back_btn.setOnClickListener(this);
		
		// destaccnumber stays null when the intent has no such extra, and it is handed to the
		// adapter together with the list.
		Intent intent=getIntent();
		if(intent!=null){
			destaccnumber = intent.getStringExtra("destaccnumber");
		}
		
		adapter = new ChooseAccountAdapter(this, list, destaccnumber);
		lv_account.setAdapter(adapter);
		lv_account.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent();
				// The row position indexes the shared list directly, so the adapter's rows and the
				// list entries must stay in the same order.
				intent.putExtra("destaccnumber", list.get(position).getDestaccnumber());
				intent.putExtra("type", list.get(position).getType());
				intent.putExtra("bankname", list.get(position).getBankname());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		doQueryAccount();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}
	
	/** 
	 * 描述：查询账户信息.
	 */
	private void doQueryAccount() {
		// The user id and token are added in that order.
		ArrayList<Object> parameter = new ArrayList<Object>();
		parameter.add(preference.getUserId());
		parameter.add(preference.getToken());
		final String url = HttpUrlConstants.getUrl(this, "/account/queryaccount", parameter);

		showProgress("", "", true);
		executeRequest(new FastJsonRequest<QueryAccountResponse>(Request.Method.GET, url, QueryAccountResponse.class, new Response.Listener<QueryAccountResponse>() {

			@Override
			public void onResponse(QueryAccountResponse response) {
				// Only the code "000000" updates the screen; any other code just closes the
				// progress dialog.
				if("000000".equals(response.getCode())){
					// A null or empty result only shows the no-account panel; the list keeps
					// whatever entries it already held.
					if(response.getResult() == null || response.getResult().size() == 0){
						ll_no_account.setVisibility(View.VISIBLE);
					}else{
						ll_no_account.setVisibility(View.GONE);
						list.clear();
						list.addAll(response.getResult());
						adapter.notifyDataSetChanged();
					}
				}
				
				dismissProgress();
			}
		}, getErrorListener()));
	}
	
}
