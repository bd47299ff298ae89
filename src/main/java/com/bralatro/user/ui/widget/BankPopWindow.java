/*
 * Shows a focusable drop-down list of bank names with logos, as wide as the device, and reports
 * which entry was tapped. The constructor fixes the order of setup: initData loads the name and
 * logo arrays and builds the adapter, then initView inflates the list and attaches that adapter,
 * then setAttribute adds the click handler to the list initView created. A tap sends the name and
 * its position to the listener from setListener, then closes the window. setLastSelect passes a
 * name to the adapter and redraws the rows.
 */
package com.bralatro.user.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bralatro.user.R;
import com.bralatro.user.adapter.BankPopAdapter;
import com.bralatro.user.listener.PopItemClickListener;
import com.bralatro.user.util.AndroidUtils;

public class BankPopWindow extends PopupWindow {
	private Context context;
	private PopItemClickListener listener;
	private ListView lv_bank;
	private String[] strings;
	private BankPopAdapter popAdapter;
	private TypedArray imgReses;

	public BankPopWindow(Context context) {
		super(context);
		this.context = context;
		initData();
		initView();
		setAttribute();
	}

	private void initData() {
		Resources resources = context.getResources();
		// Names and logos come from two parallel resource arrays, so entry i of strings should
		// match entry i of imgReses; the click handler looks up strings by list position.
		strings = resources.getStringArray(R.array.bankname);
		imgReses = resources.obtainTypedArray(R.array.banklogo);
		popAdapter = new BankPopAdapter(context, strings, imgReses);
	}

	private void initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.bank_pop,
				null);
		setContentView(view);
		lv_bank = (ListView) view.findViewById(R.id.lv_bank);
		lv_bank.setAdapter(popAdapter);
		setBackgroundDrawable(new BitmapDrawable());
		setWidth((int) AndroidUtils.getDeviceWidth(context));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		update();
	}

	public void setListener(PopItemClickListener listener) {
		this.listener = listener;
	}

	private void setAttribute() {
		lv_bank.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (listener != null) {
					listener.onPopItemClick(strings[position], position);
				}
				// The window closes on every tap, whether or not a listener was set.
				dismiss();
			}
		});
	}

	public void setLastSelect(String str) {
		popAdapter.setLastSelect(str);
		popAdapter.notifyDataSetChanged();
	}
}
