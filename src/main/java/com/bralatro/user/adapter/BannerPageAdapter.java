/*
 * Builds banner pages on demand. Each page is a new ImageView filled from the address at its
 * position and removed when the pager drops it. A tap calls the Handler.Callback directly, on the
 * tapping thread, with a Message whose arg1 is the page index.
 */
package com.bralatro.user.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralatro.user.imageloader.YwbImageLoader;

import java.util.ArrayList;

/**
 * One image page per address. A tap on a page sends the callback a Message whose arg1 is the
 * page's index.
 */
public class BannerPageAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<String> urls;
	private Handler.Callback callback;

	public BannerPageAdapter(Context context, ArrayList<String> urls, Handler.Callback callback) {
		this.context = context;
		this.urls = urls;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages rather than failing.
		return urls == null ? 0 : urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		new YwbImageLoader(context).loadImage(urls.get(position), imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = Message.obtain();
				// position is captured per page, so page 2 always reports arg1 2.
				msg.arg1 = position;
				callback.handleMessage(msg);
			}
		});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so changed
		// addresses replace the images already shown.
		return POSITION_NONE;
	}
}
