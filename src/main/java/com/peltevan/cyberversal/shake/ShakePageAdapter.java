/*
 * Adapts a list of ShakePageBean to list rows, each showing the page's icon loaded from its URL,
 * its title and its subtitle.
 */
package com.peltevan.cyberversal.shake;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevan.cyberversal.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One row per page: its icon, title and subtitle. getItem returns the ShakePageBean itself, as the
 * list screens' click listeners expect.
 */
public class ShakePageAdapter extends BaseAdapter {

	private Context mContext;
	private List<ShakePageBean> mPages;

	public ShakePageAdapter(Context context, List<ShakePageBean> pages) {
		mContext = context;
		// The list is kept as given, so changes to it show once the adapter is notified.
		mPages = pages;
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public Object getItem(int position) {
		return mPages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow the row order, not the page.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused; all three fields are set below, so nothing from the previous
		// page remains.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.shake_page_item,
					parent, false);
		}
		ShakePageBean page = mPages.get(position);

		ImageView icon = (ImageView) view.findViewById(R.id.shake_page_item_icon);
		// The icon arrives asynchronously from the image loader, which must be configured before
		// rows are shown.
		ImageLoader.getInstance().displayImage(page.getIconUrl(), icon);
		TextView title = (TextView) view.findViewById(R.id.shake_page_item_title);
		title.setText(page.getTitle());
		TextView subtitle = (TextView) view
				.findViewById(R.id.shake_page_item_subtitle);
		subtitle.setText(page.getSubtitle());
		return view;
	}
}
