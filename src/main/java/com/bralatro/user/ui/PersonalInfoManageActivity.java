/*
 * Shows the profile fields cached in UserInfoPreference and lets the user edit them. Age, sex and
 * education are chosen through PopDialog items; name and email come back from
 * ModifyNameEmailActivity under request codes 3 and 4. Edits only change the TextViews, and
 * nothing is sent until the user leaves. Back then calls checkModify(), which compares every field
 * with its cached value; if anything changed, a JSON body is posted to /user/modifyuserinfo. Only
 * on the success code are the shown values written back to the preference and the screen closed
 * with RESULT_OK; otherwise the server message is shown and the screen stays open.
 */
package com.bralatro.user.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;
import com.bralatro.user.R;
import com.bralatro.user.bean.CommonResponse;
import com.bralatro.user.bean.result.UserInfoResult;
import com.bralatro.user.listener.PopItemClickListener;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.ui.widget.PopDialog;
import com.bralatro.user.util.HttpUrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人信息
 */
public class PersonalInfoManageActivity extends BaseActivity implements View.OnClickListener,PopItemClickListener{
	
	// 头部区域
	private TextView title_tv;
	private Button back_btn;
	
	private TextView tv_name;// 姓名
	private TextView tv_age;// 年龄
	private TextView tv_sex;// 性别
	private TextView tv_education;// 学历
	private TextView tv_email;// 邮箱
	
	private PopDialog agePopDialog;// 年龄选择项Dialog
	private PopDialog sexPopDialog;// 性别选择项Dialog
	private PopDialog educationDialog;// 学历选择项Dialog
	
	/**
	 * The cached values are both the initial display and the baseline that checkModify() compares
	 * against.
	 */
	private UserInfoPreference preference;
	
	@Override
	protected void initData() {
		preference = new UserInfoPreference(this);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.personalinfo_manage);
		
		title_tv = (TextView)findViewById(R.id.title_tv);
		back_btn = (Button)findViewById(R.id.back_btn);
		tv_sex = (TextView)findViewById(R.id.tv_sex);
		tv_age = (TextView)findViewById(R.id.tv_age);
		tv_education = (TextView)findViewById(R.id.tv_education);
		
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_email = (TextView)findViewById(R.id.tv_email);
	}

	@Override
	protected void setAttribute() {
		title_tv.setText(R.string.info_manage);
		
		back_btn.setOnClickListener(this);
		
		fillData();
		
		// 初始化基本选项Diaog(包含标题)
		initAgeDialog();
		initSexDialog();
		initEducationDialog();
	}
	
	/**
	 * An empty cached value leaves whatever text the layout already provides for that field.
	 */
	private void fillData(){
		if(!TextUtils.isEmpty(preference.getRealName())){
			tv_name.setText(preference.getRealName());
		}
		if(!TextUtils.isEmpty(preference.getAge())){
			tv_age.setText(preference.getAge());
		}
		if(!TextUtils.isEmpty(preference.getGender())){
			tv_sex.setText(preference.getGender());
		}
		if(!TextUtils.isEmpty(preference.getDegree())){
			tv_education.setText(preference.getDegree());
		}
		if(!TextUtils.isEmpty(preference.getEmail())){
			tv_email.setText(preference.getEmail());
		}
	}
	
	private void initAgeDialog(){
		// Each dialog gets its own type constant so onPopItemClick can tell which field the chosen
		// item belongs to.
		agePopDialog = new PopDialog(this);
		agePopDialog.setTitleAndType(getString(R.string.modify_age), PopDialog.AGE);
		agePopDialog.setListener(this);
	}
	
	private void initSexDialog(){
		sexPopDialog  = new PopDialog(this);
		sexPopDialog.setTitleAndType(getString(R.string.modify_sex), PopDialog.SEX);
		sexPopDialog.setListener(this);
	}
	
	private void initEducationDialog(){
		educationDialog  = new PopDialog(this);
		educationDialog.setTitleAndType(getString(R.string.modify_education), PopDialog.EDUCATION);
		educationDialog.setListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_name:// 设置姓名
			Intent intent = new Intent(this,ModifyNameEmailActivity.class);
			intent.putExtra("pageType", ModifyNameEmailActivity.PAGE_MODEIFY_NAME);
			// The unfill placeholder is passed on as "" so the edit screen does not start with it
			// as a value.
			if(getString(R.string.unfill).equals(tv_name.getText().toString().trim())){
				intent.putExtra("name", "");
			}else{
				intent.putExtra("name", tv_name.getText().toString().trim());
			}
			// Request code 3 here and 4 for email below choose which field onActivityResult
			// updates.
			startActivityForResult(intent, 3);
			break;
		case R.id.rl_age:// 设置年龄
			agePopDialog.show(tv_age.getText().toString().trim());
			break;
		case R.id.rl_sex:// 设置性别
			sexPopDialog.show(tv_sex.getText().toString().trim());
			break;
		case R.id.rl_education:// 设置学历
			educationDialog.show(tv_education.getText().toString().trim());
			break;
		case R.id.rl_email:// 设置邮箱
			Intent intent2 = new Intent(this,ModifyNameEmailActivity.class);
			intent2.putExtra("pageType", ModifyNameEmailActivity.PAGE_MODIFY_EMAIL);
			if(getString(R.string.unfill).equals(tv_email.getText().toString().trim())){
				intent2.putExtra("email", "");
			}else{
				intent2.putExtra("email", tv_email.getText().toString().trim());
			}
			startActivityForResult(intent2, 4);
			break;
		case R.id.back_btn:
			// When something changed, the screen closes only from the success branch of the
			// request; otherwise it finishes at once.
			if(checkModify()){
				doModifyUserInfo();
			}else{
				finish();
			}
			break;
		}
	}
	
	/**
	 * 检测是否有修改
	 * @return
	 */
	private boolean checkModify(){
		String realname = tv_name.getText().toString().trim();
		String age = tv_age.getText().toString().trim();
		String sex = tv_sex.getText().toString().trim();
		String education = tv_education.getText().toString().trim();
		String email = tv_email.getText().toString().trim();
		// A field counts as changed when its text differs from the cached value and is not the
		// unfill placeholder. Example: cached age "25" and shown "30" gives true, while a shown
		// unfill placeholder gives false for that field. Because String.equals(null) is false, a
		// null cached value makes any other text count as changed.
		if(
			//姓名改变 && 不是未填写
			((!realname.equals(preference.getRealName())&&!realname.equals(getString(R.string.unfill)))||
			//年龄改变 && 不是未填写
			(!age.equals(preference.getAge())&&!age.equals(getString(R.string.unfill)))||
			//性别改变 && 不是未填写
			(!sex.equals(preference.getGender())&&!sex.equals(getString(R.string.unfill)))||
			//学历改变 && 不是未填写
			(!education.equals(preference.getDegree())&&!education.equals(getString(R.string.unfill)))||
			//邮箱改变 && 不是未填写
			(!email.equals(preference.getEmail())&&!email.equals(getString(R.string.unfill))))
		){
			return true;
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// System back follows the same rule as back_btn, so edits are posted rather than dropped.
		if(checkModify()){
			doModifyUserInfo();
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * 项Dialog点击回调函数
	 * @param str
	 * @param type
	 */
	@Override
	public void onPopItemClick(String str, int type) {
		// The has_not_choose item clears the field to an empty string, which differs from a
		// non-empty cached value and so counts as a change.
		if(getString(R.string.has_not_choose).equals(str)){
			str = "";
		}
		switch (type) {
		case PopDialog.AGE:// 年龄
			tv_age.setText(str);
			break;
		case PopDialog.SEX:// 性别
			tv_sex.setText(str);
			break;
		case PopDialog.EDUCATION:// 学历
			tv_education.setText(str);
			break;
		}
	}
	
	/**
	 * 修改用户信息
	 * 
     * gender:string; 性别
     * age:string; 年龄
     * degree:string; 学历
     * realname:string; 真实姓名
     * email:string; 邮箱
	 */
	private void doModifyUserInfo(){
		ArrayList<Object> list = new ArrayList<Object>();
		list.add(preference.getUserId());
		list.add(preference.getToken());
		// The user id and token go in the URL; the edited fields go in the JSON body built by
		// generatePostParams().
		String getUrl = HttpUrlConstants.getUrl(this, "/user/modifyuserinfo", list);
		// 请求方式为 POST
		int method = Method.POST;
		// 把数据 组装到 JsonObject 中
		JSONObject jsonRequest = generatePostParams();
		// 请求成功回调函数
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				Log.e("TAG", jsonObject.toString());
				// 将JsoObject转成JavaBean
				CommonResponse response = JSON.parseObject(jsonObject.toString(), CommonResponse.class);
				if("000000".equals(response.getCode())){
					// The cache is refreshed from the TextViews only after success, so a failed
					// save keeps the old baseline for the next checkModify().
					preference.saveUserInfo(genUserInfoResult());
					MobclickAgent.onEvent(PersonalInfoManageActivity.this, "modifyUserInfo"); 
					setResult(RESULT_OK);
					finish();
				}else{
					Toast.makeText(PersonalInfoManageActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		};
		// 承载JsonObject修改后数据请求回来后的结果，并保存到本地
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, getUrl, jsonRequest, listener, getErrorListener()){
			// 设置请求报文头
			public Map<String,String> getHeaders() throws AuthFailureError {
		        // Declares the POST body as application/json.
		        HashMap<String, String> map = new HashMap<String, String>();
		        map.put("Content-Type", "application/json");
		        return map;
			}
			
		};
		// 执行请求操作
		executeRequest(jsonObjectRequest);
	}
	
	/**
	 * Mirrors generatePostParams but uses "" instead of null for unfilled fields, since this
	 * object goes to the local cache rather than the request body.
	 */
	private UserInfoResult genUserInfoResult(){
		UserInfoResult result = new UserInfoResult();
		
		String realname = tv_name.getText().toString().trim();
		if(getString(R.string.unfill).equals(realname)){
			realname = "";
		}
		result.setRealname(realname);
		
		String age = tv_age.getText().toString().trim();
		if(getString(R.string.unfill).equals(age)){
			age = "";
		}
		result.setAge(age);
		
		String sex = tv_sex.getText().toString().trim();
		if(getString(R.string.unfill).equals(sex)){
			sex = "";
		}
		result.setGender(sex);
		
		String education = tv_education.getText().toString().trim();
		if(getString(R.string.unfill).equals(education)){
			education = "";
		}
		result.setDegree(education);
		
		String email = tv_email.getText().toString().trim();
		if(getString(R.string.unfill).equals(email)){
			email = "";
		}
		result.setEmail(email);
		// The withdrawal password is not edited here; it is copied from the preference so the
		// saved result carries it.
		result.setWithdrawpwd(preference.getWithdrawPwd());
		return result;
	}
	
	/**
	 * 生成JSONObject
	 * @return
	 */
	private JSONObject generatePostParams(){
		// A JSONException is caught and printed, so a failed put still returns the object built so
		// far.
		JSONObject object = new JSONObject();
		try{
			String realname = tv_name.getText().toString().trim();
			if(getString(R.string.unfill).equals(realname)){
				// Passing null to JSONObject.put removes that key, so unfilled fields are left out
				// of the body rather than sent as placeholder text.
				realname = null;
			}
			object.put("realname", realname);
			
			String age = tv_age.getText().toString().trim();
			if(getString(R.string.unfill).equals(age)){
				age = null;
			}
			object.put("age", age);
			
			String sex = tv_sex.getText().toString().trim();
			if(getString(R.string.unfill).equals(sex)){
				sex = null;
			}
			object.put("gender", sex);
			
			String education = tv_education.getText().toString().trim();
			if(getString(R.string.unfill).equals(education)){
				education = null;
			}
			object.put("degree", education);
			
			String email = tv_email.getText().toString().trim();
			if(getString(R.string.unfill).equals(email)){
				email = null;
			}
			object.put("email", email);
			// userid is sent in the body as well as in the URL.
			object.put("userid", preference.getUserId());
		}catch(JSONException e){
			e.printStackTrace();
		}
		return object;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK leave the fields unchanged; with RESULT_OK, data is
		// dereferenced without a null check.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3:
				// The returned name or email replaces the label text, and checkModify() later
				// decides whether it differs from the cache.
				tv_name.setText(data.getStringExtra("name"));
				break;
			case 4:
				tv_email.setText(data.getStringExtra("email"));
				break;
			}
		}  
	}

}
