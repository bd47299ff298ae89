/*
 * Supplies one dot view per banner page. The highlight follows currentIndex, which only getView
 * reads, so after setCurrentIndex the caller must call notifyDataSetChanged to move it.
 */
package com.bralatro.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bralatro.user.R;

/**
 * The banner's dots, one per page; the current page's dot is highlighted.
 */
public class BannerPointAdapter extends BaseAdapter {
	private Context context;
	private int count;
	private int currentIndex = 0;

	public BannerPointAdapter(Context context, int count) {
		this.context = context;
		this.count = count;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Dots carry no data, so the item and its id are both the position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView point = convertView == null ? new ImageView(context) : (ImageView) convertView;
		// The image is set on every bind, so a recycled dot never keeps an old highlight.
		point.setImageResource(position == currentIndex ? R.drawable.banner_point_hov : R.drawable.banner_point_default);
		return point;
	}
}
