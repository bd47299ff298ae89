/*
 * Base for the app's fragments: reports page start and end to MobclickAgent on resume and pause,
 * queues Volley requests through RequestManager tagged with the fragment, and provides a shared
 * progress dialog and error listener. A missing network and an error response both end in
 * onRequestFailed, which subclasses override to reset their lists.
 */
package com.bralatro.user.ui.fragment;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.charlie.lee.androidcommon.http.RequestManager;
import com.umeng.analytics.MobclickAgent;
import com.bralatro.user.R;
import com.bralatro.user.util.AndroidUtils;

public class BaseFragment extends Fragment {

	private Dialog mProgressDialog;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels requests queued under this fragment as tag, which covers every call of the
		// one-argument executeRequest.
		RequestManager.getInstance().cancelAll(this);
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart(getClass().getSimpleName());
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	protected void handleNoConnection() {
		Toast.makeText(getActivity(), R.string.no_connector, Toast.LENGTH_LONG).show();
		onRequestFailed();
	}

	/**
	 * A request failed or was not sent. A fragment with a pull-to-refresh list stops its refresh
	 * and load-more here.
	 */
	protected void onRequestFailed() {
	}

	/**
	 * With no network the request is never queued, and its listeners are never called;
	 * handleNoConnection runs instead.
	 */
	protected void executeRequest(Request<?> request) {
		if (AndroidUtils.isNetworkAvailable(getActivity())) {
			RequestManager.getInstance().addRequest(request, this);
		} else {
			handleNoConnection();
		}
	}

	/**
	 * Queues without the network check and under the caller's tag, so onDestroy cancels these only
	 * when the tag is this fragment.
	 */
	protected void executeRequest(Request<?> request, Object tag) {
		RequestManager.getInstance().addRequest(request, tag);
	}

	protected void cancelRequest(Object tag) {
		RequestManager.getInstance().cancelAll(tag);
	}

	protected Response.ErrorListener getErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The dialog is closed and the subclass hook runs before the toast shows the
				// message RequestManager derives from the error.
				dismissProgress();
				onRequestFailed();
				String errorMsg = RequestManager.getInstance().getMessage(error);
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
			}
		};
	}

	public void showProgress(String title, String message, boolean isCancel) {
		// Returns without effect while the fragment is not attached, since getActivity then gives
		// no context for the dialog.
		if (!isAdded()) {
			return;
		}
		try {
			// A dialog already showing is left as it is, so repeated calls never stack dialogs; an
			// empty or null message hides the message text.
			if (mProgressDialog == null || !mProgressDialog.isShowing()) {
				mProgressDialog = new Dialog(getActivity());
				mProgressDialog.setContentView(R.layout.dialog_progress);
				mProgressDialog.setCancelable(isCancel);
				TextView tvMsg = (TextView) mProgressDialog.findViewById(R.id.progress_msg);
				if (TextUtils.isEmpty(message)) {
					tvMsg.setVisibility(View.GONE);
				} else {
					tvMsg.setVisibility(View.VISIBLE);
					tvMsg.setText(message);
				}
				mProgressDialog.show();
			}
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		}
	}

	public void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean onBackPress() {
		return false;
	}
}
