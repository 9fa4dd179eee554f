/*
 * Shows a list of image URLs in a swipeable pager with a position/total counter, and offers share,
 * save-to-gallery and back-to-grid actions from the options menu. The URLs and start position come
 * from the fragment arguments, and the host activity must implement IImagePagerListener to receive
 * the grid request. Each page's image view is tagged with its position so the menu actions can
 * find the visible image with findViewWithTag(getCurrentItem()). Sharing goes through one fixed
 * file on external storage: the share intent always points at it, and choosing a share target
 * rewrites it with the current image as JPEG.
 */
package com.peltevan.cyberversal.ar.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevan.cyberversal.R;
import com.peltevan.cyberversal.ar.gallery.gestureimageview.GestureImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment with a simple view pager for showing full-screen images.
 */
public class ImagePagerFragment extends Fragment {

	/**
	 * Bundle keys made distinct by the fully qualified class name; SimpleImageActivity fills them.
	 */
	public static String IMAGE_PAGER_IMAGE_URLS = ImagePagerFragment.class.getName() + ".IMAGE_PAGER_IMAGE_URLS";
	public static String IMAGE_PAGER_POSITION = ImagePagerFragment.class.getName() + ".IMAGE_PAGER_POSITION";

	private Context mContext;
	
	private ViewPager pager;
	private TextView textView;
	ShareActionProvider shareProvider;
	
	/**
	 * Never null after onCreateView, because receiveImageUrls substitutes an empty list.
	 */
	private ArrayList<String> mImageUrls;
	private IImagePagerListener mListener;
	
	public interface IImagePagerListener{
	    public void onChangeToGalleryClicked();
	}
	
	@Override
    public void onAttach(Activity activity) {
	    super.onAttach(activity);
		this.mContext = activity;
		// Throws ClassCastException if the host activity does not implement IImagePagerListener.
		this.mListener = (IImagePagerListener)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
	    
		View rootView = inflater.inflate(R.layout.fr_image_pager, container, false);
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		// The URLs are read before the adapter and setCurrentPosition use them.
		mImageUrls = receiveImageUrls();
		
		ImageAdapter adapter = new ImageAdapter(getActivity(), mImageUrls);
		pager.setAdapter(adapter);
		
		textView = (TextView) rootView.findViewById(R.id.index);
		
		// Applied only after the adapter is set and the counter view is found, since
		// setCurrentPosition uses both.
		int initPosition = receiveImagePosition();
		setCurrentPosition(initPosition);
		
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The counter is 1-based: index 0 of 5 images shows 1/5.
				textView.setText(String.format("%d/%d", position + 1, mImageUrls.size()));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});

		return rootView;
	}
	
	/**
	 * SimpleImageActivity also calls this on a fragment it already has. Does nothing while
	 * mImageUrls is null or empty; an index past the end falls back to the first page.
	 */
	public void setCurrentPosition(int newPosition){
	    int checkedPosition = getValidPosition(mImageUrls, newPosition);
        if(null != mImageUrls && !mImageUrls.isEmpty()){
            pager.setCurrentItem(checkedPosition);
            textView.setText(String.format("%d/%d", checkedPosition + 1, mImageUrls.size()));
        }
	}
	
	/* 
	 * get valid position for the ViewPager
	 * return 0 -  if image list is empty 
	 * return the rightNewPosition, it is same if newPosition valid, it will be set to 0 if position not valid
	 * */
	private int getValidPosition(ArrayList<String> images, int newPosition){
	    int rightNewPosition = newPosition;
        if(null == images){
            rightNewPosition = 0;
        }else{
            int listSize = images.size();
            // Only indices past the end are reset: 7 with 5 images gives 0, but -1 is returned
            // unchanged.
            if(newPosition > listSize - 1){
                rightNewPosition = 0;
            }
        }
        return rightNewPosition;
	}
	
	private ArrayList<String> receiveImageUrls(){
        // getArguments must be non-null, so the fragment needs setArguments before it is shown; a
        // missing list becomes empty.
        ArrayList<String> imageUrls = (ArrayList<String>) getArguments().getSerializable(IMAGE_PAGER_IMAGE_URLS);
        if(null == imageUrls){
            imageUrls = new ArrayList<String>();
        }
        return imageUrls;
	}
	
	private int receiveImagePosition(){
	    // Defaults to 0 when the key is absent, as when SimpleImageActivity.onCreate builds the
	    // fragment.
	    return  getArguments().getInt(IMAGE_PAGER_POSITION, 0);
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        
        inflater.inflate(R.menu.ar_gallery_image_pager_fragment_menu, menu);
        
        MenuItem shareItem = menu.findItem(R.id.ar_gallery_image_pager_fragment_share_image);
        // The cast assumes the menu item declares a ShareActionProvider.
        shareProvider = (ShareActionProvider)shareItem.getActionProvider();
        // The intent points at the share file whether or not it exists yet; its content is written
        // only once a target is selected.
        shareProvider.setShareIntent(getShareIntent());
        
        shareProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
			
			@Override
			public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
				saveImageToFile();
				return false;
			}
		});
    }

    private Intent getShareIntent (){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        File sdCard = Environment.getExternalStorageDirectory();
        // Same path that getTempFile writes, so the shared URI sees the saved image.
        File sharedFile = new File(sdCard + "/cyberar/share.jpg");
        Uri shareUri = Uri.fromFile(sharedFile);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        
        return shareIntent;
    }
    
    private void saveImageToFile(){
    	try {
			// Overwrites the share file at JPEG quality 50; any failure, including a null file
			// when storage is not mounted, is caught and ignored.
			OutputStream outStream = new FileOutputStream(getTempFile());
			getCurrentImageBitmap().compress(Bitmap.CompressFormat.JPEG, 50, outStream);
		    outStream.flush();
		    outStream.close();
		} catch (Exception e) {
		}
    }
    
    /**
     * Tags are Integer positions set in instantiateItem, so the autoboxed getCurrentItem() matches
     * the visible page's view by equals.
     */
    private Bitmap getCurrentImageBitmap(){
    	//first: get current image's view
    	ImageView imgView = (ImageView)pager.findViewWithTag(pager.getCurrentItem());
    	//then : get the view's image Drawable
    	BitmapDrawable bmDrawable = (BitmapDrawable)(imgView.getDrawable());
    	return bmDrawable.getBitmap();
    }
    
    private File getTempFile(){  
    	File file = null;  
	    // Returns null when external storage is not mounted; otherwise it creates the folder and
	    // file if missing.
	    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	    	File path = new File(Environment.getExternalStorageDirectory() + "/cyberar/");  
			path.mkdirs();
	    	
	        file = new File(path, "share.jpg");  
	        try {  
	            file.createNewFile();  
	        }catch(IOException e) {  
	                       
	        }  
	    }
	    return file;  
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true; any other item goes to the superclass.
        boolean result = true;
        
        if (item.getItemId() == R.id.ar_gallery_image_pager_fragment_to_gallery) {
            if (mListener != null) {
                mListener.onChangeToGalleryClicked();
            }
        } else if (item.getItemId() == R.id.ar_gallery_image_pager_fragment_save_image) {
        	// The saved image's title is the page's position tag, so the third page (position 2)
        	// is saved as "2".
        	ImageView imgView = (ImageView)pager.findViewWithTag(pager.getCurrentItem());
    		if (imgView != null && imgView.getTag() != null) {
                String imageSourceForSave = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), getCurrentImageBitmap(), String.valueOf(imgView.getTag()), null);
                
                // insertImage returns null when the insert fails, which shows the failure toast.
                if (imageSourceForSave != null) {
                	Toast.makeText(mContext, getResources().getString(R.string.ar_image_saved), Toast.LENGTH_SHORT).show();
                } else {
                	Toast.makeText(mContext, getResources().getString(R.string.ar_image_save_failed), Toast.LENGTH_SHORT).show();
                }
            } else {
            	Toast.makeText(mContext, getResources().getString(R.string.ar_image_save_failed), Toast.LENGTH_SHORT).show();
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

	/**
	 * Inflates each page on demand and keeps no state; saveState returns null, so nothing is
	 * restored.
	 */
	private static class ImageAdapter extends PagerAdapter {

		private List<String> imageUrls;
		private LayoutInflater inflater;
		private DisplayImageOptions options;

		ImageAdapter(Context context, List<String> imageUrls) {
			this.imageUrls = imageUrls;
			inflater = LayoutInflater.from(context);
			
			// Caches in memory and on disk; RGB_565 uses 2 bytes per pixel instead of 4, halving
			// bitmap memory.
			options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.showStubImage(R.drawable.ic_loading_image_big)
				.cacheInMemory()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return null == imageUrls ? 0 : imageUrls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			assert imageLayout != null;
			final GestureImageView imageView = (GestureImageView) imageLayout.findViewById(R.id.image);

			imageView.setTag(position);
			
			// Loads by URL without binding a view; onLoadingComplete is the only place the bitmap
			// is set on the page.
			ImageLoader.getInstance().loadImage(imageUrls.get(position), options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					imageView.setImageBitmap(loadedImage);
						            
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});

			// The inflated layout is both the page and its key, which isViewFromObject matches by
			// equals.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		public String getImageUrl(int position) {
		    return imageUrls.get(position);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}
}
