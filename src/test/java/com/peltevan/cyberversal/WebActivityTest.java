/*
 * Checks the hand-off from the AR explanation screen to the in-app browser. A click on the
 * more-examples view must start WebActivity with Config's explanation URL as its WEB_URL extra. A
 * WebActivity built from that same intent must then load exactly that URL into its WebView.
 */
package com.peltevan.cyberversal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.peltevan.ar.AppTestSupport;
import com.peltevan.cyberversal.ar.ArExplanationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	@After
	public void tearDown() {
		// Runs after every test, pass or fail, so support state set up by the activities is
		// cleared before the next test.
		AppTestSupport.reset();
	}

	@Test
	public void moreExamplesOpensWebActivityWithTheExplanationUrl() {
		ArExplanationActivity explanation = Robolectric.buildActivity(ArExplanationActivity.class).setup().get();
		explanation.findViewById(R.id.ar_more_examples).performClick();
		Intent intent = shadowOf(explanation).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Config.getArExplanationUrl(), intent.getStringExtra(WebActivity.WEB_URL));

		// The captured intent is reused unchanged, so the extra checked above is exactly what
		// WebActivity reads.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webview);
		assertEquals(Config.getArExplanationUrl(), shadowOf(view).getLastLoadedUrl());
	}
}
