/*
 * Loads a server page into a WebView, with the back button as the only control. The intent's
 * "type" extra picks the page and the title. Any value other than TYPE_CLASSIFICATION_GUIDE,
 * including a missing extra, shows the user rule page.
 */
package com.bralatro.user.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.bralatro.user.R;
import com.bralatro.user.util.HttpUrlConstants;

import java.util.ArrayList;

/**
 * 网页：type 1 用户协议，type 2 分类指南
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	public static final int TYPE_USER_RULE = 1;
	public static final int TYPE_CLASSIFICATION_GUIDE = 2;

	private TextView title_tv;
	private Button back_btn;
	private WebView webview;
	private int type;

	@Override
	protected void initData() {
		type = getIntent().getIntExtra("type", TYPE_USER_RULE);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.web);
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_btn = (Button) findViewById(R.id.back_btn);
		webview = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void setAttribute() {
		back_btn.setOnClickListener(this);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
		// browser app.
		webview.setWebViewClient(new WebViewClient());
		String path;
		if (type == TYPE_CLASSIFICATION_GUIDE) {
			title_tv.setText(R.string.classification_guide);
			path = "/html/classification_guide.html";
		} else {
			title_tv.setText(R.string.user_rule);
			path = "/html/user_rule.html";
		}
		webview.loadUrl(HttpUrlConstants.getUrl(this, path, new ArrayList<Object>()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		}
	}
}
