/*
 * Lists scanned records that wait for audit, one pending_audit_item row each showing only the scan
 * time; getItem returns the whole record. Rows are recycled through a ViewHolder in the tag, and
 * the list is read live, so changing it and calling notifyDataSetChanged updates the view.
 */
package com.bralatro.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralatro.user.R;
import com.bralatro.user.bean.result.QuiryPendingResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The scanned bags that wait for their audit, with their scan time.
 */
public class PendingAuditAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<QuiryPendingResult> list;

	public PendingAuditAdapter(Context context, ArrayList<QuiryPendingResult> list) {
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
		// Inflate only when there is no recycled row; the tag keeps the holder for later binds.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pending_audit_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// scantime is milliseconds since the epoch; seconds are dropped, so two scans in one
		// minute show the same text.
		viewHolder.tv_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(list.get(position).getScantime())));
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_time;

		private ViewHolder(View view) {
			tv_time = (TextView) view.findViewById(R.id.tv_time);
		}
	}
}
