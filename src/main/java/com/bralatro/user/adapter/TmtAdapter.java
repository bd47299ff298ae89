/*
 * Lists appointment records in tmt_item rows, each with the class text from
 * AndroidUtils.getOrderStr and the order time, recycled through a ViewHolder in the tag. getItem
 * returns the record itself, which is Serializable, so a selected record can be put whole into an
 * Intent or Bundle.
 */
package com.bralatro.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralatro.user.R;
import com.bralatro.user.bean.result.QuirytmtResult;
import com.bralatro.user.util.AndroidUtils;

import java.util.ArrayList;

/**
 * The open appointments, with their kind and time.
 */
public class TmtAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<QuirytmtResult> list;

	public TmtAdapter(Context context, ArrayList<QuirytmtResult> list) {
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
		if (convertView == null) {
			// Inflate only when there is no row to recycle, keeping the holder in the tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.tmt_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		QuirytmtResult result = list.get(position);
		viewHolder.tv_class.setText(AndroidUtils.getOrderStr(context, result.getClassid()));
		// ordertime already arrives as text, so it is shown as is, unlike the millisecond times of
		// the other lists.
		viewHolder.tv_time.setText(result.getOrdertime());
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_class, tv_time;

		private ViewHolder(View view) {
			tv_class = (TextView) view.findViewById(R.id.tv_class);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
		}
	}
}
