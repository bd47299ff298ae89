/*
 * Shows an image banner: a ViewPager fed from a list of image URLs, an optional row of page dots,
 * and automatic paging on a timer. setData copies URLs into the list the page adapter already
 * holds, so the adapter must exist before setData runs; initView builds it, and only the attribute
 * constructor calls initView. startCirculation starts a single-thread scheduler that steps
 * currentItem every three seconds and posts a message to a Handler, which changes the page on the
 * thread that built the view. A touch-down pauses stepping until up or cancel, and every page
 * selection writes back currentItem and moves the highlighted dot.
 */
package com.bralatro.user.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bralatro.user.R;
import com.bralatro.user.adapter.BannerPageAdapter;
import com.bralatro.user.adapter.BannerPointAdapter;
import com.bralatro.user.util.AndroidUtils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CirculatoryViewPager extends LinearLayout {

	private ViewPager bannerViewPage;
	private GridView pointGridview;
	private BannerPageAdapter pageAdapter;
	private BannerPointAdapter gridViewAdapter;
	private ScheduledExecutorService executorService;
	/**
	 * Both fields are volatile because the scheduler thread reads them while the UI thread writes
	 * them from the page-change and touch callbacks.
	 */
	private volatile int currentItem = 0;
	private volatile boolean stopPlay = false;
	private static final int CHANGE_PAGE = 1;
	/**
	 * In seconds; it is both the first delay and the gap between steps in scheduleWithFixedDelay.
	 */
	private static final long DELAY_TIME = 3;
	private static final int POINT_SPACE = 8;
	/**
	 * Screen density, used to turn the dp spacing into pixels; the field is static, so all
	 * instances share the last value read.
	 */
	private static float density = 0;
	private ArrayList<String> imgUrls = new ArrayList<String>();
	private ViewPagerHandler handler = new ViewPagerHandler();
	private int type;
	private int defaultIcon;
	private Context mContext;
	private PageClickListenner pageClickListenner;

	public interface PageClickListenner {
		void click(int index);
	}

	public CirculatoryViewPager(Context context) {
		super(context);
	}

	public CirculatoryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView(attrs);
	}

	private void initView(AttributeSet attrs) {
		TypedArray typedArray = mContext.obtainStyledAttributes(attrs,
				R.styleable.CirculatoryVp);
		// Only the value 1 turns on the dots.
		type = typedArray.getInt(R.styleable.CirculatoryVp_defaultIcon, 0);
		typedArray.recycle();
		density = AndroidUtils.getDeviceDisplayDensity(mContext
				.getApplicationContext());
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.circulatory_viewpager_layout, null);
		bannerViewPage = (ViewPager) view.findViewById(R.id.bannerViewPage);
		pointGridview = (GridView) view.findViewById(R.id.pointGridview);
		initBannerView();
		addView(view);
	}

	public void setData(ArrayList<String> imgsStr) {
		if (imgsStr != null && imgsStr.size() > 0) {
			// Clearing and refilling keeps the same list object the adapter was given in
			// initBannerView. A null or empty argument leaves the current images in place.
			imgUrls.clear();
			imgUrls.addAll(imgsStr);
			pageAdapter.notifyDataSetChanged();
			if (type == 1) {
				initPointGridView();
			}
		}
	}

	private void initBannerView() {
		pageAdapter = new BannerPageAdapter(mContext, imgUrls, callback);
		bannerViewPage.setAdapter(pageAdapter);
		bannerViewPage.setOnPageChangeListener(new MyPageChangeListener());
		bannerViewPage.setOnTouchListener(new MyPageTouchListener());
		bannerViewPage.setPageMargin(15);
	}

	private void initPointGridView() {
		int size = imgUrls.size();
		pointGridview.setNumColumns(size);
		gridViewAdapter = new BannerPointAdapter(mContext, size);
		pointGridview.setAdapter(gridViewAdapter);
		ViewGroup.LayoutParams lp = pointGridview.getLayoutParams();
		// width of all points plus the gaps between them
		lp.width = Math.round(density * POINT_SPACE * size)
				+ Math.round(density * POINT_SPACE * (size - 1));
		pointGridview.setLayoutParams(lp);
	}

	public void startCirculation() {
		// With zero or one image no scheduler starts, so there is no timed paging.
		if (imgUrls.size() > 1) {
			executorService = Executors.newSingleThreadScheduledExecutor();
			executorService.scheduleWithFixedDelay(new ViewPagerTask(),
					DELAY_TIME, DELAY_TIME, TimeUnit.SECONDS);
		}
	}

	public void stopCirculation() {
		if (executorService != null && !executorService.isShutdown()) {
			// shutdown stops any further scheduled runs; a later startCirculation creates a new
			// executor.
			executorService.shutdown();
		}
	}

	public void setPageOnClick(PageClickListenner pageClickListenner){
		this.pageClickListenner = pageClickListenner;
	}
	private class ViewPagerTask implements Runnable {

		@Override
		public void run() {
			if (imgUrls.size() == 0 || stopPlay) {
				return;
			} else {
				// Wraps at the end: with 4 images, item 3 steps to 0. This runs on the scheduler
				// thread, so it only computes the index and posts CHANGE_PAGE, and the handler
				// applies it.
				currentItem = (currentItem + 1) % imgUrls.size();
				handler.obtainMessage(CHANGE_PAGE).sendToTarget();
			}
		}

	}

	private class ViewPagerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_PAGE:
				bannerViewPage.setCurrentItem(currentItem);
				break;
			}
		}
	}

	private Handler.Callback callback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (pageClickListenner != null) {
				// arg1 of the message the page adapter delivers is passed on as the clicked page
				// index.
				pageClickListenner.click(msg.arg1);
			}
			return false;
		}
	};

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the timed paging counting on from a page the user swiped to.
			currentItem = position;
			// gridViewAdapter stays null until setData has run with type 1, so without dots this
			// step is skipped.
			if (gridViewAdapter != null) {
				gridViewAdapter.setCurrentIndex(position);
				gridViewAdapter.notifyDataSetInvalidated();
			}
		}
	}

	private class MyPageTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// While stopPlay is true, ViewPagerTask skips its ticks. Returning false below
				// lets the ViewPager still handle the swipe.
				stopPlay = true;
				break;
			case MotionEvent.ACTION_UP:
				stopPlay = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				stopPlay = false;
			default:
				break;
			}
			return false;
		}
	}
}
