/*
 * Lists address entries as region_item rows that show only each entry's name. getItem returns the
 * whole GetAddressListResult, so a selection handler gets the entry's id and addresstemplate as
 * well as its name. Rows are recycled through a ViewHolder kept in the tag.
 */
package com.bralatro.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralatro.user.R;
import com.bralatro.user.bean.result.GetAddressListResult;

import java.util.ArrayList;

/**
 * The estates by name.
 */
public class ChooseVillageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<GetAddressListResult> list;

	public ChooseVillageAdapter(Context context, ArrayList<GetAddressListResult> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflate only when nothing is recycled, and keep the holder in the tag for later binds.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.region_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null name leaves the row empty.
		viewHolder.tv_address_name.setText(list.get(position).getName());
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_address_name;

		private ViewHolder(View view) {
			tv_address_name = (TextView) view.findViewById(R.id.tv_address_name);
		}
	}
}
