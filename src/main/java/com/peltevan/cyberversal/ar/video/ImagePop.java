/*
 * Shows a bitmap full-window in a popup over a given view and closes it when the image is tapped.
 * The constructor builds a single ImageView and PopupWindow that later calls reuse: show swaps in
 * the new bitmap and displays the popup, while dismiss and the tap listener both close it.
 */
package com.peltevan.cyberversal.ar.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.peltevan.cyberversal.R;

/**
 * 查看大图模式
 * 
 */
public class ImagePop {
	PopupWindow pop;
	private ImageView imageView;
	private final Context context;
	private Bitmap bitmap;
	

	public ImagePop(Context context) {
		this.context = context;
		imageView = new ImageView(this.context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Both sizes match the parent, so the image covers the whole window and a tap anywhere on
		// it dismisses.
		pop = new PopupWindow(imageView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		pop.setAnimationStyle(android.R.style.Animation_Dialog);
		pop.setBackgroundDrawable(context.getResources().getDrawable(R.color.white));

	}

	public void show(View view, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		pop.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	public void dismiss() {
		pop.dismiss();
	}
	
	public boolean isShowing() {
		return pop.isShowing();
	}
}
