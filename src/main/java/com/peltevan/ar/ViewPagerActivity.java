/*
 * First-launch intro that pages through images in a ViewPager with a row of dot indicators. Once
 * the stored flag is true it goes straight to MainActivity. initView inflates one page and one dot
 * for each entry of imageLogoID, and only the last page's start view is shown and clickable.
 * Clicking it saves the flag, opens MainActivity and finishes this activity. Page changes call
 * selectPoint to light the matching dot.
 */
package com.peltevan.ar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerActivity extends FragmentActivity {
	/**
	 * Pages in display order. Each entry adds a page and a dot, and the start view always lands on
	 * the last entry.
	 */
	private int[] imageLogoID = { R.drawable.img_arintroduce1,
			R.drawable.img_arintroduce2};
	private List<View> listImg;
	private ViewPager mViewPager;
	private LinearLayout point_layout;
	private List<ImageView> listPoint;
	private ViewPagerLogoAdapter adapter;
	private View tvInNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intro shows until its start view has been clicked once.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PreferenceKeys.PREFS_FIRST_TIME_CLICKED, false)) {
			// The return skips setContentView and initView, so no intro views are built once the
			// flag is set.
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_viewpagerlogo);
		initView();
	}

	private void initView() {
		listImg = new ArrayList<View>();
		listPoint = new ArrayList<ImageView>();
		point_layout = (LinearLayout) this.findViewById(R.id.point_layouts);
		for (int i = 0; i < imageLogoID.length; i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.innew_layout, null);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			// tvInNew is overwritten on every pass. clickInNew must run in the same pass, while it
			// still points at the last page's view. With two entries, i=0 stays hidden and i=1 is
			// shown and gets the listener.
			tvInNew = view.findViewById(R.id.intro_start);
			tvInNew.setVisibility(View.GONE);
			if (imageLogoID.length - 1 == i) {
				tvInNew.setVisibility(View.VISIBLE);
				clickInNew();
			}
			image.setImageDrawable(getResources().getDrawable(imageLogoID[i]));
			listImg.add(view);
			// 添加圆点
			View viewPoint = LayoutInflater.from(this).inflate(
					R.layout.point_layout, null);
			ImageView imagePoint = (ImageView) viewPoint
					.findViewById(R.id.point);
			listPoint.add(imagePoint);
			point_layout.addView(viewPoint);
		}
		mViewPager = (ViewPager) findViewById(R.id.vp_activity);
		adapter = new ViewPagerLogoAdapter(listImg);
		mViewPager.setAdapter(adapter);
		// Lights dot 0 for the opening page by hand, because the page-change listener is attached
		// only on the next line.
		selectPoint(0);
		clickPager();
	}

	private void clickInNew() {
		tvInNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ViewPagerActivity.this);
				// commit writes synchronously, so the flag is stored before MainActivity starts.
				// The next launch then takes the redirect in onCreate.
				prefs.edit().putBoolean(PreferenceKeys.PREFS_FIRST_TIME_CLICKED, true).commit();
				Intent intent = new Intent(ViewPagerActivity.this,
						MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	private void clickPager() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectPoint(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Turns on the dot at position and turns off every other dot. A position outside the list
	 * leaves all dots off.
	 */
	private void selectPoint(int position) {
		for (int i = 0; i < listPoint.size(); i++) {
			if (position == i) {
				listPoint.get(i).setImageDrawable(
						getResources().getDrawable(R.drawable.page_indicator_on));
			} else {
				listPoint.get(i).setImageDrawable(
						getResources().getDrawable(R.drawable.page_indicator_off));
			}
		}
	}
}
