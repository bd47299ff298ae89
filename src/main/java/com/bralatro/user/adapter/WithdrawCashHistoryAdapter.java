/*
 * Binds a list of withdrawal history records to list rows, showing each record's creation time, a
 * status label, an amount and a destination account number. The list is held by reference, not
 * copied, so getCount, getItem and getView read whatever the list holds at the time of the call.
 * getView reuses recycled rows by storing a ViewHolder in each row's tag.
 */
package com.bralatro.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralatro.user.R;
import com.bralatro.user.bean.result.WithdrawCashHistoryResult;
import com.bralatro.user.util.FormatNumberUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WithdrawCashHistoryAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<WithdrawCashHistoryResult> list;

	public WithdrawCashHistoryAdapter(Context context,
			ArrayList<WithdrawCashHistoryResult> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must not be null, because size() is called on it
		// directly.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so an id follows the position rather than the
		// record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.withdrawcash_history_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries the holder set when it was first inflated, so
			// findViewById is not repeated.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		WithdrawCashHistoryResult incomeHistoryResult = list.get(position);
		// createtime is read as milliseconds since the epoch, as new Date(long) expects, and is
		// shown to the minute in the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		viewHolder.tv_time.setText(format.format(new Date(incomeHistoryResult
				.getCreatetime())));
		// Status codes 0, 1 and 2 pick the tixianzhong, success and fail strings. Any other code
		// leaves the text untouched, so a recycled row keeps the previous record's status.
		switch (incomeHistoryResult.getStatus()) {
		case 0:
			viewHolder.tv_status.setText(R.string.tixianzhong);
			break;
		case 1:
			viewHolder.tv_status.setText(R.string.success);
			break;
		case 2:
			viewHolder.tv_status.setText(R.string.fail);
			break;
		}
		// The amount is divided by 100.0 before formatting, so 12345 becomes 123.45.
		String amount = FormatNumberUtil.getInstance(0).format(
				incomeHistoryResult.getAmount() / 100.0);
		viewHolder.tv_amount.setText(amount);
		viewHolder.tv_account.setText(incomeHistoryResult.getDestaccnumber());
		return convertView;
	}

	/**
	 * Caches the four TextViews of one inflated row so that they are looked up only once.
	 */
	private class ViewHolder {
		private TextView tv_time, tv_status, tv_account, tv_amount;

		private ViewHolder(View convertView) {
			tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			tv_account = (TextView) convertView.findViewById(R.id.tv_account);
			tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
		}
	}
}
