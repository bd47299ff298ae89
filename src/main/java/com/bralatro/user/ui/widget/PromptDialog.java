/*
 * A one-button notice dialog with a title that starts as the prompt string, a message and a
 * confirm button. Both constructors run initView, which binds the views and sets the button
 * handler. setTitleAndMsg or setMsg fill in the text, and the button calls the listener, if one is
 * set, before dismissing.
 */
package com.bralatro.user.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bralatro.user.R;
import com.bralatro.user.listener.PromptSureBtnClickListener;
import com.bralatro.user.util.AndroidUtils;

public class PromptDialog extends Dialog {
	private TextView tv_prompt_title;
	private TextView tv_prompt_msg;
	private Button btn_sure;
	private PromptSureBtnClickListener listener;
	private Context context;

	public PromptDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initView();
	}

	public PromptDialog(Context context) {
		super(context, R.style.CustomStyleDialog);
		this.context = context;
		initView();
	}

	private void initView() {
		setContentView(R.layout.prompt_dialog);
		tv_prompt_title = (TextView) findViewById(R.id.tv_prompt_title);
		tv_prompt_msg = (TextView) findViewById(R.id.tv_prompt_msg);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		setAttribute();
	}

	private void setAttribute() {
		// Default title; setTitleAndMsg replaces it.
		tv_prompt_title.setText(R.string.prompt);
		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPromptSureBtnClick();
				}
				// The dialog closes even when no listener was set.
				dismiss();
			}
		});
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		int deviceWidth = (int) AndroidUtils.getDeviceWidth(context);
		// Window width is the device width less 40 dp in total.
		layoutParams.width = deviceWidth - AndroidUtils.dip2px(context, 40);
	}

	public void setTitleAndMsg(String title, String msg) {
		tv_prompt_title.setText(title);
		tv_prompt_msg.setText(msg);
	}
	
	public void setMsg(String msg) {
		tv_prompt_msg.setText(msg);
	}

	public void setListener(PromptSureBtnClickListener listener) {
		this.listener = listener;
	}
}
