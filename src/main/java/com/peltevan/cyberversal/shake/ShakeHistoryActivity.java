/*
 * Lists the pages that the shake screen stored in ShakePageRepository. A tapped page opens in
 * WebActivity, and the delete button, after a confirm dialog, clears the whole history. initList
 * reads the repository on creation and again after a delete, switching between the empty view and
 * the list. The back button returns to the previous screen.
 */
package com.peltevan.cyberversal.shake;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevan.cyberversal.R;
import com.peltevan.cyberversal.WebActivity;

import java.util.List;

public class ShakeHistoryActivity extends Activity {

	private ListView pageList;
	/**
	 * Shown in place of the list when the repository holds no pages.
	 */
	private View emptyContainer;

	private ImageView title_left;
	private ImageView title_right;
	private TextView title_center;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake_history_list);
		initView();
		initList();
	}

	private void initView() {
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText(R.string.shake_history_title);

		title_left = (ImageView) findViewById(R.id.title_left);
		title_left.setVisibility(View.VISIBLE);
		title_left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		title_left.setOnClickListener(new ClickListener());

		title_right = (ImageView) findViewById(R.id.title_right);
		title_right.setVisibility(View.VISIBLE);
		title_right.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_nav_delete));
		title_right.setOnClickListener(new DeleteClickListener());

		pageList = (ListView) findViewById(R.id.shake_page_list);
		emptyContainer = findViewById(R.id.shake_history_empty_container);
	}

	private void initList() {

		ShakePageRepository repo = ShakePageRepository
				.getInstance(ShakeHistoryActivity.this);
		// The result is used without a null check, so getAll must return a list, which may be
		// empty.
		List<ShakePageBean> all = repo.getAll();

		// Zero entries show the empty view and hide the list; otherwise a new adapter over the
		// current entries is installed, replacing any earlier one.
		if (all.size() == 0) {
			emptyContainer.setVisibility(View.VISIBLE);
			pageList.setVisibility(View.GONE);
		} else {
			emptyContainer.setVisibility(View.GONE);
			pageList.setVisibility(View.VISIBLE);
			ShakePageAdapter adapter = new ShakePageAdapter(
					ShakeHistoryActivity.this, all);
			pageList.setAdapter(adapter);
			pageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The cast relies on the adapter returning the ShakePageBean items it was
					// built with.
					ShakePageBean page = (ShakePageBean) parent
							.getItemAtPosition(position);
					Intent intent = new Intent(ShakeHistoryActivity.this,
							WebActivity.class);
					intent.putExtra(WebActivity.WEB_URL, page.getPageUrl());
					startActivity(intent);
				}
			});
		}
	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ShakeHistoryActivity.this.onBackPressed();
		}
	}

	private class DeleteClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// History is removed only from the positive button; the negative button just closes
			// the dialog.
			new AlertDialog.Builder(ShakeHistoryActivity.this)
					.setTitle(R.string.shake_history_delete_dialog_title)
					.setMessage(
							R.string.shake_history_delete_dialog_message)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ShakePageRepository repo = ShakePageRepository
											.getInstance(ShakeHistoryActivity.this);
									repo.removeAll();
									// Reloads from the repository so the screen reflects the
									// deletion; the empty branch hides the list without detaching
									// its old adapter.
									initList();
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setIcon(android.R.drawable.ic_dialog_alert).show();

		}
	}

}
