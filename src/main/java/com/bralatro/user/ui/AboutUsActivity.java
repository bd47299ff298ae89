/*
 * Shows the about screen: the title, the app version put into the version string, and phone and
 * email entries that hand off to the system dialer and mail apps. setAttribute uses the views that
 * initView looks up, so it has to run after initView.
 */
package com.bralatro.user.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bralatro.user.R;
import com.bralatro.user.util.AndroidUtils;

/**
 * 关于我们：版本、公司电话和邮箱
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	private TextView title_tv;
	private Button back_btn;
	private TextView tv_current_version, tv_company_phone, tv_email;

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		setContentView(R.layout.aboutus);
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_btn = (Button) findViewById(R.id.back_btn);
		tv_current_version = (TextView) findViewById(R.id.tv_current_version);
		tv_company_phone = (TextView) findViewById(R.id.tv_company_phone);
		tv_email = (TextView) findViewById(R.id.tv_email);
	}

	@Override
	protected void setAttribute() {
		title_tv.setText(R.string.about_us);
		// getVersionName returns an empty string on any failure, so the text then shows no number.
		tv_current_version.setText(String.format(getString(R.string.version), AndroidUtils.getVersionName(this)));
		back_btn.setOnClickListener(this);
		tv_company_phone.setOnClickListener(this);
		tv_email.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_company_phone:
			// ACTION_DIAL only opens the dialer with the number filled in. The user still has to
			// place the call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.company_phone))));
			break;
		case R.id.tv_email:
			// A mailto URI with ACTION_SENDTO limits the choice to mail apps. The subject and body
			// are filled in from resources.
			Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.company_email)));
			mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
			mail.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_text));
			startActivity(mail);
			break;
		case R.id.back_btn:
			finish();
			break;
		}
	}
}
