/*
 * Stand-in for the RequestManager of com.charlie.lee.androidcommon, a library that can't be had:
 * one shared Volley queue, requests tagged for cancelling, and the texts shown for each kind of
 * network error.
 */
package com.charlie.lee.androidcommon.http;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.net.UnknownHostException;

public class RequestManager {
	private static final RequestManager INSTANCE = new RequestManager();

	private RequestQueue requestQueue;
	private String tipTimeout;
	private String tipNoHostAddress;
	private String tipNoConnector;
	private String tipNetworkError;
	private String tipConnectServerException;

	private RequestManager() {
	}

	public static RequestManager getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
	}

	public void addRequest(Request<?> request, Object tag) {
		if (tag != null) {
			request.setTag(tag);
		}
		requestQueue.add(request);
	}

	public void cancelAll(Object tag) {
		if (requestQueue != null && tag != null) {
			requestQueue.cancelAll(tag);
		}
	}

	/** The text set for the kind of error: timeout, unknown host, no connection, network, else server. */
	public String getMessage(VolleyError error) {
		if (error instanceof TimeoutError) {
			return tipTimeout;
		}
		if (error instanceof NoConnectionError) {
			return error.getCause() instanceof UnknownHostException ? tipNoHostAddress : tipNoConnector;
		}
		if (error instanceof NetworkError) {
			return tipNetworkError;
		}
		return tipConnectServerException;
	}

	public void setTipTimeout(String tipTimeout) {
		this.tipTimeout = tipTimeout;
	}

	public void setTipNoHostAddress(String tipNoHostAddress) {
		this.tipNoHostAddress = tipNoHostAddress;
	}

	public void setTipNoConnector(String tipNoConnector) {
		this.tipNoConnector = tipNoConnector;
	}

	public void setTipNetworkError(String tipNetworkError) {
		this.tipNetworkError = tipNetworkError;
	}

	public void setTipConnectServerException(String tipConnectServerException) {
		this.tipConnectServerException = tipConnectServerException;
	}
}
