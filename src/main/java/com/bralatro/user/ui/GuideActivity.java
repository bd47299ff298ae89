/*
 * Shows a swipeable introduction on first launch. It builds three full-screen images plus a final
 * inflated page whose button opens LoginActivity. setAttribute fills the views list in page order
 * and hands it to GuidePageAdapter. The button also sets the open-guide preference to false
 * through UserInfoPreference.
 */
package com.bralatro.user.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bralatro.user.R;
import com.bralatro.user.adapter.GuidePageAdapter;
import com.bralatro.user.preference.UserInfoPreference;

import java.util.ArrayList;

/**
 * Description:引导页
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener{
	
	private ViewPager guidePager;
	private GuidePageAdapter guidePageAdapter;
	/**
	 * Holds the pages in display order; the list index is the pager position, and the button page
	 * is last.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	private Button openAppBtn;
	private UserInfoPreference userPreference;
	
	@Override
	protected void initData() {
		userPreference = new UserInfoPreference(this);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.guide);
		guidePager = (ViewPager) findViewById(R.id.guide_pager);
	}

	@Override
	protected void setAttribute() {
		LayoutInflater inflater = LayoutInflater.from(this);
		views.add(getGuideIv(R.drawable.guide1));
		views.add(getGuideIv(R.drawable.guide2));
		views.add(getGuideIv(R.drawable.guide3));
		// Inflated with no parent, so the adapter can attach it to the pager later; the button has
		// to be looked up on this view because it is not part of the activity layout.
		View lastPageView = inflater.inflate(R.layout.guide_lastpage, null);
		openAppBtn = (Button) lastPageView.findViewById(R.id.openAppBtn);
		openAppBtn.setOnClickListener(this);
		views.add(lastPageView);
		guidePageAdapter = new GuidePageAdapter(this, views);
		guidePager.setAdapter(guidePageAdapter);
	}

	
	/**
	 * Builds one page that fills the pager, with FIT_XY stretching the image to both dimensions
	 * regardless of its aspect ratio.
	 */
	private ImageView getGuideIv(int imgId){
		ImageView iv = new ImageView(this);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setImageResource(imgId);
		return iv;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.openAppBtn://打开应用
			startActivity(new Intent(GuideActivity.this, LoginActivity.class));
			// Sets the preference to false after LoginActivity is started and before this activity
			// finishes.
			userPreference.setOpenGuide(false);//关闭引导页
			finish();
			break;
		}
	}
}
