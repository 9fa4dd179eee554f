/*
 * Shows the AR explanation screen: the title-bar back view and the action-bar home item both
 * return through onBackPressed, and the more-examples view opens WebActivity on the configured
 * explanation URL.
 */
package com.peltevan.cyberversal.ar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;

import com.peltevan.cyberversal.Config;
import com.peltevan.cyberversal.R;
import com.peltevan.cyberversal.WebActivity;

public class ArExplanationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ar_explanation_activity_layout);
		
		// The title_left view serves as a back button, matching the action-bar home item handled
		// below.
		View back = findViewById(R.id.title_left);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		View webExplanation = findViewById(R.id.ar_more_examples);
		webExplanation.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ArExplanationActivity.this, WebActivity.class);
				// WebActivity receives the address under its WEB_URL extra key.
				intent.putExtra(WebActivity.WEB_URL, Config.getArExplanationUrl());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Handling action bar clicking
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem){
		
    	boolean result = false;
    	
	    switch (menuItem.getItemId())
	    {
        	// Home is consumed here and returns true; every other item is left to the framework's
        	// handling.
        	case android.R.id.home:
        		onBackPressed();
        		result = true;
        		break;
        	default:
        		result = super.onOptionsItemSelected(menuItem);
	    }
	    return result;
	}
}
