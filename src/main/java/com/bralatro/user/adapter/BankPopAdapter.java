package com.bralatro.user.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralatro.user.R;

/**
 * The banks with their logos; the last choice is marked.
 */
public class BankPopAdapter extends BaseAdapter {
	private Context context;
	private String[] list;
	private TypedArray logos;
	private String lastSelect;

	public BankPopAdapter(Context context, String[] list, TypedArray logos) {
		this.context = context;
		this.list = list;
		this.logos = logos;
	}

	/** Marks the row equal to lastSelect. */
	public void setLastSelect(String lastSelect) {
		this.lastSelect = lastSelect;
	}

	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pop_listview_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Drawable logo = context.getResources().getDrawable(logos.getResourceId(position, R.drawable.yinhang));
		logo.setBounds(0, 0, logo.getMinimumWidth(), logo.getMinimumHeight());
		viewHolder.tv_item.setCompoundDrawables(logo, null, null, null);
		viewHolder.tv_item.setText(list[position]);
		viewHolder.iv_select.setVisibility(list[position].equals(lastSelect) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_item;
		private ImageView iv_select;

		private ViewHolder(View view) {
			tv_item = (TextView) view.findViewById(R.id.tv_item);
			iv_select = (ImageView) view.findViewById(R.id.iv_select);
		}
	}
}
