/*
 * Drives the app from its launcher entry under Robolectric, with the stub page server on port
 * 8088, and prints the last screen's view tree. launch builds each activity an intent names, and
 * whenever one finishes during setup it follows the activity that one started, stopping at the
 * first that stays open.
 */
package com.peltevan.ar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltevan.stubserver.PageServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test (run only by name: mvn -q test -Dtest=StartApp): Robolectric launches the
 * manifest's MAIN/LAUNCHER activity as Android would, follows the activity it hands on to, with
 * the stub page server running on this machine, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private static HttpServer server;

	@BeforeClass
	public static void startPageServer() throws Exception {
		// Started once for the class and stopped after it; stop(0) closes without waiting.
		server = PageServer.start(8088);
	}

	@AfterClass
	public static void stopPageServer() {
		server.stop(0);
	}

	@Test
	public void launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first matching launcher activity is the entry point; get(0) throws if the manifest
		// declares none.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(intent, 0).get(0);
		// The class name is set explicitly so the loop below can read it from the component.
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		AppTestSupport.allowTabActivities();
		Activity activity = null;
		while (intent != null) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			activity = Robolectric.buildActivity(cls, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			// Only a finishing activity hands on, so a screen that finishes and starts another is
			// followed; if a finishing activity started nothing, the loop ends on it.
			intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
		}
		System.out.println("Screen: " + activity.getClass().getName());
		print(activity.getWindow().getDecorView(), "  ");
	}

	/** Prints the visible views that have an id or a text, indented by depth. */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Ids whose top byte is 0x7f are the app package's own resources, the only ids
		// getResourceEntryName is asked to name; other views print without a name.
		String id = (view.getId() >>> 24) == 0x7f ? "#" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// Views with neither id nor text are left out and add no indent, so their children print
		// at the same depth.
		if (!id.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + id + text);
			indent += "  ";
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
