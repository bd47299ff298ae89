/*
 * Sends a trimmed, non-empty feedback text to the server for the signed-in user. The user id and
 * token from UserInfoPreference go into the URL through HttpUrlConstants.getUrl. The user id and
 * the content go into a JSON POST body, and the reply is parsed as a CommonResponse. A progress
 * dialog is shown before the request and dismissed in the reply listener. On a network failure,
 * the base class's getErrorListener receives it instead.
 */
package com.bralatro.user.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bralatro.user.R;
import com.bralatro.user.bean.CommonResponse;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.util.HttpUrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private TextView title_tv;
	private Button back_btn;
	private EditText et_feedback_content;
	private Button btn_commit_feedback;
	private UserInfoPreference preference;

	@Override
	protected void initData() {
		preference = new UserInfoPreference(this);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.feedback);
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_btn = (Button) findViewById(R.id.back_btn);
		et_feedback_content = (EditText) findViewById(R.id.et_feedback_content);
		btn_commit_feedback = (Button) findViewById(R.id.btn_commit_feedback);
	}

	@Override
	protected void setAttribute() {
		title_tv.setText(R.string.user_feedback);
		back_btn.setOnClickListener(this);
		btn_commit_feedback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit_feedback:
			String content = et_feedback_content.getText().toString().trim();
			// Whitespace-only input trims to empty and gets only the hint toast, so no request is
			// sent.
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, R.string.feedback_hint, Toast.LENGTH_LONG).show();
			} else {
				doFeedback(content);
			}
			break;
		case R.id.back_btn:
			finish();
			break;
		}
	}

	private void doFeedback(String content) {
		ArrayList<Object> list = new ArrayList<Object>();
		list.add(preference.getUserId());
		list.add(preference.getToken());
		String url = HttpUrlConstants.getUrl(this, "/system/feedback", list);
		JSONObject params = new JSONObject();
		try {
			params.put("userid", preference.getUserId());
			params.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showProgress("", "", true);
		executeRequest(new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				CommonResponse response = JSON.parseObject(jsonObject.toString(), CommonResponse.class);
				// Only the code "000000" counts as success: it shows feedback_msg and closes the
				// screen. Any other code shows the server's message and keeps the typed text for
				// another try.
				if ("000000".equals(response.getCode())) {
					Toast.makeText(FeedBackActivity.this, R.string.feedback_msg, Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(FeedBackActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
				}
				dismissProgress();
			}
		}, getErrorListener()) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// Sends Content-Type as application/json in an explicit header as well.
				headers.put("Content-Type", "application/json");
				return headers;
			}
		});
	}
}
