/*
 * A single-choice list dialog whose options come from one of three string arrays, chosen by type:
 * age, sex or education. setTitleAndType must run before show(String), because it loads strs and
 * creates the adapter that show and the click handler use. A tapped row sends its text and the
 * current type, not the row position, to the listener, then dismisses. show(String) marks the
 * earlier choice, using the "has not chosen" text when that choice is empty or equals the "unfill"
 * text.
 */
package com.bralatro.user.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralatro.user.R;
import com.bralatro.user.adapter.PopDialogAdapter;
import com.bralatro.user.listener.PopItemClickListener;
import com.bralatro.user.util.AndroidUtils;

public class PopDialog extends Dialog {
	public static final int AGE = 1;
	public static final int SEX = 2;
	public static final int EDUCATION = 3;
	private TextView tv_title;
	private ListView lv;
	private PopDialogAdapter adapter;
	private String[] strs;
	private Context context;
	private PopItemClickListener listener;
	private int type;

	public PopDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initView();
	}

	public PopDialog(Context context) {
		super(context, R.style.CustomStyleDialog);
		this.context = context;
		initView();
	}

	private void initView() {
		setContentView(R.layout.pop_dialog);
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv = (ListView) findViewById(R.id.lv);
		setAttribute();
	}

	private void setAttribute() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (listener != null) {
					// The type goes with the text so one listener can tell which of AGE, SEX or
					// EDUCATION the choice belongs to.
					listener.onPopItemClick(strs[position], type);
				}
				dismiss();
			}
		});
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		int deviceWidth = (int) AndroidUtils.getDeviceWidth(context);
		// Window width is the device width less 20 dp in total.
		layoutParams.width = deviceWidth - AndroidUtils.dip2px(context, 20) ;
	}

	public void setTitleAndType(String title, int type) {
		tv_title.setText(title);
		this.type = type;
		// A type other than the three constants leaves strs as it was after the last call (null on
		// the first call), and the adapter is built from that.
		switch (type) {
		case AGE:
			strs = context.getResources().getStringArray(R.array.age);
			break;
		case SEX:
			strs = context.getResources().getStringArray(R.array.sex);
			break;
		case EDUCATION:
			strs = context.getResources().getStringArray(R.array.education);
			break;
		}
		adapter = new PopDialogAdapter(context, strs);
		lv.setAdapter(adapter);
	}

	public void setListener(PopItemClickListener listener) {
		this.listener = listener;
	}

	public void show(String lastSelect) {
		if (this != null && !this.isShowing()) {
			String last;
			// An empty value and the "unfill" text both mean nothing has been picked yet.
			if (TextUtils.isEmpty(lastSelect)
					|| lastSelect.equals(context.getString(R.string.unfill))) {
				last = context.getResources()
						.getString(R.string.has_not_choose);
			} else {
				last = lastSelect;
			}
			adapter.setLastSelect(last);
			adapter.notifyDataSetChanged();
			this.show();
		}
	}
}
