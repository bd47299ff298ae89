/*
 * A two-button confirm dialog with a message, built from the common_dialog layout. Both
 * constructors call initView, which binds the views and sets the click handling. setMessage and
 * setOkCancle return the dialog, so calls can be chained before showDilaog. Either button calls
 * the matching listener method, if one was given, then dismisses. The constructor that takes only
 * a theme leaves listener null, so its buttons only close the dialog.
 */
package com.bralatro.user.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralatro.user.R;
import com.bralatro.user.listener.CommonBtnClickListener;
import com.bralatro.user.util.AndroidUtils;

public class CommonPopDialog extends Dialog implements View.OnClickListener {
	private TextView tv_msg;
	private Context context;
	private TextView tv_ok;
	private TextView tv_cancel;
	private CommonBtnClickListener listener;

	public CommonPopDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initView();
	}

	public CommonPopDialog(Context context, CommonBtnClickListener listener) {
		super(context, R.style.CustomStyleDialog);
		this.context = context;
		this.listener = listener;
		initView();
	}

	private void initView() {
		setContentView(R.layout.common_dialog);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		setAttribute();
	}

	private void setAttribute() {
		tv_ok.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		int deviceWidth = (int) AndroidUtils.getDeviceWidth(context);
		// Window width is the device width less 100 dp in total.
		layoutParams.width = deviceWidth - AndroidUtils.dip2px(context, 100);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:
			if (listener != null) {
				listener.onOkBtnClick();
			}
			dismiss();
			break;
		case R.id.tv_cancel:
			if (listener != null) {
				listener.onCancelBtnClick();
			}
			dismiss();
			break;
		}
	}

	public CommonPopDialog setMessage(String msg) {
		tv_msg.setText(msg);
		return this;
	}

	public CommonPopDialog setMessage(int msgId) {
		tv_msg.setText(msgId);
		return this;
	}

	public CommonPopDialog setOkCancle(String ok, String cancle) {
		tv_ok.setText(ok);
		tv_cancel.setText(cancle);
		return this;
	}

	public CommonPopDialog setOkCancle(int okId, int cancleId) {
		tv_ok.setText(okId);
		tv_cancel.setText(cancleId);
		return this;
	}

	public void showDilaog() {
		// Shows only when not already visible, so repeated calls don't show it again.
		if (this != null && !this.isShowing()) {
			this.show();
		}
	}
}
