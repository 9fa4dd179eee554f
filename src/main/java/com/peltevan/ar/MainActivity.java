/*
 * Builds a two-tab screen whose tabs host ShakeActivity and ArMainActivity, each with an inflated
 * button as its tab indicator. The static handler is given to OverlayController and shows or hides
 * both tab buttons on SHOW_BTN or HIDDEN_BTN. It reaches them through the static mainActivity
 * reference, so messages must only arrive after onCreate has set that reference and both buttons.
 * onCreate ends with a simulated scan click, so the AR tab opens first with its text in red.
 */
package com.peltevan.ar;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;

import com.peltevan.cyberversal.ar.ArMainActivity;
import com.peltevan.cyberversal.ar.OverlayController;
import com.peltevan.cyberversal.shake.ShakeActivity;

public class MainActivity extends TabActivity {
	/**
	 * Static handle to the live instance, set in onCreate and read by the handler to reach the two
	 * buttons.
	 */
	public static MainActivity mainActivity = null;
	public TabHost tabHost;
	private Intent arIntent;

	// handler
	public static final int SHOW_BTN = 0;
	public static final int HIDDEN_BTN = 1;

	private Button shakeBtn, scanBtn;

	/**
	 * The callback returns true only for the two known codes; other codes return false and go on
	 * to the Handler's own handleMessage.
	 */
	public static Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			case SHOW_BTN:
				MainActivity.mainActivity.scanBtn.setVisibility(View.VISIBLE);
				MainActivity.mainActivity.shakeBtn.setVisibility(View.VISIBLE);
				return true;
			case HIDDEN_BTN:
				MainActivity.mainActivity.scanBtn.setVisibility(View.INVISIBLE);
				MainActivity.mainActivity.shakeBtn.setVisibility(View.INVISIBLE);
				return true;
			default:
				return false;
			}
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;

		setContentView(R.layout.activity_main_layout);

		Intent shakeIntent;
		LayoutInflater inflater = LayoutInflater.from(this);
		tabHost = getTabHost();
		arIntent = new Intent(this, ArMainActivity.class);
		shakeIntent = new Intent(this, ShakeActivity.class);

		TabHost.TabSpec shakePage = tabHost.newTabSpec("Shake");
		ViewGroup shakeTab = (ViewGroup) inflater.inflate(R.layout.tab_layout,
				null);
		shakeBtn = (Button) shakeTab.findViewById(R.id.tab_layout_button);
		shakeBtn.setBackgroundResource(R.drawable.main_tab_shake);
		shakeBtn.setText(R.string.tab_shake);
		shakePage.setIndicator(shakeTab).setContent(shakeIntent);

		TabHost.TabSpec arPage = tabHost.newTabSpec("Ar");
		ViewGroup arTab = (ViewGroup) inflater.inflate(R.layout.tab_layout,
				null);
		scanBtn = (Button) arTab.findViewById(R.id.tab_layout_button);
		scanBtn.setBackgroundResource(R.drawable.main_tab_scan);
		scanBtn.setText(R.string.tab_scan);
		arPage.setIndicator(arTab).setContent(arIntent);

		// Assigned before any tab is selected by the code below, so the handler is in place before
		// the AR tab's activity is started.
		OverlayController.handler = handler;

		// Order fixes the indices: shake is tab 0 and AR is tab 1, matching the setCurrentTab and
		// getCurrentTab calls in the listeners.
		tabHost.addTab(shakePage);
		tabHost.addTab(arPage);

		shakeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MainActivity.this.tabHost.setCurrentTab(0);
				MainActivity.this.shakeBtn.setTextColor(Color.RED);
				MainActivity.this.scanBtn.setTextColor(Color.BLACK);
			}
		});
		scanBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A second tap on scan while tab 1 is already showing calls onDisposeArClick on
				// the static ArMainActivity instance instead of only reselecting the tab.
				if (MainActivity.this.tabHost.getCurrentTab() == 1) {
					ArMainActivity.arMainActivity.onDisposeArClick();
				}
				MainActivity.this.tabHost.setCurrentTab(1);
				MainActivity.this.shakeBtn.setTextColor(Color.BLACK);
				MainActivity.this.scanBtn.setTextColor(Color.RED);
			}
		});
		// Runs the scan listener once. The first added tab is current here, so the check finds tab
		// 0, skips the dispose call, then switches to tab 1.
		scanBtn.callOnClick();
	}
}
