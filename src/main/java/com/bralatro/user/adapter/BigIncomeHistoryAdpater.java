/*
 * Shows finished pickup records in list order, one income_history_item row each, reusing rows
 * through a ViewHolder stored in the row's tag. A row holds the creation time to the minute, the
 * class text from AndroidUtils.getOrderStr and, chosen by status, either the amount or the
 * cancelled text. The list is read live, so callers change it and then call notifyDataSetChanged.
 */
package com.bralatro.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralatro.user.R;
import com.bralatro.user.bean.result.BigIncomeHistoryResult;
import com.bralatro.user.util.AndroidUtils;
import com.bralatro.user.util.FormatNumberUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The finished pickups: booking time, kind, and the income in yuan or the cancelled mark.
 */
public class BigIncomeHistoryAdpater extends BaseAdapter {
	private Context context;
	private ArrayList<BigIncomeHistoryResult> list;

	public BigIncomeHistoryAdpater(Context context, ArrayList<BigIncomeHistoryResult> list) {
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
		// A row is inflated only when none comes for recycling; its holder goes in the tag so
		// later binds skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.income_history_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BigIncomeHistoryResult result = list.get(position);
		viewHolder.tv_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(result.getCreatetime())));
		viewHolder.tv_classification.setText(AndroidUtils.getOrderStr(context, result.getClassid()));
		// Only status 1 shows an amount; any other status shows trade_cancel.
		if (result.getStatus() == 1) {
			// value is in hundredths and is divided as a double: 1250 becomes 12.5 before
			// formatting, where integer division would give 12.
			viewHolder.tv_income.setText(FormatNumberUtil.getInstance(0).format(result.getValue() / 100.0));
		} else {
			viewHolder.tv_income.setText(R.string.trade_cancel);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_time, tv_classification, tv_income;

		private ViewHolder(View view) {
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_classification = (TextView) view.findViewById(R.id.tv_classification);
			tv_income = (TextView) view.findViewById(R.id.tv_income);
		}
	}
}
