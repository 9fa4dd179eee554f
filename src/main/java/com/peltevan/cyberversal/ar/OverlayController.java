/*
 * Drives the AR overlay UI. Each setOverlayMode call runs on the UI thread, hides every control
 * through showNothing, then shows the set of controls for the requested OverlayMode. In Main mode
 * it shows a bitmap with transparent hotspot buttons; each button's source-image coordinates are
 * scaled to where the image actually appears inside the measured ImageView. User actions are
 * reported through IOverlayListener. Mode changes also send SHOW_BTN or HIDDEN_BTN messages to the
 * static handler.
 */
package com.peltevan.cyberversal.ar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.peltevan.cyberversal.R;
import com.peltevan.cyberversal.ar.model.ArActionBase;
import com.peltevan.cyberversal.ar.model.ArActionGallery;
import com.peltevan.cyberversal.ar.model.ArActionVideo;

import java.util.ArrayList;
import java.util.List;

public class OverlayController implements View.OnTouchListener {
	
	/**
	 * Must be assigned before the first setOverlayMode, because showNothing sends SHOW_BTN on
	 * every mode change without a null check.
	 */
	public static Handler handler;
	
	 public static final int SHOW_BTN = 0;
	 public static final int HIDDEN_BTN = 1;
	 
	 
	public enum OverlayMode {
		Scan,
		Loading,
		AR,
		Main, /* main image + buttons */
		Video,
		FullScreen
	}
	
	public interface IOverlayListener {
		void onDisposeArClick();
		void onGalleryClick(ArActionGallery action);
		void onVideoClick(ArActionVideo action);
		void onArModeClick();
		void onExitArClick();
		void onExplanationClick();
		boolean onToggleCameraFlash(boolean turnOn);
	}

	private final LayoutInflater inflater;
	private final String LOGTAG = "FULL SCREEN VIDEO";

	private View controlContainer; /* container of the overlay controls */
	private ViewGroup mainImgContainer; /* image view + buttons */
	private ViewGroup overlay;
	private Context context;
	private View disposeAr;
	private View loading;
	private ImageView mainImg;

	private View scanHint;
	private View scanHelp;

    private View back;
	private ImageView flash;
	private boolean isFlashOn = false;

	/**
	 * Null until the first setOverlayMode runs, so isLoading throws before then.
	 */
	private OverlayMode currentMode;
	
	private IOverlayListener mListener;
	
	// aspect ratio convert
	float sourceWidthHeightRatio; /* mainImage aspect ratio */
	float viewWidthHeightRatio; /* view aspect ratio */
	int sourceWidth;
	int sourceHeight;
	
	// main image buttons
	private ArrayList<View> buttons = new ArrayList<View>();
	
	// listener
	private ArBtnClickListener btnListener = new ArBtnClickListener();
	private ControlClickListener controlListener = new ControlClickListener();
	private FullScreenClickListener fullScreenListener = new FullScreenClickListener();

	public OverlayController(Context context, ViewGroup parent, IOverlayListener listener) {
		this.context = context;
		this.mListener = listener;
		this.inflater = LayoutInflater.from(context);
		// With attachToRoot true, inflate returns the parent itself, so background, click and
		// touch settings on overlay apply to the parent view group.
		this.overlay = (ViewGroup) this.inflater.inflate(R.layout.control_overlay_layout, parent, true);

		this.controlContainer = overlay.findViewById(R.id.ar_overlay_control_container);
		this.loading = overlay.findViewById(R.id.ar_overlay_loading);
		this.mainImg = (ImageView) overlay.findViewById(R.id.ar_overlay_main_image);
		this.mainImgContainer = (ViewGroup) overlay.findViewById(R.id.ar_main_image_container);

		initScanModeControls();
		initDisposeArControl();
		initExitControl();
		initCameraFlashControl();
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes every non-null event while attached, but forwards it to the activity only in
		// Video mode; in FullScreen mode touches are just swallowed.
		if (event != null) {
			if (currentMode == OverlayMode.Video) {
				((ArMainActivity) context).onTouch(v, event);
			}
			
			return true;
		}
		return false;
	}
	
	private void initScanModeControls() {
		scanHint = overlay.findViewById(R.id.ar_overlay_scan_hint);
		scanHelp = overlay.findViewById(R.id.ar_overlay_help);
		scanHelp.setOnClickListener(controlListener);
	}

	/**
	 * If called on the UI thread the runnable runs immediately; otherwise it is posted, so
	 * currentMode updates later.
	 */
	public void setOverlayMode(final OverlayMode newMode) {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				currentMode = newMode;
				if (currentMode == OverlayMode.Loading) {
					showNothing();
					showLoading();
				}
				if (currentMode == OverlayMode.Scan) {
					showNothing();
					showScanning();
				}
				if (currentMode == OverlayMode.AR) {
					showNothing();
					showArMode();
				}
				if (currentMode == OverlayMode.Main) {
					showNothing();
					showMainMode();
				}
				if (currentMode == OverlayMode.Video) {
					showNothing();
					showVideo();
				}
				if (currentMode == OverlayMode.FullScreen) {
					showNothing();
					showFullScreen();
				}
			}
		});
		
	}

	private void showNothing() {
		overlay.setBackgroundColor(Color.TRANSPARENT);
		overlay.setOnClickListener(null);
		overlay.setOnTouchListener(null);
		loading.setVisibility(View.GONE);
		scanHint.setVisibility(View.GONE);
		scanHelp.setVisibility(View.GONE);
		mainImg.setVisibility(View.GONE);
        if(back != null) { back.setVisibility(View.GONE); }
		disposeAr.setVisibility(View.GONE);
		flash.setVisibility(View.GONE);
		disableButtons();
		handler.sendEmptyMessage(SHOW_BTN);
	}

	private void showFullScreen() {
		overlay.setOnTouchListener(this);
	}

	private void showLoading() {
		loading.setVisibility(View.VISIBLE);
	}

	private void showScanning() {
		overlay.setBackgroundResource(R.drawable.img_scan_box);
		scanHint.setVisibility(View.VISIBLE);
		scanHelp.setVisibility(View.VISIBLE);
        if(back != null) {
            back.setVisibility(View.VISIBLE);
        }
		flash.setVisibility(View.VISIBLE);
		handler.sendEmptyMessage(SHOW_BTN);
	}

	private void showArMode() {
		overlay.setOnClickListener(fullScreenListener);
		disposeAr.setVisibility(View.VISIBLE);
		flash.setVisibility(View.VISIBLE);
	}
	
	private void showVideo() {
		overlay.setOnTouchListener(this);
		disposeAr.setVisibility(View.VISIBLE);
		flash.setVisibility(View.VISIBLE);
	}
	
	private void showMainMode() {
		overlay.setBackgroundColor(Color.BLACK);
		disposeAr.setVisibility(View.VISIBLE);
		mainImg.setVisibility(View.VISIBLE);
		enableButtons();
		// Main mode is the only mode that sends HIDDEN_BTN; every other mode leaves SHOW_BTN as
		// the last message.
		handler.sendEmptyMessage(HIDDEN_BTN);
	}
	
	/**
	 * Set a will show Image
	 * */
	public void setMainImage(Bitmap img, List<ArActionBase> actions) {
		// Order matters: source dimensions must be recorded before measuring, and every button's
		// position depends on both. Buttons accumulate across calls until the dispose control
		// clears them.
		setMainImage(img);
		measureMainImage();
		for (ArActionBase action : actions) {
			addButton(action);
		}
	}
	
	/**
	 * set a will show image. but image won't be shown until calling measureMainImage()
	 * @param image
	 * */
	private void setMainImage(Bitmap image) {
		mainImg.setImageBitmap(image);
		sourceHeight = image.getHeight();
		sourceWidth = image.getWidth();
	}
	
	/**
	 * calculate main image's size and it's inscribe square & real scale
	 * ImageView align center inside & show a image will scale image to fit view
	 * */
	private void measureMainImage() {
		// Relies on overlay and controlContainer having been laid out already; with zero measured
		// sizes the ratios below become NaN or infinite.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(overlay.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(overlay.getMeasuredHeight() - controlContainer.getMeasuredHeight(), View.MeasureSpec.EXACTLY);
		mainImg.measure(widthSpec, heightSpec);
		int viewHeight = mainImg.getMeasuredHeight();
		int viewWidth = mainImg.getMeasuredWidth();
		
		// Example: a 1000x1000 view gives a ratio of 1.0, and a 2000x1000 source gives 2.0, so the
		// source counts as wider than the view.
		viewWidthHeightRatio = (float)viewWidth / viewHeight;
		sourceWidthHeightRatio = (float)sourceWidth / sourceHeight;
	}
	
	/**
	 * source image is shown on a screen with a square center inside image view  
	 * @return true if the shown image has a square on the top , false otherwise (bottom)
	 * */
	private boolean sourceWiderThanView() {
		return sourceWidthHeightRatio > viewWidthHeightRatio;
	}
	
	/**
	 * Source image was scaled to shown image, get the scale
	 * @return shown image width = source real width * scale
	 * */
	private float getScale() {
		// Scales by width when the source is wider and by height otherwise. For a 2000x1000 source
		// in a 1000x1000 view, scale is 1000/2000 = 0.5.
		return sourceWiderThanView() ? ((float)mainImg.getMeasuredWidth() / sourceWidth) : ((float)mainImg.getMeasuredHeight() / sourceHeight);
	}
	
	/**
	 * @return excess square height 
	 * */
	private int getTopSpace() {
		// Vertical letterbox above a wider image. In the example, the shown height is 1000*0.5 =
		// 500, so the top space is (1000-500)/2 = 250.
		return sourceWiderThanView() ? Math.round(((float)mainImg.getMeasuredHeight() - (sourceHeight * getScale())) / 2) : 0;
	}
	
	/**
	 * @return excess square width
	 * */
	private int getLeftSpace() {
		return sourceWiderThanView() ? 0 : Math.round(((float)mainImg.getMeasuredWidth() - (sourceWidth * getScale())) / 2);
	}
	
	private void addButton(ArActionBase action) {
		// scale
		float scale = getScale();
		// Example with scale 0.5 and a 250 top space: a source hotspot at (400,200) sized 200x100
		// gets margins (200, 350) and a 100x50 size.
		int translationX = getLeftSpace() + (Math.round(action.getButtonTranslationX() * scale));
		int translationY = getTopSpace() + (Math.round(action.getButtonTranslationY() * scale));
		int width = Math.round(action.getButtonWidth() * scale);
		int height = Math.round(action.getButtonHeight() * scale);
		
		// button
		Button btn = new Button(context);
		
		// A transparent button, so only the image region behind it shows.
		btn.setBackgroundColor(Color.TRANSPARENT);
		// Exact pixel size comes from setWidth and setHeight, while the layout params stay
		// WRAP_CONTENT.
		btn.setWidth(width);
		btn.setHeight(height);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Position is expressed only as left and top margins from the container's top-left corner,
		// using FrameLayout params.
		params.setMargins(translationX, translationY, 0, 0);
		btn.setLayoutParams(params);
		// The tag carries the action that ArBtnClickListener reads back to decide what to open.
		btn.setTag(R.id.ar_action_tag, action);
		btn.setOnClickListener(btnListener);
		
		buttons.add(btn);
		
		mainImgContainer.addView(btn);
	}
	
	private void enableButtons() {
		for (View btn : buttons) {
			btn.setVisibility(View.VISIBLE);
		}
	}
	
	private void disableButtons() {
		for (View btn : buttons) {
			btn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Detaches every hotspot from the container and forgets it, so the next setMainImage starts
	 * with none.
	 */
	private void removeButtons() {
		for (View btn : buttons) {
			mainImgContainer.removeView(btn);
		}
		buttons.clear();
	}
	
	private void initDisposeArControl() {
		disposeAr = overlay.findViewById(R.id.ar_overlay_dispose_ar);
		disposeAr.setOnClickListener(controlListener);
	}
	
	private void initExitControl() {
	}

	private void initCameraFlashControl() {
		flash = (ImageView) overlay.findViewById(R.id.ar_overlay_flash_toggle);
		flash.setOnClickListener(controlListener);
	}

	public boolean isLoading() {
		return currentMode.equals(OverlayMode.Loading);
	}
	
	public boolean isDisposeArVisible() {
		return disposeAr.getVisibility() == View.VISIBLE;
	}
	
	private class FullScreenClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			mListener.onArModeClick();
		}
	}
	
	private class ControlClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ar_overlay_dispose_ar) {
				// Hotspots are removed before the listener hears of the dispose, so the listener
				// sees an emptied container.
				removeButtons();
				mListener.onDisposeArClick();
			}
			else if (v.getId() == R.id.ar_overlay_flash_toggle) {

				// The stored state and icon change only if the listener reports success. While the
				// flash is on, the "off" icon is shown as the next action.
				boolean toggled = !isFlashOn;
				boolean result = mListener.onToggleCameraFlash(toggled);
				if (result) {
					
					isFlashOn = toggled;
					if (isFlashOn) {
						flash.setImageResource(R.drawable.ic_nav_flashbulb_off);
					}
					else {
						flash.setImageResource(R.drawable.ic_nav_flashbulb_on);
					}
				}
			}
			else if (v.getId() == R.id.ar_overlay_help) {
				mListener.onExplanationClick();
			}
		}
	}
	
	private class ArBtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			IOverlayListener listener = mListener;
			ArActionBase action = (ArActionBase) v.getTag(R.id.ar_action_tag);
			if (listener != null && action != null) {
				// Only PhotoGallery and Video actions are dispatched; the casts rely on each type
				// being carried by the matching subclass.
				switch (action.getType()) {
				case PhotoGallery:
					listener.onGalleryClick((ArActionGallery) action);
					break;
				case Video:
					listener.onVideoClick((ArActionVideo) action);
					break;
				default:
					break;
				}
			}
		}
		
	}

}
