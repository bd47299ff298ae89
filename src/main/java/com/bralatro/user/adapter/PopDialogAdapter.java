/*
 * Shows the choices as pop_listview_item rows, with the check image visible only on the row whose
 * text equals lastSelect. BankPopAdapter calls this getView and decorates the row it returns, so
 * both rely on the tv_item id. After setLastSelect the caller must call notifyDataSetChanged to
 * move the mark.
 */
package com.bralatro.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralatro.user.R;

/**
 * The choices of a picker; the last choice is marked.
 */
public class PopDialogAdapter extends BaseAdapter {
	private Context context;
	private String[] list;
	/**
	 * This is null until setLastSelect is called, and while it is null no row is marked.
	 */
	private String lastSelect;

	public PopDialogAdapter(Context context, String[] list) {
		this.context = context;
		this.list = list;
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
		viewHolder.tv_item.setText(list[position]);
		// Visibility is set both ways because rows are recycled; if the same text appears twice,
		// both rows are marked.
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
