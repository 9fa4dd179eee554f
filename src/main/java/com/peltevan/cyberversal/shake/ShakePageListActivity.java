/*
 * Shows the pages found by one scan, received as a serialized ArrayList under SHAKE_PAGES, and
 * opens a tapped page in WebActivity. The title bar offers a back button and a jump to the shake
 * history screen.
 */
package com.peltevan.cyberversal.shake;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevan.cyberversal.R;
import com.peltevan.cyberversal.WebActivity;

import java.util.ArrayList;
import java.util.List;

public class ShakePageListActivity extends Activity {
	/**
	 * Extra key shared with ShakeActivity, which stores an ArrayList of ShakePageBean under it.
	 */
	public static String SHAKE_PAGES = "com.peltevan.cyberversal.shake.ShakePageListActivity";

	private ImageView title_left;
	private ImageView title_right;
	private TextView title_center;

	private ListView pageList;

	/**
	 * Package-private; it is set only by initList from the launching intent.
	 */
	List<ShakePageBean> pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake_page_list);
		initView();
		initList();
	}

	private void initView() {
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText(R.string.shake_title);

		title_left = (ImageView) findViewById(R.id.title_left);
		title_left.setVisibility(View.VISIBLE);
		title_left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		title_left.setOnClickListener(new ClickListener());

		title_right = (ImageView) findViewById(R.id.title_right);
		title_right.setVisibility(View.VISIBLE);
		title_right.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_nav_history));
		title_right.setOnClickListener(new HistoryClickListener());

		pageList = (ListView) findViewById(R.id.shake_page_list);
	}

	private void initList() {

		Intent intent = getIntent();
		Bundle args = intent.getExtras();
		// getExtras returns null when the intent carries no extras, so this screen must be started
		// with the bundle; an absent key only leaves pages null.
		pages = (ArrayList<ShakePageBean>) args.getSerializable(SHAKE_PAGES);

		// With no pages the list view gets no adapter and stays empty.
		if (pages != null) {
			ShakePageAdapter adapter = new ShakePageAdapter(
					ShakePageListActivity.this, pages);
			pageList.setAdapter(adapter);
			pageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The cast relies on the adapter returning the ShakePageBean items it was
					// built with.
					ShakePageBean page = (ShakePageBean) parent
							.getItemAtPosition(position);
					Intent intent = new Intent(ShakePageListActivity.this,
							WebActivity.class);
					intent.putExtra(WebActivity.WEB_URL, page.getPageUrl());
					startActivity(intent);
				}
			});
		}
	}

	private final class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ShakePageListActivity.this.onBackPressed();
		}
	}

	private class HistoryClickListener implements View.OnClickListener {
		/**
		 * Opens the history screen on top of this one; this list stays on the back stack.
		 */
		public void onClick(View v) {
			Intent intent = new Intent(ShakePageListActivity.this,
					ShakeHistoryActivity.class);
			startActivity(intent);
		}
	}
}
