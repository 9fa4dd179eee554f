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

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host: Robolectric launches the manifest's MAIN/LAUNCHER activity as
 * Android would (following the activity it hands on to), with the stub page server running on
 * this machine, and prints what the screen shows.
 */
public class StartApp {

	public static void main(String[] args) throws Exception {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		HttpServer server = PageServer.start(8088);
		Result result = JUnitCore.runClasses(Launch.class);
		server.stop(0);
		if (!result.wasSuccessful()) {
			System.out.println(result.getFailures());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Launch {
		@Test
		public void launch() throws Exception {
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
					.queryIntentActivities(intent, 0).get(0);
			AppTestSupport.allowTabActivities();
			Activity activity = null;
			while (intent != null) {
				Class<? extends Activity> cls = Class.forName(intent.getComponent() != null
						? intent.getComponent().getClassName() : info.activityInfo.name).asSubclass(Activity.class);
				activity = Robolectric.buildActivity(cls, intent).setup().get();
				shadowOf(Looper.getMainLooper()).idle();
				intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
			}
			System.out.println("Screen: " + activity.getClass().getName());
			print(activity.getWindow().getDecorView(), "");
		}

		private static void print(View view, String indent) {
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			String id = view.getId() > 0 && (view.getId() >>> 24) != 0 ? "#"
					+ view.getResources().getResourceEntryName(view.getId()) : "";
			String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
			if (!id.isEmpty() || !text.isEmpty()) {
				System.out.println(indent + view.getClass().getSimpleName() + id + text);
				indent += "  ";
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					print(group.getChildAt(i), indent);
				}
			}
		}
	}
}
