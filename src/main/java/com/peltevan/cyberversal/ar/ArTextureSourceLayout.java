/*
 * Inflates bitmap_layout into itself and shows a given bitmap in the ar_picture image view, scaled
 * to fit without cropping. ArMainActivity measures it at 768 by 768, lays it out and draws it onto
 * a bitmap that becomes a GL texture.
 */
package com.peltevan.cyberversal.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.peltevan.cyberversal.R;

/*
 * This class is inherited to display an image on a gl surface after being converted to a texture.
 */
public class ArTextureSourceLayout extends RelativeLayout {

	float density;

	public ArTextureSourceLayout(Context context) {
		this(context, null);
	}

	public ArTextureSourceLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The shorter constructors chain here, so inflation runs once however the view is built.
	 */
	public ArTextureSourceLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	private void init(Context context) {
		density = context.getResources().getDisplayMetrics().density;
		inflateLayout(context);
	}

	private void inflateLayout(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Attaching to this layout lets findViewById below locate ar_picture.
		inflater.inflate(R.layout.bitmap_layout, this, true);
	}

	public void setCoverViewFromBitmap(Bitmap bitmap) {
		ImageView iv = (ImageView) findViewById(R.id.ar_picture);
		iv.setImageBitmap(bitmap);
		iv.setScaleType(ScaleType.CENTER_INSIDE);
	}

	public ImageView getImageView() {

		return (ImageView) findViewById(R.id.ar_picture);
	}
}
