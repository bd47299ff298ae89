/*
 * Shows two fragments in a ViewPager, one for pending audit and one for appointments, switched
 * either by swiping or by tapping the two tab labels. Page changes keep the selected state of the
 * labels in step, and scrolling slides a triangle indicator that is half the screen wide beneath
 * the active tab. Opening the screen sets RESULT_OK right away, so any caller waiting for a result
 * always gets OK.
 */
package com.bralatro.user.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralatro.user.R;
import com.bralatro.user.adapter.FragmentAdapter;
import com.bralatro.user.ui.fragment.AppointFragment;
import com.bralatro.user.ui.fragment.PendingAuditFragment;

import java.util.ArrayList;

public class WaitAuditActivity extends BaseActivity implements View.OnClickListener {

	private Button back_btn;
	private TextView tv_cuyu, tv_yuyue;
	private TextView title_tv;
	private PendingAuditFragment pendingAuditFragment;
	private AppointFragment appointFragment;
	private FragmentAdapter adapter;
	private FragmentManager manager;
	private ArrayList<Fragment> fragmentList;
	private ViewPager viewPager;
	private ImageView iv_sanjiao;
	/**
	 * Screen width in pixels, measured once in initTabLineWidth and used to size and place the
	 * indicator.
	 */
	private int screenWidth;
	/**
	 * Index of the last selected page; onPageScrolled uses it to tell which way the indicator is
	 * moving.
	 */
	private int currentIndex;

	@Override
	protected void initData() {
		fragmentList = new ArrayList<Fragment>();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.wait_audit);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		iv_sanjiao = (ImageView) findViewById(R.id.iv_sanjiao);
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_btn = (Button) findViewById(R.id.back_btn);
		tv_cuyu = (TextView) findViewById(R.id.tv_cuyu);
		tv_yuyue = (TextView) findViewById(R.id.tv_yuyue);
	}

	@Override
	protected void setAttribute() {
		// Must run first so screenWidth is set before any scroll callback computes a margin; it
		// relies on initView having bound iv_sanjiao.
		initTabLineWidth();
		title_tv.setText(R.string.pending_audit);
		// 返回收入管理时刷新余额
		setResult(RESULT_OK);
		back_btn.setOnClickListener(this);
		tv_cuyu.setOnClickListener(this);
		tv_yuyue.setOnClickListener(this);
		pendingAuditFragment = new PendingAuditFragment();
		appointFragment = new AppointFragment();
		// List order fixes page indexes: 0 is pendingAuditFragment under tv_cuyu, 1 is
		// appointFragment under tv_yuyue.
		fragmentList.add(pendingAuditFragment);
		fragmentList.add(appointFragment);
		manager = getSupportFragmentManager();
		adapter = new FragmentAdapter(manager, fragmentList);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
				if (currentIndex == 0) {
					tv_cuyu.setSelected(true);
					tv_yuyue.setSelected(false);
				} else if (currentIndex == 1) {
					tv_cuyu.setSelected(false);
					tv_yuyue.setSelected(true);
				}

			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_sanjiao.getLayoutParams();
				// Example with a 1080-pixel screen: on page 0, scrolling at offset 0.5 gives
				// leftMargin 0.5 × 540 + 0 = 270, halfway to the second tab.
				if (currentIndex == 0 && position == 0) {
					lp.leftMargin = (int) (offset * (screenWidth * 1.0 / 2) + currentIndex
							* (screenWidth / 2));
				} else if (currentIndex == 1 && position == 0) {
					// Moving back from page 1, position becomes 0; at offset 0.75 the margin is
					// −0.25 × 540 + 540 = 405, approaching 0 as offset falls.
					lp.leftMargin = (int) (-(1 - offset)
							* (screenWidth * 1.0 / 2) + currentIndex
							* (screenWidth / 2));
				} else if (currentIndex == 1 && position == 1) {
					lp.leftMargin = (int) (offset * (screenWidth * 1.0 / 2) + currentIndex
							* (screenWidth / 2));
				}
				iv_sanjiao.setLayoutParams(lp);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void initTabLineWidth() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_sanjiao.getLayoutParams();
		// The indicator covers exactly one of the two tabs.
		lp.width = screenWidth / 2;
		iv_sanjiao.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.tv_yuyue:
			// Tapping a label sets the selection immediately; onPageSelected then applies the same
			// state once the pager changes page.
			tv_cuyu.setSelected(false);
			tv_yuyue.setSelected(true);
			viewPager.setCurrentItem(1);
			break;
		case R.id.tv_cuyu:
			tv_cuyu.setSelected(true);
			tv_yuyue.setSelected(false);
			viewPager.setCurrentItem(0);
			break;
		default:
			break;
		}
	}
}
