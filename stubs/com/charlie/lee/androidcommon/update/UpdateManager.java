/*
 * Stand-in for the UpdateManager of com.charlie.lee.androidcommon, a library that can't be had:
 * fetches the version-check address and hands its body, or an UpdateError, to the listener.
 */
package com.charlie.lee.androidcommon.update;

import android.content.Context;
import android.webkit.URLUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.charlie.lee.androidcommon.http.RequestManager;

public class UpdateManager {
	private final Context context;
	private OnUpdateListener listener;

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void setOnUpdateListener(OnUpdateListener listener) {
		this.listener = listener;
	}

	public void checkVersion(String url) {
		listener.onStart();
		if (!URLUtil.isNetworkUrl(url)) {
			listener.onError(new UpdateError(UpdateError.BAD_URL, url));
			return;
		}
		RequestManager.getInstance().addRequest(new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						listener.onCompleted(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onError(new UpdateError(UpdateError.NETWORK, RequestManager.getInstance().getMessage(error)));
					}
				}), context);
	}
}
