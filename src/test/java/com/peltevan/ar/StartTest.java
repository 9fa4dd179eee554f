/*
 * Checks the launch flow under Robolectric. On the first run the two-page intro shows, its dots
 * follow the page, and only the last page shows Start, which records the preference and starts
 * MainActivity. Later runs skip the intro, and the Shake tab brings up ShakeActivity with its
 * label highlighted. Shared singletons are reset after each test.
 */
package com.peltevan.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltevan.cyberversal.shake.ShakeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() {
		// Without the reset, the image loader and singletons from one test would carry into the
		// next.
		AppTestSupport.reset();
	}

	/** The activity the launcher starts, built as Android would build it. */
	private Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// setup runs create, start and resume, so any redirect in onCreate has happened before
		// this returns.
		return Robolectric.buildActivity(cls, main).setup().get();
	}

	private static int dotRes(LinearLayout dots, int i) {
		ImageView dot = (ImageView) dots.getChildAt(i).findViewById(R.id.point);
		// Compares the resource the drawable was created from, which tells the on and off dots
		// apart.
		return shadowOf(dot.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstRunShowsIntroAndStartOpensMain() throws Exception {
		Activity intro = launch();
		assertTrue(intro instanceof ViewPagerActivity);
		ViewPager pager = (ViewPager) intro.findViewById(R.id.vp_activity);
		LinearLayout dots = (LinearLayout) intro.findViewById(R.id.point_layouts);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		assertEquals(R.drawable.page_indicator_on, dotRes(dots, 0));
		assertEquals(R.drawable.page_indicator_off, dotRes(dots, 1));

		// Changing the page must move the on dot from the first dot to the second.
		pager.setCurrentItem(1);
		assertEquals(R.drawable.page_indicator_off, dotRes(dots, 0));
		assertEquals(R.drawable.page_indicator_on, dotRes(dots, 1));

		View firstStart = pager.getChildAt(0).findViewById(R.id.intro_start);
		View lastStart = pager.getChildAt(1).findViewById(R.id.intro_start);
		assertEquals(View.GONE, firstStart.getVisibility());
		assertEquals(View.VISIBLE, lastStart.getVisibility());

		// Only the last page's Start button is visible, so the flow is exercised through that one.
		lastStart.performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(intro)
				.getBoolean(PreferenceKeys.PREFS_FIRST_TIME_CLICKED, false));
		assertEquals(MainActivity.class.getName(),
				shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());

		// A fresh MainActivity stands for the one the intro started; the Scan tab at index 1 is
		// current and shown in red.
		MainActivity main = AppTestSupport.startMain().get();
		assertEquals(1, main.tabHost.getCurrentTab());
		Button scan = (Button) main.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tab_layout_button);
		assertEquals(Color.RED, scan.getCurrentTextColor());
	}

	@Test
	public void laterRunsGoStraightToMain() throws Exception {
		// commit writes synchronously, so launch sees the flag already set.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(PreferenceKeys.PREFS_FIRST_TIME_CLICKED, true).commit();
		Activity launched = launch();
		// With the flag set, the launcher activity finishes at once and hands off to MainActivity.
		assertTrue(launched.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(launched).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shakeTabShowsShakeActivity() {
		MainActivity main = AppTestSupport.startMain().get();
		Button shake = (Button) main.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tab_layout_button);
		Button scan = (Button) main.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tab_layout_button);
		shake.performClick();
		assertEquals(0, main.tabHost.getCurrentTab());
		assertTrue(main.getCurrentActivity() instanceof ShakeActivity);
		assertEquals(Color.RED, shake.getCurrentTextColor());
		assertEquals(Color.BLACK, scan.getCurrentTextColor());
		// ShakeActivity must stay alive inside the tab after the switch.
		assertFalse(main.getCurrentActivity().isFinishing());
	}
}
