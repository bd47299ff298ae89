/*
 * Shows the splash layout for WELCOME_TIME milliseconds. It then opens exactly one next screen and
 * finishes itself, so Back never returns to it.
 */
package com.bralatro.user.ui;

import android.content.Intent;
import android.os.Handler;

import com.bralatro.user.R;
import com.bralatro.user.preference.UserInfoPreference;

/**
 * 启动页：稍候打开引导页（首次）、主页面（已登录）或登录页
 */
public class WelcomeActivity extends BaseActivity {
	private static final long WELCOME_TIME = 2000;

	private UserInfoPreference preference;
	private Handler handler = new Handler();

	@Override
	protected void initData() {
		preference = new UserInfoPreference(this);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.welcome);
	}

	@Override
	protected void setAttribute() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Class<?> next;
				// The guide check comes first, so a first launch goes to GuideActivity even when a
				// login is saved.
				if (preference.getOpenGuide()) {
					next = GuideActivity.class;
				} else if (preference.getLoginState()) {
					next = MainActivity.class;
				} else {
					next = LoginActivity.class;
				}
				startActivity(new Intent(WelcomeActivity.this, next));
				finish();
			}
		}, WELCOME_TIME);
	}
}
