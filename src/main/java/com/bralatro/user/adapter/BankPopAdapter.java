/*
 * Adds bank logos to the picker rows. The inherited getView builds the row with its name and mark,
 * and this puts the logo at the same index of logos to the left of the text, so names and logos
 * must share one order.
 */
package com.bralatro.user.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralatro.user.R;

/**
 * The banks with their logos; the last choice is marked, as in any picker.
 */
public class BankPopAdapter extends PopDialogAdapter {
	private Context context;
	private TypedArray logos;

	public BankPopAdapter(Context context, String[] list, TypedArray logos) {
		super(context, list);
		this.context = context;
		this.logos = logos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Drawable logo = context.getResources().getDrawable(logos.getResourceId(position, R.drawable.yinhang));
		// setCompoundDrawables draws nothing without bounds, so the logo gets its own minimum
		// size.
		logo.setBounds(0, 0, logo.getMinimumWidth(), logo.getMinimumHeight());
		((TextView) view.findViewById(R.id.tv_item)).setCompoundDrawables(logo, null, null, null);
		return view;
	}
}
