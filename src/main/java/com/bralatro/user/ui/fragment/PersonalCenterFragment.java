/*
 * Builds the personal centre screen: rows that open account-related screens, a masked phone
 * number, the app version, a summary of name, gender and age, and a logout button. The view is
 * inflated and wired once per fragment instance; later onCreateView calls detach and return the
 * same view. Setup requests /user/getuserinfo, saves the result in UserInfoPreference, and then
 * showInfo renders the summary from those saved values. Logout asks for confirmation in a reused
 * dialog, calls /user/logout and, on success, clears the stored session and hands over to
 * LoginActivity.
 */
package com.bralatro.user.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.charlie.lee.androidcommon.http.request.FastJsonRequest;
import com.bralatro.user.R;
import com.bralatro.user.bean.CommonResponse;
import com.bralatro.user.bean.GetUserInfoReponse;
import com.bralatro.user.listener.CommonBtnClickListener;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.ui.AboutUsActivity;
import com.bralatro.user.ui.AccountManageActivity;
import com.bralatro.user.ui.AddressManageActivity;
import com.bralatro.user.ui.FeedBackActivity;
import com.bralatro.user.ui.LoginActivity;
import com.bralatro.user.ui.MainActivity;
import com.bralatro.user.ui.ModifyPwdActivity;
import com.bralatro.user.ui.ModifyWithdrawcashPwdActivity;
import com.bralatro.user.ui.PersonalInfoManageActivity;
import com.bralatro.user.ui.SetWithdrawCashPwdActivity;
import com.bralatro.user.ui.widget.CommonPopDialog;
import com.bralatro.user.util.AndroidUtils;
import com.bralatro.user.util.HttpUrlConstants;

import java.util.ArrayList;

/**
 * 个人中心 Fragment
 */
public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener{

	private View view;
	private Activity activity;
	private RelativeLayout rl_info_manage;
	private RelativeLayout rl_address_manage;
	private RelativeLayout rl_account_manage;
	private RelativeLayout rl_modify_password;
	private RelativeLayout rl_withdrawcash_pwd;
	private RelativeLayout rl_feedback;
	private RelativeLayout rl_about_us;
	private RelativeLayout rl_check_update;
	private Button btn_logout;
	private TextView tv_complete_info;
	private TextView tv_phone;
	private TextView tv_current_version;
	/**
	 * Created in setAttribute and read for the phone number, the user id and token sent with
	 * requests, and every value showInfo displays.
	 */
	private UserInfoPreference preference;
	/**
	 * Built on the first logout tap and reused on later taps.
	 */
	private CommonPopDialog commonDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// setAttribute runs only in this branch, so listeners are set and user info is requested
		// once per inflated view, not on every later onCreateView.
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.personal_center, null);
			initView(view);
			setAttribute();
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	private void initView(View view) {
		rl_info_manage=(RelativeLayout) view.findViewById(R.id.rl_info_manage);
		rl_address_manage = (RelativeLayout) view.findViewById(R.id.rl_address_manage);
		rl_account_manage = (RelativeLayout) view.findViewById(R.id.rl_account_manage);
		rl_modify_password = (RelativeLayout) view.findViewById(R.id.rl_modify_password);
		rl_withdrawcash_pwd = (RelativeLayout) view.findViewById(R.id.rl_withdrawcash_pwd);
		rl_feedback = (RelativeLayout) view.findViewById(R.id.rl_feedback);
		rl_about_us = (RelativeLayout) view.findViewById(R.id.rl_about_us);
		rl_check_update = (RelativeLayout) view.findViewById(R.id.rl_check_update);
		btn_logout = (Button) view.findViewById(R.id.btn_logout);
		tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		tv_complete_info = (TextView) view.findViewById(R.id.tv_complete_info);
		tv_current_version = (TextView) view.findViewById(R.id.tv_current_version);
	}

	private void setAttribute() {
		rl_info_manage.setOnClickListener(this);
		rl_address_manage.setOnClickListener(this);
		rl_account_manage.setOnClickListener(this);
		rl_modify_password.setOnClickListener(this);
		rl_feedback.setOnClickListener(this);
		rl_about_us.setOnClickListener(this);
		rl_withdrawcash_pwd.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		rl_check_update.setOnClickListener(this);
		// Must exist before the lines below read the phone, user id and token from it.
		preference = new UserInfoPreference(activity);
		tv_phone.setText(AndroidUtils.getHideMobileNum(preference.getPhone()));
		tv_current_version.setText(String.format(this.getString(R.string.version), AndroidUtils.getVersionName(activity)));
		// Until this request answers, the summary text keeps whatever the layout sets.
		doGetUserInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_info_manage:// 个人信息
			// Request code 5 lets onActivityResult refresh the summary after the info screen
			// returns.
			startActivityForResult(new Intent(activity,PersonalInfoManageActivity.class), 5);
			break;
		case R.id.rl_address_manage:// 地址管理页面
			startActivity(new Intent(activity,AddressManageActivity.class));
			break;
		case R.id.rl_account_manage:// 账号管理页面
			startActivity(new Intent(activity,AccountManageActivity.class));
			break;
		case R.id.rl_modify_password:// 修改登录密码
			startActivity(new Intent(activity,ModifyPwdActivity.class));
			break;
		case R.id.rl_withdrawcash_pwd:// 设置或修改提现密码
			// A stored flag of 1 opens the modify screen; any other value opens the set screen,
			// with MainActivity's simple name as its "from" extra.
			int withdrawpwd = preference.getWithdrawPwd();
			if (withdrawpwd == 1){
				startActivity(new Intent(activity,ModifyWithdrawcashPwdActivity.class));
			}else{
				Intent intent = new Intent(activity, SetWithdrawCashPwdActivity.class);
				intent.putExtra("from", MainActivity.class.getSimpleName());
				startActivity(intent);
			}
			break;
		case R.id.rl_feedback:// 意见反馈
			startActivity(new Intent(activity,FeedBackActivity.class));
			break;
		case R.id.rl_about_us:// 关于我们
			startActivity(new Intent(activity,AboutUsActivity.class));
			break;
		case R.id.rl_check_update:// 检测更新
			// The cast requires the host to be a MainActivity; true is passed to its version-check
			// task.
			if (activity != null){
				MainActivity mainActivity = (MainActivity) activity;
				mainActivity.doCheckNewVersionTask(true);
			}
			break;
		case R.id.btn_logout:// 退出登录
			// The dialog is built lazily, and its OK button triggers doLogout.
			if (commonDialog == null){
				commonDialog = new CommonPopDialog(activity, new CommonBtnClickListener() {
					@Override
					public void onOkBtnClick() {
						doLogout();
					}
					@Override
					public void onCancelBtnClick() {}
				}).setMessage(R.string.sure_logout);
			}
			commonDialog.showDilaog();
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return refreshes the summary, and showInfo rereads preferences rather
		// than anything in the returned intent.
		if (resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case 5:
				showInfo();
				break;
			}
			showInfo();// 个人信息
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 获取用户信息
	 */
	private void doGetUserInfo() {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(preference.getUserId());// 用户id
		params.add(preference.getToken());// token
		String getUrl = HttpUrlConstants.getUrl(getActivity(), "/user/getuserinfo", params);// 构造Url
		executeRequest(new FastJsonRequest<GetUserInfoReponse>(Request.Method.GET, getUrl,
				GetUserInfoReponse.class, new Response.Listener<GetUserInfoReponse>() {
					@Override
					public void onResponse(GetUserInfoReponse response) {
						// The result is saved before showInfo runs because showInfo reads only
						// from preferences; an error code shows the server message and keeps the
						// stored info.
						if ("000000".equals(response.getCode())) {
							if(response.getResult() != null){
								preference.saveUserInfo(response.getResult());
								showInfo();
							}
						} else {
							Toast.makeText(activity, response.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				}, getErrorListener()));
	}
	/**
	 * 显示个人信息（真实姓名，性别，年龄）
	 */
	private void showInfo(){
		// Collects the non-empty values in a fixed order: name, gender, age.
		ArrayList<String> realname = new ArrayList<>();
		String name = preference.getRealName();// 真实姓名
		String gender = preference.getGender();// 性别
		String age = preference.getAge();
		if(!TextUtils.isEmpty(name)){
			realname.add(name);
		}
		if(!TextUtils.isEmpty(gender)){
			realname.add(gender);
		}
		if(!TextUtils.isEmpty(age)){
			realname.add(age);
		}
		
		// Zero parts shows the complete-info prompt, one part is shown alone, and more are joined
		// with slashes, e.g. name "A", empty gender and age "30" give "A/30".
		int size = realname.size();
		if (size == 0){
			tv_complete_info.setText(R.string.complete_info);
		}else if (size == 1){
			tv_complete_info.setText(realname.get(0));
		}else{
			StringBuffer sf = new StringBuffer();
			for (int i = 0;i<size;i++){
				// The slash follows every part except the last, so there is no trailing separator.
				if (i != size-1){
					sf.append(realname.get(i)).append("/");
				}else{
					sf.append(realname.get(i));
				}
				
			}
			tv_complete_info.setText(sf.toString());
		}
	}
	/**
	 * 退出登录
	 */
	private void doLogout() {
		ArrayList<Object> params = new ArrayList<Object>();
		// Logout sends only the user id, without the token.
		params.add(preference.getUserId());// 用户id
		String getUrl = HttpUrlConstants.getUrl(getActivity(), "/user/logout", params);// 构造Url
		executeRequest(new FastJsonRequest<CommonResponse>(Request.Method.GET, getUrl,
				CommonResponse.class, new Response.Listener<CommonResponse>() {
					@Override
					public void onResponse(CommonResponse response) {
						if ("000000".equals(response.getCode())) {
							// Uses a new preference object over the same store to clear the login
							// flag and user info before starting LoginActivity, and finishing the
							// host keeps Back from returning here.
							UserInfoPreference sharedPreferences = new UserInfoPreference(activity);
							sharedPreferences.setLoginState(false);
							sharedPreferences.clearUserInfo();
							Intent intent = new Intent(activity, LoginActivity.class);
							startActivity(intent);
							if (activity != null) {
								activity.finish();
							}
						} else {
							// On an error code the session is kept and the user stays on this
							// screen.
							Toast.makeText(activity, response.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				}, getErrorListener()));
	}
}
