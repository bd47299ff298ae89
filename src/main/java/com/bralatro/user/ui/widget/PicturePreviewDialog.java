/*
 * A full-screen image preview: a ViewPager over a URL list with a "page/total" counter. The
 * constructor inflates the layout, stretches the window to match its parent, and builds the pager
 * adapter around the list passed in. onPageSelected rewrites the counter as pages change. Page
 * clicks reach the adapter's callback, which passes the message's arg1 as the index to the
 * listener from setPageOnClick. reflesh swaps in new URLs, either taking a list when none was held
 * or refilling the held one.
 */
package com.bralatro.user.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralatro.user.R;
import com.bralatro.user.adapter.BannerPageAdapter;

import java.util.ArrayList;

public class PicturePreviewDialog extends Dialog {
	private ArrayList<String> imgUrls;
	private RelativeLayout previewRl;
	private ViewPager previewVp;
	private TextView pageTv;
	private View view;
	private BannerPageAdapter pageAdapter;
	private Context context;
	private CirculatoryViewPager.PageClickListenner pageClickListenner;

	public PicturePreviewDialog(Context context, ArrayList<String> imgUrls) {
		super(context, R.style.PreviewDialog);
		this.imgUrls = imgUrls;
		this.context = context;
		initView();
	}

	private void initView() {
		// Inflated without a parent, so the layout params given to setContentView below set its
		// size.
		view = getLayoutInflater().inflate(R.layout.preview_picture, null);
		previewRl = (RelativeLayout) view.findViewById(R.id.previewRl);
		previewVp = (ViewPager) view.findViewById(R.id.previewVp);
		pageTv = (TextView) view.findViewById(R.id.pageTv);
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		// A touch outside the content closes the preview.
		setCanceledOnTouchOutside(true);

		initViewPager();
	}

	private void initViewPager() {
		pageAdapter = new BannerPageAdapter(context, imgUrls, callback);
		previewVp.setAdapter(pageAdapter);
		previewVp.setOnPageChangeListener(new MyPageChangeListener());
		previewVp.setPageMargin(15);
		if (imgUrls != null && imgUrls.size() > 0) {
			// The counter starts at "1/n"; with a null or empty list it keeps the layout's own
			// text.
			pageTv.setText("1/" + imgUrls.size());
		}
	}

	public void setPageOnClick(CirculatoryViewPager.PageClickListenner pageClickListenner) {
		this.pageClickListenner = pageClickListenner;
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			if (imgUrls != null && imgUrls.size() > 0) {
				// Pager positions start at 0, so position 2 of 5 images shows "3/5".
				pageTv.setText((position + 1) + "/" + imgUrls.size());
			}
		}
	}

	private Handler.Callback callback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (pageClickListenner != null) {
				pageClickListenner.click(msg.arg1);
			}
			return false;
		}
	};

	/**
	 * Replaces the shown images with the given list.
	 */
	public void reflesh(ArrayList<String> imgUrls) {
		// A held list is refilled in place, so imgUrls must not be null in that case; the held list
		// itself is kept as it is. The counter text is set only when no list was held before.
		if (this.imgUrls == null) {
			this.imgUrls = imgUrls;
			// Builds a new adapter around the adopted list and attaches it to the pager again.
			initViewPager();
		} else if (this.imgUrls != imgUrls) {
			this.imgUrls.clear();
			this.imgUrls.addAll(imgUrls);
		}
		// Runs in every branch, including when the caller passes back the same list object after
		// editing it.
		pageAdapter.notifyDataSetChanged();
	}
}
