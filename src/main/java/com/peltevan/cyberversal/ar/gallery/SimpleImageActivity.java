/*
 * Hosts the AR image gallery, switching ImagePagerFragment and ImageGridFragment in the content
 * area. The URL list comes from the launching intent under AR_IMAGE_URLS and is passed to
 * whichever fragment gets built. Each switch reuses a fragment found by its class-name tag or
 * builds a new one with arguments. A grid image click opens the pager at that position, and the
 * pager's gallery action returns to the grid.
 */
package com.peltevan.cyberversal.ar.gallery;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.Window;

import com.peltevan.cyberversal.R;

import java.util.ArrayList;

public class SimpleImageActivity extends FragmentActivity implements ImagePagerFragment.IImagePagerListener, ImageGridFragment.IImageGridListener {

	//key to send image urls
	public static String AR_IMAGE_URLS = "SimpleImageActivity.GALLERY_IMAGE_URLS";
	private ArrayList<String> imageUrls;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before any content is added, which requestWindowFeature requires.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		
		// set theme
		setTheme(R.style.ArGalleryTheme);
		
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
    		getActionBar().setTitle("");
    		getActionBar().setLogo(null);
        }
		
		imageUrls = receiveImageUrls();
		
		String tag = ImagePagerFragment.class.getSimpleName();
		FragmentManager fragmentManager = getSupportFragmentManager();
		// A fragment restored under this tag after recreation is reused instead of built again.
		ImagePagerFragment fragment = (ImagePagerFragment)fragmentManager.findFragmentByTag(tag);
		if(fragment == null){
		    fragment = new ImagePagerFragment();
		    Bundle bundle = new Bundle();
		    bundle.putSerializable(ImagePagerFragment.IMAGE_PAGER_IMAGE_URLS, imageUrls);
		    fragment.setArguments(bundle);
		}
		fragmentManager.beginTransaction().replace(android.R.id.content, fragment, tag).commit();
	}
	
	private ArrayList<String> receiveImageUrls(){
	    // A missing extra yields an empty list, so fragments always get a non-null list.
	    ArrayList<String> urls = (ArrayList<String>) getIntent().getSerializableExtra(AR_IMAGE_URLS);
	    if(null == urls){
	        urls = new ArrayList<String>();
	    }
	    return urls;
	}
	
	/**
	 * Finishes directly; no transaction here is added to the back stack, so there is nothing to
	 * pop.
	 */
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result = true;
		
	    // Home is the up arrow enabled in onCreate, handled like back.
	    if (menuItem.getItemId() == android.R.id.home) {
			onBackPressed();
		} else {
		    result = super.onOptionsItemSelected(menuItem);
		}
		return result;
	}
	
	@Override
	public void onChangeToGalleryClicked(){
	    String tag = ImageGridFragment.class.getSimpleName();
        FragmentManager fragmentManager = getSupportFragmentManager();
        ImageGridFragment fragment = (ImageGridFragment)fragmentManager.findFragmentByTag(tag);
        if(fragment == null){
            fragment = new ImageGridFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(ImageGridFragment.IMAGE_GALLERY_IMAGE_URLS, imageUrls);
            fragment.setArguments(bundle);
        }
        fragmentManager.beginTransaction().replace(android.R.id.content, fragment, tag).commit();
	}
	
	@Override
	public void onImageClick(int position){
	    String tag = ImagePagerFragment.class.getSimpleName();
        FragmentManager fragmentManager = getSupportFragmentManager();
        ImagePagerFragment fragment = (ImagePagerFragment)fragmentManager.findFragmentByTag(tag);
        if(fragment == null){
            fragment = new ImagePagerFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(ImagePagerFragment.IMAGE_PAGER_IMAGE_URLS, imageUrls);
            bundle.putInt(ImagePagerFragment.IMAGE_PAGER_POSITION, position);
            fragment.setArguments(bundle);
        }else{
            // An existing pager keeps its old arguments, so the new position is applied directly
            // instead of through IMAGE_PAGER_POSITION.
            fragment.setCurrentPosition(position);
        }
        fragmentManager.beginTransaction().replace(android.R.id.content, fragment, tag).commit();
	}
}
