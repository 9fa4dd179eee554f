/*
 * Shows a list of image URLs, passed in the fragment's arguments, as a grid of thumbnails that the
 * shared image loader fills, and reports the position of a tapped cell to the host activity. The
 * host is bound as the listener in onAttach, and the positions it gets index the same URL list the
 * grid shows.
 */
package com.peltevan.cyberversal.ar.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.peltevan.cyberversal.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment with a grid of thumbnails. A tap hands the thumbnail's position to the host.
 */
public class ImageGridFragment extends Fragment {

	/**
	 * The key is prefixed with the class name. Callers must use this field, not a literal string.
	 */
	public static String IMAGE_GALLERY_IMAGE_URLS = ImageGridFragment.class.getName() + ".IMAGE_GALLERY_IMAGE_URLS";

	/**
	 * The host activity, cast in onAttach; the click handler calls it, so a tap needs the fragment
	 * attached.
	 */
	private IImageGridListener mListener;

	public interface IImageGridListener{
		public void onImageClick(int position);
	}

	/**
	 * The host activity must implement IImageGridListener, or this cast throws.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mListener = (IImageGridListener)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fr_image_grid, container, false);
		GridView grid = (GridView) rootView.findViewById(R.id.grid);
		// The list is read from the arguments each time the view is made. getArguments is not
		// checked for null, so the fragment must be created with an arguments bundle.
		grid.setAdapter(new ImageAdapter(getActivity(), receiveImageUrls()));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position is the index into the URL list.
				mListener.onImageClick(position);
			}
		});
		return rootView;
	}

	/**
	 * A value under the key that is not an ArrayList throws ClassCastException here; its elements
	 * are not checked.
	 */
	private ArrayList<String> receiveImageUrls(){
		// An absent list becomes empty, so the grid shows no thumbnails.
		ArrayList<String> imageUrls = (ArrayList<String>) getArguments().getSerializable(IMAGE_GALLERY_IMAGE_URLS);
		if(null == imageUrls){
			imageUrls = new ArrayList<String>();
		}
		return imageUrls;
	}

	/**
	 * Static, so it keeps no reference to the fragment; it only reads the list it is given.
	 */
	private static class ImageAdapter extends BaseAdapter {

		private List<String> imageUrls;
		private LayoutInflater inflater;
		private DisplayImageOptions options;

		ImageAdapter(Context context, List<String> imageUrls) {
			this.imageUrls = imageUrls;
			inflater = LayoutInflater.from(context);

			// One options object for every cell: a placeholder while loading, separate images for
			// an empty URL and for a failed load, caching in memory and on disk, and RGB_565,
			// which keeps two bytes per pixel and drops alpha.
			options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.showStubImage(R.drawable.ic_loading_image_big)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return imageUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled item keeps its view; the loader cancels what that view was loading.
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.item_grid_image, parent, false);
			}
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			// Called on every bind, so a recycled view is given the URL of its new position.
			ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView, options);
			return view;
		}
	}
}
