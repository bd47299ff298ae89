/*
 * Base for the app's screens: onCreate runs getSaveState, registers the activity with
 * ActivityTaskManager, then calls initData, initView and setAttribute in that order, so subclasses
 * can rely on that sequence. Network requests go through RequestManager tagged with the activity,
 * share one progress dialog and one error listener, and are cancelled when the screen stops or, if
 * the flag is set, when it is destroyed. The class also reports page start and end to analytics
 * and hides the soft keyboard when a press lands outside the focused text field.
 */
package com.bralatro.user.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.charlie.lee.androidcommon.http.RequestManager;
import com.umeng.analytics.MobclickAgent;
import com.bralatro.user.R;
import com.bralatro.user.util.ActivityTaskManager;

/**
 * activity的基类
 * 
 */
public abstract class BaseActivity extends FragmentActivity {

	/** 分页加载，起始页码 */
	public int pageNo = 0;

	/** 分页加载，每页加载条目数 */
	public int pageSize = 20;

	/** 是否销毁界面的时候取消请求, 默认不取消 */
	public boolean cancelRequestAfterDestory = false;
	
	/**
	 * Shared by all requests of this screen; showProgress reuses it while it is showing, so
	 * overlapping requests show one dialog and the first dismissProgress closes it.
	 */
	private ProgressDialog mProgressDialog;
	

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		getSaveState(bundle);
		// Paired with popActivity in onDestroy.
		ActivityTaskManager.getInstance().pushActivity(this);
		
		initData();
		initView();
		setAttribute();
	}

	/**
	 * Hook with an empty default, called before initData so a subclass can restore state from the
	 * bundle, which is null on a first launch.
	 */
	protected void getSaveState(Bundle bundle) {
		
	}
	
	/**
	 * 初始化界面属性
	 */
	protected abstract void setAttribute();

	/**
	  * 初始化控件
	  */
	 protected abstract void initView();
	 
	
	@Override
	protected void onStop() {
		super.onStop();
		// By default pending requests tagged with this activity are cancelled once it is no longer
		// visible. Setting the flag moves the cancellation to onDestroy. A cancelled request calls
		// no listener, so its progress dialog is closed here.
		if (!cancelRequestAfterDestory) {
			RequestManager.getInstance().cancelAll(this);
			dismissProgress();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityTaskManager.getInstance().popActivity(this);
		if (cancelRequestAfterDestory) {
			RequestManager.getInstance().cancelAll(this);
			dismissProgress();
		}
	}

	/**
	 * 初始化数据
	 */
	protected abstract void initData();

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		String className = getClass().getSimpleName();
		// These three screens are left out of page tracking here; onResume skips the same names,
		// so page start and end stay paired.
		if (!className.equals("MainActivity") && !className.equals("WaitAuditActivity") && !className.equals("IncomeHistoryActivity")) {
			MobclickAgent.onPageEnd(getClass().getSimpleName());
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		String className = getClass().getSimpleName();
		if (!className.equals("MainActivity") && !className.equals("WaitAuditActivity") && !className.equals("IncomeHistoryActivity")) {
			MobclickAgent.onPageStart(getClass().getSimpleName());
		}
		super.onResume();
	}

	/**
	 *  隐藏输入键盘
	  */
	protected void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 显示或隐藏键盘
	 */
	protected void showOrHideKeyboard() {
		((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the initial press is checked, and the event is always passed on, so hiding the
		// keyboard never consumes the touch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideKeyboard(v, ev)) {
				hideKeyboard(v);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the press lies outside its window
	 * bounds. Example: a field at left 10, top 100, 200 wide and 50 high spans 10..210 by
	 * 100..150; a press at (50, 120) keeps the keyboard and one at (50, 200) hides it. The edges
	 * are exclusive, so a press exactly on the border counts as outside.
	 */
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 设置显示progressbar
	 * @param title
	 * @param msg
	 * @param isCancelable
	 */
	public void showProgress(final String title, String msg, boolean isCancelable){
		try {
			// A new dialog is built only when none is showing; setContentView is called after show
			// and replaces the default progress layout.
			if(mProgressDialog == null || !mProgressDialog.isShowing()){
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.show();
				mProgressDialog.setContentView(R.layout.dialog_progress);
				mProgressDialog.setCancelable(isCancelable);
				TextView msgView = (TextView) mProgressDialog.findViewById(R.id.progress_msg);
				// An empty or null message hides the message text view.
				if(TextUtils.isEmpty(msg))
					msgView.setVisibility(View.GONE);
				else{
					msgView.setVisibility(View.VISIBLE);
					msgView.setText(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismissProgress(){
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			try {
				// Exceptions from dismiss are caught and printed, so a late dismissal does not
				// crash the screen.
				mProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 请求数据
	 * 
	 * @param req
	 *            请求内容
	 */
	public void executeRequest(Request<?> req) {
		// Tags the request with this activity, the same object onStop and onDestroy pass to
		// cancelAll.
		RequestManager.getInstance().addRequest(req, this);
	}

	/**
	 * 添加请求，能与tag绑定(配合{@link #cancelRequest})
	 * 
	 * @param req
	 *            请求
	 * @param tag
	 *            tag标签
	 */
	protected void executeRequest(Request<?> req, Object tag) {
		// Requests added under another tag are not covered by the cancelAll(this) calls in onStop
		// and onDestroy, and need cancelRequest with that tag.
		RequestManager.getInstance().addRequest(req, tag);
	}

	/**
	 * 取消请求
	 * 
	 * @param tag
	 *            tag标签
	 */
	protected void cancelRequest(Object tag) {
		RequestManager.getInstance().cancelAll(tag);
	}

	/**
	 * 返回错误处理方式
	 * 
	 * @return 错误Listener
	 */
	protected Response.ErrorListener getErrorListener() {
		// Every failure closes the progress dialog, lets the subclass react in onRequestFailed,
		// then shows a generic error toast.
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				onRequestFailed();
				Toast.makeText(BaseActivity.this,R.string.error_request_inform, Toast.LENGTH_LONG).show();
			}
		};
	}

	/**
	 * A request failed. A screen with a pull-to-refresh list stops its refresh and load-more here.
	 */
	protected void onRequestFailed() {
	}

}
